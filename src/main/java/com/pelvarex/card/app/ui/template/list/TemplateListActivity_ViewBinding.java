/*
 * Butter Knife-style view binding: a constructor looks up four required views under a source view
 * and assigns them to the activity's fields, and unbind() nulls those fields so the activity stops
 * holding them.
 */
package com.pelvarex.card.app.ui.template.list;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

/**
 * Binds TemplateListActivity's views (it binds no click). unbind() clears the fields.
 */
public class TemplateListActivity_ViewBinding implements Unbinder {
  private TemplateListActivity target;

  public TemplateListActivity_ViewBinding(TemplateListActivity target) {
    // The window's decor view is the lookup root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public TemplateListActivity_ViewBinding(TemplateListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another class; the quoted text names
    // the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", BaseSwipeRefreshLayout.class);
    target.mLayoutSizeFilter = Utils.findRequiredViewAsType(source, R.id.mLayoutSizeFilter, "field 'mLayoutSizeFilter'", FrameLayout.class);
    target.mTvAllSize = Utils.findRequiredViewAsType(source, R.id.mTvAllSize, "field 'mTvAllSize'", TextView.class);
  }

  @Override
  public void unbind() {
    TemplateListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes unbind one-shot: a second call throws at the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mLayoutSizeFilter = null;
    target.mTvAllSize = null;
  }
}
