/*
 * Retrofit-backed client for card template data on the shared base URL: font lists and font files,
 * paged template lists, background and logo uploads, template save, update and delete, and
 * template categories. The font, delete and category calls forward straight to the nested
 * ApiTemplateService, and the category call adds the cached token header. The other calls first
 * shape their input: list queries normalise the screen type and fix the page size, uploads wrap a
 * file as a one-part multipart form, and save and update pack the template fields into a string
 * map body. All results are RxJava Observables, so each request runs only when subscribed.
 */
package com.pelvarex.card.app.api;

import android.text.TextUtils;

import com.pelvarex.card.app.ui.entity.TemplateTypeEntity;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;
import com.pelvarex.card.app.ui.template.list.TemplateListEntity;
import com.tubang.tbcommon.base.entity.BaseEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@Deprecated
public class TemplateServiceProvider extends BaseServiceProvider<TemplateServiceProvider
    .ApiTemplateService> {

    public TemplateServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, ApiTemplateService.class);
    }

    public Observable<TemplateEditTypefaceEntity> getTemplateTypefaceData(String type) {
        return service.getTemplateTypefaceData(type);
    }

    public Observable<BaseEntity> getFont(String fontFileName) {
        return service.getFont(fontFileName);
    }

    public Observable<TemplateListEntity> getTemplateListData(String templateId, String
        screenType, int pageNo, String colorName) {
        // An empty or null argument, or the literal text "null", becomes an empty string, which
        // Retrofit still sends as screen_type= with no value.
        if (TextUtils.isEmpty(screenType) || "null".equals(screenType)) {
            screenType = "";
        }
        // The page size is fixed at Integer.MAX_VALUE, so pageNo 1 gives size=2147483647&current=1
        // and one page is asked to hold every template; both numbers travel as strings.
        return service.getTemplateListData(templateId, screenType, String.valueOf(Integer
            .MAX_VALUE), String.valueOf(pageNo), colorName);
    }

    public Observable<CommonEntity<String>> uploadBgImage(File file) {
        // The file is only referenced here; its bytes are read when the request body is written,
        // so a missing or unreadable file fails the request, not this call.
        RequestBody fbody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Wraps the file as a single form part named file that carries the local file name, and
        // passes the finished multipart body through @Body so Retrofit sends it as is.
        MultipartBody multipartBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.getName(), fbody)
            .build();
        return service.uploadBgImage(multipartBody);
    }

    public Observable<CommonEntity<String>> uploadLogoImage(File file) {
        RequestBody fbody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // Builds the same single-part form as uploadBgImage; only the endpoint,
        // upload/template/bean, differs.
        MultipartBody multipartBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.getName(), fbody)
            .build();
        return service.uploadLogoImage(multipartBody);
    }

    /**
     * The background image's path is sent under the key "path" and the blocks JSON under "blocks".
     */
    public Observable<BaseEntity> saveTemplate(String name, String screenType, int w, int
        h, String path, String blocks, String colorName) {
        // Every field goes in as a string, width and height included; the map is the whole request
        // body, serialised by the Retrofit converter in use.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("screenType", screenType);
        map.put("width", String.valueOf(w));
        map.put("height", String.valueOf(h));
        map.put("path", path);
        map.put("blocks", blocks);
        map.put("colorName", colorName);
        return service.saveTemplate(map);
    }


    public Observable<BaseEntity> updataTemplate(String id, String name, String
        screenType, int w, int h,
                                                 String path, String blocks) {
        // Uses the same keys as saveTemplate plus id and is sent with PUT; colorName is not
        // included, so an update sends no colour.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("screenType", screenType);
        map.put("width", String.valueOf(w));
        map.put("height", String.valueOf(h));
        map.put("path", path);
        map.put("blocks", blocks);
        return service.updataTemplate(map);
    }

    public Observable<BaseEntity> deleteTemplate(String id) {
        return service.deleteTemplate(id);
    }


    /**
     * 获取模板分类
     *
     */
    public Observable<CommonEntity<List<TemplateTypeEntity>>> getTemplateType() {
        // The token is read from TokenCache when this method runs and is sent as a token header,
        // which the other template calls do not add themselves.
        return service.getTemplateType(TokenCache.getToken());
    }


    public interface ApiTemplateService {
        /**
         * 获取编辑模板的字体数据
         *
         * @param type 字体类型( CN 中文字体, EN 英文字体)
         */
        @GET("fonts")
        Observable<TemplateEditTypefaceEntity> getTemplateTypefaceData(@Query("type") String type);


        /**
         * The file name is a path segment, so Retrofit URL-encodes it; the response is parsed as a
         * BaseEntity, not as raw bytes.
         */
        @GET("file/fonts/zh/{fontFileName}")
        Observable<BaseEntity> getFont(@Path("fontFileName") String fontFileName);


        /**
         * 获取模板列表数据
         *
         */
        @GET("template/v2")
        Observable<TemplateListEntity> getTemplateListData(@Query("template_id") String
                                                               templateId, @Query
                                                               ("screen_type") String screenType,
                                                           @Query("size") String
                                                               pageSize, @Query("current") String
                                                               pageNo,
                                                           @Query("colorName") String colorName);

        /**
         * upload/template takes the background image and upload/template/bean takes the logo; both
         * return the wrapped string result.
         */
        @POST("upload/template")
        Observable<CommonEntity<String>> uploadBgImage(@Body RequestBody requestBody);


        @POST("upload/template/bean")
        Observable<CommonEntity<String>> uploadLogoImage(@Body RequestBody requestBody);


        /**
         * 保存模版
         *
         */
        @POST("template")
        Observable<BaseEntity> saveTemplate(@Body Map<String, String> params);


        /**
         * 更新模版
         *
         */
        @PUT("template")
        Observable<BaseEntity> updataTemplate(@Body Map<String, String> params);

        /**
         * 删除模版
         *
         */
        @DELETE("template")
        Observable<BaseEntity> deleteTemplate(@Query("template_id") String
                                                  id);


        /**
         * 查询出所有模板分类
         */
        @GET("template/type")
        Observable<CommonEntity<List<TemplateTypeEntity>>> getTemplateType(@Header("token")
                                                                               String token);
    }

}
