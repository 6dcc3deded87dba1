/*
 * Connects UserFragment's annotated fields and its onClick method to the views in a given root
 * view, and undoes this on unbind. The constructor looks up each view by id and stores it in the
 * fragment. Every clickable view gets a listener that forwards to the fragment's single onClick.
 * unbind then clears the fragment fields and removes those listeners, and it may run only once per
 * binding.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * This field is set to null by unbind and is used there as the "already unbound" flag.
   */
  private UserFragment target;

  /**
   * Each view field of this form keeps one clickable view so unbind can remove its listener later.
   * Some of these views have no field in the fragment itself.
   */
  private View view7f080025;

  private View view7f080057;

  private View view7f080056;

  private View view7f0800e4;

  private View view7f0800e7;

  private View view7f080027;

  private View view7f080028;

  private View view7f08003a;

  private View view7f0800e9;

  private View view7f080069;

  private View view7f0800e6;

  /**
   * ButterKnife's findRequired* calls throw if an id is missing from source or has the wrong type.
   * The description string names the field or method for that error.
   */
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    // Views that are only displayed get a typed field and no listener.
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    target.cacheText = Utils.findRequiredViewAsType(source, R.id.user_clear_cache_text, "field 'cacheText'", TextView.class);
    target.mTvLanguage = Utils.findRequiredViewAsType(source, R.id.mTvLanguage, "field 'mTvLanguage'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.mTvVersion, "field 'mTvVersion'", TextView.class);
    // When a view is both a field and a click target, it is looked up once. The same reference is
    // cast for the field, kept for unbind, and given the listener.
    view = Utils.findRequiredView(source, R.id.user_out, "field 'user_out' and method 'onClick'");
    target.user_out = Utils.castView(view, R.id.user_out, "field 'user_out'", LinearLayout.class);
    view7f080069 = view;
    // The debouncing listener drops rapid repeat taps. Each tap is then passed to onClick, which
    // branches on the id of the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreement_lay, "field 'user_agreement_lay' and method 'onClick'");
    target.user_agreement_lay = Utils.castView(view, R.id.user_agreement_lay, "field 'user_agreement_lay'", LinearLayout.class);
    view7f0800e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_statement_lay, "field 'privacy_statement_lay' and method 'onClick'");
    target.privacy_statement_lay = Utils.castView(view, R.id.privacy_statement_lay, "field 'privacy_statement_lay'", LinearLayout.class);
    view7f0800e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.an_text, "field 'an_text' and method 'onClick'");
    target.an_text = Utils.castView(view, R.id.an_text, "field 'an_text'", TextView.class);
    view7f080025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is only a click target, so it is kept just in the local reference and gets no
    // fragment field.
    view = Utils.findRequiredView(source, R.id.user_modify_pwd, "method 'onClick'");
    view7f0800e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_record, "method 'onClick'");
    view7f080056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_out_login, "method 'onClick'");
    view7f080057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLayoutLanguage, "method 'onClick'");
    view7f080028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_about, "method 'onClick'");
    view7f080027 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_clear_cache, "method 'onClick'");
    view7f08003a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_update, "method 'onClick'");
    view7f0800e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Order matters here: the target is read and set to null first, then the fragment fields are
   * cleared, then each listener is removed.
   */
  @Override
  public void unbind() {
    UserFragment target = this.target;
    // A second call finds the target already null and throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.cacheText = null;
    target.mTvLanguage = null;
    target.mTvVersion = null;
    target.user_out = null;
    target.user_agreement_lay = null;
    target.privacy_statement_lay = null;
    target.an_text = null;

    // Removing the listener stops a tap on the old view from reaching the fragment. Setting the
    // reference to null lets the view be freed.
    view7f080069.setOnClickListener(null);
    view7f080069 = null;
    view7f0800e7.setOnClickListener(null);
    view7f0800e7 = null;
    view7f0800e4.setOnClickListener(null);
    view7f0800e4 = null;
    view7f080025.setOnClickListener(null);
    view7f080025 = null;
    view7f0800e9.setOnClickListener(null);
    view7f0800e9 = null;
    view7f080056.setOnClickListener(null);
    view7f080056 = null;
    view7f080057.setOnClickListener(null);
    view7f080057 = null;
    view7f080028.setOnClickListener(null);
    view7f080028 = null;
    view7f080027.setOnClickListener(null);
    view7f080027 = null;
    view7f08003a.setOnClickListener(null);
    view7f08003a = null;
    view7f0800e6.setOnClickListener(null);
    view7f0800e6 = null;
  }
}
