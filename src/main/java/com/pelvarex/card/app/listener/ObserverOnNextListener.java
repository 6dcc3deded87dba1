package com.pelvarex.card.app.listener;

/**
 * What a request observer hands on: the unwrapped data, or the failure.
 */
public interface ObserverOnNextListener<T> {
    void onNext(T t);

    void onError(Throwable e);
}
