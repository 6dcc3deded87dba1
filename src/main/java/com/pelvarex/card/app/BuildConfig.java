package com.pelvarex.card.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean debug = false;
    public static final String APPLICATION_ID = "com.jdf.uss.maxub";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "2.1.0";
}
