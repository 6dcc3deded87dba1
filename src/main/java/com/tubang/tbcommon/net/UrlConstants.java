package com.tubang.tbcommon.net;

/**
 * The server's address: one setting, the system property "card.baseUrl".
 */
public class UrlConstants {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    public static String getBaseUrl() {
        return System.getProperty("card.baseUrl", DEFAULT_BASE_URL);
    }
}
