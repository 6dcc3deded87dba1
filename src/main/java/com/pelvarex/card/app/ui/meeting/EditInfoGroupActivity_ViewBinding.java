/*
 * Each required view is looked up once in the source tree and written into the activity's fields;
 * the two clickable views are also kept here so unbind can detach their listeners.
 */
package com.pelvarex.card.app.ui.meeting;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.weight.drag.DragView;

/**
 * Binds EditInfoGroupActivity's views and routes the clicks of save and of the cover over the
 * template preview to click(). unbind() undoes every step.
 */
public class EditInfoGroupActivity_ViewBinding implements Unbinder {
  private EditInfoGroupActivity target;

  private View mBtnSaveView;

  private View mDragViewTopView;

  @UiThread
  public EditInfoGroupActivity_ViewBinding(EditInfoGroupActivity target) {
    // The window's decor view is the root, so any view of the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditInfoGroupActivity_ViewBinding(final EditInfoGroupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.mTvContent, "field 'mTvContent'", EditText.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.edit_template, "field 'mFrameLayout'", FrameLayout.class);
    target.mDragView = Utils.findRequiredViewAsType(source, R.id.mDragView, "field 'mDragView'", DragView.class);
    target.listViewGroup = Utils.findRequiredViewAsType(source, R.id.list_view_group, "field 'listViewGroup'", LinearLayout.class);
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.mIvBackground, "field 'mIvBackground'", ImageView.class);
    // The save button is not stored on the activity; this field holds it so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.mBtnSave, "method 'click'");
    mBtnSaveView = view;
    // butterknife's debouncing listener drops a click that arrives before the re-enable it posts
    // has run, so a fast double tap calls click() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mDragView_top, "method 'click'");
    mDragViewTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditInfoGroupActivity target = this.target;
    // A second unbind throws instead of failing on the null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvContent = null;
    target.mFrameLayout = null;
    target.mDragView = null;
    target.listViewGroup = null;
    target.mIvBackground = null;

    mBtnSaveView.setOnClickListener(null);
    mBtnSaveView = null;
    mDragViewTopView.setOnClickListener(null);
    mDragViewTopView = null;
  }
}
