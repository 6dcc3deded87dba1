// Stand-in for AgentWeb's JsAccessEntrace (com.just.agentweb.JsAccessEntrace): calls a JS function of
// the page through WebView.evaluateJavascript, on the main thread.
package com.just.agentweb;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsAccessEntrace {
    private final WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    /**
     * Calls method(params…). A parameter that is a JSON object or array goes in as it is; any other
     * goes in as a JS string literal.
     */
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(isJson(params[i]) ? params[i] : JSONObject.quote(params[i]));
        }
        callJs(js.append(')').toString());
    }

    private void callJs(String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            main.post(() -> webView.evaluateJavascript(js, null));
        }
    }

    private static boolean isJson(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim();
        try {
            if (t.startsWith("{")) {
                new JSONObject(t);
                return true;
            }
            if (t.startsWith("[")) {
                new JSONArray(t);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
