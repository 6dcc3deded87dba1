package com.tubang.tbcommon.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Delivers one request's result; a failed call goes to onRequestError.
 */
public abstract class BaseResultObserver<T> implements Observer<T> {

    public BaseResultObserver() {
    }

    /**
     * Takes the two flags that StartMeetingActivity passes; screens here show their own loading
     * and errors, so nothing reads them.
     */
    public BaseResultObserver(boolean flag1, boolean flag2) {
    }

    protected abstract void onRequestComplete(T t);

    protected void onRequestError(Throwable e) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onRequestComplete(t);
    }

    @Override
    public void onError(Throwable e) {
        onRequestError(e);
    }

    @Override
    public void onComplete() {
    }
}
