package com.pelvarex.card.app.weight.drag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvarex.card.app.weight.DragTextView;

/**
 * One item of a template (a text or a logo) inside a DragView. It is placed by the left and top
 * margins of its RelativeLayout.LayoutParams and kept inside the edit area (setViewWidthHeight).
 * A finger on it selects it (onDownClick); moving the finger moves it (onDrag); holding it
 * still is a long click; for a logo, dragging the lower right corner resizes it (onPointDrag).
 */
public class MoveLayout extends RelativeLayout {
    /** Share of the width and height that counts as the resize corner. */
    private static final float CORNER = 0.25f;

    private DragEntity dragEntity;
    private DragListener dragListener;
    private int viewWidth;
    private int viewHeight;
    private int minWidth;
    private int minHeight;
    private boolean fixedSize = true;
    private boolean horizontal;
    private boolean vertical;
    private float pointScale = 1f;

    private float downX;
    private float downY;
    private int startLeft;
    private int startTop;
    private int startWidth;
    private int startHeight;
    private boolean moved;
    private boolean resizing;
    private boolean longPressed;
    private final int touchSlop;
    private final Runnable longPress = () -> {
        longPressed = true;
        if (dragListener != null) {
            dragListener.onLongClick(this);
        }
    };

    public MoveLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEntity(DragEntity dragEntity) {
        this.dragEntity = dragEntity;
    }

    public DragEntity getDragEntity() {
        return dragEntity;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /** The edit area that the item stays inside. */
    public void setViewWidthHeight(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /** Smallest size a resize leaves. */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /** true: the corner handle does not resize. */
    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    /** Pixels per template unit, for the coordinates that the centring methods return. */
    public void setPointScale(float pointScale) {
        if (pointScale > 0) {
            this.pointScale = pointScale;
        }
    }

    /** Shows or hides the selection frame. */
    public void setCheckStatus(boolean check) {
        if (check) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            frame.setStroke(2, Color.parseColor("#1E88E5"), 6, 4);
            setBackground(frame);
        } else {
            setBackground(null);
        }
    }

    /** The text view of a text item, or null for a logo. */
    public DragTextView getTextView() {
        return find(this, DragTextView.class);
    }

    /** The picture of a logo item, or null for a text. */
    public ImageView getImageView() {
        return find(this, ImageView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Changes the shown text (laid out in the text's current direction). */
    public void setText(String text) {
        DragTextView textView = getTextView();
        if (textView == null) {
            return;
        }
        if (textView.isHorizontalText()) {
            textView.setTexts(text);
        } else {
            textView.setTextData(text);
        }
    }

    /** Width of the edit area. */
    public int getLayoutWidth() {
        return viewWidth;
    }

    /** Width of the item's text (the whole item for a logo). */
    public int getTextWidth() {
        DragTextView textView = getTextView();
        if (textView == null) {
            return getWidth();
        }
        return (int) textView.getWidths();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    private LayoutParams params() {
        return (LayoutParams) getLayoutParams();
    }

    private void placeLeft(int left) {
        LayoutParams lp = params();
        lp.leftMargin = Math.max(0, Math.min(left, Math.max(0, viewWidth - getWidth())));
        setLayoutParams(lp);
    }

    private void placeTop(int top) {
        LayoutParams lp = params();
        lp.topMargin = Math.max(0, Math.min(top, Math.max(0, viewHeight - getHeight())));
        setLayoutParams(lp);
    }

    public void moveLayoutToLeft() {
        placeLeft(0);
    }

    public void moveLayoutToCenter() {
        placeLeft((viewWidth - getWidth()) / 2);
    }

    /** Flush with the right edge of the edit area. */
    public void moveLayoutToRight() {
        if (dragEntity != null) {
            dragEntity.additionalMarginRatio = 0;
            dragEntity.areaDistance = 0;
        }
        placeLeft(viewWidth - getWidth());
    }

    /**
     * The text's right end marginPx pixels from the right edge of the edit area; areaDistance is
     * that margin in template units, kept in the entity for saving.
     */
    public void moveLayoutToRight(int marginPx, int areaDistance) {
        if (dragEntity != null) {
            dragEntity.additionalMarginRatio = marginPx;
            dragEntity.areaDistance = areaDistance;
        }
        placeLeft(viewWidth - getWidth() - marginPx);
    }

    /**
     * Lays the text across (true) or in columns (false) and keeps the item inside the edit area
     * once it has its new size.
     */
    public void moveLayoutToTextArray(boolean horizontalText) {
        DragTextView textView = getTextView();
        if (textView != null) {
            textView.isHorizontalText(horizontalText);
            setText(textView.getTexts());
        }
        post(() -> {
            LayoutParams lp = params();
            placeLeft(lp.leftMargin);
            placeTop(lp.topMargin);
        });
    }

    /** Centres it across the edit area; returns its new x in template units. */
    public int moveLayoutToHorizontal() {
        placeLeft((viewWidth - getWidth()) / 2);
        horizontal = true;
        return (int) (params().leftMargin / pointScale);
    }

    /** Centres it from top to bottom; returns its new y in template units. */
    public int moveLayoutToVertical() {
        placeTop((viewHeight - getHeight()) / 2);
        vertical = true;
        return (int) (params().topMargin / pointScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                LayoutParams lp = params();
                startLeft = lp.leftMargin;
                startTop = lp.topMargin;
                startWidth = getWidth();
                startHeight = getHeight();
                moved = false;
                longPressed = false;
                resizing = !fixedSize && dragEntity != null && dragEntity.isLogo()
                        && event.getX() > getWidth() * (1 - CORNER) && event.getY() > getHeight() * (1 - CORNER);
                getParent().requestDisallowInterceptTouchEvent(true);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                if (dragListener != null) {
                    dragListener.onDownClick(this);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                if (!moved) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (longPressed) {
                    return true;
                }
                if (resizing) {
                    resize(dx, dy);
                } else {
                    horizontal = false;
                    vertical = false;
                    placeLeft(startLeft + (int) dx);
                    placeTop(startTop + (int) dy);
                    if (dragListener != null) {
                        dragListener.onDrag(this);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Scales the logo by the corner's move, keeping its aspect, within the edit area. */
    private void resize(float dx, float dy) {
        if (startWidth <= 0 || startHeight <= 0) {
            return;
        }
        float scale = Math.max((startWidth + dx) / startWidth, (startHeight + dy) / startHeight);
        int width = (int) (startWidth * scale);
        int height = (int) (startHeight * scale);
        int maxScaleW = viewWidth > 0 ? viewWidth - startLeft : width;
        int maxScaleH = viewHeight > 0 ? viewHeight - startTop : height;
        float limit = Math.min(maxScaleW / (float) startWidth, maxScaleH / (float) startHeight);
        if (scale > limit) {
            width = (int) (startWidth * limit);
            height = (int) (startHeight * limit);
        }
        if (width < minWidth || height < minHeight) {
            return;
        }
        View content = getImageView();
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            lp.width = width;
            lp.height = height;
            content.setLayoutParams(lp);
        }
        if (dragListener != null) {
            dragListener.onPointDrag(this);
        }
    }
}
