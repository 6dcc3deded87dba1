/*
 * Final step on the path where the meeting had no cards before the add. It maps each reloaded
 * meeting card to a DeviceCardEntity with the activity's current template and replaces the
 * adapter's list. Nothing is written to the database on this path.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.ArrayList;
import java.util.List;

class ReloadedCardsObserver extends BaseResultObserver<CommonEntity<List<MeetingCardEntity>>> {
    final FetchCardsAfterAddListener parent ;


    ReloadedCardsObserver(FetchCardsAfterAddListener parent) {
        this.parent = parent;
    }

    @Override
    protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> mCommonEntity) {
        // A null, failed or empty response is skipped entirely, so the adapter keeps its previous
        // items.
        if (mCommonEntity != null && mCommonEntity.isReqSuccess() && mCommonEntity.data != null && !mCommonEntity.data.isEmpty()){
            List<DeviceCardEntity> entityList = new ArrayList<>();
            for (MeetingCardEntity mc:
                    mCommonEntity.data) {
                DeviceCardEntity entity = new DeviceCardEntity();
                entity.stringBlocks = mc.stringBlocks;
                entity.mac = mc.cardMac;
                entity.status = mc.status;
                entity.name = mc.cardName;
                entity.refreshStatus = mc.status;
                entity.updateTime = mc.updateTime;
                entity.id = mc.id;
                // Every entry shares the same template object from the activity.
                entity.templateEntity = parent.parent.activity.mTemplateEntity;
                entityList.add(entity);
            }

            parent.parent.activity.mAdapter.setList(entityList);
            // The dialog is closed only in this branch; on this path CardsRefreshObserver has
            // already closed it and not reopened it.
            parent.parent.activity.mUIController.dismissLoadDialog();
        }
    }

    @Override
    public void onError(Throwable e){
        super.onError(e);
        // Runs the base error handling, then closes the dialog.
        parent.parent.activity.mUIController.dismissLoadDialog();
    }
}
