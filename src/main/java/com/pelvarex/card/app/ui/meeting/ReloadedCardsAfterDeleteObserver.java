/*
 * The last step of the delete, add and reload chain. It turns each reloaded meeting card into a
 * DeviceCardEntity that carries the activity's current template. It then removes those devices
 * from the temporary template table and replaces the adapter's list. The activity is reached
 * through three parent links.
 */
package com.pelvarex.card.app.ui.meeting;

import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.ArrayList;
import java.util.List;

class ReloadedCardsAfterDeleteObserver extends BaseResultObserver<CommonEntity<List<MeetingCardEntity>>> {
    final FetchCardsAfterDeleteAddListener parent ;


    ReloadedCardsAfterDeleteObserver(FetchCardsAfterDeleteAddListener parent) {
        this.parent = parent;
    }

    @Override
    protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> mCommonEntity) {
        // On a failed or null response the list stays as it is; the load dialog is closed either
        // way.
        if (mCommonEntity != null && mCommonEntity.isReqSuccess() && mCommonEntity.data != null){
            // Sized to the card count, because exactly one MAC is added per card.
            List<String> macs = new ArrayList<>(mCommonEntity.data.size());
            List<DeviceCardEntity> entityList = new ArrayList<>();
            for (MeetingCardEntity mc:
                 mCommonEntity.data) {
                DeviceCardEntity entity = new DeviceCardEntity();
                entity.stringBlocks = mc.stringBlocks;
                entity.mac = mc.cardMac;
                entity.status = mc.status;
                entity.name = mc.cardName;
                // The server's status fills both status and refreshStatus.
                entity.refreshStatus = mc.status;
                entity.updateTime = mc.updateTime;
                entity.id = mc.id;
                // Every entry shares the same template object from the activity.
                entity.templateEntity = parent.parent.parent.activity.mTemplateEntity;
                entityList.add(entity);
                // The getTotalMac value of each entry is the key used for the table delete below.
                macs.add(entity.getTotalMac());
            }

            // The delete runs before the adapter update, on the thread this callback uses.
            MyRoomDataBase.getInstance(parent.parent.parent.activity).temporaryTemplateDao().delete(macs);
            // The whole list is replaced; an empty server list leaves the adapter empty.
            parent.parent.parent.activity.mAdapter.setList(entityList);
        }
        parent.parent.parent.activity.mUIController.dismissLoadDialog();
    }

    @Override
    public void onError(Throwable e){
        super.onError(e);
        // Runs the base error handling, then closes the dialog so a failed reload does not leave
        // it showing.
        parent.parent.parent.activity.mUIController.dismissLoadDialog();
    }
}
