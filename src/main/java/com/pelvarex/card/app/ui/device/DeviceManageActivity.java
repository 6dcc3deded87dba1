/*
 * Manages the badges found nearby: initData prepares Bluetooth, fetches the account's bound cards
 * and only then starts a BLE scan, so each scanned row can be checked against mBoundCards. Each
 * advert becomes a row through fromAdvert, which is appended or replaces an equal row while
 * keeping its selection. The buttons go through onClick: refresh walks the selected rows one at a
 * time through RepeatRefreshUtil2, with the static mToRefreshDevices and mRefreshingIndex shared
 * by its callbacks and next. Delete and bind send a server request and then reload mBoundCards,
 * which also updates each row's isBind. onDestroy cancels a scan still running.
 */
package com.pelvarex.card.app.ui.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.google.gson.Gson;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.repeat.IRepeatRefresh;
import com.pelvarex.card.app.blutooth.repeat.RepeatRefreshUtil2;
import com.pelvarex.card.app.dialog.CommonDialog;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.device.adapter.DeviceManageAdapter;
import com.pelvarex.card.app.ui.device.entity.BindDeviceParams;
import com.pelvarex.card.app.ui.device.entity.DeleteParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Device manage: the badges nearby, found by a BLE scan, each marked bound or not bound to the
 * account. Select rows, then: refresh reads their adverts again (battery, version; a badge gone
 * shows offline), delete unbinds the chosen bound badges, bind ("more") binds the chosen
 * unbound ones.
 */
public class DeviceManageActivity extends MyBaseActivity {

    /** The badges whose adverts RepeatRefreshUtil2 reads, one after another. */
    public static List<DeviceCardEntity> mToRefreshDevices = new ArrayList<>();
    /**
     * Position in mToRefreshDevices of the badge being read; the callbacks index the list with it
     * and next advances it, so it must stay below the list size while a refresh runs.
     */
    public static int mRefreshingIndex = 0;

    RecyclerView listView;
    ImageView allIcon;

    private DeviceManageAdapter adapter;
    /** The account's bound cards, as the server last answered. */
    private final List<DeviceCardEntity> mBoundCards = new ArrayList<>();
    /**
     * A new instance is made for each refresh; next reuses it to read each following badge.
     */
    private RepeatRefreshUtil2 mRefreshUtils;
    private FontDownloadDialog mProgressDialog;
    /**
     * Main-looper handler that next uses to post the following read rather than start it inside
     * the current callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceManageActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_device_manage;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.device_manage_title));
        adapter = new DeviceManageAdapter();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        View emptyView = View.inflate(this, R.layout.no_metting_layout, null);
        ((TextView) emptyView.findViewById(R.id.textTips)).setText(R.string.device_manage_none);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener((a, v, position) -> {
            // The tap flips the row's selection, redraws the list, then brings the select-all icon
            // back in line with the rows.
            DeviceCardEntity row = adapter.getItem(position);
            row.isSelect ^= true;
            adapter.notifyDataSetChanged();
            setAllIconStatus();
        });
        // With no rows yet isAllSelected is false, so the icon starts unchecked.
        setAllIconStatus();
    }

    @Override
    public void initData() {
        SendData4.initBlueTooth(this);
        // scan is passed as the continuation and runs once the bound-card answer arrives, so
        // scanned rows can be marked bound or not as they appear.
        loadBoundCards(this::scan);
    }

    void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_manage_all:
            case R.id.device_manage_all_text:
                // If every row is already checked the tap clears them all; otherwise it checks
                // them all. With no rows isAllSelected is false and the loop does nothing.
                boolean all = isAllSelected();
                for (DeviceCardEntity row : adapter.getData()) {
                    row.isSelect = !all;
                }
                adapter.notifyDataSetChanged();
                setAllIconStatus();
                break;
            case R.id.device_manage_refresh:
                refreshSelected();
                break;
            case R.id.device_manage_delete:
                unbindSelected();
                break;
            case R.id.device_manage_more:
                bindSelected();
                break;
            default:
        }
    }

    private List<DeviceCardEntity> selected() {
        List<DeviceCardEntity> list = new ArrayList<>();
        for (DeviceCardEntity row : adapter.getData()) {
            if (row.isSelect) {
                list.add(row);
            }
        }
        return list;
    }

    private boolean isAllSelected() {
        // An empty list never counts as all selected, so the icon isn't shown checked when there
        // is nothing to check.
        return !adapter.getData().isEmpty() && selected().size() == adapter.getData().size();
    }

    private void setAllIconStatus() {
        allIcon.setBackgroundResource(isAllSelected() ? R.mipmap.ic_check_press : R.mipmap.checkbox3x);
    }

    /** The bound card with this row's MAC, or null. */
    private DeviceCardEntity boundCard(DeviceCardEntity row) {
        for (DeviceCardEntity card : mBoundCards) {
            // Matches by MAC through equalsMac, because rows built from adverts carry no server
            // id.
            if (card.equalsMac(row.mac)) {
                return card;
            }
        }
        return null;
    }

