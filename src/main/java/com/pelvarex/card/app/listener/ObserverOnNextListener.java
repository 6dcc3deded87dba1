package com.pelvarex.card.app.listener;

/**
 * What a network call delivers: its data, or the error that ended it.
 */
public interface ObserverOnNextListener<T> {
    void onNext(T t);

    void onError(Throwable e);
}
