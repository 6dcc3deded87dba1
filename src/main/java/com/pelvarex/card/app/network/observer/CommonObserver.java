package com.pelvarex.card.app.network.observer;

import com.pelvarex.card.app.listener.ObserverOnNextListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a request's result or failure to its listener.
 */
public class CommonObserver<T> implements Observer<T> {
    protected final ObserverOnNextListener<T> listener;

    public CommonObserver(ObserverOnNextListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (listener != null) {
            listener.onNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onComplete() {
    }
}
