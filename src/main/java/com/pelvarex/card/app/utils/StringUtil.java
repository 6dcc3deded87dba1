/*
 * Converts JSON strings and raw device fields into display values and puts device cards in order.
 * Plain string arrays are parsed with org.json, while content item arrays use fastjson, where each
 * item's "type" field marks text ("0") or image ("1") entries. The display formatters map empty
 * input to "--" and normalise screen size, firmware version and battery level. sortDeviceList
 * sorts in place, first by the numbers embedded in the names and then by creation time. All
 * members are static and keep no state.
 */
package com.pelvarex.card.app.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {

    /**
     * 这个是关于字符串数组的操作
     */
    public static String[] getStrs(String arrStr) {
        // Null or empty input gives an empty array rather than null.
        if (TextUtils.isEmpty(arrStr)) {
            return new String[]{};
        }
        JSONArray ja;
        // Stays null if the JSON is malformed, so callers get null, not an empty array, on a parse
        // failure.
        String[] strArr = null;
        try {
            ja = new JSONArray(arrStr);

            // The array is sized before the loop, so '["a","b"]' yields {"a","b"} in the same
            // order.
            strArr = new String[ja.length()];

            for (int i = 0; i < ja.length(); i++) {
                String id = ja.getString(i);
                strArr[i] = id;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strArr;
    }

    public static String str2str(String str) {
        // Wraps the value in double quotes, for example abc becomes "abc".
        return "\"" + str + "\"";
    }

    /**
     * 获取所有文本类型的内容
     */
    public static List<String> getTextCount(String contentJson) {
        List<String> textCountList = new ArrayList<>();
        if (TextUtils.isEmpty(contentJson)) {
            return textCountList;
        }
        // Only items whose type is "0" contribute their "text" field, kept in array order; other
        // items are skipped.
        com.alibaba.fastjson.JSONArray ja = com.alibaba.fastjson.JSONArray.parseArray(contentJson);
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jsonObject = ja.getJSONObject(i);
            if (TextUtils.equals(jsonObject.getString("type"), "0")) {
                textCountList.add(jsonObject.getString("text"));
            }

        }
        return textCountList;

    }

    /**
     * 获取图片
     */
    public static String getPreviewPath(String contentJson) {
        com.alibaba.fastjson.JSONArray ja = com.alibaba.fastjson.JSONArray.parseArray(contentJson);
        // The null check lets an input that parses to nothing skip the loop and return "".
        for (int i = 0; ja != null && i < ja.size(); i++) {
            JSONObject jsonObject = ja.getJSONObject(i);
            if (TextUtils.equals(jsonObject.getString("type"), "1")) {
                // Only the first image item (type "1") is used, and any later ones are ignored.
                return jsonObject.getString("previewImage");
            }
        }
        return "";

    }




    /**
     * 尺寸
     */
    public static String getShowScreen(String screen) {

        if (TextUtils.isEmpty(screen) ||  screen.equals("--")) {
            return "--";
        }

        // Expects an underscore followed by at least one character; the last character after it
        // becomes a single decimal digit.
        String[] split = screen.split("_");

        String whole = split[1].substring(0, split[1].length() - 1);
        String lastDigit = split[1].substring(split[1].length() - 1);

        // For example "S_65" splits into "S" and "65", giving whole "6" and lastDigit "5", so the
        // result is "6.5".
        return whole + "." + lastDigit;
    }

    /**
     * 显示固件的版本信息
     */
    public static String getShowVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return "--";
        }

        if (!version.startsWith("v") && !version.startsWith("V")) {
            // A missing prefix is added as upper-case "V", so "1.2.0" becomes "V1.2.0", while
            // "v1.2.0" is returned unchanged.
            return "V" + version;
        } else {
            return version;
        }


    }

    /**
     * 显示电量
     */
    public static String getShowBattery(String battery) {
        if (TextUtils.isEmpty(battery)) {
            return "--";
        }

        if (battery.endsWith("%")) {
            return battery;
        } else {
            // "80" becomes "80%", and "80%" is left as is.
            return battery + "%";
        }

    }


    public static List<DeviceCardEntity> sortDeviceList(List<DeviceCardEntity> deviceCardEntityList) {
        // Collections.sort is stable and sorts the given list in place; the same list object is
        // returned, so callers see the change either way.
        Collections.sort(deviceCardEntityList, new Comparator<DeviceCardEntity>() {
            @Override
            public int compare(DeviceCardEntity o1, DeviceCardEntity o2) {
                boolean o1HasNumber = hasNumberInName(o1.name);
                boolean o2HasNumber = hasNumberInName(o2.name);

                // 如果两者都没有数字，则按创建时间排序
                if (!o1HasNumber && !o2HasNumber) {
                    // With no digits in either name, the newer creation time goes first; equal
                    // times fall through, and because both number lists are then empty, the
                    // comparison ends at 0.
                    if (o1.createTime > o2.createTime) {
                        return -1; // o1 的创建时间晚于 o2，应该排在前面
                    } else if (o1.createTime < o2.createTime) {
                        return 1; // o1 的创建时间早于 o2，应该排在后面
                    }
                }

                // 如果 o1 有数字，而 o2 没有，则 o1 排在前面
                if (o1HasNumber && !o2HasNumber) {
                    // Any name containing a digit sorts before every name without one.
                    return -1;
                }

                // 如果 o2 有数字，而 o1 没有，则 o2 排在前面
                if (!o1HasNumber && o2HasNumber) {
                    return 1;
                }


                // 如果两者都包含数字，则按照数字大小排序
                List<Integer> numbers1 = extractNumbers(o1.name);
                // For example "Room 2" against "Room 10" compares [2] with [10], so "Room 2" comes
                // first.
                List<Integer> numbers2 = extractNumbers(o2.name);

                int size1 = numbers1.size();
                int size2 = numbers2.size();

                int minSize = Math.min(size1, size2);

                // 依次比较名称中出现的各个数字，数字小的排在前面
                for (int i = 0; i < minSize; i++) {
                    int number1 = numbers1.get(i);
                    int number2 = numbers2.get(i);

                    if (number1 != number2) {
                        return Integer.compare(number1, number2);
                    }
                }

// 如果两者的数字部分都相等，则比较数字的个数
                if (size1 != size2) {
                    // When the shared numbers are equal, the name with more numbers goes first, so
                    // "A1 B2" ([1,2]) precedes "A1" ([1]).
                    return Integer.compare(size2, size1); // 数字个数多的放在前面
                }
                // 如果两者的数字部分都相等，则按创建时间排序
                if (o1.createTime > o2.createTime) {
                    // Ties on the numbers go to the newer creation time, matching the rule for
                    // names without digits.
                    return -1; // o1 的创建时间晚于 o2，应该排在前面
                } else if (o1.createTime < o2.createTime) {
                    return 1; // o1 的创建时间早于 o2，应该排在后面
                }
                // 如果两者的数字部分也相等，则保持原有顺序
                return 0;
            }
        });

        return deviceCardEntityList;
    }

    private static boolean hasNumberInName(String name) {
        // Uses matches on the whole string, so any single digit anywhere is enough.
        return name.matches(".*\\d+.*");
    }

    private static List<Integer> extractNumbers(String name) {
        List<Integer> numbers = new ArrayList<>();
        // Each maximal digit run becomes one number, so "B12-007" gives [12, 7]; a run too large
        // for an int makes parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(name);
        while (matcher.find()) {
            int number = Integer.parseInt(matcher.group());
            numbers.add(number);
        }
        return numbers;
    }



}
