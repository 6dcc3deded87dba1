/*
 * Inflates the bar without attaching it, then inserts it as the parent's first child, so it sits
 * above everything the parent already holds. Most views are looked up once in the constructor; the
 * right icon is looked up again on each setRightImage call. The close icon finishes the activity
 * from the moment the bar is built, and setLeftBack gives the back icon the same action. Every
 * setter returns the same bar, so calls can be chained.
 */
package com.tubang.tbcommon.base.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tubang.tbcommon.R;

/**
 * The title bar that an activity puts above its content: back icon, left text, title, right
 * text or icon and a close icon, all in one FrameLayout (mLayoutActionBar). Every setter returns the bar.
 */
public class CommonActionBar {
    private final Activity activity;
    private final View root;
    private final FrameLayout layoutActionBar;
    private final ImageView ivBack;
    private final TextView textTitle;
    private final TextView textRightTitle;

    public CommonActionBar(Activity activity, ViewGroup parent) {
        this.activity = activity;
        // Inflating with attachToRoot true would append the bar after the content, so it is added
        // by hand at index 0.
        root = LayoutInflater.from(activity).inflate(R.layout.tb_action_bar, parent, false);
        parent.addView(root, 0);
        layoutActionBar = root.findViewById(R.id.mLayoutActionBar);
        ivBack = root.findViewById(R.id.ivBack);
        textTitle = root.findViewById(R.id.textTitle);
        textRightTitle = root.findViewById(R.id.textRightTitle);
        // Set unconditionally at construction; whether the icon is visible is left to the layout.
        root.findViewById(R.id.ivFinish).setOnClickListener(v -> activity.finish());
    }

    public CommonActionBar setLeftBack() {
        return setLeftImage(R.drawable.tb_ic_back, v -> activity.finish());
    }

    public CommonActionBar setLeftBack(int iconRes) {
        return setLeftImage(iconRes, v -> activity.finish());
    }

    /**
     * Makes the icon visible and replaces any earlier listener; setLeftBack uses this with finish
     * as the action.
     */
    public CommonActionBar setLeftImage(int iconRes, View.OnClickListener listener) {
        ivBack.setImageResource(iconRes);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(listener);
        return this;
    }

    public CommonActionBar setTitleContent(String title) {
        textTitle.setText(title);
        return this;
    }

    public CommonActionBar setTitleContent(int titleRes) {
        return setTitleContent(activity.getString(titleRes));
    }

    public CommonActionBar setRightTextContent(String text, View.OnClickListener listener) {
        textRightTitle.setText(text);
        textRightTitle.setVisibility(View.VISIBLE);
        textRightTitle.setOnClickListener(listener);
        return this;
    }

    public CommonActionBar setRightImage(int iconRes, View.OnClickListener listener) {
        // Looked up on each call rather than kept in a field.
        ImageView ivRight = root.findViewById(R.id.ivRight);
        ivRight.setImageResource(iconRes);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(listener);
        return this;
    }

    public CommonActionBar hideTitle() {
        // GONE hides the whole bar, custom views included, and frees its space so the content
        // moves up.
        root.setVisibility(View.GONE);
        return this;
    }

    public CommonActionBar showTitle() {
        root.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonActionBar setCustomView(View view) {
        // Each call adds another child to the FrameLayout, drawn over the earlier ones.
        layoutActionBar.addView(view);
        return this;
    }

    public TextView getRightTextView() {
        return textRightTitle;
    }

    public View getRootActionBarLayout() {
        return root;
    }

    /**
     * Searches only inside the bar, not the activity's content.
     */
    public View findViewById(int id) {
        return root.findViewById(id);
    }
}
