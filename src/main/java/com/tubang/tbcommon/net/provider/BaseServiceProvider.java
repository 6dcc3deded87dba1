/*
 * Builds a Retrofit instance per provider with the given base URL and client, Gson conversion and
 * RxJava2 adapters so service methods can return Observables, and keeps only the created service
 * proxy for subclasses.
 */
package com.tubang.tbcommon.net.provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service of one API, built on the shared client.
 */
public class BaseServiceProvider<S> {
    protected S service;

    public BaseServiceProvider(String baseUrl, OkHttpClient okHttpClient, Class<S> serviceClass) {
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(serviceClass);
    }
}
