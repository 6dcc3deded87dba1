package com.pelvarex.card.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvarex.card.app.BuildConfig;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;

/**
 * The app's filing record: the name, application id and version under which the app is filed,
 * and where the filing can be looked up.
 */
public class RecordActivity extends MyBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(R.string.record_title);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.mTvRecordName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.mTvRecordId)).setText(BuildConfig.APPLICATION_ID);
        ((TextView) findViewById(R.id.mTvRecordVersion)).setText(BuildConfig.VERSION_NAME);
    }
}
