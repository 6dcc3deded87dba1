/*
 * Works out whether the current screen has a notch or cutout and how tall it is, choosing a method
 * by API level. From API 28 it reads the platform DisplayCutout from the decor view's root window
 * insets. On API 26–27 it runs four vendor probes in a fixed order, and the first one that reports
 * a notch decides where the height comes from. The probes use a reflected hidden class, a
 * package-manager feature flag or a system property. Below API 26 it reports no notch and a height
 * of 0. Reflection failures are caught, logged and treated as "no notch", and nothing is cached
 * between calls.
 */
package com.pelvarex.card.app.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import com.pelvarex.card.app.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @description 刘海屏适配工具
 */
public class SingularScreenUtil {
    private static final String TAG = "SingularScreenUtil";

    // VIVO 标记是否为刘海屏
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;

    /**
     * 判断手机是否有刘海
     *
     * @return 是否
     */
    public static boolean hasNotchInScreen(final Activity activity) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // On API 28 and above only the platform cutout is consulted, so a device whose insets show
        // no cutout reports false even if a vendor probe would say otherwise.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            return hasNotchInScreenGoogle(activity);
        }

        if (sdkVersion >= Build.VERSION_CODES.O) {
            // The probes are short-circuited, so a later probe runs only when every earlier one
            // returned false.
            return hasNotchInScreenHuawei(activity) || hasNotchInScreenOppo(activity) ||
                    hasNotchInScreenVivo(activity) || hasNotchInScreenXiaomi(activity);
        }

        return false;
    }

    /**
     * 获取刘海高度
     *
     * @return 高度
     */
    public static int getNotchHeight(final Activity activity) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Mirrors the dispatch in hasNotchInScreen so that the height source always matches the
        // probe that detected the notch; reordering one without the other could pair a height with
        // the wrong device family.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            if (hasNotchInScreenGoogle(activity)) {
                return getGoogleNotchHeight(activity);
            }
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            if (hasNotchInScreenHuawei(activity)) {
                return getHuaweiNotchHeight(activity);
            } else if (hasNotchInScreenOppo(activity)) {
                Log.e(TAG, "OPPO刘海屏的高度：" + activity.getResources().getDimension(R.dimen.px80));
                // A fixed app dimension is used here rather than a value read from the device;
                // getDimension returns a float, and the cast truncates any fraction.
                return (int) activity.getResources().getDimension(R.dimen.px80);
            } else if (hasNotchInScreenVivo(activity)) {
                return getVivoNotchHeight(activity);
            } else if (hasNotchInScreenXiaomi(activity)) {
                return getXiaomiNotchHeight(activity);
            }
        }
        // Reached when no probe matched, including the API 28 case where the cutout check fails,
        // because that branch does not fall back to the vendor probes.
        return 0;
    }

    /**
     * 判断华为手机是否有刘海
     */
    private static boolean hasNotchInScreenHuawei(Activity activity) {
        boolean ret = false;
        try {
            // The class is loaded through the activity's class loader and its static no-argument
            // method is invoked; any failure, such as a missing class on other devices, ends in
            // the catch and leaves ret false.
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "华为是否为刘海屏：" + ret);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "华为不是刘海屏");
        }
        return ret;
    }

    /**
     * 华为刘海高度
     */
    private static int getHuaweiNotchHeight(Activity activity) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Element 1 of the returned array is taken as the height; if the call throws, 0 is
            // returned instead.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "华为刘海屏的高度：" + ret[1]);
            return ret[1];
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "华为刘海屏的高度：" + 0);
            return 0;
        }
    }


    /**
     * 判断OPPO手机是否有刘海
     */
    private static boolean hasNotchInScreenOppo(Activity activity) {
        // This is a plain feature-flag query with no reflection, so it sits outside any try block.
        boolean ret = activity.getPackageManager().hasSystemFeature(
                "com.oppo.feature.screen.heteromorphism");
        Log.e(TAG, "OPPO是否为刘海屏：" + ret);
        return ret;
    }

    /**
     * OPPO刘海屏
     */
    private static void getOppoNotchHeight(Activity activity) {
        String oppoNotchValue;
        try {
            final Class<?> cls = Class.forName("android.os.SystemProperties");
            oppoNotchValue = (String) cls.getMethod("get", String.class).invoke(cls.newInstance(),
                    "ro.oppo.screen.heteromorphism");
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 判断VIVO手机是否有刘海
     */
    private static boolean hasNotchInScreenVivo(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Calls the static isFeatureSupport with the bit flag NOTCH_IN_SCREEN_VIVO and unboxes
            // the result; any reflection error keeps ret false.
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            Log.e(TAG, "VIVO是否为刘海屏：" + ret);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "VIVO不是刘海屏");
        }
        return ret;
    }

    /**
     * VIVO刘海高度
     */
    private static int getVivoNotchHeight(Activity activity) {
        // The platform status bar height stands in for the notch height here; getIdentifier
        // returns 0 when the resource does not exist, which yields 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int value = activity.getResources().getDimensionPixelSize(resourceId);
            Log.e(TAG, "VIVO的刘海屏高度：" + value);
            return value;
        } else {
            Log.e(TAG, "VIVO的刘海屏高度：" + 0);
            return 0;
        }

    }


    /**
     * 判断小米手机是否有刘海（读取 ro.miui.notch 参数）
     */
    private static boolean hasNotchInScreenXiaomi(Activity activity) {
        boolean ret = false;
        ClassLoader classLoader = activity.getClassLoader();
        try {
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads an integer system property with a default of 0, so only a stored value of
            // exactly 1 counts as a notch.
            ret = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
            Log.e(TAG, "小米是否为刘海屏：" + ret);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "小米不是刘海屏");
        }
        return ret;
    }

    /**
     * 小米刘海高度
     */
    private static int getXiaomiNotchHeight(Activity activity) {
        // Looks up a "notch_height" dimen in the android package; a missing resource gives id 0
        // and a height of 0.
        int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            int value = activity.getResources().getDimensionPixelSize(resourceId);
            Log.e(TAG, "小米刘海屏的高度：" + value);
            return value;
        } else {
            Log.e(TAG, "小米刘海屏的高度：" + 0);
            return 0;
        }

    }

    /**
     * 判断是否为 Google 提出的 DisplayCutout 方案
     */
    private static boolean hasNotchInScreenGoogle(Activity activity) {
        boolean hasNotch = false;
        View decorView = activity.getWindow().getDecorView();
        // Root window insets are null until the decor view is attached to a window, so an early
        // call, such as one made before the first layout, returns false.
        if (decorView != null && decorView.getRootWindowInsets() != null) {
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> rects = displayCutout.getBoundingRects();
                // A notch is reported only when the cutout has at least one bounding rectangle.
                if (rects != null && !rects.isEmpty()) {
                    hasNotch = true;
                }
            }
        }
        return hasNotch;
    }

    /**
     * 谷歌刘海高度
     */
    private static int getGoogleNotchHeight(Activity activity) {
        if (activity == null) return 0;
        int height = 0;
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                // Sums the top and bottom safe insets, so a top cutout of 80 px with no bottom
                // cutout gives 80, and cutouts at both ends add together.
                height = displayCutout.getSafeInsetTop() + displayCutout.getSafeInsetBottom();
                Log.e(TAG, "当前手机刘海屏的高度：" + height);
                return height;
            }
        }
        Log.e(TAG, "当前手机刘海屏的高度：" + height);
        // Falls through with 0 when the decor view or the cutout is null.
        return height;
    }


}
