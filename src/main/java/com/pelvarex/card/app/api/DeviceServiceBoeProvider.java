/*
 * Retrofit provider for one device endpoint: queryMac sends the MAC as the mac query parameter of
 * a GET to query_mac and returns the wrapped string result as an RxJava Observable.
 */
package com.pelvarex.card.app.api;

import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class DeviceServiceBoeProvider extends BaseServiceProvider<DeviceServiceBoeProvider
    .DeviceService> {

    public DeviceServiceBoeProvider(OkHttpClient okHttpClient) {
        // Fixed host of its own, not the shared base URL used by the other providers.
        super("https://device.example:7002/", okHttpClient, DeviceService.class);
    }

    public Observable<CommonEntity<String>> queryMac(String mac) {
        return service.queryMac(mac);
    }

    public interface DeviceService {
        @GET("query_mac")
        Observable<CommonEntity<String>> queryMac(@Query("mac") String mac);
    }

}
