/*
 * A RelativeLayout that holds the movable items of a card editor, each one a MoveLayout that wraps
 * a sub-view and carries its DragEntity. Every child is cast to MoveLayout, so only MoveLayouts
 * may be added to it. setDragSize should be called first, because addDragView and showDragView
 * compute margins against the edit-area size. addDragView places a new item, stacking text by
 * index and keeping one logo; showDragView restores an item at stored margins and applies the
 * entity's alignIndex. Selection lives in each entity's isCheck and is mirrored to its MoveLayout
 * through setCheckStatus.
 */
package com.pelvarex.card.app.weight.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.weight.DragTextView;
import com.tubang.tbcommon.utils.DpUtils;

public class DragView extends RelativeLayout {

    private Context mContext;
    private int mMinHeight = 0;//最小高度
    private int mMinWidth = 0;//最小宽度

    private int mDragWidth = 0;//编辑区域宽度
    private int mDragHeight = 0;//编辑区域高度

    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    /**
     * Grows by 20 mm, converted to pixels, on every addDragView call.
     */
    private int mDefaultTextTop = 50;


    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; converts the fixed millimetre sizes to pixels once through
     * DpUtils.mm2px.
     */
    private void init(Context context) {
        mContext = context;
        mMinHeight = DpUtils.mm2px(context, 120.0F);
        mMinWidth = DpUtils.mm2px(context, 120);

        marginLeft = DpUtils.mm2px(context, 50);
        marginRight = DpUtils.mm2px(context, 400);
        // Vertical step for new text items: addDragView places item number size at size *
        // marginTop.
        marginTop = DpUtils.mm2px(context, 50);
        marginBottom = DpUtils.mm2px(context, 200);


    }

