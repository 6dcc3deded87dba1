/*
 * A BLE scan callback that looks for one device by MAC address. Each named device accepted by
 * SendData4.isBoeDevice is added once to RefreshDeviceService's shared device cache. When a
 * device's MAC matches the requested one, the scan is cancelled and the activity is asked to bind
 * that device with the given callback. When the scan finishes, the load dialog is closed.
 */
package com.pelvarex.card.app.ui.meeting;

import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;

import java.util.List;

class DeviceScanCallback extends BleScanCallback {
    final DeviceRefreshActivity2 activity ;
    final String mac ;
    final SimpleCallback callback ;

    DeviceScanCallback(DeviceRefreshActivity2 activity, String mac, SimpleCallback callback) {
        this.activity = activity;
        this.mac = mac;
        this.callback = callback;
    }

    @Override
    public void onScanStarted(boolean success) {
    }

    @Override
    public void onScanning(BleDevice result) {
        if (result == null)
            return;
        if (!SendData4.isBoeDevice(result.getName()))
            return;
        // The contains check keeps duplicates out of the shared cache, going by BleDevice
        // equality.
        if (!RefreshDeviceService.mLocalDeviceCache.contains(result))
            RefreshDeviceService.mLocalDeviceCache.add(result);

        // compare MACs ignoring separators and spaces
        if (result.getMac().replaceAll(":","").replaceAll(" ","").equals(mac.replaceAll(":","").replaceAll(" ",""))){
            // The scan stops on the first match, so only one bind request is made for it.
            BleManager.getInstance().cancelScan();
            activity.requestDeviceBind(result.getName(),result.getMac(),callback);
        }else {
            Log.d("进行","扫描没有匹配到对应设备");
        }


    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        activity.mUIController.dismissLoadDialog();
    }
}
