/*
 * Shows the about screen: start opens it from any Context, the layout holds the fixed content, and
 * initData fills in the running build's version name.
 */
package com.pelvarex.card.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvarex.card.app.BuildConfig;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;

/**
 * About the app: its icon, name, version and what it does.
 */
public class AboutActivity extends MyBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(R.string.about_title);
    }

    @Override
    public void initData() {
        TextView version = findViewById(R.id.mTvAboutVersion);
        // current_version takes BuildConfig.VERSION_NAME as its format argument, so the text
        // always matches the installed build.
        version.setText(getString(R.string.current_version, BuildConfig.VERSION_NAME));
    }
}
