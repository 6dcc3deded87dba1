/*
 * Holds one meeting-screen device as a serializable record and converts its MAC address between
 * spellings: the colon form from getMac and getTotalMac, the space form from getSimpleMac that
 * goes into request Params, and a form with every separator removed that equalsMac uses to compare
 * scanned codes. Equality and hashing both run through getTotalMac, so entities whose mac differs
 * only in spaces versus colons count as one device in sets and maps. The remaining helpers format
 * battery, version and screen type for display, or derive a screen type and firmware type from the
 * device name.
 */
package com.pelvarex.card.app.ui.meeting.entity;

import android.text.TextUtils;

import com.pelvarex.card.app.ui.device.entity.DeviceEntity;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会议终端 设备实体类
 */
public class DeviceCardEntity implements Serializable {

    public String groupId;//组Id
    public String id;
    public String userId;//用户id

    public String name;
    public String mac;
    public String stringBlocks;
    public String fwType;   //固件名称
    public String screenType; //屏幕类型：对应BLE_"号"
    public TemplateEntity templateEntity; //模板对象

    /**
     * Both start as "--", so they are never null when copied into Params or DeviceEntity unless
     * something assigns null.
     */
    public String battery = "--", version = "--";
    public String status = "online";
    /** The last refresh result shown on the meeting screen ("ok-…", "ng-…"). */
    public String refreshStatus;
    /**
     * isBind becomes DeviceEntity.status in getDeviceEntity: 1 when bound, 0 otherwise.
     */
    public boolean isSelect = false, isBind = false;

    public Long updateTime;

    /**
     * Prefers mac, turning spaces into colons, and falls back to requestMac only when mac is
     * empty; "AA BB CC" gives "AA:BB:CC", and with both empty the result is "" rather than null.
     */
    public String getMac() {

        if (!TextUtils.isEmpty(mac)){
            return mac.replace(" ",":");
        }

        if (TextUtils.isEmpty(requestMac)){
            return "";
        }else if (requestMac.contains(":")){
            return requestMac;
        }else {
            return requestMac.replace(" ",":");
        }

    }


    public String requestMac;

    public long createTime;


    /**
     * Strips every space and colon from both sides before comparing, so a scanned "AABBCC" matches
     * a stored "AA:BB:CC" or "AA BB CC". The comparison is case-sensitive, and an empty scan or
     * empty mac never matches.
     */
    public boolean equalsMac(String scanCode) {
        if (TextUtils.isEmpty(scanCode) || TextUtils.isEmpty(mac)) return false;
        if (mac.replaceAll(" ", "").replaceAll(":", "").equals(scanCode.replaceAll(" ", "").replaceAll(":", ""))) {
            return true;
        }
        return false;
    }


    /**
     * Takes the MAC from requestMac, not mac, and maps battery to power, screenType to size and
     * status to online.
     */
    public DeviceEntity getDeviceEntity() {
        DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.mac = requestMac;
        deviceEntity.userId = userId;
        deviceEntity.name = name;
        deviceEntity.power = battery;
        deviceEntity.size = screenType;
        deviceEntity.id = id;
        deviceEntity.online = status;
        deviceEntity.status = isBind ? 1 : 0;
        return deviceEntity;
    }

    public Params getRequestParams() {
        return new Params(this);
    }

    /**
     * Flat copy of the fields sent with a request. A null entity leaves every field null, and the
     * MAC is kept in the space-separated form from getSimpleMac.
     */
    public static class Params {

        public String id;

        public String name;
        public String mac;
        public String battery,version;
        public String status;
        public String screenType; //屏幕类型：对应BLE_"号"
        public String fwType;   //固件名称


        public Params() {

        }

        public Params(DeviceCardEntity entity) {
            if (entity != null) {
                this.id = entity.id;
                this.name = entity.name;
                this.mac = entity.getSimpleMac();
                this.battery = entity.battery;
                this.version = entity.version;
                this.status = entity.status;
                this.screenType = entity.screenType;
                this.fwType = entity.fwType;
            }
        }
    }


    /**
     * Compares only getTotalMac after an exact class check, so any two entities with an empty or
     * null mac are equal, and a subclass instance never equals a DeviceCardEntity.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceCardEntity that = (DeviceCardEntity) o;
        return Objects.equals(getTotalMac(), that.getTotalMac());
    }

    /**
     * Hashes the same normalized MAC that equals compares, so equal entities land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getTotalMac());
    }

    /**
     * A mac that already contains a colon is returned as is; otherwise every space becomes a
     * colon, so "AA BB" gives "AA:BB" and a null mac gives "".
     */
    public String getTotalMac() {
        if (TextUtils.isEmpty(mac)) return "";
        else if (mac.contains(":")) return mac;
        else return mac.replaceAll(" ", ":");
    }

    /**
     * Reverse of getTotalMac: "AA:BB" becomes "AA BB", and a mac without colons is returned
     * unchanged.
     */
    public String getSimpleMac() {
        if (TextUtils.isEmpty(this.mac)) return "";
        else if (!this.mac.contains(":")) {
            return this.mac;
        } else {
            return this.mac.replaceAll(":", " ");
        }
    }


    /**
     * Splits on "_" and puts a dot before the last character of the second part, so "BLE_74" gives
     * "7.4" and "BLE_213" gives "21.3".
     */
    public String getShowScreen() {
        String screenSize = "--";
        if (!TextUtils.isEmpty(screenType) && !screenType.equals("--")) {
            // A type with no "_", or with nothing after it, throws an index or substring error
            // inside this block, and the catch turns that into "--".
            try {
                String[] types = screenType.split("_");
                int length = types[1].length();
                screenSize = types[1].substring(0, length - 1) + "." + types[1].substring(length - 1);
            } catch (Exception e) {
                // malformed screen type, keep "--"
            }
        }
        return screenSize;
    }

    /**
     * "1.0.3" becomes "v1.0.3"; a value that already starts with v or V is returned as is.
     */
    public String getShowVersion() {
        if (TextUtils.isEmpty(version)) return "--";
        if (version.startsWith("v") || version.startsWith("V")) return version;
        return "v" + version;
    }

    /**
     * Drops one trailing percent sign, so "85%" yields "85" and "85" stays "85".
     */
    public String getShowBattery() {
        if (TextUtils.isEmpty(battery)) return "--";
        if (battery.endsWith("%")) return battery.substring(0, battery.length() - 1);
        return battery;
    }

    /**
     * Uses the first "_" followed by digits in name, so "EPD_29_R" gives "BLE_29" and "X_074"
     * gives "BLE_74" because parseInt drops leading zeros. With no match or an empty name the
     * "BLE_74" default stays, and a digit run beyond int range makes parseInt throw
     * NumberFormatException out of this method.
     */
    public String createScreenTypeFromName() {
        String BLE = "BLE_74";
        if (TextUtils.isEmpty(name)) return BLE;
        String pattern = "_(\\d+)"; // 正则表达式，匹配 "_" 后面的数字
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(name);
        if (m.find()) {
            String screenNumber = m.group(1); // 获取匹配到的数字
            if (screenNumber != null && !TextUtils.isEmpty(screenNumber)) {
                int number = Integer.parseInt(screenNumber);
                BLE = "BLE_" + number;
            }
        }
        return BLE;
    }

    /**
     * Returns the text before the first "_", so "EL_74" gives "EL", and a name without "_" is
     * returned whole. An empty name, or one with the fixed prefix checked here, gives "CB".
     */
    public String getFwTypeFromName() {
        if (TextUtils.isEmpty(name) || name.startsWith("BOE_")) return "CB";
        String[] split = name.split("_");
        return split[0];

    }
}
