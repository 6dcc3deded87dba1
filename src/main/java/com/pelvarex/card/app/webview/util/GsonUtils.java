/*
 * Wraps one shared Gson instance, which is thread-safe, to turn page JSON into beans and back.
 */
package com.pelvarex.card.app.webview.util;

import com.google.gson.Gson;

/**
 * JSON to and from the web pages.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
