/*
 * A FrameLayout that builds its own children: three buttons along its top edge, each of which adds
 * one new draggable view to the same layout every time it is clicked. Rectangle adds a solid 200
 * by 100 pixel block, Circle a 150 by 150 pixel view drawn by the circle_shape drawable, and Text
 * an editable text box. Each added view gets its own touch listener, which keeps the last raw
 * pointer position between events and moves the view by the difference, so every view is dragged
 * on its own. All three constructors run the same init, so the buttons exist whether the view is
 * created in code or inflated from XML.
 */
package com.pelvarex.card.app.utils.bitmap;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvarex.card.app.R;

public class CustomView extends FrameLayout {

    private Button rectangleBtn;
    private Button circleBtn;
    private Button textBtn;
    private Paint paint;
    private RectF rectangle;
    private RectF circle;
    private String text;
    private float textSize;
    private int shapeCount = 0;

    private EditText editText;

    public CustomView(Context context) {
        super(context);
        init();
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the paint and rectangles and the three buttons. It runs once per instance, from
     * whichever constructor is used; calling it again would add a second set of buttons.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectangle = new RectF();
        circle = new RectF();

        // 创建矩形按钮
        rectangleBtn = new Button(getContext());
        rectangleBtn.setText("Rectangle");
        // Each click adds another view and keeps the earlier ones, so repeated clicks stack new
        // views at the same starting place until they are dragged apart.
        rectangleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createRectangle();
            }
        });
        circleBtn = new Button(getContext());
        circleBtn.setText("Circle");
        circleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createCircle();
            }
        });

        textBtn = new Button(getContext());
        textBtn.setText("Text");
        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createText();
            }
        });


        // 将按钮添加到布局中
        addView(rectangleBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // The three buttons share one row along the top edge, placed only by gravity: start,
        // centre and end.
        addView(circleBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(textBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * The new block's layout params carry no gravity, so FrameLayout places it at the top-start
     * corner. Because it is added after the buttons, it is drawn above them.
     */
    private void createRectangle() {
        // 创建矩形视图
        View rectangleView = new View(getContext());
        rectangleView.setBackgroundColor(0xFF0000FF); // 背景颜色设置为蓝色
        // These sizes are raw pixels, not dp, so the block's size on screen depends on the screen
        // density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(200, 100); // 设置矩形大小
        rectangleView.setLayoutParams(layoutParams);

        // 添加触摸事件
        rectangleView.setOnTouchListener(new OnTouchListener() {
            // Drag state belongs to this listener instance, and each view gets its own listener,
            // so dragging one view never disturbs another.
            private float lastX, lastY;
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Screen-based raw coordinates do not change when the view itself moves.
                        // The view-relative event.getX would shift after every setX and distort
                        // the next delta.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        isDragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            // Example: the touch goes down at raw x 300 with the view at x 40. A
                            // move to raw x 330 gives dx 30 and puts the view at x 70. lastX then
                            // becomes 330, so the next move is measured from there and not from
                            // the first touch.
                            float dx = event.getRawX() - lastX;
                            float dy = event.getRawY() - lastY;
                            float newX = v.getX() + dx;
                            float newY = v.getY() + dy;
                            v.setX(newX);
                            v.setY(newY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                    // Other actions, such as cancel or a second pointer, are not consumed and do
                    // not change isDragging.
                    default:
                        return false;
                }
                // A plain View does not consume touches itself, so returning true on down is what
                // lets this listener receive the move and up events that follow.
                return true;
            }
        });

        // 将矩形视图添加到自定义布局中
        addView(rectangleView);
    }

    /**
     * The drawable set by setBackgroundResource replaces the colour set just before it, so the
     * view's look comes from circle_shape.
     */
    private void createCircle() {
        // 创建圆形视图
        View circleView = new View(getContext());
        circleView.setBackgroundColor(0xFFFF0000); // 背景颜色设置为红色
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, 150); // 设置圆的大小
        circleView.setLayoutParams(layoutParams);
        circleView.setBackgroundResource(R.drawable.circle_shape); // 设置背景为圆形

        // 添加触摸事件
        circleView.setOnTouchListener(new OnTouchListener() {
            private float lastX, lastY;
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This is the same drag logic as the rectangle's, with its own separate state for
                // this circle.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        isDragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            float dx = event.getRawX() - lastX;
                            float dy = event.getRawY() - lastY;
                            float newX = v.getX() + dx;
                            float newY = v.getY() + dy;
                            v.setX(newX);
                            v.setY(newY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                    default:
                        return false;
                }
                // Returning true for down, move and up keeps the whole gesture coming to this
                // listener.
                return true;
            }
        });




        // 将圆形视图添加到自定义布局中
        addView(circleView);
    }

    /**
     * Adds an edit box sized to its text, starting at "Edit me". Each click adds another box at
     * the same top-start position.
     */
    private void createText() {
        // 创建文本编辑框
        EditText editText = new EditText(getContext());
        editText.setText("Edit me");
        editText.setTextColor(0xFF000000); // 文本颜色设置为黑色
        // Replacing the default background also removes the edit box's usual underline.
        editText.setBackgroundColor(0); // 背景颜色设置为透明
        // The one-argument setTextSize reads 20 as scaled pixels (sp), unlike the pixel sizes used
        // for the shapes.
        editText.setTextSize(20); // 文本大小
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);

        // 添加触摸事件
        editText.setOnTouchListener(new OnTouchListener() {
            private float lastX, lastY;
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drag state is tracked just as for the shapes. Because the listener returns
                // false, the edit box also handles each event itself, so dragging and editing
                // happen on the same touches.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        isDragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            float dx = event.getRawX() - lastX;
                            float dy = event.getRawY() - lastY;
                            float newX = v.getX() + dx;
                            float newY = v.getY() + dy;
                            v.setX(newX);
                            v.setY(newY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                    default:
                        return false;
                }
                // The edit box gets the touch too, so a tap focuses it and opens the keyboard.
                return false;
            }
        });

        // 将文本编辑框添加到自定义布局中
        addView(editText);
    }

}
