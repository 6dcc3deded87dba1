/*
 * Opens the hosting screen's loading dialog on subscribe and closes it on the first value or on an
 * error, before the listener runs. A second constructor adapts an OnRequestListener to the
 * ObserverOnNextListener shape, so either kind of listener can be used. The dialog is touched only
 * when the context is a BaseActionBarActivity; any other context gets the listener calls alone.
 */
package com.pelvarex.card.app.network.observer;

import android.content.Context;

import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.AppBaseEntity;
import com.tubang.tbcommon.base.activity.BaseActionBarActivity;

import io.reactivex.disposables.Disposable;

/**
 * A CommonObserver that shows the screen's loading dialog while the request runs.
 */
public class ProgressObserver<T> extends CommonObserver<T> {
    private final Context context;

    public ProgressObserver(Context context, ObserverOnNextListener<T> listener) {
        super(listener);
        this.context = context;
    }

    /** The answer reaches the listener wrapped in an AppBaseEntity, a failure as its message. */
    public ProgressObserver(Context context, OnRequestListener listener) {
        this(context, new ObserverOnNextListener<T>() {
            @Override
            public void onNext(T t) {
                // A value that already is an AppBaseEntity is passed on as it is, so it is not
                // wrapped twice.
                listener.onSuccess(t instanceof AppBaseEntity ? (AppBaseEntity) t : new AppBaseEntity(t));
            }

            @Override
            public void onError(Throwable e) {
                // Only the message is kept; for an ApiException it is the server's message text,
                // which may be null.
                listener.onFailure(e.getMessage());
            }
        });
    }

    private void dialog(boolean show) {
        if (context instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) context;
            if (show) {
                activity.mUIController.showLoadDialog();
            } else {
                activity.mUIController.dismissLoadDialog();
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        dialog(true);
    }

    @Override
    public void onNext(T t) {
        dialog(false);
        super.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        dialog(false);
        super.onError(e);
    }
}