    /**
     * 新建
     *
     * @param subView
     * @param entity
     * @param globalDragListener
     */
    public void addDragView(View subView, final DragEntity entity, DragListener globalDragListener, int size) {

        //调试
        Log.d("添加图片 ", "addDragView: 宽度:" + mDragWidth + "高度:" + mDragHeight);

        //先恢复选中状态
        allRemoveCheck();

        final MoveLayout dragView = new MoveLayout(mContext);
        dragView.setDragEntity(entity);
        dragView.setDragListener(globalDragListener);
        // The edit area is passed to the MoveLayout only after setDragSize has supplied both
        // dimensions as non-zero.
        if (mDragWidth != 0 && mDragHeight != 0) {
            dragView.setViewWidthHeight(mDragWidth, mDragHeight);
        }
        dragView.setClickable(true);
        dragView.setMinHeight(mMinHeight);
        dragView.setMinWidth(mMinWidth);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //视图的边距
        int leftMargin;
        int topMargin;

        //文字位置
        if (!entity.isLogo()) {

            // Every non-logo entity, including a background image, needs subView to be a
            // DragTextView, or this cast throws.
            DragTextView textView = (DragTextView) subView;
            // Centres horizontally; with area width 1000 and text width 400 the left margin is
            // 300.
            leftMargin = (int) (mDragWidth - textView.getWidths()) / 2;
            topMargin = size * marginTop;

            //设置边界
            float bottom = topMargin + textView.getHeights();
            // Keeps the text inside the area: with area height 800, text height 100 and top 750
            // the bottom is 850, so top becomes 700; the 0.5 rounds the float result.
            if (bottom > mDragHeight) {
                topMargin = (int) (mDragHeight - textView.getHeights() + 0.5);
            }
            // Text wider than the area would give a negative margin, so it is pinned to the left
            // edge.
            if (leftMargin < 0) {
                leftMargin = 0;
            }
            params.setMargins(leftMargin, topMargin, 0, 0);

            textView.setTexts(entity.text);
        }

        dragView.setLayoutParams(params);
        // Inflated without a parent; subView goes into its mLayoutAddContent frame. A logo keeps
        // the default zero margins and so starts at the top-left.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null);
        FrameLayout layout = rootView.findViewById(R.id.mLayoutAddContent);
        layout.addView(subView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        //类型为logo的时候
        if (entity.isLogo()) {
            Log.d("添加logo", "addDragView: 进入添加logo");
            // Removing the existing logo before adding keeps at most one logo among items added
            // here.
            deleteLogo();
        }

        dragView.addView(rootView);
        dragView.setFixedSize(false);

        addView(dragView);

        //模拟点击
        if (entity.isCheck && globalDragListener != null) {
            // Runs 100 ms later, after the child is attached: it selects the entity, then calls
            // onDrag and onDownClick on the listener with the new layout.
            postDelayed(() -> {
                changeCheck(entity);
                globalDragListener.onDrag(dragView);
                globalDragListener.onDownClick(dragView);
            }, 100L);
        }

        mDefaultTextTop = mDefaultTextTop + DpUtils.mm2px(getContext(), 20);
    }

    /**
     * 显示已有的拖动视图
     *
     * @param subView
     * @param entity
     * @param marginLeft
     * @param marginTop
     * @param globalDragListener
     */
    public void showDragView(View subView, final DragEntity entity, int marginLeft, int marginTop, DragListener globalDragListener) {
        final MoveLayout dragView = new MoveLayout(mContext);
        dragView.setDragEntity(entity);
        dragView.setDragListener(globalDragListener);
        if (mDragWidth != 0 && mDragHeight != 0) {
            dragView.setViewWidthHeight(mDragWidth, mDragHeight);
        }
        dragView.setClickable(true);
        dragView.setMinHeight(mMinHeight);
        dragView.setMinWidth(mMinWidth);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only text entities get alignment handling; other types are placed at the given margins.
        if (entity.isText()) {
            DragTextView textView = (DragTextView) subView;

            //居中
            if (entity.alignIndex == 4) {
                textView.setTexts(entity.text);
                float round = (mDragWidth - textView.getWidths()) / 2.0F;
                int leftMargin = (int) round;
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                params.setMargins(leftMargin, marginTop, 0, 0);
                textView.setWidths(mDragWidth);
            }

            //居右
            else if (entity.alignIndex == 3) {
                LogUtils.e("刷图页面文字编辑后", "进入文字靠右x坐标:" + marginLeft + "y坐标:" + marginTop + "靠右边距:" + entity.additionalMarginRatio);
                //设置文字

                textView.setTexts(entity.text);
                //设置偏移量
                float round = mDragWidth - textView.getWidths() - entity.additionalMarginRatio;
                int leftMargin = (int) round;
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                params.setMargins(leftMargin, marginTop, 0, 0);
                textView.setWidths((int) textView.getWidths() + entity.additionalMarginRatio <= mDragWidth ? (int) textView.getWidths() + entity.additionalMarginRatio : mDragWidth);
            }
            //居左
            else {
                // Any other alignIndex starts at marginLeft and widens the text to reach the right
                // edge: area 1000, marginLeft 200 gives width 800.
                params.setMargins(marginLeft, marginTop, 0, 0);
                textView.setWidths(mDragWidth - marginLeft);
            }


            //文字内容
            textView.setTexts(entity.text);


            //竖排
            if (entity.alignIndex == 1) {
                // alignIndex 1 lays the text out vertically, using its height as its width, then
                // pulls the top up so the bottom stays inside the area and clamps the top at 0.
                textView.setWidths((int) textView.getHeights());
                textView.setTextData(entity.text);
                textView.isHorizontalText(false);

                if ((mDragHeight - textView.getHeights()) - params.topMargin < 0.0f) {
                    params.topMargin = (int) (mDragHeight - textView.getHeights());
                }

                if (params.topMargin < 0) {
                    params.topMargin = 0;
                }
            } else if (entity.alignIndex == 0) {//居左
                // If the text runs past the right edge, rightMargin takes the rounded overflow:
                // area 1000, width 800, left 300 gives -100, then (int)(-99.5) = -99.
                float round = mDragWidth - textView.getWidths() - params.leftMargin;
                if (round < 0.0f) {
                    params.rightMargin = (int) (round + 0.5);
                } else if (params.rightMargin < 0) {
                    params.rightMargin = 0;
                }
            }


        } else {
            params.setMargins(marginLeft, marginTop, 0, 0);
        }

        dragView.setLayoutParams(params);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null);
        FrameLayout layout = rootView.findViewById(R.id.mLayoutAddContent);
        layout.addView(subView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        dragView.addView(rootView);
        dragView.setFixedSize(false);

        // Restored items start visually unselected; entity.isCheck is not changed here.
        dragView.setCheckStatus(false);

        addView(dragView);

    }


    /**
     * 设置编辑区域大小
     *
     * @param width
     * @param height
     */
    public void setDragSize(int width, int height) {

        // Affects only items added after this call; existing children keep the size they were
        // given.
        mDragWidth = width;
        mDragHeight = height;

    }


    /***
     * @return 判断是否包含logo view
     */
    public boolean hasLogoView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Linear scan that stops at the first child whose entity is a logo.
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity entity = dragView.getDragEntity();
            if (entity.isLogo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取到logo视图
     *
     * @return
     */
    public MoveLayout getLogoView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity entity = dragView.getDragEntity();
            if (entity.isLogo()) {
                return dragView;
            }
        }
        // Returns null when no child is a logo.
        return null;
    }

