/*
 * Builds one dialog per controller on first show and reuses it afterwards; showing is skipped
 * while the activity is finishing.
 */
package com.tubang.tbcommon.base.view;

import android.app.Activity;
import android.app.Dialog;

import com.tubang.tbcommon.R;

/**
 * The "loading" dialog of a screen; dismissing it when it is not shown does nothing.
 */
public class LoadDialogController {
    private final Activity activity;
    private Dialog dialog;

    public LoadDialogController(Activity activity) {
        this.activity = activity;
    }

    public void showLoadDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.tb_load_dialog);
            // Not cancelable, so the back key cannot close it; only dismissLoadDialog does.
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void dismissLoadDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
