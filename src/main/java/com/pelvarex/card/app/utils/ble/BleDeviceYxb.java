/*
 * Holds one desk card's image transfer over Bluetooth LE. It turns a bitmap into byte packets,
 * choosing the conversion from the card's broadcast name and screen size, then hands them out as
 * framed commands and MTU-sized segments. Setting the card entity and then the bitmap starts
 * conversion through handleBitmap and reBitmap, which fill rawSize and bitmapData. When the
 * broadcast name is empty, a RepeatRefreshUtil3 rescan fills it in and the conversion runs later
 * from its callback. A sender calls resetData, sends the start command from getNextCmd, then for
 * each packet takes a data command from getNextCmd followed by segments from getNextData until
 * currentDataFinished; needRetry and needRefresh cap retries and reconnects, and equals identifies
 * a card by its MAC.
 */
package com.pelvarex.card.app.utils.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.demo.epdutil.ImageData;
import com.pelvarex.card.app.blutooth.repeat.IRepeatRefresh;
import com.pelvarex.card.app.blutooth.repeat.RepeatRefreshUtil3;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.utils.bitmap.ImageConvertUtil;
import com.tubang.tbcommon.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 蓝牙桌牌刷图数据管理类
 */
public class BleDeviceYxb {
    private String TAG = "刷图";
    private static final int MAX_REFRESH_COUNT = 1;//最大刷新次数
    private static final int MAX_RETRY_COUNT = 1;//最多重试多少次

    private String mac;
    private Bitmap bitmap;
    private String size;
    /**
     * Converted and compressed packets, one per data command; null until a conversion succeeds,
     * and left as it was when a later conversion throws or matches no screen size.
     */
    private List<byte[]> bitmapData;
    /**
     * Written into the start command's three length bytes, so only its low 24 bits are sent.
     */
    private int rawSize;//转换后未压缩的数据长度
    private boolean transFinished;//是否传输完毕
    private byte[] nextCmd;//待发送的命令
    /**
     * The packet being segmented; only buildDataCmd sets it, so getNextData needs a data command
     * before it.
     */
    private byte[] nextData;//待发送的数据
    /**
     * -1 before the start command, then the index of the next packet buildDataCmd will take; it
     * equals bitmapData.size() once the last data command is built.
     */
    private int currentIndex;//当前数据包序号
    /**
     * -1 right after any command, meaning no segment of nextData has been taken yet; getNextData
     * counts it up once per segment.
     */
    private int packInnerIndex;//当前包内部的分段序号，从0开始
    /**
     * Payload bytes per segment; setMtu stores the negotiated MTU minus 3.
     */
    private int mtu = 20;//最大传输mtu 默认20个字节
    private int retryCount;//重试次数
    private int refreshCount;//重新连接过了多少次
    private boolean connected;//是否已连接
    private long startTime;
    /**
     * Sent as the seventh byte of both the start and the data commands.
     */
    private byte syncType = 1;
    /**
     * Only logged by buildStartCmd and returned by getSaveType; none of the commands built here
     * carries it.
     */
    private byte saveType = 1;
    private boolean markFailed;
    public static final String BOE_TYPE_CK = "CK";

    private DeviceCardEntity deviceCardEntity;
    private BluetoothDevice device;
    private BluetoothGatt gatt;

    public DeviceCardEntity getDeviceCardEntity() {
        return deviceCardEntity;
    }

    public void setDeviceCardEntity(DeviceCardEntity deviceCardEntity) {
        this.deviceCardEntity = deviceCardEntity;
    }

    /**
     * Total compressed bytes across all packets; bitmapData must already be built.
     */
    public int getDataSize() {
        int dataSize = 0;
        for (byte[] bytes : bitmapData) {
            dataSize += bytes.length;
        }
        return dataSize;
    }

    public byte getSaveType() {
        return saveType;
    }

    public void setSaveType(byte saveType) {
        this.saveType = saveType;
    }