    /**
     * 删除logo
     */
    public void deleteLogo() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity entity = dragView.getDragEntity();
            if (entity.isLogo()) {
                removeView(dragView);
                // Removes only the first logo; stopping here also avoids using a stale count and
                // shifted indices after the removal.
                break;
            }
        }
    }

    /**
     * 删除指定的文字
     */
    public void deleteText(MoveLayout textView) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity entity = dragView.getDragEntity();
            // Matches by reference and works for any child type; does nothing if the layout is not
            // a child.
            if (textView == dragView) {
                removeView(dragView);
                break;
            }
        }
    }

    /**
     * @return 是否可以添加更多的TextView了
     */
    public boolean hasCanAddTextView() {
        int count = getChildCount();
        if (hasLogoView()) {
            // Subtracts one if any logo exists, so the result counts every other child, background
            // images included; with 10 children and a logo the count is 9 and the result is true.
            count -= 1;
        }
        return count < 10;
    }


    /**
     * @return 显示文字数量
     */
    public int getTextViewCount() {
        int count = getChildCount();
        // Uses the same subtraction as hasCanAddTextView, so non-text, non-logo children are
        // counted too.
        if (hasLogoView()) {
            count -= 1;
        }
        return count;
    }

    /**
     * 修改选择状态
     *
     * @param entity
     */
    public void changeCheck(DragEntity entity) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity tempEntity = dragView.getDragEntity();
            // Reference comparison: the matching entity becomes the only selected one, and if none
            // matches every child ends up unselected.
            if (tempEntity == entity) {
                tempEntity.isCheck = true;
            } else {
                tempEntity.isCheck = false;
            }
            dragView.setCheckStatus(tempEntity.isCheck);

        }
    }

    /**
     * 修改选中文字
     *
     * @param entity
     */
    public void changeText(DragEntity entity, MoveLayout moveLayout) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);

            // Only the given layout is touched; the selection of all other children stays as it
            // was.
            if (moveLayout != dragView) {
                continue;
            }
            DragEntity tempEntity = dragView.getDragEntity();
            if (tempEntity == entity) {
                tempEntity.isCheck = true;
            } else {
                tempEntity.isCheck = false;
            }
            dragView.setCheckStatus(tempEntity.isCheck);
            // Copies the entity's text into the layout whether or not the entity belongs to it.
            dragView.setText(entity.text);
            break;

        }
    }


    /**
     * 将所有的选中状态全部去掉
     */
    public void allRemoveCheck() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MoveLayout dragView = (MoveLayout) getChildAt(i);
            DragEntity tempEntity = dragView.getDragEntity();
            // Clears both the entity flag and the layout's visual state; addDragView calls this
            // before adding.
            tempEntity.isCheck = false;
            dragView.setCheckStatus(tempEntity.isCheck);
        }
    }


}
