package com.pelvarex.stub.badge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.graphics.Bitmap;
import android.graphics.Color;

import net.jpountz.lz4.LZ4Factory;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.lzo_uintp;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for one e-paper badge (its Bluetooth firmware). It advertises its name with version
 * and battery in the scan record and serves the badge service (Nordic UART layout: write
 * 6E400002, notify 6E400003). It answers:
 * <ul>
 * <li>the info request 23 23 02 … with 23 23 04 &lt;battery raw lo hi&gt; &lt;three ASCII version
 * digits&gt; (raw = millivolts·4096/3600);</li>
 * <li>an image transfer: start command 23 23 01 L0 L1 L2 S N → ACK_CMD; data command
 * 23 23 11 C0 C1 C2 S seq → ACK_DATA; then C bytes of one packet → ACK_CMD, except after the
 * last packet. Each packet is decompressed (LZ4 or LZO1X-1, as the app picks for this type) and
 * the whole image is kept;</li>
 * <li>a firmware transfer: 23 23 05 L0 L1 L2 S0 S1 → 23 23 06 00; then L bytes → 23 23 07 00
 * when their 16-bit sum is S (07 01 otherwise). The firmware is kept, and the badge then reports
 * the version that the file's header names ("PELVAREX-FW CR_074 v126", as the server stand-in
 * makes them).</li>
 * </ul>
 * Replies go out as notifications from the badge's own radio thread, after the write that caused
 * them has been reported to the app.
 */
