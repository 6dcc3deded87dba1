// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb.WebChromeClient): the app subclasses it.
// Progress goes to the default indicator; JS alert() goes to the AgentWeb UI controller.
package com.just.agentweb;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebChromeClient extends android.webkit.WebChromeClient {
    private AgentWebUIControllerImplBase uiController;
    private ProgressBar indicator;

    void attach(AgentWebUIControllerImplBase uiController, ProgressBar indicator) {
        this.uiController = uiController;
        this.indicator = indicator;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (uiController == null) {
            return super.onJsAlert(view, url, message, result);
        }
        uiController.onJsAlert(view, url, message);
        result.confirm();
        return true;
    }
}
