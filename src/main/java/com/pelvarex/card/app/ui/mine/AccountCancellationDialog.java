/*
 * Password-entry dialog with cancel and confirm buttons. Each tap is passed to a ClickListener,
 * whose boolean result decides whether the dialog closes, and getInputStr exposes the typed text
 * to the caller.
 */
package com.pelvarex.card.app.ui.mine;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.base.view.BaseDialog;

public class AccountCancellationDialog extends BaseDialog {

    @BindView(R.id.et_input_login_pw)
    EditText et_input_login_pw;


    public AccountCancellationDialog(Activity activity) {
        super(activity);
    }

    /**
     * Each button asks the listener first: true keeps the dialog open and false dismisses it.
     * While no listener is set, neither button does anything, not even close.
     */
    @OnClick({R.id.tips_cancel, R.id.tips_sure})
    void click(View view) {
        if (R.id.tips_cancel == view.getId()) {
            if (clickListener != null) {
                boolean isOperate = clickListener.cancel();
                if (!isOperate) {
                    dismiss();
                }
            }
        } else if (R.id.tips_sure == view.getId()) {
            if (clickListener != null) {
                boolean isOperate = clickListener.sure();
                if (!isOperate) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Reads the bound EditText, so it works only after binding has assigned et_input_login_pw;
     * before that the field is null.
     */
    public String getInputStr() {
        return et_input_login_pw.getText().toString();
    }

    public void setInputStr(String text) {
        et_input_login_pw.setText(text);
    }

    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_cancellation_dialog_layout;
    }

    /**
     * Return true from either method to keep the dialog showing, for example to let the user retry
     * input.
     */
    public interface ClickListener {

        boolean cancel();

        boolean sure();

    }
}
