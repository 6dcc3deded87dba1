package com.pelvarex.card.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;

/**
 * The home screen with its tabs.
 */
public class HomeActivity extends MyBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
    }
}
