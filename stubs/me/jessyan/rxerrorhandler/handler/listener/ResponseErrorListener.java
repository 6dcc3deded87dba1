// Stand-in for RxErrorHandler's ResponseErrorListener (me.jessyan.rxerrorhandler.handler.listener).
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {
    void handleResponseError(Context context, Throwable t);
}
