/*
 * Connects DeviceManageActivity to its layout. It assigns listView and allIcon, and sends clicks
 * from five views to the activity's single onClick method. Each click goes through a
 * DebouncingOnClickListener, which ignores a click that comes too soon after another. unbind nulls
 * the fields, detaches all five listeners and throws if it is called again.
 */
package com.pelvarex.card.app.ui.device;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class DeviceManageActivity_ViewBinding implements Unbinder {
  private DeviceManageActivity target;

  /**
   * Each view field keeps one clicked view so that unbind can remove its listener; this one is the
   * device_manage_all icon.
   */
  private View view7f0a0091;

  private View view7f0a0092;

  private View view7f0a0096;

  private View view7f0a0093;

  private View view7f0a0095;

  public DeviceManageActivity_ViewBinding(DeviceManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceManageActivity_ViewBinding(final DeviceManageActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.device_manage_listView, "field 'listView'", RecyclerView.class);
    // This view serves both as the allIcon field and as a click source, so it is looked up once
    // and then cast to ImageView.
    view = Utils.findRequiredView(source, R.id.device_manage_all, "field 'allIcon' and method 'onClick'");
    target.allIcon = Utils.castView(view, R.id.device_manage_all, "field 'allIcon'", ImageView.class);
    view7f0a0091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The text next to the all icon also calls onClick, so the activity gets the same callback for
    // either view, told apart by view id.
    view = Utils.findRequiredView(source, R.id.device_manage_all_text, "method 'onClick'");
    view7f0a0092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The refresh, delete and more views below follow the same pattern: they are required views
    // with no field, only a click listener.
    view = Utils.findRequiredView(source, R.id.device_manage_refresh, "method 'onClick'");
    view7f0a0096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_delete, "method 'onClick'");
    view7f0a0093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_more, "method 'onClick'");
    view7f0a0095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceManageActivity target = this.target;
    // Checks target before clearing anything, so a repeated call fails without touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.allIcon = null;

    view7f0a0091.setOnClickListener(null);
    view7f0a0091 = null;
    view7f0a0092.setOnClickListener(null);
    view7f0a0092 = null;
    view7f0a0096.setOnClickListener(null);
    view7f0a0096 = null;
    view7f0a0093.setOnClickListener(null);
    view7f0a0093 = null;
    view7f0a0095.setOnClickListener(null);
    view7f0a0095 = null;
  }
}
