package com.pelvarex.card.app.data;

import com.pelvarex.card.app.ui.login.UserEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.SPUtils;

/**
 * What the app keeps of the signed-in user.
 */
public class SaveData {
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_NICK = "key_user_nick";
    private static final String KEY_PWD = "key_pwd";
    private static final String KEY_PWD_REMEMBER = "key_pwd_remember";

    public static boolean getPwdIsRember() {
        return SPUtils.getBoolean(KEY_PWD_REMEMBER, false);
    }

    public static String getUserNick() {
        return SPUtils.getString(KEY_USER_NICK, "");
    }

    public static void saveUserNick(String nick) {
        SPUtils.putString(KEY_USER_NICK, nick);
    }

    public static String getPwd() {
        return SPUtils.getString(KEY_PWD, "");
    }

    public static void savePwd(String pwd) {
        SPUtils.putString(KEY_PWD, pwd);
    }

    public static void savePwd(String pwd, boolean remember) {
        savePwd(pwd);
        SPUtils.putBoolean(KEY_PWD_REMEMBER, remember);
    }

    public static String getUserID() {
        return SPUtils.getString(KEY_USER_ID, "");
    }

    public static void saveUserInfo(UserEntity user) {
        SPUtils.putString(KEY_USER_ID, user.user_id);
        saveUserNick(user.username);
        TokenCache.setToken(user.token);
    }

    /**
     * Ends the session; the name and password stay for the next login.
     */
    public static void outLoginApp() {
        SPUtils.putString(KEY_USER_ID, "");
        TokenCache.setToken(null);
    }

    /**
     * Address of a stored template file (a background): the server keeps uploads under "file/".
     * A full address is used as it is.
     */
    public static String getTemplatePath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return UrlConstants.getBaseUrl() + "file/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Address of a stored template picture (a logo or a preview image). */
    public static String getTemplateIconPath(String url) {
        return getTemplatePath(url);
    }
}
