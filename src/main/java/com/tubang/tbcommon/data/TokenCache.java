package com.tubang.tbcommon.data;

import com.tubang.tbcommon.utils.SPUtils;

/**
 * The login token, kept in the shared preferences; null while logged out.
 */
public class TokenCache {
    private static final String KEY_TOKEN = "key_token";

    public static String getToken() {
        return SPUtils.getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        SPUtils.putString(KEY_TOKEN, token);
    }
}
