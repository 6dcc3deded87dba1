/*
 * Retrofit-backed client for scene, group, member and meeting-card data on the shared base URL.
 * Each public method forwards its arguments unchanged to the matching declaration in the nested
 * MeetingService interface, called through the service proxy inherited from the base provider. It
 * returns that RxJava Observable, so no request goes out until a caller subscribes. List reads
 * take size and current paging values, while writes take a caller-built RequestBody whose fields
 * are not checked here.
 */
package com.pelvarex.card.app.api;

import com.pelvarex.card.app.ui.group.entity.MeetingGroupEntity;
import com.pelvarex.card.app.ui.group.entity.MemberInfoEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Deprecated
public class MeetingServiceProvider extends BaseServiceProvider<MeetingServiceProvider
    .MeetingService> {


    /**
     * The base URL is evaluated once here and handed to the base provider as a plain string.
     */
    public MeetingServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, MeetingService.class);
    }


    /**
     * Sends GET template/v2 with template_id, screen_type, size, current and colorName as query
     * parameters; Retrofit leaves a null string argument out of the URL, while the two ints are
     * always sent.
     */
    public Observable<CommonEntity<List<TemplateEntity>>> getUserTemplate(String templateId,
                                                                          String screenType, int
                                                                                  size, int
                                                                                  current, String
                                                                                  colorName) {
        return service.getUserTemplate(templateId, screenType, size, current, colorName);
    }


    /**
     * Uses the same paging pair as templates; for example meetingId null, size 10 and current 1
     * give GET meeting?size=10&current=1.
     */
    public Observable<CommonEntity<List<MeetingEntity>>> getUserMeeting(String meetingId, int
        size, int current) {
        return service.getUserMeeting(meetingId, size, current);
    }

    /**
     * PUT to meeting with the caller's body; addMeeting below POSTs to the same path and returns
     * the created MeetingEntity.
     */
    public Observable<CommonEntity<String>> renameMeeting(RequestBody body) {
        return service.renameMeeting(body);
    }

    public Observable<CommonEntity<MeetingEntity>> addMeeting(RequestBody body) {
        return service.addMeeting(body);
    }

    /**
     * DELETE to meeting that identifies the scene only by the meeting_id query parameter, with no
     * body.
     */
    public Observable<CommonEntity<String>> deleteMeeting(String meetingId) {
        return service.deleteMeeting(meetingId);
    }

    /**
     * Lists groups with the same size and current paging as getUserMeeting; the group_id filter is
     * dropped from the URL when groupId is null.
     */
    public Observable<CommonEntity<List<MeetingGroupEntity>>> getMeetingGroup(String groupId, int
        size,
                                                                              int current) {
        return service.getMeetingGroup(groupId, size, current);
    }


    /**
     * A PUT to group with the caller's body; which group fields change is decided only by what the
     * body contains.
     */
    public Observable<CommonEntity<String>> updateInfoGroupMemberCount(RequestBody body) {
        return service.updateInfoGroupMemberCount(body);
    }

    public Observable<CommonEntity<MeetingGroupEntity>> newGroup(RequestBody body) {
        return service.newGroup(body);
    }

    /**
     * POST to group/members; the response is a member list rather than a status string.
     */
    public Observable<CommonEntity<List<MemberInfoEntity>>> addMemberToGroup(RequestBody body) {
        return service.addMemberToGroup(body);
    }

    public Observable<CommonEntity<String>> deleteGroup(String groupId) {
        return service.deleteGroup(groupId);
    }


    /**
     * GET group/members filtered by group_id, with no paging parameters.
     */
    public Observable<CommonEntity<List<MemberInfoEntity>>> getMemberByGroupId(String groupId) {
        return service.getMemberByGroupId(groupId);
    }

    public Observable<CommonEntity<String>> updateMemberInfo(RequestBody body) {
        return service.updateMemberInfo(body);
    }

    public Observable<CommonEntity<String>> deleteMember(RequestBody body) {
        return service.deleteMember(body);
    }

    /**
     * GET meeting/cards for one scene, unpaged.
     */
    public Observable<CommonEntity<List<MeetingCardEntity>>> getMeetingCards(String meetingId) {
        return service.getMeetingCards(meetingId);
    }

    public Observable<CommonEntity<String>> refreshCards(RequestBody body) {
        return service.refreshCards(body);
    }

    /**
     * PUT to meeting/cards, beside the POST to meeting/cards/sync used by refreshCards.
     */
    public Observable<CommonEntity<String>> updateMeetingCards(RequestBody body) {
        return service.updateMeetingCards(body);
    }

    /**
     * Declarations that Retrofit turns into HTTP calls; relative paths resolve against the base
     * URL given to the constructor.
     */
    public interface MeetingService {

        /**
         * 获取用户模板信息列表
         *
         * @param templateId 模板id
         */
        @GET("template/v2")
        Observable<CommonEntity<List<TemplateEntity>>> getUserTemplate(@Query("template_id") String
                                                                           templateId, @Query("screen_type") String screenType, @Query("size") int size,
                                                                       @Query("current") int current, @Query("colorName") String colorName);

        /**
         * 获取用户多场景列表
         *
         * @param meetingId 场景id
         * @param size      条数
         * @param current   页数
         */
        @GET("meeting")
        Observable<CommonEntity<List<MeetingEntity>>> getUserMeeting(@Query("meeting_id") String
                                                                         meetingId, @Query("size") int size, @Query("current") int current);

        /**
         * 修改多场景名
         */
        @PUT("meeting")
        Observable<CommonEntity<String>> renameMeeting(@Body RequestBody requestBody);

        /**
         * 添加一个新的多场景
         */
        @POST("meeting")
        Observable<CommonEntity<MeetingEntity>> addMeeting(@Body RequestBody requestBody);

        /**
         * 删除一个多场景
         *
         * @param meetingId 场景id
         */
        @DELETE("meeting")
        Observable<CommonEntity<String>> deleteMeeting(@Query("meeting_id") String meetingId);


        /**
         * 获取群组列表
         *
         * @param groupId       群组Id
         * @param groupPageSize 每页条数
         * @param groupPageNo   第几页
         */
        @GET("group")
        Observable<CommonEntity<List<MeetingGroupEntity>>> getMeetingGroup(@Query("group_id")
                                                                               String groupId, @Query("size") int groupPageSize, @Query("current") int groupPageNo);

        /**
         * 修改群组名称、某个分组成员数
         *
         * @param requestBody 参数
         */
        @PUT("group")
        Observable<CommonEntity<String>> updateInfoGroupMemberCount(@Body RequestBody requestBody);


        /**
         * 添加一个新的群组
         */
        @POST("group")
        Observable<CommonEntity<MeetingGroupEntity>> newGroup(@Body RequestBody requestBody);


        /**
         * 给群组添加一个新成员
         *
         * @param requestBody 参数
         */
        @POST("group/members")
        Observable<CommonEntity<List<MemberInfoEntity>>> addMemberToGroup(@Body RequestBody
                                                                              requestBody);


        /**
         * 删除一个群组
         *
         * @param groupId 群组id
         */
        @DELETE("group")
        Observable<CommonEntity<String>> deleteGroup(@Query("group_id") String groupId);


        /**
         * 根据群组Id获取群组成员
         *
         * @param groupId 群组Id
         */
        @GET("group/members")
        Observable<CommonEntity<List<MemberInfoEntity>>> getMemberByGroupId(@Query("group_id")
                                                                                String groupId);

        /**
         * 有选择性的修改成员信息 如群组id、BLE id备注 mac
         */
        @PUT("group/members")
        Observable<CommonEntity<String>> updateMemberInfo(@Body RequestBody requestBody);


        /**
         * 删除一个成员
         */
        @HTTP(method = "DELETE", path = "group/members", hasBody = true)
        Observable<CommonEntity<String>> deleteMember(@Body RequestBody requestBody);


        /**
         * 获取单张会议
         */
        @GET("meeting/cards")
        Observable<CommonEntity<List<MeetingCardEntity>>> getMeetingCards(@Query("meeting_id")
                                                                              String meetingId);


        /**
         * 刷新会议卡片: {"meeting_id", "meeting_cards":[…]}; a GET cannot carry the body
         */
        @POST("meeting/cards/sync")
        Observable<CommonEntity<String>> refreshCards(@Body RequestBody requestBody);

        /**
         * 更新多张会议卡片
         */
        @PUT("meeting/cards")
        Observable<CommonEntity<String>> updateMeetingCards(@Body RequestBody requestBody);


    }


}
