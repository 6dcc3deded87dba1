/*
 * After the server confirms that the old meeting cards were deleted, this listener uploads the
 * cards now held in the activity's adapter as the meeting's new cards. It then passes the add
 * result to FetchCardsAfterDeleteAddListener, which reloads the list. If the delete fails, it
 * closes the load dialog that CardsRefreshObserver reopened.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.network.request.MeetingCardAdd;
import com.tubang.tbcommon.data.TokenCache;

class AddCardsAfterDeleteListener implements ObserverOnNextListener<String> {
    final CardsRefreshObserver parent ;

    AddCardsAfterDeleteListener(CardsRefreshObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onNext(String o) {
        MeetingCardAdd add = new MeetingCardAdd();
        // The cards are built from the adapter data and bonded devices as they stand when the
        // delete answers, not as they were when the chain began.
        add.meeting_cards = add.convertCard2Card(parent.activity.mMeetingId,parent.activity.mAdapter.getData(),parent.activity.mAllBondDevices);
        ApiController.getService().meetingCardAdd(TokenCache.getToken(),add)
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeListData())
                .subscribe(new CommonObserver<>(
                        new FetchCardsAfterDeleteAddListener(this)));
    }

    @Override
    public void onError(Throwable e) {
        // No add or reload follows a failed delete, so the dialog must be closed here or it stays
        // on screen.
        parent.activity.mUIController.dismissLoadDialog();
    }
}