    private void loadBoundCards(Runnable then) {
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(),
                new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                        // Only a successful answer replaces mBoundCards; after a failed one the
                        // old list and the rows' isBind flags stay as they were, and null data
                        // empties the list.
                        if (response != null && response.isReqSuccess()) {
                            mBoundCards.clear();
                            if (response.data != null) {
                                mBoundCards.addAll(response.data);
                            }
                            for (DeviceCardEntity row : adapter.getData()) {
                                // Recomputes isBind for every row already listed, so badges just
                                // unbound or bound show their new state.
                                row.isBind = boundCard(row) != null;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // then runs after any completed answer, successful or not, so the first
                        // scan still starts when the server says no.
                        if (then != null) {
                            then.run();
                        }
                    }
                }, true);
    }

    /** Lists every badge that advertises nearby; the scan ends after the default scan time. */
    private void scan() {
        SendData4.checkBluetooth(this, unused -> {
            SendData4.initScanConfig();
            // A scan still running is cancelled first, so a new scan never starts over an old one.
            if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
                BleManager.getInstance().cancelScan();
            }
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    if (success) {
                        mUIController.showLoadDialog();
                    }
                }

                @Override
                public void onScanning(BleDevice result) {
                    // Ignores null results and devices whose name SendData4.isBoeDevice rejects.
                    if (result == null || !SendData4.isBoeDevice(result.getName())) {
                        return;
                    }
                    // Adds the device to the cache shared with RefreshDeviceService once, as that
                    // list's contains judges duplicates.
                    if (!RefreshDeviceService.mLocalDeviceCache.contains(result)) {
                        RefreshDeviceService.mLocalDeviceCache.add(result);
                    }
                    DeviceCardEntity row = fromAdvert(result.getName(), result.getMac(), result.getScanRecord());
                    // indexOf uses DeviceCardEntity's equals; a match is replaced by the fresh row
                    // (new battery and version) but keeps the old row's isSelect, so repeated
                    // adverts don't clear the user's choice.
                    int index = adapter.getData().indexOf(row);
                    if (index < 0) {
                        adapter.addData(row);
                    } else {
                        row.isSelect = adapter.getItem(index).isSelect;
                        adapter.setData(index, row);
                    }
                    setAllIconStatus();
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // The load dialog was shown only if the scan started; finishing the scan takes
                    // it away.
                    mUIController.dismissLoadDialog();
                }
            });
        });
    }

    /**
     * A row from a badge's advert: name "CR_074" gives type CR and screen BLE_74; the advert's
     * bytes 5 and 6 are the version and the battery percent.
     */
    private DeviceCardEntity fromAdvert(String name, String mac, byte[] scanRecord) {
        DeviceCardEntity row = new DeviceCardEntity();
        row.name = name;
        row.mac = mac;
        // Screen type and firmware type come from the advertised name through the entity's own
        // methods.
        row.screenType = row.createScreenTypeFromName();
        row.fwType = row.getFwTypeFromName();
        // A row built from an advert is online because the badge has just advertised.
        row.status = "online";
        // Index 6 needs at least 7 bytes; a shorter or null record leaves version and battery
        // unset.
        if (scanRecord != null && scanRecord.length > 6) {
            // & 0xFF reads the byte as unsigned, so a byte of -1 gives "255", not "-1".
            row.version = (scanRecord[5] & 0xFF) + "";
            // & 0x7F keeps the low seven bits, so the bytes 0xE4 (-28) and 0x64 both give "100".
            row.battery = (scanRecord[6] & 0x7F) + "";
        }
        // Correct only once mBoundCards has been loaded, which initData makes sure of by scanning
        // after loadBoundCards.
        row.isBind = boundCard(row) != null;
        return row;
    }

    /** Reads the chosen badges' adverts again, one after another. */
    private void refreshSelected() {
        // Nothing selected gives a toast and no Bluetooth work.
        if (selected().isEmpty()) {
            showToast(getString(R.string.plase_choose_one_device));
            return;
        }
        SendData4.checkBluetooth(this, unused -> {
            // A snapshot of the selected rows in list order; they are the adapter's own objects,
            // so updating them here updates the list.
            mToRefreshDevices = selected();
            mRefreshingIndex = 0;
            // Not cancelable, so the walk over the badges can't be left halfway through the
            // dialog.
            mProgressDialog = new FontDownloadDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setDescription(getString(R.string.str_device_refresh_progress));
            mProgressDialog.show();
            mRefreshUtils = new RepeatRefreshUtil2();
            mRefreshUtils.setRefreshCallback(new IRepeatRefresh() {
                @Override
                public void startRefresh() {
                    // Shows the position as one-based: with 5 badges, reading the second shows 2
                    // of 5.
                    mProgressDialog.setTotalCount(mToRefreshDevices.size());
                    mProgressDialog.setCurrentIndex(mRefreshingIndex + 1);
                }

                @Override
                public void onOneDeviceComplete(BluetoothDevice device, byte[] scanRecord) {
                    // The advert belongs to the badge at mRefreshingIndex; only version and
                    // battery are taken from it, while name and MAC stay those of the stored row.
                    DeviceCardEntity card = mToRefreshDevices.get(mRefreshingIndex);
                    DeviceCardEntity read = fromAdvert(card.name, card.mac, scanRecord);
                    card.version = read.version;
                    card.battery = read.battery;
                    card.status = "online";
                    next();
                }

                @Override
                public void oneOneDeviceFailed() {
                    // A badge that can't be read is marked offline and the walk goes on, so one
                    // missing badge doesn't stop the rest.
                    mToRefreshDevices.get(mRefreshingIndex).status = "offline";
                    next();
                }

                // Left empty: progress and the end of the walk are handled by next.
                @Override
                public void onComplete() {
                }

                @Override
                public void stopRefresh() {
                }

                @Override
                public Bitmap getBitmap() {
                    // No bitmap is sent; this refresh only reads adverts.
                    return null;
                }
            });
            // Starts with the first badge, index 0.
            mRefreshUtils.excute();
        });
    }

    /**
     * Moves to the next badge; posted, so a scan that has just been cancelled reports its end
     * before the next badge's scan starts.
     */
    private void next() {
        // Redraws before moving on, so the row just read shows its new battery, version or status.
        adapter.notifyDataSetChanged();
        // With 3 badges, the read at index 2 makes the index 3, equal to the size, so the dialog
        // closes and stopAll runs instead of another read.
        mRefreshingIndex++;
        if (mRefreshingIndex < mToRefreshDevices.size()) {
            mHandler.post(() -> mRefreshUtils.excute());
        } else {
            mProgressDialog.dismiss();
            mRefreshUtils.stopAll();
        }
    }

    /** Unbinds the chosen bound badges from the account after a confirmation. */
    private void unbindSelected() {
        // Only selected rows that have a bound card count, and the server ids come from
        // mBoundCards because scanned rows have none.
        List<String> ids = new ArrayList<>();
        for (DeviceCardEntity row : selected()) {
            DeviceCardEntity card = boundCard(row);
            if (card != null) {
                ids.add(card.id);
            }
        }
        // A selection with no bound badge gives the same toast as an empty one.
        if (ids.isEmpty()) {
            showToast(getString(R.string.plase_choose_one_device));
            return;
        }
        new CommonDialog(this).setDialogMessage(getString(R.string.str_delete_device_tip))
                .setDialogLeftBtn(getString(R.string.str_cancel))
                .setDialogRightBtn(getString(R.string.str_ok))
                .setDialogLeftBtn(CommonDialog::dismiss)
                .setDialogRightBtn(dialog -> {
                    dialog.dismiss();
                    DeleteParams params = new DeleteParams();
                    params.card_ids = ids;
                    mUIController.showLoadDialog();
                    requestHttpData("3", getProvider(DeviceServiceProvider.class).deleteCard(params),
                            new BaseResultObserver<CommonEntity<String>>() {
                                @Override
                                protected void onRequestComplete(CommonEntity<String> response) {
                                    mUIController.dismissLoadDialog();
                                    if (response != null && response.isReqSuccess()) {
                                        // Reloading the bound cards turns the deleted rows to
                                        // unbound; the scan is not run again.
                                        loadBoundCards(null);
                                    }
                                }
                            }, true);
                })
                .show();
    }

    /** Binds the chosen badges that are not bound yet. */
    private void bindSelected() {
        List<DeviceCardEntity> rows = selected();
        if (rows.isEmpty()) {
            showToast(getString(R.string.plase_choose_one_device));
            return;
        }
        List<DeviceCardEntity.Params> cards = new ArrayList<>();
        for (DeviceCardEntity row : rows) {
            // Already-bound badges are skipped; getRequestParams builds each entry of the bind
            // body.
            if (boundCard(row) == null) {
                cards.add(row.getRequestParams());
            }
        }
        if (cards.isEmpty()) {
            // When every selected badge is already bound, a different toast is shown and nothing
            // is sent.
            showToast(getString(R.string.device_search_item_but4));
            return;
        }
        BindDeviceParams params = new BindDeviceParams();
        params.cards = cards;
        // Serialized with Gson into a JSON request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        mUIController.showLoadDialog();
        requestHttpData("6", getProvider(DeviceServiceProvider.class).addUserCards(body),
                new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                        mUIController.dismissLoadDialog();
                        // Success also needs a non-empty data list; an empty list is treated as a
                        // failed bind.
                        if (response != null && response.isReqSuccess() && response.data != null && !response.data.isEmpty()) {
                            showToast(getString(R.string.device_bind_success));
                            loadBoundCards(null);
                        } else {
                            showToast(getString(R.string.device_search_item_but3));
                        }
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        mUIController.dismissLoadDialog();
                        showToast(getString(R.string.device_search_item_but3));
                    }
                }, true);
    }

    @Override
    protected void onDestroy() {
        // Any scan still running is cancelled, so its callbacks stop reaching this screen.
        if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
            BleManager.getInstance().cancelScan();
        }
        super.onDestroy();
    }
}
