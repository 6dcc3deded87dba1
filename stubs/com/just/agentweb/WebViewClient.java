// Stand-in for AgentWeb's WebViewClient (com.just.agentweb.WebViewClient): the app subclasses it and
// it is set on the WebView as it is.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