public class Badge {
    static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The acknowledgements of the image transfer (the same as BleManagerYxb's). */
    private static final byte[] ACK_DATA = {0x23, 0x23, 0x11, 0x00};
    private static final byte[] ACK_CMD = {0x23, 0x23, 0x01, 0x00};
    private static final Pattern FIRMWARE_HEADER = Pattern.compile("PELVAREX-FW \\S+ v(\\d+)\n");

    public final String mac;
    public final String name;
    private final int batteryMillivolts;
    private volatile int version;
    /** The advertisement as the scanner holds it; a new version is written into it. */
    private byte[] advert;
    private volatile boolean answering = true;
    private volatile boolean refusingNotifications;
    private volatile boolean refusingWrites;
    final int rssi;

    private final ExecutorService radio;

    // image transfer
    private int imageLength;
    private int packetCount;
    private int packetsReceived;
    private int syncType;
    private int packetExpected;
    private ByteArrayOutputStream packet;
    private ByteArrayOutputStream image;
    private volatile byte[] lastImage;
    private volatile int lastSyncType;
    private volatile int imageCount;
    private volatile String error;

    // firmware transfer
    private int firmwareExpected;
    private int firmwareSum;
    private ByteArrayOutputStream firmware;
    private volatile byte[] lastFirmware;
    private volatile int firmwareCount;

    Badge(String mac, String name, int batteryMillivolts, int version, int rssi) {
        this.mac = mac;
        this.name = name;
        this.batteryMillivolts = batteryMillivolts;
        this.version = version;
        this.rssi = rssi;
        radio = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "badge " + name + " " + mac);
            t.setDaemon(true);
            return t;
        });
    }

    // ------------------------------------------------------------------ what a run can read/set

    /** Battery in percent as the badge advertises it (2700 mV empty, 3000 mV full). */
    private int getBatteryPercent() {
        return Math.max(0, Math.min(100, (batteryMillivolts - 2700) / 3));
    }

    /** A badge that doesn't answer takes no connection (out of range, asleep). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** A badge that refuses to switch its notifications on: the enabling write fails. */
    public void setRefusingNotifications(boolean refusing) {
        this.refusingNotifications = refusing;
    }

    /** A badge whose link loses writes: each write to it fails (from the next connection on). */
    public void setRefusingWrites(boolean refusing) {
        this.refusingWrites = refusing;
    }

    /** The last whole image received, decompressed (null before the first). */
    public byte[] getLastImage() {
        return lastImage;
    }

    /** The side code of the last image: 1 AB, 2 A, 3 B. */
    public int getLastSyncType() {
        return lastSyncType;
    }

    public int getImageCount() {
        return imageCount;
    }

    public byte[] getLastFirmware() {
        return lastFirmware;
    }

    public int getFirmwareCount() {
        return firmwareCount;
    }

    /** What went wrong in the last transfer (bad packet, bad data), or null. */
    public String getError() {
        return error;
    }

    /** The two-letter type: "CR" for "CR_074". */
    private String getType() {
        int i = name.indexOf('_');
        return i < 0 ? name : name.substring(0, i);
    }

    /** Screen size from the name: 7.4 for "CR_074". */
    private float getScreenSize() {
        String digits = name.substring(name.lastIndexOf('_') + 1);
        try {
            return Integer.parseInt(digits) / 10f;
        } catch (NumberFormatException e) {
            return 7.4f;
        }
    }

    /** Whether the app compresses this type with LZ4 (otherwise LZO1X-1). */
    private boolean usesLz4() {
        String t = getType();
        return t.equals("CG") || t.equals("CH") || t.equals("CK") || t.equals("CM") || t.equals("CV")
                || t.contains("CP") || t.contains("CE");
    }

    private boolean isSevenColour() {
        return getType().equals("CK") || name.equals("CM_074") || name.equals("CT_075");
    }

    /**
     * The last image as pixels, for the panel formats the badge can show as a picture: the
     * two-plane black/white/red format (com.demo.epdutil.ImageUtil) and the 7-colour one (4 bits
     * a pixel). Null for other formats or before the first image.
     */
    public Bitmap getLastImageBitmap(int width, int height) {
        byte[] data = lastImage;
        if (data == null) return null;
        int size = width * height;
        int[] pixels = new int[size];
        if (isSevenColour()) {
            if (data.length != size / 2) return null;
            int[] palette = {Color.BLACK, Color.WHITE, Color.GREEN, Color.BLUE, Color.RED, Color.YELLOW, 0xFFFF8000};
            for (int i = 0; i < size; i++) {
                int code = (data[i / 2] >> ((i & 1) == 0 ? 4 : 0)) & 0xF;
                pixels[i] = code < palette.length ? palette[code] : Color.BLACK;
            }
        } else {
            int plane = size / 8;
            if (data.length != plane * 2) return null;
            float s = getScreenSize();
            boolean redLow = s == 7.4f || s == 2.9f || s == 2.8f || s == 4.0f;
            for (int i = 0; i < size; i++) {
                int bit = 0x80 >> (i & 7);
                boolean white = (data[i >> 3] & bit) != 0;
                boolean redBit = (data[plane + (i >> 3)] & bit) != 0;
                boolean red = redLow != redBit;
                pixels[i] = red ? Color.RED : white ? Color.WHITE : Color.BLACK;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // ------------------------------------------------------------------ advertising

    /** The raw advertisement: flags, manufacturer data (version, battery %), complete name. */
    synchronized byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0x01);
        out.write(0x06);
        out.write(0x05);
        out.write(0xFF);
        out.write(version & 0xFF);
        out.write(getBatteryPercent());
        out.write(0x00);
        out.write(0x00);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        advert = out.toByteArray();
        return advert;
    }

    // ------------------------------------------------------------------ connection

    /** A central connected (connectGatt): serve the badge service through this gatt. */
    void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        Link link = new Link(gatt, shadow, app, notify);
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        if (refusingWrites) shadow.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        if (answering) {
            // in range: the link comes up at once
            synchronized (this) {
                resetTransfers();
            }
            shadow.notifyConnection(mac);
        }
    }

    private void resetTransfers() {
        packetExpected = 0;
        firmwareExpected = 0;
        packet = null;
        firmware = null;
    }

    /** Sits between the gatt and the app's callback: sees the writes, sends the notifications. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        volatile boolean notifying;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (refusingNotifications) {
                app.onDescriptorWrite(g, descriptor, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
                return;
            }
            if (CCCD.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            List<byte[]> replies = WRITE.equals(characteristic.getUuid()) && characteristic.getValue() != null
                    ? receive(characteristic.getValue().clone())
                    : new ArrayList<>();
            app.onCharacteristicWrite(g, characteristic, status);
            for (byte[] reply : replies) {
                radio.execute(() -> send(reply));
            }
        }

        private void send(byte[] reply) {
            if (shadow.isClosed() || !notifying) return;
            notify.setValue(reply);
            app.onCharacteristicChanged(gatt, notify, reply);
        }
    }

    // ------------------------------------------------------------------ protocol

    private synchronized List<byte[]> receive(byte[] data) {
        List<byte[]> replies = new ArrayList<>();
        if (packetExpected > 0) {
            packet.write(data, 0, data.length);
            if (packet.size() >= packetExpected) {
                packetExpected = 0;
                if (unpack(packet.toByteArray())) {
                    packetsReceived++;
                    if (packetsReceived < packetCount) {
                        replies.add(ACK_CMD);
                    } else {
                        finishImage();
                    }
                }
            }
            return replies;
        }
        if (firmwareExpected > 0) {
            firmware.write(data, 0, data.length);
            if (firmware.size() >= firmwareExpected) {
                firmwareExpected = 0;
                byte[] fw = firmware.toByteArray();
                int sum = 0;
                for (byte b : fw) sum += b & 0xFF;
                if ((sum & 0xFFFF) == firmwareSum) {
                    lastFirmware = fw;
                    firmwareCount++;
                    Matcher header = FIRMWARE_HEADER.matcher(new String(fw, 0, Math.min(fw.length, 64), StandardCharsets.US_ASCII));
                    if (header.lookingAt()) {
                        version = Integer.parseInt(header.group(1));
                        advert[5] = (byte) version;
                    }
                    replies.add(new byte[]{0x23, 0x23, 0x07, 0x00});
                } else {
                    error = "firmware sum " + (sum & 0xFFFF) + " != " + firmwareSum;
                    replies.add(new byte[]{0x23, 0x23, 0x07, 0x01});
                }
            }
            return replies;
        }
        if (data.length < 3 || data[0] != 0x23 || data[1] != 0x23) {
            error = "unknown write " + hex(data);
            return replies;
        }
        switch (data[2]) {
            case 0x02: // info request
                int raw = Math.round(batteryMillivolts * 4096f / 3600f);
                byte[] digits = String.format(Locale.ROOT, "%03d", version % 1000).getBytes(StandardCharsets.US_ASCII);
                replies.add(new byte[]{0x23, 0x23, 0x04, (byte) raw, (byte) (raw >> 8), digits[0], digits[1], digits[2]});
                break;
            case 0x01: // image start
                if (data.length < 8) {
                    error = "short start command";
                    break;
                }
                imageLength = le24(data, 3);
                syncType = data[6];
                packetCount = data[7] & 0xFF;
                packetsReceived = 0;
                image = new ByteArrayOutputStream();
                error = null;
                replies.add(ACK_CMD);
                break;
            case 0x11: // data command
                if (image == null || data.length < 8) {
                    error = "data command without start";
                    break;
                }
                packetExpected = le24(data, 3);
                packet = new ByteArrayOutputStream();
                replies.add(ACK_DATA);
                break;
            case 0x05: // firmware start
                if (data.length < 8) {
                    error = "short firmware command";
                    break;
                }
                firmwareExpected = le24(data, 3);
                firmwareSum = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
                firmware = new ByteArrayOutputStream();
                replies.add(new byte[]{0x23, 0x23, 0x06, (byte) (firmwareExpected > 0 ? 0x00 : 0x01)});
                break;
            default:
                error = "unknown command " + hex(data);
        }
        return replies;
    }

    /** Decompresses one packet onto the image; false (and no answer) when it is not valid. */
    private boolean unpack(byte[] compressed) {
        int remaining = imageLength - image.size();
        int chunk = usesLz4() && getScreenSize() == 18.5f ? 10200 : 4800;
        byte[] out = new byte[Math.max(0, Math.min(chunk, remaining))];
        try {
            int n;
            if (usesLz4()) {
                n = LZ4Factory.safeInstance().safeDecompressor().decompress(compressed, 0, compressed.length, out, 0, out.length);
            } else {
                lzo_uintp len = new lzo_uintp(out.length);
                int r = LzoDecompressor1x_safe.decompress(compressed, 0, compressed.length, out, 0, len, null);
                if (r != 0) throw new IllegalStateException("lzo error " + r);
                n = len.value;
            }
            image.write(out, 0, n);
            return true;
        } catch (RuntimeException e) {
            error = "packet " + (packetsReceived + 1) + ": " + e.getMessage();
            return false;
        }
    }

    private void finishImage() {
        byte[] bytes = image.toByteArray();
        if (bytes.length != imageLength) {
            error = "image " + bytes.length + " bytes, announced " + imageLength;
        }
        lastImage = bytes;
        lastSyncType = syncType;
        imageCount++;
        image = null;
    }

    private static int le24(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(b.length, 12); i++) sb.append(String.format("%02x ", b[i]));
        return sb.toString().trim();
    }

    void shutdown() {
        radio.shutdownNow();
    }
}
