/*
 * After the adapter's cards are added following the delete, this listener reloads the meeting's
 * cards and hands the result to ReloadedCardsAfterDeleteObserver. If the add fails, it closes the
 * load dialog.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.bean.AddMeetingCardsResp;

import java.util.List;

class FetchCardsAfterDeleteAddListener implements ObserverOnNextListener<List<AddMeetingCardsResp>> {
    final AddCardsAfterDeleteListener parent ;


    FetchCardsAfterDeleteAddListener(AddCardsAfterDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void onNext(List<AddMeetingCardsResp> resp) {
        // parent.parent reaches the CardsRefreshObserver, and through it the activity with the
        // meeting id and provider. The add response is not read.
        parent.parent.activity.requestHttpData("5",
                parent.parent.activity.getProvider(MeetingServiceProvider.class)
                        .getMeetingCards(parent.parent.activity.mMeetingId),
                new ReloadedCardsAfterDeleteObserver(this),true);

    }

    @Override
    public void onError(Throwable e) {
        // The chain ends on a failed add, so the dialog opened for it is closed here.
        parent.parent.activity.mUIController.dismissLoadDialog();
    }
}
