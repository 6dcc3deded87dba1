/*
 * Handles the server's list of the meeting's existing cards and replaces them with the cards in
 * the activity's adapter. If any cards exist, all of them are deleted by id, then the adapter's
 * cards are added and the list is reloaded (AddCardsAfterDeleteListener,
 * FetchCardsAfterDeleteAddListener, ReloadedCardsAfterDeleteObserver). If none exist, the cards
 * are added at once and reloaded (FetchCardsAfterAddListener, ReloadedCardsObserver). Each step
 * reaches the activity through its chain of parent fields.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.network.request.MeetingCardAdd;
import com.pelvarex.card.app.network.request.MeetingCardDelete;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.ArrayList;
import java.util.List;

class CardsRefreshObserver extends BaseResultObserver<CommonEntity<List<MeetingCardEntity>>> {
    final DeviceRefreshActivity2 activity ;

    CardsRefreshObserver(DeviceRefreshActivity2 activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> mCommonEntity) {
        // The content and dialog are reset first, so a null or failed response leaves the screen
        // usable and sends no further request.
        activity.showContentView();
        activity.mUIController.dismissLoadDialog();
        if (mCommonEntity != null && mCommonEntity.isReqSuccess()){
            if (mCommonEntity.data != null && !mCommonEntity.data.isEmpty()){
                // Every existing card is removed; for example, cards with ids "a" and "b" give
                // card_ids ["a", "b"].
                List<String> ids = new ArrayList<>();
                for (MeetingCardEntity mc:
                        mCommonEntity.data) {
                    ids.add(mc.id);
                }
                MeetingCardDelete delete = new MeetingCardDelete();
                delete.card_ids = ids;
                // The dialog is opened again for the delete, add and reload chain. A later step
                // closes it on error or once the reload has answered.
                activity.mUIController.showLoadDialog();
                // The delete is issued through the activity's requestHttpData, and its success
                // continues in AddCardsAfterDeleteListener.
                activity.requestHttpData(t -> {
                    ApiController.getService().meetingCardDelete(TokenCache.getToken(), delete)
                            .compose(RxSchedulers.io_main())
                            .flatMap(ApiController.judgeData(String.class))
                            .subscribe(new CommonObserver<>(new AddCardsAfterDeleteListener(this)));

                });
            }else {
                // With null or empty data there is nothing to delete, so the add is sent directly.
                // The dialog is not reopened on this path.
                MeetingCardAdd add = new MeetingCardAdd();
                add.meeting_cards = add.convertCard2Card(activity.mMeetingId,activity.mAdapter.getData(),activity.mAllBondDevices);
                ApiController.getService().meetingCardAdd(TokenCache.getToken(),add)
                        .compose(RxSchedulers.io_main())
                                .flatMap(ApiController.judgeListData())
                        .subscribe(new CommonObserver<>(
                                new FetchCardsAfterAddListener(this)));

            }


        }
    }

    @Override
    public void onError(Throwable e) {
        // Runs the base error handling first, then restores the content and closes the dialog so a
        // failed fetch does not leave the spinner showing.
        super.onError(e);
        activity.showContentView();
        activity.mUIController.dismissLoadDialog();
    }
}
