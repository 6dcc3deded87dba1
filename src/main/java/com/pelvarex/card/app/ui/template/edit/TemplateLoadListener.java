/*
 * Receives the loaded templates for TemplateEditActivity and fills its working entity, mEntity,
 * from the best source available. In temporary mode a locally stored copy, looked up by mac, user
 * id, template id and meeting id, comes first. Then come the activity's templateEntity and finally
 * the first loaded result; outside temporary mode the local lookup is skipped. The activity's
 * existing blocks are kept and only filled when empty. setLayoutSize, setBgImageData and checkFont
 * then run in that order. Errors are shown as a toast.
 */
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

class TemplateLoadListener implements ObserverOnNextListener<List<TemplateEntity>> {
    final TemplateEditActivity activity;
    final String templateId;

    TemplateLoadListener(TemplateEditActivity activity, String templateId) {
        this.activity = activity;
        this.templateId = templateId;
    }

    @Override
    public void onNext(List<TemplateEntity> templateEntities) {
        TemplateListEntity templateListEntity;
        // A null or empty result leaves the activity unchanged: mEntity is not replaced and no
        // layout or font steps run.
        if (templateEntities != null && templateEntities.size() > 0) {

            // Only the first loaded template is used, and only as the last fallback source.
            TemplateEntity entity = templateEntities.get(0);

            // Temporary editing: a locally saved draft takes precedence over both the activity's
            // templateEntity and the loaded result.
            if (this.activity.isTemporary) {

                // The draft is found by device mac, current user id, this template id and the
                // activity's meetingId; null means no draft is stored.
                TemporaryTemplate template = MyRoomDataBase.getInstance(this.activity).temporaryTemplateDao()
                        .findById(this.activity.mac, SaveData.getUserID(), this.templateId,this.activity.meetingId);
                this.activity.mEntity = new TemplateListEntity();
                if (template != null) {
                    this.activity.mEntity.path = template.getPath();
                    // Blocks already on the activity win over the stored ones; only a null or
                    // empty value is filled, and the same rule holds for every source below.
                    if (TextUtils.isEmpty(this.activity.blocks)) {
                        this.activity.blocks = template.getBlocks();
                    }

                    this.activity.mEntity.name = template.getName();
                    this.activity.mEntity.screenType = template.getScreenType();
                } else if (this.activity.templateEntity != null) {
                    this.activity.mEntity.path = this.activity.templateEntity.path;
                    this.activity.mEntity.name = this.activity.templateEntity.name;
                    this.activity.mEntity.screenType = this.activity.templateEntity.screenType;
                    if (TextUtils.isEmpty(this.activity.blocks)) {
                        this.activity.blocks = this.activity.templateEntity.blocks;
                    }
                } else {
                    templateListEntity = this.activity.mEntity;
                    templateListEntity.path = entity.path;
                    templateListEntity.name = entity.name;
                    templateListEntity.screenType = entity.screenType;
                    if (TextUtils.isEmpty(this.activity.blocks)) {
                        this.activity.blocks = entity.blocks;
                    }
                }

                // Whatever the source, blocks and id are overwritten with the activity's blocks
                // and this listener's templateId, so the id never comes from the source object.
                templateListEntity = this.activity.mEntity;
                templateListEntity.blocks = this.activity.blocks;
                templateListEntity.id = this.templateId;
                // Order matters: the size is applied before the background, and the font check
                // runs last on the final blocks.
                this.activity.setLayoutSize();
                this.activity.setBgImageData(this.activity.mEntity);
                this.activity.templatePresenter.checkFont(this.activity.mEntity.blocks);
            } else {
                // Non-temporary editing skips the local store; the activity's templateEntity takes
                // precedence, and the first loaded result is the fallback.
                this.activity.mEntity = new TemplateListEntity();
                String path;
                String name;
                String screenType;
                if (this.activity.templateEntity != null) {
                    path = this.activity.templateEntity.path;
                    name = this.activity.templateEntity.name;
                    screenType = this.activity.templateEntity.screenType;
                    if (TextUtils.isEmpty(this.activity.blocks)) {
                        this.activity.blocks = this.activity.templateEntity.blocks;
                    }
                } else {
                    path = entity.path;
                    name = entity.name;
                    screenType = entity.screenType;
                    if (TextUtils.isEmpty(this.activity.blocks)) {
                        this.activity.blocks = entity.blocks;
                    }
                }

                templateListEntity = this.activity.mEntity;
                templateListEntity.path = path;
                templateListEntity.name = name;
                templateListEntity.id = this.templateId;
                templateListEntity.screenType = screenType;
                templateListEntity.blocks = this.activity.blocks;
                // Same ordering as the temporary branch; checkFont gets activity.blocks, which was
                // just copied into mEntity.blocks.
                this.activity.setLayoutSize();
                this.activity.setBgImageData(this.activity.mEntity);
                this.activity.templatePresenter.checkFont(this.activity.blocks);
            }
        }


    }

    @Override
    public void onError(Throwable e) {
        // Load failures only show the exception message; mEntity and the layout are left as they
        // were.
        ToastUtils.makeText(e.getMessage());
    }
}
