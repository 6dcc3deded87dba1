package com.tubang.tbcommon;

import android.app.Application;

import com.tubang.tbcommon.data.TokenCache;

import okhttp3.OkHttpClient;

/**
 * Base application: keeps the application context for the static helpers and the one
 * OkHttpClient that every service provider shares.
 */
public class CommonApplication extends Application {
    private static CommonApplication instance;
    private static OkHttpClient okHttpClient;

    public static CommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The shared client adds the login token to calls that don't name one themselves.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = TokenCache.getToken();
                if (token == null || chain.request().header("token") != null) {
                    return chain.proceed(chain.request());
                }
                return chain.proceed(chain.request().newBuilder().header("token", token).build());
            }).build();
        }
        return okHttpClient;
    }

    /**
     * Called when the server reports the token as no longer valid.
     */
    public void onRefreshTokenInvalid() {
    }
}
