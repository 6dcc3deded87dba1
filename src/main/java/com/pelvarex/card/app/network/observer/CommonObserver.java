/*
 * Forwards an Rx stream's values and its error to an ObserverOnNextListener; subscription and
 * completion are ignored, so a listener hears nothing when a stream ends without a value.
 */
package com.pelvarex.card.app.network.observer;

import com.pelvarex.card.app.listener.ObserverOnNextListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a call's result or error to a listener.
 */
public class CommonObserver<T> implements Observer<T> {
    private final ObserverOnNextListener<T> listener;

    public CommonObserver(ObserverOnNextListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // A null listener is allowed; values and errors are then dropped.
        if (listener != null) listener.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) listener.onError(e);
    }

    @Override
    public void onComplete() {
    }
}
