/*
 * Assigns TemplateAddSizeActivity's mRecyclerView from its view tree. The one-argument constructor
 * uses the window's decor view as the root. findRequiredViewAsType fails when the id is missing or
 * the view isn't a RecyclerView, and names the field in its message.
 */
package com.pelvarex.card.app.ui.template.add;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

/**
 * Binds TemplateAddSizeActivity's list (its other views are looked up in initView). unbind()
 * clears the field.
 */
public class TemplateAddSizeActivity_ViewBinding implements Unbinder {
  private TemplateAddSizeActivity target;

  public TemplateAddSizeActivity_ViewBinding(TemplateAddSizeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TemplateAddSizeActivity_ViewBinding(TemplateAddSizeActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TemplateAddSizeActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
