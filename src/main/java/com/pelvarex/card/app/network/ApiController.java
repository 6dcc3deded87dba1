package com.pelvarex.card.app.network;

import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's newer API: one Retrofit service on the shared client (which adds the token), and
 * the functions that unwrap the server's envelope in a flatMap, turning a failed answer into an
 * error that carries the server's message.
 */
public class ApiController {
    private static ApiService service;
    private static String serviceBaseUrl;

    public static synchronized ApiService getService() {
        String baseUrl = UrlConstants.getBaseUrl();
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CommonApplication.getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    /** The list in data (empty when there is none), or an error with the server's message. */
    public static <T> Function<CommonEntity<List<T>>, ObservableSource<List<T>>> judgeListData() {
        return entity -> {
            if (entity != null && entity.isReqSuccess()) {
                return Observable.just(entity.data != null ? entity.data : new ArrayList<>());
            }
            return Observable.error(new ApiException(entity));
        };
    }

    /** data as the given type, or an error with the server's message. */
    public static <T> Function<CommonEntity<T>, ObservableSource<T>> judgeData(Class<T> type) {
        return entity -> {
            if (entity != null && entity.isReqSuccess() && entity.data != null) {
                return Observable.just(entity.data);
            }
            return Observable.error(new ApiException(entity));
        };
    }

    /** A failed answer; its message is the server's, in the app's language. */
    public static class ApiException extends Exception {
        public final int code;

        ApiException(CommonEntity<?> entity) {
            super(entity == null ? "" : LanguageUtils.isZh() || entity.enMsg == null ? entity.message : entity.enMsg);
            code = entity == null ? -1 : entity.code;
        }
    }

    public interface ApiService {
        /** All template types; the first is the "all sizes" entry. */
        @GET("template/type")
        Observable<CommonEntity<List<TemplateTypeBean>>> getTemplateType();

        /** One template by id. */
        @GET("template/v2")
        Observable<CommonEntity<List<TemplateEntity>>> getTemplateListData(@Query("template_id") String templateId);
    }
}
