// Stand-in for RxErrorHandler's ErrorHandlerFactory (me.jessyan.rxerrorhandler.core): hands an error
// to the listener together with the context given to the builder.
package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class ErrorHandlerFactory {
    private final Context context;
    private final ResponseErrorListener listener;

    ErrorHandlerFactory(Context context, ResponseErrorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void handleError(Throwable throwable) {
        listener.handleResponseError(context, throwable);
    }
}
