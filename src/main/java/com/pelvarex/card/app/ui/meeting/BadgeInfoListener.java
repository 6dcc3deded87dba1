/*
 * Logs whether a badge-info update request finished or failed, and does nothing else.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.listener.ObserverOnNextListener;

class BadgeInfoListener implements ObserverOnNextListener<String> {
    final DeviceRefreshActivity2 activity ;

    BadgeInfoListener(DeviceRefreshActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(String o) {
        LogUtils.d("进入刷新设备","更新桌牌信息完成");
    }

    /**
     * A failure is only logged; the user sees no change.
     */
    @Override
    public void onError(Throwable e) {
        LogUtils.d("进入刷新设备","更新桌牌信息失败");
    }
}
