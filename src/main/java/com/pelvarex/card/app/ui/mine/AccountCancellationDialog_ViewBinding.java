/*
 * Connects AccountCancellationDialog to its layout. It finds the password EditText and both
 * buttons by id under a source view and sends both buttons' taps to the dialog's click method.
 * unbind later removes those listeners and drops every reference.
 */
package com.pelvarex.card.app.ui.mine;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class AccountCancellationDialog_ViewBinding implements Unbinder {
    private AccountCancellationDialog target;

    private View tips_cancel;
    private View tips_sure;

    /**
     * Searches from the dialog window's decor view, so the dialog's layout must already be on the
     * window when this runs.
     */
    public AccountCancellationDialog_ViewBinding(AccountCancellationDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public AccountCancellationDialog_ViewBinding(final AccountCancellationDialog target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw when the id is missing or the view has the wrong type, so
        // a layout mismatch fails at bind time instead of on first use.
        target.et_input_login_pw = Utils.findRequiredViewAsType(source, R.id.et_input_login_pw, "field 'et_input_login_pw'", EditText.class);

        view = Utils.findRequiredView(source, R.id.tips_cancel, "method 'click'");
        tips_cancel = view;
        // Both buttons share one click method, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tips_sure, "method 'click'");
        tips_sure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AccountCancellationDialog target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of clearing views
        // that are already gone.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.et_input_login_pw = null;

        tips_cancel.setOnClickListener(null);
        tips_cancel = null;
        tips_sure.setOnClickListener(null);
        tips_sure = null;
    }
}
