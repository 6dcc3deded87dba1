/*
 * Looks up ChooseDeviceActivity1's views and stores them in its fields. Taps on the group tab, the
 * selected counter, submit and select-all all go to onClick(). The raw clickable views are kept
 * here so unbind() can detach their listeners, and a second unbind() throws.
 */
package com.pelvarex.card.app.ui.meeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.youzan.titan.TitanRecyclerView;

/**
 * Binds ChooseDeviceActivity1's views and routes the clicks of submit, the group tab, the
 * selected counter and select-all to onClick(). unbind() undoes every step.
 */
public class ChooseDeviceActivity1_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(), which reads null as already cleared.
   */
  private ChooseDeviceActivity1 target;

  /**
   * Held because submit and select-all have no activity field, so unbind() could not reach them
   * otherwise.
   */
  private View mBtnSubmitView;

  private View mTvGroupView;

  private View mTvChooseNumView;

  private View mBtnCheckView;

  /**
   * Uses the decor view, so the activity's layout must already be set.
   */
  @UiThread
  public ChooseDeviceActivity1_ViewBinding(ChooseDeviceActivity1 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseDeviceActivity1_ViewBinding(final ChooseDeviceActivity1 target, View source) {
    this.target = target;

    View view;
    // The field name mRecyclerView does not match the layout id titanRecyclerView; a missing or
    // wrongly typed view fails here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.titanRecyclerView, "field 'mRecyclerView'", TitanRecyclerView.class);
    // Found once, then both cast into the field and given the click listener.
    view = Utils.findRequiredView(source, R.id.mTvGroup, "field 'mTvGroup' and method 'onClick'");
    target.mTvGroup = Utils.castView(view, R.id.mTvGroup, "field 'mTvGroup'", TextView.class);
    mTvGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mTvChild and mCheckImg are bound for display only and get no listener.
    target.mTvChild = Utils.findRequiredViewAsType(source, R.id.mTvChild, "field 'mTvChild'", TextView.class);
    target.mCheckImg = Utils.findRequiredViewAsType(source, R.id.mCheckImg, "field 'mCheckImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mTvChooseNum, "field 'mTvChooseNum' and method 'onClick'");
    target.mTvChooseNum = Utils.castView(view, R.id.mTvChooseNum, "field 'mTvChooseNum'", TextView.class);
    mTvChooseNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Click-only, so the view is kept just in this binding.
    view = Utils.findRequiredView(source, R.id.mBtnSubmit, "method 'onClick'");
    mBtnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnCheck, "method 'onClick'");
    mBtnCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind() must call this one, or the listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChooseDeviceActivity1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTvGroup = null;
    target.mTvChild = null;
    target.mCheckImg = null;
    target.mTvChooseNum = null;

    // Each listener is removed before its reference is dropped, so the views stop holding the
    // activity through the anonymous listeners.
    mBtnSubmitView.setOnClickListener(null);
    mBtnSubmitView = null;
    mTvGroupView.setOnClickListener(null);
    mTvGroupView = null;
    mTvChooseNumView.setOnClickListener(null);
    mTvChooseNumView = null;
    mBtnCheckView.setOnClickListener(null);
    mBtnCheckView = null;
  }
}
