package com.pelvarex.card.app.api;

import com.pelvarex.card.app.ui.device.entity.DeleteGroupParams;
import com.pelvarex.card.app.ui.device.entity.DeleteParams;
import com.pelvarex.card.app.ui.device.entity.GroupParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;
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

/**
 * The user's badges (cards) and their groups. The token goes in the shared client's "token"
 * header. Paths chosen for this project (the server stand-in's DeviceApi answers the same): the
 * cards under user/cards, the groups under user/cards/group, a group's cards under
 * user/cards/group/cards.
 */
public class DeviceServiceProvider extends BaseServiceProvider<DeviceServiceProvider.DeviceService> {

    public DeviceServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, DeviceService.class);
    }

    /** The user's groups: [{id, name, qyt}]. */
    public Observable<CommonEntity<List<DeviceGoupEntity>>> getUserCardGroup() {
        return service.getUserCardGroup();
    }

    /** Every card of the user. */
    public Observable<CommonEntity<List<DeviceCardEntity>>> getUserCards() {
        return service.getUserCards(null, null, null, null);
    }

    /**
     * The user's cards, narrowed by card id and MAC (empty means any), one page of them.
     */
    public Observable<CommonEntity<List<DeviceCardEntity>>> getUserCards(String cardId, String mac, int current, int size) {
        return service.getUserCards(cardId, mac, current, size);
    }

    /** Every card of one group. */
    public Observable<CommonEntity<List<DeviceCardEntity>>> getUserCardChild(String groupId) {
        return service.getUserCardChild(groupId, null, null);
    }

    /** One page of a group's cards. */
    public Observable<CommonEntity<List<DeviceCardEntity>>> getUserCardChild(String groupId, int current, int size) {
        return service.getUserCardChild(groupId, current, size);
    }

    /** Binds cards to the user: body {"cards":[DeviceCardEntity.Params]}; answers the cards added. */
    public Observable<CommonEntity<List<DeviceCardEntity>>> addUserCards(RequestBody body) {
        return service.addUserCards(body);
    }

    /** Unbinds cards from the user (and so from every group). */
    public Observable<CommonEntity<String>> deleteCard(DeleteParams params) {
        return service.deleteCard(params);
    }

    /** Takes cards out of one group; the cards stay bound. */
    public Observable<CommonEntity<String>> deleteGroupCard(DeleteGroupParams params) {
        return service.deleteGroupCard(params);
    }

    /** A new group with its cards: {"name","card_ids"}; answers the group. */
    public Observable<CommonEntity<DeviceGoupEntity>> addGroup(GroupParams params) {
        return service.addGroup(params);
    }

    /** Renames a group and sets its cards: {"id","name","card_ids"}. */
    public Observable<CommonEntity<String>> updateGroup(GroupParams params) {
        return service.updateGroup(params);
    }

    public Observable<CommonEntity<String>> deleteGroup(String groupId) {
        return service.deleteGroup(groupId);
    }

    public interface DeviceService {
        @GET("user/cards/group")
        Observable<CommonEntity<List<DeviceGoupEntity>>> getUserCardGroup();

        @GET("user/cards")
        Observable<CommonEntity<List<DeviceCardEntity>>> getUserCards(@Query("card_id") String cardId,
                                                                      @Query("mac") String mac,
                                                                      @Query("current") Integer current,
                                                                      @Query("size") Integer size);

        @GET("user/cards/group/cards")
        Observable<CommonEntity<List<DeviceCardEntity>>> getUserCardChild(@Query("group_id") String groupId,
                                                                          @Query("current") Integer current,
                                                                          @Query("size") Integer size);

        @POST("user/cards")
        Observable<CommonEntity<List<DeviceCardEntity>>> addUserCards(@Body RequestBody body);

        @HTTP(method = "DELETE", path = "user/cards", hasBody = true)
        Observable<CommonEntity<String>> deleteCard(@Body DeleteParams params);

        @HTTP(method = "DELETE", path = "user/cards/group/cards", hasBody = true)
        Observable<CommonEntity<String>> deleteGroupCard(@Body DeleteGroupParams params);

        @POST("user/cards/group")
        Observable<CommonEntity<DeviceGoupEntity>> addGroup(@Body GroupParams params);

        @PUT("user/cards/group")
        Observable<CommonEntity<String>> updateGroup(@Body GroupParams params);

        @DELETE("user/cards/group")
        Observable<CommonEntity<String>> deleteGroup(@Query("group_id") String groupId);
    }
}
