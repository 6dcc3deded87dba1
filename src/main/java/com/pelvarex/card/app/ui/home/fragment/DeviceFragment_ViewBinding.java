/*
 * Connects a DeviceFragment's fields and click handling to the views of its inflated layout, in
 * ButterKnife's binding style. The constructor finds each required view in source, casts it where
 * a typed field needs it, and stores it on the fragment. Every clickable view gets a debounced
 * listener that forwards to the one target.onClick. Those views are also kept here so that unbind
 * can detach their listeners. unbind must run only once: it clears the fragment's fields and this
 * binding's references, and a second call throws.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

public class DeviceFragment_ViewBinding implements Unbinder {
  /**
   * Also marks the bound state: unbind sets it to null, and a null target means the bindings are
   * already cleared.
   */
  private DeviceFragment target;

  /**
   * Clickable views kept only so unbind can remove their listeners; they are not read anywhere
   * else.
   */
  private View allIconClick;
  private View filterAllClick;
  private View filterOnlineClick;
  private View filterUOnlineClick;
  private View filterNoClick;
  private View tagMoreClick;
  private View tagAllClick;
  private View allTextClick;
  private View searchClick;
  private View refreshClick;
  private View deleteClick;
  private View moreClick;

  /**
   * Each findRequiredView call throws if the id is missing from source, so the layout must contain
   * every view listed here.
   */
  public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
    this.target = target;

    target.tagAllText = Utils.findRequiredViewAsType(source, R.id.fragment_tag_all_text, "field 'tagAllText'", TextView.class);
    target.tabAllView = Utils.findRequiredView(source, R.id.fragment_tag_all_view, "field 'tabAllView'");
    target.tabListView = Utils.findRequiredViewAsType(source, R.id.fragment_tag_listView, "field 'tabListView'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", BaseSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.fragment_device_listView, "field 'listView'", RecyclerView.class);
    // One local reused for each clickable view, because every click binding needs the view first
    // as a field value and then as a listener host.
    View view;
    view = Utils.findRequiredView(source, R.id.fragment_device_all, "field 'allIcon' and method 'onClick'");
    // castView checks the type, so a layout that uses a non-ImageView for this id fails here
    // rather than at a later use.
    target.allIcon = Utils.castView(view, R.id.fragment_device_all, "field 'allIcon'", ImageView.class);
    allIconClick = view;
    // The debouncing listener drops a click that arrives right after another one, until the main
    // thread has processed the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onClick, so the fragment must tell clicks apart by v's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_filter_all, "field 'filterAllText' and method 'onClick'");
    target.filterAllText = Utils.castView(view, R.id.fragment_device_filter_all, "field 'filterAllText'", TextView.class);
    filterAllClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_filter_online, "field 'filterOnlineText' and method 'onClick'");
    target.filterOnlineText = Utils.castView(view, R.id.fragment_device_filter_online, "field 'filterOnlineText'", TextView.class);
    filterOnlineClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_filter_uOnline, "field 'filterUOnlineText' and method 'onClick'");
    target.filterUOnlineText = Utils.castView(view, R.id.fragment_device_filter_uOnline, "field 'filterUOnlineText'", TextView.class);
    filterUOnlineClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a field only; it gets no click listener and so has no entry in the click-view
    // fields.
    target.number = Utils.findRequiredViewAsType(source, R.id.device_number, "field 'number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_device_filter_no, "field 'fragment_device_filter_no' and method 'onClick'");
    target.fragment_device_filter_no = Utils.castView(view, R.id.fragment_device_filter_no, "field 'fragment_device_filter_no'", TextView.class);
    filterNoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, views are bound for clicks only and are not assigned to any fragment field.
    view = Utils.findRequiredView(source, R.id.fragment_tag_more, "method 'onClick'");
    tagMoreClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tag_all, "method 'onClick'");
    tagAllClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_all_text, "method 'onClick'");
    allTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_search, "method 'onClick'");
    searchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_refresh, "method 'onClick'");
    refreshClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_delete, "method 'onClick'");
    deleteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_device_more, "method 'onClick'");
    moreClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Runs only on a live binding; fields are nulled in the same order they were bound.
   */
  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // A second unbind fails loudly here instead of dereferencing already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the per-field cleanup, so the binding counts as released before any view
    // reference is dropped.
    this.target = null;

    // Dropping the view references stops the fragment from holding onto a layout it no longer
    // displays.
    target.tagAllText = null;
    target.tabAllView = null;
    target.tabListView = null;
    target.refresh = null;
    target.listView = null;
    target.allIcon = null;
    target.filterAllText = null;
    target.filterOnlineText = null;
    target.filterUOnlineText = null;
    target.number = null;
    target.fragment_device_filter_no = null;

    // Removing each listener breaks the view-to-fragment link that the forwarding lambdas hold;
    // then the stored view reference is dropped too.
    allIconClick.setOnClickListener(null);
    allIconClick = null;
    filterAllClick.setOnClickListener(null);
    filterAllClick = null;
    filterOnlineClick.setOnClickListener(null);
    filterOnlineClick = null;
    filterUOnlineClick.setOnClickListener(null);
    filterUOnlineClick = null;
    filterNoClick.setOnClickListener(null);
    filterNoClick = null;
    tagMoreClick.setOnClickListener(null);
    tagMoreClick = null;
    tagAllClick.setOnClickListener(null);
    tagAllClick = null;
    allTextClick.setOnClickListener(null);
    allTextClick = null;
    searchClick.setOnClickListener(null);
    searchClick = null;
    refreshClick.setOnClickListener(null);
    refreshClick = null;
    deleteClick.setOnClickListener(null);
    deleteClick = null;
    moreClick.setOnClickListener(null);
    moreClick = null;
  }
}
