package com.tubang.tbcommon.base.view;

import android.app.Activity;
import android.app.Dialog;

import butterknife.ButterKnife;

/**
 * A dialog with its own layout, its views bound by ButterKnife.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }

    public abstract int getLayoutId();
}
