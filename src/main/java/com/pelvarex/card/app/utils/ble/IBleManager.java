/*
 * Defines a BLE transfer manager: starting a transfer, scanning, and reading or forcing the single
 * connection slot. TransStatus reports the connect stage and the transfer stage separately, and
 * two default helpers give hex logging and byte-array comparison.
 */
package com.pelvarex.card.app.utils.ble;

public interface IBleManager {

    interface TransStatus {
        /**
         * 传输完成回调
         *
         * @param bleDeviceYxb 蓝牙设备
         * @param status  是否成功
         */
        void onTransFinished(BleDeviceYxb bleDeviceYxb, boolean status);


        /**
         * 连接完成回调
         *
         * @param bleDeviceYxb 蓝牙设备
         * @param status  是否成功
         */
        void onConnectFinished(BleDeviceYxb bleDeviceYxb, boolean status);
    }

    /**
     * 把字节转换成16进制
     *
     * @param bytes 字节数组
     * @return 返回16进制表示字符串
     */
    default String byteToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits and a comma, with & 0xff keeping negative
        // bytes positive: {0x23, (byte) 0xAB} gives "23,ab,". trim removes only whitespace, so the
        // trailing comma stays, and an empty array gives "".
        StringBuilder sb = new StringBuilder("");

        for (byte by : bytes) {
            String tmp = Integer.toHexString(by & 0xff);
            sb.append("");
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
            sb.append(",");
        }
        return sb.toString().trim();
    }


    default boolean arrayEquals(byte[] sourceArray, byte[] targetArray) {

        // Two nulls compare as unequal, as does a null against any array.
        if (sourceArray == null || targetArray == null) {
            return false;
        }

        if (sourceArray.length != targetArray.length) {
            return false;
        }

        for (int i = 0; i < sourceArray.length; i++) {

            if (sourceArray[i] != targetArray[i]) {
                return false;
            }
        }
        return true;

    }


    /**
     * 启动蓝牙传输
     */
    void startTrans(BleDeviceYxb bleDeviceYxb);

    /**
     * 启动扫描设备
     */
    void startScan();

    void stopScan();


    /**
     * 连接是否空闲,同一时间只允许传输一个
     *
     * @return true 可以连接 false 不能
     */
    boolean isConnectIdle();

    /**
     * 手动修改连接空闲
     */
    void restConnectIdle(boolean flag);


}
