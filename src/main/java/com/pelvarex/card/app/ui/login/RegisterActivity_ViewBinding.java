/*
 * Looks up RegisterActivity's views by id and stores them in the activity's fields. Clicks on the
 * clear icons, the two policy texts and the register button are routed to handle(). The raw
 * clickable views are kept here so unbind() can detach their listeners. After unbind() clears the
 * target, the binding cannot be used again.
 */
package com.pelvarex.card.app.ui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

/**
 * Binds RegisterActivity's views and routes their clicks to handle(). unbind() undoes every step.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which also uses it as the already-cleared flag.
   */
  private RegisterActivity target;

  /**
   * Clickable views are held here because unbind() must reach them after the activity's fields are
   * nulled.
   */
  private View mClearView;

  private View mClear2View;

  private View mClear3View;

  private View privacyStatementsView;

  private View userAgreementsView;

  private View mBtnRegisterView;

  /**
   * Binds against the window's decor view, so the activity's content must be set before this runs.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails at once if its id is absent or has the wrong type; the quoted description
   * names the field or method in that error.
   */
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.mPassword, "field 'mPassword'", EditText.class);
    target.mRePassword = Utils.findRequiredViewAsType(source, R.id.mRePassword, "field 'mRePassword'", EditText.class);
    target.mRemberPwd = Utils.findRequiredViewAsType(source, R.id.mRemberPwd, "field 'mRemberPwd'", CheckBox.class);
    // The view is found once, cast for the field and also kept raw, so one lookup serves both the
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.mClear, "field 'mClear' and method 'handle'");
    target.mClear = Utils.castView(view, R.id.mClear, "field 'mClear'", ImageView.class);
    mClearView = view;
    // The debouncing listener drops a quick repeat tap, and every clickable view forwards the
    // tapped view to handle(), which tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mClear2, "field 'mClear2' and method 'handle'");
    target.mClear2 = Utils.castView(view, R.id.mClear2, "field 'mClear2'", ImageView.class);
    mClear2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mClear3, "field 'mClear3' and method 'handle'");
    target.mClear3 = Utils.castView(view, R.id.mClear3, "field 'mClear3'", ImageView.class);
    mClear3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_statements, "field 'privacy_statements' and method 'handle'");
    target.privacy_statements = Utils.castView(view, R.id.privacy_statements, "field 'privacy_statements'", TextView.class);
    privacyStatementsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreements, "field 'user_agreements' and method 'handle'");
    target.user_agreements = Utils.castView(view, R.id.user_agreements, "field 'user_agreements'", TextView.class);
    userAgreementsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    // mBtnRegister is bound only for clicks; no field on the activity holds it.
    view = Utils.findRequiredView(source, R.id.mBtnRegister, "method 'handle'");
    mBtnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind() throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer holds the activity even as the rest is torn down.
    this.target = null;

    // Nulling the fields leaves the activity with no stale view references.
    target.mUserName = null;
    target.mPassword = null;
    target.mRePassword = null;
    target.mRemberPwd = null;
    target.mClear = null;
    target.mClear2 = null;
    target.mClear3 = null;
    target.privacy_statements = null;
    target.user_agreements = null;

    // Removing each listener drops the anonymous listener that captured the activity, so the views
    // no longer keep it reachable.
    mClearView.setOnClickListener(null);
    mClearView = null;
    mClear2View.setOnClickListener(null);
    mClear2View = null;
    mClear3View.setOnClickListener(null);
    mClear3View = null;
    privacyStatementsView.setOnClickListener(null);
    privacyStatementsView = null;
    userAgreementsView.setOnClickListener(null);
    userAgreementsView = null;
    mBtnRegisterView.setOnClickListener(null);
    mBtnRegisterView = null;
  }
}
