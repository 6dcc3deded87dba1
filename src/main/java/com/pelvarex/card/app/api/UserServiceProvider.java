/*
 * Retrofit-backed client for account calls on the shared base URL: register, login, logout,
 * password change, account cancellation, feedback with image upload, and app update checks. Public
 * methods forward to the nested UserService. Feedback, password change, cancellation and both
 * update checks read the current token from TokenCache and send it as a token header, while
 * register, login, logout and the image upload add none.
 */
package com.pelvarex.card.app.api;

import com.pelvarex.card.app.base.ResponseModel;
import com.pelvarex.card.app.ui.login.UserEntity;
import com.pelvarex.card.app.ui.mine.entity.UpdateEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

@Deprecated
public class UserServiceProvider extends BaseServiceProvider<UserServiceProvider.UserService> {


    public UserServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, UserService.class);
    }

    public Observable<CommonEntity<String>> registerUser(RequestBody body) {
        return service.registerUser(body);
    }

    public Observable<CommonEntity<UserEntity>> login(String userName, String password) {
        // Sent as a form-encoded POST with username and password fields rather than a caller-built
        // body; the result carries a UserEntity.
        return service.login(userName, password);
    }

    public Observable<CommonEntity<String>> feedback(RequestBody body) {
        // The token is read when this method builds the Observable, so the request carries the
        // token cached at that moment, not at subscription.
        return service.feedback(TokenCache.getToken(), body);
    }

    public Observable<CommonEntity<String>> logout() {
        return service.logout();
    }

    public Observable<CommonEntity<String>> modify(RequestBody body) {
        return service.modify(TokenCache.getToken(), body);
    }

    public Observable<ResponseModel<UpdateEntity>> updateRequest() {
        // Both update checks hit GET update/app/android and return ResponseModel rather than
        // CommonEntity; updateMaxhubRequest only adds the packageName query value.
        return service.updateRequest(TokenCache.getToken());
    }

    public Observable<ResponseModel<UpdateEntity>> updateMaxhubRequest(String packageName) {
        return service.updateRequestMaxHUb(TokenCache.getToken(), packageName);
    }

    public Observable<CommonEntity<String>> cancelation(RequestBody body) {
        return service.cancellation(TokenCache.getToken(), body);
    }

    public Observable<CommonEntity<String>> uploadFeedbackImage(List<File> images) {
        List<MultipartBody.Part> requestBodies = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), images.get(i));
            requestBodies.add(MultipartBody.Part.createFormData("file", images.get(i).getName(),
                    requestFile));
        }
        return service.uploadFeedbackImage(requestBodies);
    }


    public interface UserService {

        @POST("user")
        Observable<CommonEntity<String>> registerUser(@Body RequestBody body);


        @POST("login")
        @FormUrlEncoded
        Observable<CommonEntity<UserEntity>> login(@Field("username") String userName,
                                                   @Field("password") String password);


        @POST("feedback")
        Observable<CommonEntity<String>> feedback(@Header("token") String token,
                                                  @Body RequestBody body);


        @POST("logout")
        Observable<CommonEntity<String>> logout();


        @PUT("user/password")
        Observable<CommonEntity<String>> modify(@Header("token") String token, @Body RequestBody
            body);


        @GET("update/app/android")
        Observable<ResponseModel<UpdateEntity>> updateRequest(@Header("token") String token);

        @GET("update/app/android")
        Observable<ResponseModel<UpdateEntity>> updateRequestMaxHUb(@Header("token") String
                                                                         token, @Query
                                                                             ("packageName")
                                                                         String packageName);

        /**
         * The unregister call is a POST that carries the caller's body together with the token
         * header.
         */
        @POST("user/unregister")
        Observable<CommonEntity<String>> cancellation(@Header("token") String token,
                                                      @Body RequestBody body);

        @Multipart
        @POST("upload/feedback/picture")
        Observable<CommonEntity<String>> uploadFeedbackImage(@Part List<MultipartBody.Part>
                                                                 requestBodies);


    }


}