    /**
     * Length of the final packet, which may be shorter than the others; at least one packet must
     * exist.
     */
    public int getLastPackSize() {
        return bitmapData.get(bitmapData.size() - 1).length;
    }
    /**
     * Two-letter prefixes compared against getFwType's result or the full name. RW and DW share
     * CD, and FOUR and EIGHT share CT, so each pair matches the same names.
     */
    public static final String BOE_TYPE_FOUR = "CT";
    public static final String BOE_TYPE_RW = "CD";
    public static final String BOE_TYPE_DW = "CD";
    public static final String BOE_TYPE_EIGHT = "CT";
    public static final String BOE_TYPE_CG = "CG";
    public static final String BOE_TYPE_CH = "CH";
    public static final String BOE_TYPE_CM = "CM";

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isMarkFailed() {
        return markFailed;
    }

    public void setMarkFailed(boolean markFailed) {
        this.markFailed = markFailed;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    //判断是否需要重新连接
    public boolean needRefresh() {
        // Counts every call, so with MAX_REFRESH_COUNT 1 the first call returns true and later
        // ones return false until initStatus clears the count.
        refreshCount++;
        return refreshCount <= MAX_REFRESH_COUNT;
    }

    /**
     * Clears the reconnect count and the connection flag before a new attempt; retryCount is
     * cleared separately by setTransFinished.
     */
    public void initStatus() {
        refreshCount = 0;
        connected = false;
    }

    public void setMtu(int mtu) {
        // The ATT write header takes 3 bytes, so a negotiated MTU of 23 gives 20 payload bytes,
        // the same as the default.
        this.mtu = mtu - 3;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isTransFinished() {
        return transFinished;
    }

    public void setTransFinished(boolean transFinished) {
        // Any change of the finished flag restarts retry counting for the next transfer.
        retryCount = 0;
        this.transFinished = transFinished;
    }

    public boolean needRetry() {
        // Works like needRefresh: with MAX_RETRY_COUNT 1 the first call returns true and the
        // second false.
        retryCount++;
        return retryCount <= MAX_RETRY_COUNT;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Rewinds to before the start command but keeps bitmapData, so the same image can be sent
     * again from its first packet.
     */
    public void resetData() {
        this.currentIndex = -1;
        this.packInnerIndex = -1;
    }

    public boolean currentDataFinished() {
        // When no segment has been taken since the last command, the packet counts as finished, so
        // the sender moves on to the next command.
        if (this.packInnerIndex == -1) {
            return true;
        }
        // With 50 bytes and mtu 20, packInnerIndex is 3 after three segments and 60 >= 50.
        return this.packInnerIndex * mtu >= nextData.length;
    }

    public boolean isLast_20_pack() {
        // True when the segment about to be sent is the last one. With 50 bytes and mtu 20, index
        // 2 gives 60 >= 50; with 40 bytes, index 1 gives 40 >= 40.
        return (this.packInnerIndex + 1) * mtu >= nextData.length;
    }

    /**
     * 是否有要发送的数据
     */
    public boolean hasNextData() {
        if (this.bitmapData == null) {
            return false;
        }
        // Covers the start command (currentIndex -1) and any packet whose data command has not
        // been built yet.
        if (this.currentIndex < bitmapData.size()) {
            return true;//两包之间
        }
        // Once every data command is built, this stays true only until the first segment of the
        // last packet is taken.
        return this.packInnerIndex == -1;//包内已传输完毕
    }

    /**
     * 获取下一个要发送的命令
     */
    public byte[] getNextCmd() {
        // Every command restarts segmenting, so the next getNextData reads from offset 0 of
        // whatever nextData holds then.
        this.packInnerIndex = -1;
        if (this.currentIndex == -1) {//未开始传递 发送起始命令
            // The start command leaves nextData unchanged; the index moves from -1 to 0 so the
            // next call builds packet 0.
            this.buildStartCmd();
            this.currentIndex++;
        } else {//两包之间的间隔 发送数据命令
            this.buildDataCmd();
        }
        return nextCmd;
    }

    /**
     * 获取下一个要发送的数据
     */
    public byte[] getNextData() {
        // Makes the first call after a command start at segment 0.
        if (packInnerIndex == -1) {
            packInnerIndex = 0;
        }
        int length = mtu;
        // Only the tail segment is shorter: 50 bytes at mtu 20 give 20, then 20, then 50 % 20 = 10
        // bytes taken from offset 40.
        if ((this.packInnerIndex + 1) * length > nextData.length) {
            //包内即将传输完毕 计算长度
            length = nextData.length % length;
        }

        byte[] data = new byte[length];
        System.arraycopy(nextData, mtu * this.packInnerIndex, data, 0, length);
        this.packInnerIndex = this.packInnerIndex + 1;
        return data;
    }

    public void setSyncType(byte syncType) {
        this.syncType = syncType;
    }

    public BleDeviceYxb() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        handleBitmap();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    //构建第一次刷新的命令
    private void buildStartCmd() {
        LogUtils.e("操作标识:",""+saveType);

        // Raw image length in bytes, as the chosen conversion built it: 4 pixels per byte for the
        // two-plane formats (400x300 gives 30000), 2 for the 7-colour ones, 3/8 for 8 colours.
        int size = rawSize;

        // The length is written low byte first over three bytes: 30000 is 0x007530, giving 0x30,
        // 0x75, 0x00. The last byte is the packet count cast to byte, so only its low 8 bits are
        // kept.
        log("进入长度" + size);

        //起始命令: 0x23 0x23 0x01, 数据长度(3字节), 同步类型, 包数量
        nextCmd = new byte[]{0x23, 0x23, 0x01,
                ((byte) (size & 0xFF)), ((byte) ((size >> 8) & 0xFF)), ((byte) ((size >> 16) & 0xFF)),
                syncType, (byte) bitmapData.size()};
    }

    //构建数据发送命令
    private void buildDataCmd() {
        // Takes the packet at currentIndex, makes it the one getNextData will segment, then
        // advances the index.
        byte[] packet = bitmapData.get(currentIndex);
        int sum = packet.length;
        // The length goes low byte first: 4800 is 0x0012C0, giving 0xC0, 0x12, 0x00. The final
        // byte numbers packets from 1.
        int sum1 = packet.length >> 8;
        int sum2 = packet.length >> 16;
        this.nextData = packet;
        this.nextCmd = new byte[]{0x23, 0x23, 0x11,
                ((byte) (sum & 0xFF)), ((byte) (sum1 & 0xFF)), ((byte) (sum2 & 0xFF)),
                syncType, ((byte) (currentIndex + 1))};
        ++currentIndex;
    }

    private static void log(String s) {
        LogUtils.d("BleDeviceYxb", s);
    }

    private void handleBitmap() {
        //根据图片，调用各个算法，回来一个总数据，拆包传递
        log("广播名字是" + deviceCardEntity.fwType + "尺寸是" + deviceCardEntity.templateEntity.getShowScreen());
        // An empty broadcast name cannot pick a conversion, so a rescan supplies it and the
        // conversion runs later from the scan callback.
        if (TextUtils.isEmpty(deviceCardEntity.fwType)) {
            log("广播名字为空，再次扫描");
            initSendData(deviceCardEntity);
        } else {
            // Each branch sets three flags for reBitmap: new compression, seven-colour conversion
            // and the Four/E5 conversion. CG, CH, CV and CM names other than CM_074 use new
            // compression only.
            if (getFwType(deviceCardEntity.fwType).equals(BOE_TYPE_CG)) {
                reBitmap(true, false, false);
            } else if (getFwType(deviceCardEntity.fwType).equals(BOE_TYPE_CH)) {
                reBitmap(true, false, false);
            } else if (getFwType(deviceCardEntity.fwType).equals(BOE_TYPE_CK)) {
                log("进入CK七色彩色桌牌");
                reBitmap(true, true, false);
            }else  if (getFwType(deviceCardEntity.fwType).equals(BOE_TYPE_CM)) {
                if(deviceCardEntity.fwType.equals("CM_074")){
                    log("进入CM_074七色彩色桌牌");
                    reBitmap(true, true, false);
                }else{
                    log("进入CM_他类型桌牌:"+deviceCardEntity.fwType);
                    reBitmap(true, false, false);
                }
            } else if (deviceCardEntity.fwType.equals("CT_075")) {
                LogUtils.d(TAG, "老算法,四色胆画相");
                reBitmap(false, true, false);
            } else if (getFwType(deviceCardEntity.fwType).equals("CV")) {
                LogUtils.d(TAG, "新算法,定制CVTE桌牌");
                reBitmap(true, false, false);
            }else if (getFwType(deviceCardEntity.fwType).contains("CP")) {
                LogUtils.d(TAG, "新算法,定制CVTE桌牌E5四色");
                reBitmap(true, false, true);
            }else if (getFwType(deviceCardEntity.fwType).contains("CE")) {
                LogUtils.d(TAG, "新算法,定制CVTE桌牌E5四色1111");
                reBitmap(true, false, true);
            } else {
                LogUtils.d(TAG, "老算法");
                reBitmap(false, false, false);
            }
        }
    }


    /**
     * 广播名字为空时重新扫描设备，获取广播名字后再转换图片数据
     */
    private void initSendData(DeviceCardEntity entity) {

        // Only the first call creates and starts a scanner; once mRefreshUtils is set, later calls
        // do nothing.
        if (mRefreshUtils == null) {
            mRefreshUtils = new RepeatRefreshUtil3();

            mRefreshUtils.setDeviceCardEntity(entity);
            mRefreshUtils.setRefreshCallback(new IRepeatRefresh() {

                @Override
                public void oneOneDeviceFailed() {
                    LogUtils.d("进入刷新设备", "刷新设置失败");
                    ToastUtils.makeText("没有匹配到对应设备");
                }

                @Override
                public void onComplete() {
                    LogUtils.d("进入刷新设备", "刷新设置数据11");
                }

                @Override
                public void onOneDeviceComplete(BluetoothDevice device, byte[] manufacturerData) {
                    // Results are ignored if the scanner reference has been cleared.
                    if (mRefreshUtils == null) {
                        return;
                    }
                    // Byte 5 of the manufacturer data, read unsigned, becomes the version string.
                    // The device name becomes fwType before the same dispatch as in handleBitmap
                    // runs.
                    entity.version = "" + (manufacturerData[5] & 0xFF);
                    entity.fwType = device.getName();
                    LogUtils.d(TAG, "进入再次扫描成功匹配数据回调");
                    if (getFwType(entity.fwType).equals(BOE_TYPE_CG)) {
                        reBitmap(true, false, false);
                    } else if (getFwType(entity.fwType).equals(BOE_TYPE_CH)) {
                        reBitmap(true, false, false);
                    } else if (getFwType(entity.fwType).equals(BOE_TYPE_CK)) {
                        log("进入CK七色彩色桌牌");
                        reBitmap(true, true, false);
                    } else if (getFwType(entity.fwType).equals(BOE_TYPE_CM)) {
                        if(entity.fwType.equals("CM_074")){
                            log("进入CM_074七色彩色桌牌");
                            reBitmap(true, true, false);
                        }else{
                            log("进入CM_其他类型桌牌:"+entity.fwType);
                            reBitmap(true, false, false);
                        }
                    } else if (deviceCardEntity.fwType.equals("CT_075")) {
                        LogUtils.d(TAG, "老算法,四色胆画相");
                        reBitmap(false, true, false);

                    } else if (getFwType(deviceCardEntity.fwType).equals("CV")) {
                        LogUtils.d(TAG, "新算法,定制CVTE桌牌");
                        reBitmap(true, false, false);

                    } else if (getFwType(entity.fwType).contains("CP") || getFwType(entity.fwType).contains("CE")) {
                        reBitmap(true, false, true);
                    } else {
                        LogUtils.d(TAG, "老算法");
                        reBitmap(false, false, false);
                    }
                }
                @Override
                public void stopRefresh() {
                    LogUtils.d("进入刷新设备", "刷新设置数据12");
                }
                @Override
                public Bitmap getBitmap() {
                    LogUtils.d("进入刷新设备", "刷新设置数据13");
                    return null;
                }

                @Override
                public void startRefresh() {
                }
            });

            mRefreshUtils.excute();
        }

    }


    /**
     * Scanner used only when the broadcast name was empty; initSendData creates it once.
     */
    private RepeatRefreshUtil3 mRefreshUtils;

    /**
     * @description 保存bitmap到本地
     */
    public static File saveBitmap(Bitmap bm) {
        // Deletes any file already at the fixed path, writes the bitmap as PNG at quality 100, and
        // returns the file, or null when writing throws IOException.
        File returnFile = null;

        File f = new File("D:\\dd\\1.png");
        FileOutputStream fos = null;
        try {
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            returnFile = f;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnFile;
    }



    /**
     * Converts the bitmap into rawSize and bitmapData. The screen size picks the branch. Inside a
     * branch, boolIsColor takes precedence over isChengHuiBy, and when neither is set the size's
     * default conversion runs. newSFfunction then chooses BleImageUtil or ImageData compression,
     * and maxSize is passed to whichever is used.
     */
    public void reBitmap(boolean newSFfunction, boolean boolIsColor, boolean isChengHuiBy) {

        float showScreen = deviceCardEntity.templateEntity.getShowScreen();
        log("尺寸是:" + showScreen);

        int maxSize = 0;

        try {

            // These are exact float comparisons. Sizes below 7.4 that are not listed match no
            // branch and leave bitmapData as it was.
            if (showScreen == 4.2f) {
                byte[] values = null;

                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    values = ImageData.getImageData(bitmap, 0);
                }


                // Taken before compression, for the start command's length field.
                rawSize = values.length;


                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);
                } else {
                    //老算法压缩
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }

            } else if (showScreen == 7.3f) {
                byte[] values;
                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    values = ImageConvertUtil.getBWRYData(bitmap);
                }

                rawSize = values.length;

                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);


                } else {
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 7.4f) {

                byte[] values;
                if (boolIsColor) {
                    log("进入074七色彩色桌牌算法");
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    log("进入074四色E5算法");
                    values = BleImageUtil.getImageBytesE51(bitmap);
                } else {
                    // These compare the full name, so only a bare two-letter CD or CT name takes
                    // them; CD rotates the image before converting.
                    if (deviceCardEntity.fwType.equals(BOE_TYPE_RW)) {
                        log("进入红白图片转换");
                        Bitmap bitmapRW = BleImageUtil.roatePicture(true, bitmap);
                        values = BleImageUtil.getNormalBytesRW(bitmapRW);
                    } else if (deviceCardEntity.fwType.equals(BOE_TYPE_EIGHT)) {
                        log("进入八色胆画相转换");
                        values = BleImageUtil.getImageBytes8Color(bitmap);
                    } else {
                        log("进入7.4普通三色");
                        values = ImageData.getImageData(bitmap, 2);
                    }

                }

                rawSize = values.length;

                if (newSFfunction) {
                    maxSize = 4800;
                    log("进入7.4新压缩算法");
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);
                } else {
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 7.5f) {

                byte[] values;
                log("进入075");
                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    log("进入075四色胆画相");
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    if (deviceCardEntity.fwType.equals(BOE_TYPE_RW)) {
                        log("进入蓝白胆画相转换");
                        Bitmap bitmapRW = BleImageUtil.roatePicture(true, bitmap);
                        values = BleImageUtil.getNormalBytesBW(bitmapRW);
                    } else {
                        log("进入普通三色转换");
                        values = ImageData.getImageData(bitmap, 0);
                    }

                }

                rawSize = values.length;

                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);

                } else {
                    //老算法压缩
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 2.9f) {
                LogUtils.d(TAG, "进入2.9");
                byte[] values;
                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    values = ImageData.getImageData(bitmap, 2);
                }

                rawSize = values.length;

                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);

                } else {
                    //老算法压缩
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 2.8f) {
                byte[] values;
                if (boolIsColor) {
                    log("进入028七色彩色桌牌算法");
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    values = ImageData.getImageData(bitmap, 2);
                }

                rawSize = values.length;

                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);


                } else {

                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 4.0f) {
                byte[] values;

                if (boolIsColor) {
                    log("进入040七色彩色桌牌算法");
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    values = ImageData.getImageData(bitmap, 2);
                }


                rawSize = values.length;


                if (newSFfunction) {
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);


                } else {

                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen == 18.5f) {
                LogUtils.d(TAG, "进入10.85尺寸");
                byte[] values;
                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    LogUtils.d(TAG, "进入10.85尺寸三色");
                    values = ImageData.getImageData(bitmap, 0);
                }


                rawSize = values.length;


                if (newSFfunction) {
                    LogUtils.d(TAG, "进入10.85尺寸新压缩算法");
                    // 18.5 is the only size with a larger limit, 10200, and only when new
                    // compression is used.
                    maxSize = 10200;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);


                } else {
                    //老算法压缩
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            } else if (showScreen > 7.4f) {
                //大于7.4的其他尺寸
                LogUtils.d(TAG, "进入其他尺寸");
                byte[] values;
                if (boolIsColor) {
                    values = BleImageUtil.get565ImageData3BitPattern(bitmap);
                } else if (isChengHuiBy) {
                    values = BleImageUtil.get565ImageData3BitPatternFour(bitmap);
                } else {
                    LogUtils.d(TAG, "进入其他尺寸三色");
                    values = ImageData.getImageData(bitmap, 0);
                }


                rawSize = values.length;


                if (newSFfunction) {
                    LogUtils.d(TAG, "进入其他尺寸新压缩算法");
                    maxSize = 4800;
                    bitmapData = BleImageUtil.zipSmartTableData(values, maxSize);

                } else {
                    //老算法压缩
                    maxSize = 4800;
                    bitmapData = ImageData.getSmartTableImageData(values, maxSize);
                }
            }
        } catch (Exception e) {
            // Any conversion error is logged and swallowed; nothing is rethrown to the caller.
            log("进入异常:" + e.toString());
        }

        // Null here means no branch matched or the first conversion failed; the method logs and
        // returns without throwing.
        if (bitmapData == null) {
            log(this.mac + "  没有转换出数据");
            return;
        }
        int dataSize = 0;
        for (byte[] bs : bitmapData) {
            dataSize += bs.length;
        }

        log("进入包数量：" + bitmapData.size());
        log(this.mac + "  进入数据大小：" + dataSize);

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so subclasses never compare equal; beyond that, identity
        // rests on the MAC alone.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final BleDeviceYxb other = (BleDeviceYxb) obj;
        return other.getMac().equals(this.getMac());
    }

    /**
     * Gets the type prefix. Empty input gives an empty string and two-letter names pass through
     * unchanged. Names containing an underscore give the part of deviceCardEntity.fwType before
     * its first underscore, so CM_074 gives CM. Any other name gives BB, and an exception gives
     * NN; neither matches a dispatch branch, so the old algorithm runs.
     */
    private String getFwType(String deviceName) {
        String fwType = "";
        if (TextUtils.isEmpty(deviceName)) {
            return fwType;
        } else if (deviceName.length() == 2) { //兼容老的双位广播名
            return deviceName;
        } else {
            try {
                if (deviceName.contains("_")) {
                    return deviceCardEntity.fwType.split("_")[0];
                } else {
                    return "BB"; //未匹配到数据
                }
            } catch (Exception e) {
                return "NN"; //未匹配到数据
            }
        }
    }
}
