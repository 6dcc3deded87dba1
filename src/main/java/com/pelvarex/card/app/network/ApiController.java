package com.pelvarex.card.app.network;

import com.pelvarex.card.app.network.bean.AddMeetingCardsResp;
import com.pelvarex.card.app.network.bean.HardwareVersionInfo;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.request.Ap;
import com.pelvarex.card.app.network.request.MeetingCardAdd;
import com.pelvarex.card.app.network.request.MeetingCardDelete;
import com.pelvarex.card.app.ui.device.entity.UpDateMeetingCardParams;
import com.pelvarex.card.app.ui.device.entity.UpDateParams;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The app's second network entry: one Retrofit service on the base URL, and the functions that
 * unwrap the server's envelope in a flatMap (success gives the data, anything else an
 * {@link ApiException}).
 */
public class ApiController {
    private static ApiService service;
    private static String serviceBaseUrl;

    /** The service for the current base URL (built again when the setting changes). */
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

    /**
     * Unwraps a single value. A success without data gives "" for String and a new instance for
     * other classes (RxJava carries no null).
     */
    public static <T> Function<CommonEntity<T>, ObservableSource<T>> judgeData(Class<T> type) {
        return entity -> {
            if (entity == null || !entity.isReqSuccess()) {
                return Observable.error(toError(entity));
            }
            if (entity.data != null) {
                return Observable.just(entity.data);
            }
            if (type == String.class) {
                return Observable.just(type.cast(""));
            }
            try {
                return Observable.just(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                return Observable.error(new ApiException(entity.code, "empty data"));
            }
        };
    }

    /** Unwraps a list; a success without data gives an empty list. */
    public static <T> Function<CommonEntity<List<T>>, ObservableSource<List<T>>> judgeListData() {
        return entity -> {
            if (entity == null || !entity.isReqSuccess()) {
                return Observable.error(toError(entity));
            }
            return Observable.just(entity.data == null ? new ArrayList<>() : entity.data);
        };
    }

    private static ApiException toError(CommonEntity<?> entity) {
        if (entity == null) return new ApiException(-1, "no answer");
        return new ApiException(entity.code, entity.message);
    }

    /**
     * Paths chosen for this project (the stand-in server answers the same): template/type and
     * template/v2 as in the providers; the meeting-card calls under meeting/cards; the device
     * cards under user/cards; firmware info under hardware/update.
     */
    public interface ApiService {
        @GET("template/type")
        Observable<CommonEntity<List<TemplateTypeBean>>> getTemplateType();

        @GET("template/v2")
        Observable<CommonEntity<List<TemplateEntity>>> getTemplateListData(@Query("template_id") String templateId);

        /** The refresh results of a meeting's cards: {"meeting_cards":[{id, meetingId, status, stringBlocks, updateTime}]}. */
        @PUT("meeting/cards/status")
        Observable<CommonEntity<String>> meetingCard(@Header("token") String token, @Body UpDateMeetingCardParams params);

        @POST("meeting/cards")
        Observable<CommonEntity<List<AddMeetingCardsResp>>> meetingCardAdd(@Header("token") String token, @Body MeetingCardAdd params);

        @HTTP(method = "DELETE", path = "meeting/cards", hasBody = true)
        Observable<CommonEntity<String>> meetingCardDelete(@Header("token") String token, @Body MeetingCardDelete params);

        /** Cloud refresh of meeting cards. */
        @POST("meeting/cards/ap")
        Observable<CommonEntity<Object>> ap(@Header("token") String token, @Body Ap params);

        /** What a refresh or update read from the badges: {"cards":[DeviceCardEntity]}. */
        @PUT("user/cards")
        Observable<CommonEntity<String>> updataCard(@Header("token") String token, @Body UpDateParams params);

        /** Firmware for badge types ("CR_074#CE_074"); the files are under file/fw/. */
        @GET("hardware/update")
        Observable<CommonEntity<List<HardwareVersionInfo>>> getHardwareUpdateInfoMAXHUB(@Query("brand") String brand, @Query("types") String types);
    }
}
