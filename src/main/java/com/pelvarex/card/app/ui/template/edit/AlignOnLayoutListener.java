/*
 * Positions a MoveLayout once, after the layout pass that gives it a size, according to the
 * alignment stored in its DragEntity. The listener removes itself before acting, so it runs for a
 * single layout pass only.
 */
package com.pelvarex.card.app.ui.template.edit;

import android.view.ViewTreeObserver;

import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.MoveLayout;

class AlignOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TemplateEditActivity activity;
    final MoveLayout layout;
    final DragEntity entity;

    AlignOnLayoutListener(TemplateEditActivity activity, MoveLayout layout, DragEntity entity) {
        this.activity = activity;
        this.layout = layout;
        this.entity = entity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so layout passes caused by the move itself do not call this again.
        this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // alignIndex 4 centres the layout, 2 aligns it left, 3 aligns it right and 1 uses the
        // text-array move; any other value leaves the position unchanged.
        if (this.entity.alignIndex==4){
            this.layout.moveLayoutToCenter();
        }else if (this.entity.alignIndex==2){
            this.layout.moveLayoutToLeft();
        }else if (this.entity.alignIndex==3){
            // An areaDistance of 0 uses the plain right alignment; otherwise the margin ratio and
            // the distance are passed so the right edge is offset.
            if (this.entity.areaDistance==0){
                this.layout.moveLayoutToRight();
            }else {
                this.layout.moveLayoutToRight(this.entity.additionalMarginRatio,this.entity.areaDistance);
            }

        }else if (this.entity.alignIndex==1){
            this.layout.moveLayoutToTextArray(false);
        }

    }
}
