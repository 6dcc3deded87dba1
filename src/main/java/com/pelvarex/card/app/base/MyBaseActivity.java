package com.pelvarex.card.app.base;

import com.tubang.tbcommon.base.activity.BaseActionBarActivity;

/**
 * The app's screens with a title bar.
 */
public abstract class MyBaseActivity extends BaseActionBarActivity {
}
