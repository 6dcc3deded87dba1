package com.pelvarex.card.app.ui.template.edit;

import android.text.TextUtils;

import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.list.TemplateListEntity;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.List;

/**
 * Fills the activity's mEntity from the template lookup for templateId, then sizes the layout,
 * loads the background and checks fonts.
 */
class TemplateEditActivity$24 implements ObserverOnNextListener<List<TemplateEntity>> {
    final TemplateEditActivity this$0;
    final String val$templateId;

    TemplateEditActivity$24(TemplateEditActivity activity, String templateId) {
        this.this$0 = activity;
        this.val$templateId = templateId;
    }

    @Override
    public void onNext(List<TemplateEntity> templateEntities) {
        TemplateListEntity templateListEntity;
        // A null or empty result leaves mEntity and the screen untouched; only the first entity is
        // ever used.
        if (templateEntities != null && templateEntities.size() > 0) {

            TemplateEntity entity = templateEntities.get(0);

            if (this.this$0.isTemporary) {

                // Temporary edits are looked up in the local Room database by device mac, user ID,
                // template ID and meeting ID.
                TemporaryTemplate template = MyRoomDataBase.getInstance(this.this$0).temporaryTemplateDao()
                        .findById(this.this$0.mac, SaveData.getUserID(), this.val$templateId,this.this$0.meetingId);
                this.this$0.mEntity = new TemplateListEntity();
                // Source priority: the local temporary record, then the passed-in templateEntity,
                // then the server entity.
                if (template != null) {
                    this.this$0.mEntity.path = template.getPath();
                    // A non-empty blocks already on the activity wins over every source; it is
                    // only filled when empty.
                    if (TextUtils.isEmpty(this.this$0.blocks)) {
                        this.this$0.blocks = template.getBlocks();
                    }

                    this.this$0.mEntity.name = template.getName();
                    this.this$0.mEntity.screenType = template.getScreenType();
                } else if (this.this$0.templateEntity != null) {
                    this.this$0.mEntity.path = this.this$0.templateEntity.path;
                    this.this$0.mEntity.name = this.this$0.templateEntity.name;
                    this.this$0.mEntity.screenType = this.this$0.templateEntity.screenType;
                    if (TextUtils.isEmpty(this.this$0.blocks)) {
                        this.this$0.blocks = this.this$0.templateEntity.blocks;
                    }
                } else {
                    templateListEntity = this.this$0.mEntity;
                    templateListEntity.path = entity.path;
                    templateListEntity.name = entity.name;
                    templateListEntity.screenType = entity.screenType;
                    if (TextUtils.isEmpty(this.this$0.blocks)) {
                        this.this$0.blocks = entity.blocks;
                    }
                }

                templateListEntity = this.this$0.mEntity;
                templateListEntity.blocks = this.this$0.blocks;
                // id always comes from the requested templateId, never from the source record.
                templateListEntity.id = this.val$templateId;
                this.this$0.setLayoutSize();
                this.this$0.setBgImageData(this.this$0.mEntity);
                this.this$0.templatePresenter.checkFont(this.this$0.mEntity.blocks);
            } else {
                this.this$0.mEntity = new TemplateListEntity();
                String path;
                String name;
                String screenType;
                // Without the temporary lookup, the passed-in templateEntity takes priority over
                // the server entity.
                if (this.this$0.templateEntity != null) {
                    path = this.this$0.templateEntity.path;
                    name = this.this$0.templateEntity.name;
                    screenType = this.this$0.templateEntity.screenType;
                    if (TextUtils.isEmpty(this.this$0.blocks)) {
                        this.this$0.blocks = this.this$0.templateEntity.blocks;
                    }
                } else {
                    path = entity.path;
                    name = entity.name;
                    screenType = entity.screenType;
                    if (TextUtils.isEmpty(this.this$0.blocks)) {
                        this.this$0.blocks = entity.blocks;
                    }
                }

                templateListEntity = this.this$0.mEntity;
                templateListEntity.path = path;
                templateListEntity.name = name;
                templateListEntity.id = this.val$templateId;
                templateListEntity.screenType = screenType;
                templateListEntity.blocks = this.this$0.blocks;
                this.this$0.setLayoutSize();
                this.this$0.setBgImageData(this.this$0.mEntity);
                this.this$0.templatePresenter.checkFont(this.this$0.blocks);
            }
        }


    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.makeText(e.getMessage());
    }
}
