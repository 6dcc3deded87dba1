/*
 * Customises AgentWeb's UI callbacks for the hosted page: a JavaScript alert from the page is
 * shown as a toast with its message, and general messages are passed on to the base class.
 */
package com.pelvarex.card.app.webview;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;
import com.tubang.tbcommon.utils.ToastUtils;

public class UIController extends AgentWebUIControllerImplBase {
    private Activity mActivity;

    public UIController(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onJsAlert(WebView view, String url, String message) {
        // Only the alert message is shown; the view and URL are not used.
        ToastUtils.makeText(message);
    }

    @Override
    public void onSelectItemsPrompt(WebView view, String label, String[] lables, Handler.Callback l) {
        //自定义web端选择的样式
    }

    @Override
    public void onShowMessage(String message, String label) {
        super.onShowMessage(message, label);
    }
}
