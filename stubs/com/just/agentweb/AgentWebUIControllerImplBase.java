// Stand-in for AgentWeb's AgentWebUIControllerImplBase (com.just.agentweb): the UI that AgentWeb
// shows for the page (JS alert, choice prompts, messages). Apps subclass it to restyle.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {
    private Activity activity;

    void bind(Activity activity) {
        this.activity = activity;
    }

    /** A JS alert(): shown in a dialog with one button. */
    public void onJsAlert(WebView view, String url, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** A choice among items; the callback gets a Message whose what is the chosen index. */
    public void onSelectItemsPrompt(WebView view, String label, String[] items, Handler.Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(label)
                .setItems(items, (d, which) -> {
                    Message msg = Message.obtain();
                    msg.what = which;
                    callback.handleMessage(msg);
                }).show();
    }

    /** A short message for the user. */
    public void onShowMessage(String message, String label) {
        if (activity != null && message != null && !message.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
