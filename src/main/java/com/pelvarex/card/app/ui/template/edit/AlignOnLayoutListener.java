package com.pelvarex.card.app.ui.template.edit;

import android.view.ViewTreeObserver;

import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.MoveLayout;

/**
 * One-shot listener that positions a text layout by the entity's alignment once the layout has
 * been laid out.
 */
class TemplateEditActivity$18 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TemplateEditActivity this$0;
    final MoveLayout val$layout;
    final DragEntity val$entity;

    TemplateEditActivity$18(TemplateEditActivity activity, MoveLayout layout, DragEntity entity) {
        this.this$0 = activity;
        this.val$layout = layout;
        this.val$entity = entity;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first, so later layout passes don't move the layout again.
        this.val$layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // alignIndex 4 centres, 2 aligns left, 3 aligns right and 1 uses text-array placement. Any
        // other value leaves the layout where it is.
        if (this.val$entity.alignIndex==4){
            this.val$layout.moveLayoutToCenter();
        }else if (this.val$entity.alignIndex==2){
            this.val$layout.moveLayoutToLeft();
        }else if (this.val$entity.alignIndex==3){
            // An areaDistance of 0 uses the plain right alignment; otherwise the margin ratio and
            // distance are applied.
            if (this.val$entity.areaDistance==0){
                this.val$layout.moveLayoutToRight();
            }else {
                this.val$layout.moveLayoutToRight(this.val$entity.additionalMarginRatio,this.val$entity.areaDistance);
            }

        }else if (this.val$entity.alignIndex==1){
            this.val$layout.moveLayoutToTextArray(false);
        }

    }
}
