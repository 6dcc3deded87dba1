/*
 * Binds the web_layout view from the activity's view tree into WebViewActivity.webLayout and
 * clears the field again on unbind. The one-argument constructor searches from the window's decor
 * view. A second unbind throws IllegalStateException because target is already null.
 */
package com.pelvarex.card.app.webview;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view with this ID exists or it is not a LinearLayout;
    // the quoted field name appears in that error.
    target.webLayout = Utils.findRequiredViewAsType(source, R.id.web_layout, "field 'webLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webLayout = null;
  }
}
