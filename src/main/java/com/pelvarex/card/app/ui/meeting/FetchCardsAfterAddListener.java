/*
 * Once the cards are added on the path where the meeting had none, this listener reloads the
 * meeting's cards through the activity and hands the result to ReloadedCardsObserver. If the add
 * fails, it closes the load dialog.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.bean.AddMeetingCardsResp;

import java.util.List;

class FetchCardsAfterAddListener implements ObserverOnNextListener<List<AddMeetingCardsResp>> {
    final CardsRefreshObserver parent ;


    FetchCardsAfterAddListener(CardsRefreshObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onNext(List<AddMeetingCardsResp> resp) {
        // The add response itself is not read; a successful add only triggers the reload.
        parent.activity.requestHttpData("5",
                parent.activity.getProvider(MeetingServiceProvider.class)
                        .getMeetingCards(parent.activity.mMeetingId),
                new ReloadedCardsObserver(this),true);
    }

    @Override
    public void onError(Throwable e) {
        // No reload follows a failed add, so the dialog is closed here.
        parent.activity.mUIController.dismissLoadDialog();
    }
}
