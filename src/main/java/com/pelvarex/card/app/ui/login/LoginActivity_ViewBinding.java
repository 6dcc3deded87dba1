/*
 * Connects LoginActivity's annotated fields and its handle method to views found under a given
 * root view. The constructor looks up each required view by id and stores it in the activity's
 * fields. It attaches a debouncing click listener to each clickable view that forwards the click
 * to handle, and keeps its own reference to each of these views so unbind can detach them later.
 * unbind nulls the activity's fields and removes the listeners, and it may run only once.
 */
package com.pelvarex.card.app.ui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Serves as the bound flag: it becomes null once unbind has run.
   */
  private LoginActivity target;

  /**
   * Kept apart from the activity fields because test and toRegister have no field, yet their
   * listeners must still be removed in unbind.
   */
  private View mBtnLoginView;

  private View mClearView;

  private View passCloseView;

  private View passOpenView;

  private View testView;

  private View toRegisterView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws with the quoted description when the id is absent or the view has
    // another type, so a layout that lacks one of these views fails at bind time.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.mPassword, "field 'mPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.mBtnLogin, "field 'mBtnLogin' and method 'handle'");
    target.mBtnLogin = view;
    mBtnLoginView = view;
    // The debouncing listener drops a click that arrives in quick succession after another, so a
    // double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    target.mRemberPwd = Utils.findRequiredViewAsType(source, R.id.mRemberPwd, "field 'mRemberPwd'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.mClear, "field 'mClear' and method 'handle'");
    target.mClear = Utils.castView(view, R.id.mClear, "field 'mClear'", ImageView.class);
    mClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pass_close, "field 'pass_close' and method 'handle'");
    target.pass_close = Utils.castView(view, R.id.pass_close, "field 'pass_close'", ImageView.class);
    passCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pass_open, "field 'pass_open' and method 'handle'");
    target.pass_open = Utils.castView(view, R.id.pass_open, "field 'pass_open'", ImageView.class);
    passOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    // Only a click is bound for this id; LoginActivity has no field for it.
    view = Utils.findRequiredView(source, R.id.test, "method 'handle'");
    testView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toRegister, "method 'handle'");
    toRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call to unbind throws instead of working on references that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserName = null;
    target.mPassword = null;
    target.mBtnLogin = null;
    target.mRemberPwd = null;
    target.mClear = null;
    target.pass_close = null;
    target.pass_open = null;

    // Removing the listeners drops the views' references to the activity.
    mBtnLoginView.setOnClickListener(null);
    mBtnLoginView = null;
    mClearView.setOnClickListener(null);
    mClearView = null;
    passCloseView.setOnClickListener(null);
    passCloseView = null;
    passOpenView.setOnClickListener(null);
    passOpenView = null;
    testView.setOnClickListener(null);
    testView = null;
    toRegisterView.setOnClickListener(null);
    toRegisterView = null;
  }
}
