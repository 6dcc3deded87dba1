/*
 * Connects DeviceRefreshActivity2's fields to views found under a root view, and routes clicks on
 * seven views to the activity's handle method through debounced listeners. unbind undoes this by
 * nulling the fields and removing the listeners. The object keeps its own references to the
 * clickable views so it can clear their listeners later. Two of them, mDragView_top and
 * textAddDeviceNfc, have no field on the activity and are reachable only through this binding.
 */
package com.pelvarex.card.app.ui.meeting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.weight.drag.DragView;

public class DeviceRefreshActivity2_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind; a null value marks the bindings as already cleared.
   */
  private DeviceRefreshActivity2 target;

  /**
   * The view references below are kept only so unbind can detach their click listeners.
   */
  private View mRadioBtnSaveView;

  private View mBtnCheckView;

  private View mBtnABView;

  private View mBtnAView;

  private View mBtnBView;

  private View mDragViewTopView;

  private View textAddDeviceNfcView;

  @UiThread
  public DeviceRefreshActivity2_ViewBinding(DeviceRefreshActivity2 target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceRefreshActivity2_ViewBinding(final DeviceRefreshActivity2 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given type, so layout changes surface here at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.mRadioGroup, "field 'mRadioGroup'", RadioGroup.class);
    // The view is looked up once and then cast separately, because the same instance is needed
    // both for the field and for attaching the listener.
    view = Utils.findRequiredView(source, R.id.mRadioBtn_save, "field 'mRadioBtn_save' and method 'handle'");
    target.mRadioBtn_save = Utils.castView(view, R.id.mRadioBtn_save, "field 'mRadioBtn_save'", TextView.class);
    mRadioBtnSaveView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven clickable views call the same handle method and pass the clicked view.
        target.handle(p0);
      }
    });
    target.mCheckImg = Utils.findRequiredViewAsType(source, R.id.mCheckImg, "field 'mCheckImg'", ImageView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.edit_template, "field 'mFrameLayout'", FrameLayout.class);
    target.mDragView = Utils.findRequiredViewAsType(source, R.id.mDragView, "field 'mDragView'", DragView.class);
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.mIvBackground, "field 'mIvBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mBtnCheck, "field 'mBtnCheck' and method 'handle'");
    target.mBtnCheck = Utils.castView(view, R.id.mBtnCheck, "field 'mBtnCheck'", LinearLayout.class);
    mBtnCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnAB, "field 'mBtnAB' and method 'handle'");
    target.mBtnAB = Utils.castView(view, R.id.mBtnAB, "field 'mBtnAB'", TextView.class);
    mBtnABView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnA, "field 'mBtnA' and method 'handle'");
    target.mBtnA = Utils.castView(view, R.id.mBtnA, "field 'mBtnA'", TextView.class);
    mBtnAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnB, "field 'mBtnB' and method 'handle'");
    target.mBtnB = Utils.castView(view, R.id.mBtnB, "field 'mBtnB'", TextView.class);
    mBtnBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    // This view is bound only for its click, with no field on the target.
    view = Utils.findRequiredView(source, R.id.mDragView_top, "method 'handle'");
    mDragViewTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textAddDeviceNfc, "method 'handle'");
    textAddDeviceNfcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handle(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceRefreshActivity2 target = this.target;
    // A second call to unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later unbind call is rejected.
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mRecyclerView = null;
    target.mRadioGroup = null;
    target.mRadioBtn_save = null;
    target.mCheckImg = null;
    target.mFrameLayout = null;
    target.mDragView = null;
    target.mIvBackground = null;
    target.mBtnCheck = null;
    target.mBtnAB = null;
    target.mBtnA = null;
    target.mBtnB = null;

    // Removing the listeners drops the views' references back to the target held by the anonymous
    // listeners.
    mRadioBtnSaveView.setOnClickListener(null);
    mRadioBtnSaveView = null;
    mBtnCheckView.setOnClickListener(null);
    mBtnCheckView = null;
    mBtnABView.setOnClickListener(null);
    mBtnABView = null;
    mBtnAView.setOnClickListener(null);
    mBtnAView = null;
    mBtnBView.setOnClickListener(null);
    mBtnBView = null;
    mDragViewTopView.setOnClickListener(null);
    mDragViewTopView = null;
    textAddDeviceNfcView.setOnClickListener(null);
    textAddDeviceNfcView = null;
  }
}
