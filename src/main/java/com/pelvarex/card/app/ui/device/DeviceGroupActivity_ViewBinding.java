/*
 * Wires DeviceGroupActivity to its layout: it assigns the RecyclerView field and routes clicks on
 * the add-group view to target.onClick through a debouncing listener. unbind undoes both and can
 * run only once.
 */
package com.pelvarex.card.app.ui.device;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class DeviceGroupActivity_ViewBinding implements Unbinder {
  private DeviceGroupActivity target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View view7f0a00de;

  public DeviceGroupActivity_ViewBinding(DeviceGroupActivity target) {
    // Binds against the activity's decor view, so it must be called after the content layout is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceGroupActivity_ViewBinding(final DeviceGroupActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.group_manage_listView, "field 'listView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.group_manage_add_new, "method 'onClick'");
    view7f0a00de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceGroupActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    view7f0a00de.setOnClickListener(null);
    view7f0a00de = null;
  }
}
