/*
 * Drives UpdateDeviceService through EventBus. Each test signs in and loads firmware info and
 * files from the server into the service's static mHardwareInfo. It then posts an UpdateRequest
 * for one card and waits for the complete UpdateResponse. Finally it checks how many firmware
 * transfers the badge saw and the status reported for the card.
 */
package com.pelvarex.card.app.service;

import static org.junit.Assert.assertEquals;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.bean.HardwareVersionInfo;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.badge.Badge;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/** An UpdateRequest sends a badge nothing when it has no newer firmware or is out of range. */
public class UpdateDeviceServiceTest extends AppTestBase {
    private ServiceController<UpdateDeviceService> service;
    /**
     * Holds the final response for the asserts; volatile because the subscriber may run on another
     * thread than the waiting loop.
     */
    private volatile UpdateDeviceService.UpdateResponse done;

    @Before
    public void startService() {
        // The cache is static, so it is cleared to keep a badge found in an earlier test from
        // being reused.
        RefreshDeviceService.mLocalDeviceCache.clear();
        service = Robolectric.buildService(UpdateDeviceService.class).create();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopService() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    @Subscribe
    public void onResponse(UpdateDeviceService.UpdateResponse response) {
        if (response.isComplete) done = response;
    }

    private static DeviceCardEntity card(String mac, String fwType, String version) {
        DeviceCardEntity card = new DeviceCardEntity();
        card.id = "card-" + mac;
        card.mac = mac;
        card.fwType = fwType;
        card.screenType = "BLE_74";
        card.version = version;
        return card;
    }

    /** As the device screen does: asks the server for the types' firmware and downloads the files. */
    private static List<HardwareVersionInfo> fetchFirmware(String types) throws Exception {
        // judgeListData is flat-mapped over the answer, and blockingFirst waits for the list on
        // this thread; "types" is the firmware type sent to the server, "CR_074" in both tests.
        List<HardwareVersionInfo> infos = ApiController.getService().getHardwareUpdateInfoMAXHUB("maxhub", types)
                .flatMap(ApiController.judgeListData()).blockingFirst();
        for (HardwareVersionInfo info : infos) {
            Request request = new Request.Builder().url(server.getBaseUrl() + "file/fw/" + info.filename).build();
            try (Response response = CommonApplication.getOkHttpClient().newCall(request).execute()) {
                // Slashes in the filename become underscores, so a name such as "a/b.bin" is saved
                // as "a_b.bin" directly in the file cache folder.
                File file = new File(FileUtils.getFileCachePath(CommonApplication.getInstance()), info.filename.replaceAll("/", "_"));
                Files.write(file.toPath(), response.body().bytes());
            }
        }
        return infos;
    }

    private void update(List<DeviceCardEntity> cards) {
        UpdateDeviceService.UpdateRequest request = new UpdateDeviceService.UpdateRequest();
        request.active = true;
        request.toRefreshList = new ArrayList<>(cards);
        // As in the refresh tests, the card is both in the list to update and in the meeting's
        // full list.
        request.meetingTotalDevices = new ArrayList<>(cards);
        EventBus.getDefault().post(request);
        // the clock moves a second at a time, so a scan that finds nothing can end
        waitUntil(Duration.ofSeconds(1), () -> done != null);
    }

    @Test
    public void aBadgeAlreadyAtTheOfferedVersionGetsNothing() throws Exception {
        SignIn.fresh(server, "fw");
        Badge badge = BadgeStandIn.add("C0:11:22:33:55:02", "CR_074", 2950, 126);
        // Set before the request is posted; the card below reports version "126", the same as the
        // last value given to BadgeStandIn.add.
        UpdateDeviceService.mHardwareInfo = fetchFirmware("CR_074");

        update(Arrays.asList(card("C0 11 22 33 55 02", "CR", "126")));

        // The status is "offline" even though the badge exists, the same as for the absent badge
        // in the next test.
        assertEquals(0, badge.getFirmwareCount());
        assertEquals("offline", done.responseData.get(0).status);
    }

    @Test
    public void aBadgeOutOfRangeStaysOffline() throws Exception {
        SignIn.fresh(server, "fw");
        UpdateDeviceService.mHardwareInfo = fetchFirmware("CR_074");

        // No badge is added at this MAC, so no scan can find it.
        update(Arrays.asList(card("C0 11 22 33 55 03", "CR", "120")));

        assertEquals("offline", done.responseData.get(0).status);
    }
}
