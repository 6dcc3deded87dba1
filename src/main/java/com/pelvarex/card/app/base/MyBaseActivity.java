package com.pelvarex.card.app.base;

import com.tubang.tbcommon.base.activity.BaseActionBarActivity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import io.reactivex.Observable;

/**
 * The app's screens with a title bar.
 */
public abstract class MyBaseActivity extends BaseActionBarActivity {

    protected interface OnData<T> {
        void onData(T data);
    }

    /**
     * Runs the call and hands the data of a successful answer on; a refused one shows the
     * server's message and a failed one closes the loading dialog.
     */
    protected <T> void send(Observable<CommonEntity<T>> call, OnData<T> onSuccess) {
        requestHttpData("send", call, new BaseResultObserver<CommonEntity<T>>() {
            @Override
            protected void onRequestComplete(CommonEntity<T> result) {
                if (result != null && result.isReqSuccess()) {
                    onSuccess.onData(result.data);
                } else {
                    dismissLoadDialog();
                    if (result != null) ToastUtils.makeText(result.message, result.enMsg);
                }
            }

            @Override
            protected void onRequestError(Throwable e) {
                dismissLoadDialog();
            }
        }, true);
    }
}
