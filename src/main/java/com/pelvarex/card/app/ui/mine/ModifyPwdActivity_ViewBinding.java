/*
 * Connects ModifyPwdActivity to its layout. Three EditTexts are looked up and type-checked into
 * the old, new and confirm fields, and the submit button gets a debounced listener that calls
 * onClick; unbind clears the fields and removes that listener.
 */
package com.pelvarex.card.app.ui.mine;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class ModifyPwdActivity_ViewBinding implements Unbinder {
    private ModifyPwdActivity target;

    /**
     * Only the submit button is kept, because it is the one view whose listener unbind must
     * remove.
     */
    private View modify_submit;

    public ModifyPwdActivity_ViewBinding(ModifyPwdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ModifyPwdActivity_ViewBinding(final ModifyPwdActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view is not an EditText, so
        // a layout mismatch shows up at bind time.
        target.oldPwd = Utils.findRequiredViewAsType(source, R.id.modify_old_pwd, "field 'oldPwd'", EditText.class);
        target.newPwd = Utils.findRequiredViewAsType(source, R.id.modify_new_pwd, "field 'newPwd'", EditText.class);
        target.confirmPwd = Utils.findRequiredViewAsType(source, R.id.modify_confirm, "field 'confirmPwd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.modify_submit, "method 'onClick'");
        modify_submit = view;
        // The debounced listener drops rapid repeat taps, which keeps a double tap from running
        // validation and the request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a repeat unbind throws IllegalStateException instead of
        // touching views that are already released.
        ModifyPwdActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.oldPwd = null;
        target.newPwd = null;
        target.confirmPwd = null;

        modify_submit.setOnClickListener(null);
        modify_submit = null;
    }
}
