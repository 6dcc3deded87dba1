// Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb.AgentWebConfig): cookie sync through
// android.webkit.CookieManager.
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {
    /** Sets one cookie ("name=value") for the URL's site and writes it to storage. */
    public static void syncCookie(String url, String cookie) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setCookie(url, cookie);
        cm.flush();
    }
}
