/*
 * Decodes fields from a device info string of hex byte pairs and turns battery voltages into
 * display percentages. getVersion reads three ASCII digit bytes into a number, and getBatv and
 * getBatv185 read the same little-endian 16-bit raw value but scale it by different factors.
 * getVoltageStr and getVoltageStrNew look a voltage up in one of two fixed step tables and append
 * "%". getPercentFormat formats a fraction with the default locale's percent style. No method
 * keeps state, so calls can happen in any order.
 */
package com.pelvarex.card.app.ui.device;

import com.pelvarex.card.app.blutooth.utils.LogUtils;

import java.text.NumberFormat;

public class BlueDeviceInfoUtils {

    /**
     * The input must hold at least 16 hex characters, or substring throws; characters 10 to 15
     * give three bytes. Example: "31","32","33" become 1, 2, 3 and return 123. A byte that is not
     * an ASCII digit is not rejected and adds an out-of-range place value.
     */
    public static int getVersion(String bleInfo) {
        String subStr3= bleInfo.substring(10,12);
        String subStr4= bleInfo.substring(12,14);
        String subStr5= bleInfo.substring(14,16);
        // each byte is an ASCII digit: hundreds, tens, units
        int tmpPlace1=Integer.parseInt(subStr3,16)-0x30;
        int tmpPlace2=(Integer.parseInt(subStr4,16)-0x30);
        int tmpPlace3=(Integer.parseInt(subStr5,16)-0x30);
        return tmpPlace1*100+ tmpPlace2*10+tmpPlace3;
    }

    /**
     * Characters 6-7 are the low byte and 8-9 the high byte. Example: "00" and "08" give 0x0800 =
     * 2048, and 2048 * 3.6 / 4096 = 1.8. Any input shorter than 10 characters throws.
     */
    public static float getBatv(String bleinfo) {
        String sub1 = bleinfo.substring(6,8);
        String sub2 = bleinfo.substring(8,10);
        int raw =Integer.parseInt(sub1, 16)+(Integer.parseInt(sub2, 16)<<8);
        LogUtils.e("返回系数电量系数:",raw+"");
        float  voltage = raw*3.6f / 4096f;
        LogUtils.e("返回系数电量系数:",raw+"电压值"+voltage);
        return voltage;
    }


    /**
     * Parses the same raw value as getBatv but scales it by 5.76 / 4096 instead, so raw 2048
     * returns 2.88.
     */
    public static float getBatv185(String bleinfo) {
        String sub1 = bleinfo.substring(6,8);
        String sub2 = bleinfo.substring(8,10);
        int raw =Integer.parseInt(sub1, 16)+(Integer.parseInt(sub2, 16)<<8);
        LogUtils.e("返回系数电量系数:",raw+"");
        return raw*5.76f / 4096f;
    }

