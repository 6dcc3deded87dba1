// Stand-in for AgentWeb's JsInterfaceHolder (com.just.agentweb.JsInterfaceHolder): puts Java objects
// into the page through WebView.addJavascriptInterface.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /** The page sees the object as window.&lt;name&gt;; its @JavascriptInterface methods answer. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