    /**
     * The percent format multiplies by 100. With d = 0.5, intNum 3 and floatNum 1 it gives "50.0%"
     * in an English locale. intNum caps the integer digits, so with intNum 1 only the low digit
     * "0" of 50 is shown.
     */
    public static String getPercentFormat(double d,int intNum,int floatNum) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumIntegerDigits(intNum);
        numberFormat.setMinimumFractionDigits(floatNum);
        return numberFormat.format(d);
    }

    /**
     * Uses the getV table; for example, 2.905 falls in the 2.90 band and yields "42%".
     */
    public static String getVoltageStr(float maxVoltage){
        return getV(maxVoltage)+"%";
    }

    /**
     * Uses the getVnew table, which covers a higher voltage range than getV.
     */
    public static String getVoltageStrNew(float maxVoltage){
        return getVnew(maxVoltage)+"%";
    }

    /**
     * Checks run from the top, so the first band whose lower bound is met wins. Each band is 0.01
     * wide, with edges from 2.71 to 2.98. The float is widened to double before each comparison,
     * so band edges apply to the widened value. Anything under 2.71, and NaN (every comparison is
     * false), ends in the final else and returns "0".
     */
    private static String getV(float maxVoltage){
        if (maxVoltage>= 2.98){
            return "100";
        }else if (maxVoltage>= 2.97 && maxVoltage< 2.98){
            return "90";
        }else if (maxVoltage>= 2.96 && maxVoltage< 2.97){
            return "80";
        }else if (maxVoltage>= 2.95 && maxVoltage< 2.96){
            return "70";
        }else if (maxVoltage>= 2.94 && maxVoltage< 2.95){
            return "64";
        }else if (maxVoltage>= 2.93 && maxVoltage< 2.94){
            return "59";
        }else if (maxVoltage>= 2.92 && maxVoltage< 2.93){
            return "53";
        }else if (maxVoltage>= 2.91 && maxVoltage< 2.92){
            return "47";
        }else if (maxVoltage>= 2.90 && maxVoltage< 2.91){
            return "42";
        }else if (maxVoltage>= 2.89 && maxVoltage< 2.90){
            return "40";
        }else if (maxVoltage>= 2.88 && maxVoltage< 2.89){
            return "39";
        }else if (maxVoltage>= 2.87 && maxVoltage< 2.88){
            return "37";
        }else if (maxVoltage>= 2.86 && maxVoltage< 2.87){
            return "35";
        }else if (maxVoltage>= 2.85 && maxVoltage< 2.86){
            return "34";
        }else if (maxVoltage>= 2.84 && maxVoltage< 2.85){
            return "32";
        }else if (maxVoltage>= 2.83 && maxVoltage< 2.84){
            return "31";
        }else if (maxVoltage>= 2.82 && maxVoltage< 2.83){
            return "29";
        }else if (maxVoltage>= 2.81 && maxVoltage< 2.82){
            return "28";
        }else if (maxVoltage>= 2.8 && maxVoltage< 2.81){
            return "29";
        }else if (maxVoltage>= 2.79 && maxVoltage< 2.8){
            return "21";
        }else if (maxVoltage>= 2.78 && maxVoltage< 2.79){
            return "17";
        } else if (maxVoltage>= 2.77 && maxVoltage< 2.78){
            return "13";
        }else if (maxVoltage>= 2.76 && maxVoltage< 2.77){
            return "9";
        }else if (maxVoltage>= 2.75 && maxVoltage< 2.76){
            return "6";
        }else if (maxVoltage>= 2.74 && maxVoltage< 2.75){
            return "5";
        }else if (maxVoltage>= 2.73 && maxVoltage< 2.74){
            return "3";
        }else if (maxVoltage>= 2.72 && maxVoltage< 2.73){
            return "2";
        }else if (maxVoltage>= 2.71 && maxVoltage< 2.72){
            return "1";
        }else {
            return "0";
        }

    }

    /**
     * The first two checks compare against the float literal 3.23f, so only a value exactly equal
     * to 3.23f returns "98". The later checks use double literals on the widened float. Below 2.85
     * the bands widen: 2.80 lands in the 2.78 to 2.81 band and returns "3", and 3.105 returns
     * "58".
     */
    private static String getVnew(float maxVoltage){
        if (maxVoltage>3.23f){
            return "100";
        }else if (maxVoltage== 3.23f){
            return "98";
        }else if (maxVoltage>= 3.22 && maxVoltage< 3.23){
            return "95";
        }else if (maxVoltage>= 3.21 && maxVoltage< 3.22){
            return "93";
        }else if (maxVoltage>= 3.20 && maxVoltage< 3.21){
            return "90";
        }else if (maxVoltage>= 3.19 && maxVoltage< 3.20){
            return "87";
        }else if (maxVoltage>= 3.18 && maxVoltage< 3.19){
            return "85";
        }else if (maxVoltage>= 3.17 && maxVoltage< 3.18){
            return "81";
        }else if (maxVoltage>= 3.16 && maxVoltage< 3.17){
            return "78";
        }else if (maxVoltage>= 3.15 && maxVoltage< 3.16){
            return "75";
        }else if (maxVoltage>= 3.14 && maxVoltage< 3.15){
            return "73";
        }else if (maxVoltage>= 3.13 && maxVoltage< 3.14){
            return "71";
        }else if (maxVoltage>= 3.12 && maxVoltage< 3.13){
            return "68";
        }else if (maxVoltage>= 3.11 && maxVoltage< 3.12){
            return "63";
        }else if (maxVoltage>= 3.10 && maxVoltage< 3.11){
            return "58";
        }else if (maxVoltage>= 3.09 && maxVoltage< 3.10){
            return "51";
        }else if (maxVoltage>= 3.08 && maxVoltage< 3.09){
            return "45";
        }else if (maxVoltage>= 3.07 && maxVoltage< 3.08){
            return "43";
        }else if (maxVoltage>= 3.06 && maxVoltage< 3.07){
            return "42";
        }else if (maxVoltage>= 3.05 && maxVoltage< 3.06){
            return "41";
        }else if (maxVoltage>= 3.04 && maxVoltage< 3.05){
            return "38";
        }else if (maxVoltage>= 3.03 && maxVoltage< 3.04){
            return "37";
        }else if (maxVoltage>= 3.02 && maxVoltage< 3.03){
            return "35";
        }else if (maxVoltage>= 3.01 && maxVoltage< 3.02){
            return "34";
        }else if (maxVoltage>= 3.00 && maxVoltage< 3.01){
            return "33";
        }else if (maxVoltage>= 2.99 && maxVoltage< 3.00){
            return "30";
        }else if (maxVoltage>= 2.98 && maxVoltage< 2.99){
            return "28";
        }else if (maxVoltage>= 2.97 && maxVoltage< 2.98){
            return "25";
        }else if (maxVoltage>= 2.96 && maxVoltage< 2.97){
            return "24";
        }else if (maxVoltage>= 2.95 && maxVoltage< 2.96){
            return "23";
        }else if (maxVoltage>= 2.94 && maxVoltage< 2.95){
            return "22";
        }else if (maxVoltage>= 2.93 && maxVoltage< 2.94){
            return "21";
        }else if (maxVoltage>= 2.92 && maxVoltage< 2.93){
            return "19";
        }else if (maxVoltage>= 2.91 && maxVoltage< 2.92){
            return "18";
        }else if (maxVoltage>= 2.90 && maxVoltage< 2.91){
            return "16";
        }else if (maxVoltage>= 2.89 && maxVoltage< 2.90){
            return "15";
        }else if (maxVoltage>= 2.88 && maxVoltage< 2.89){
            return "12";
        }else if (maxVoltage>= 2.87 && maxVoltage< 2.88){
            return "10";
        }else if (maxVoltage>= 2.86 && maxVoltage< 2.87){
            return "7";
        }else if (maxVoltage>= 2.85 && maxVoltage< 2.86){
            return "6";
        }else if (maxVoltage>= 2.83 && maxVoltage< 2.85){
            return "5";
        }else if (maxVoltage>= 2.81 && maxVoltage< 2.83){
            return "4";
        }else if (maxVoltage>= 2.78 && maxVoltage< 2.81){
            return "3";
        }else if (maxVoltage>= 2.75 && maxVoltage< 2.78){
            return "2";
        }else if (maxVoltage>= 2.72 && maxVoltage< 2.75){
            return "1";
        }else {
            return "0";
        }

    }
}
