/*
 * A bottom popup with two choices and a cancel; each choice closes it and passes 0 or 1 to the
 * listener through pick, while cancel or an outside tap closes it without a call. show places it
 * on the activity's decor view, so it sits at the bottom of the whole window.
 */
package com.pelvarex.card.app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvarex.card.app.R;

/**
 * Asks which colour kind a new template is for: item 0 the colour (7-colour) screens, item 1
 * the three-colour (black, white, red) screens. It sits at the bottom of the screen.
 */
public class colourPopup extends PopupWindow {

    public interface ItemClickListener {
        void onItemClick(int i);
    }

    private final Activity activity;
    private ItemClickListener listener;

    public colourPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_colour, null);
        // 0 and 1 are the only values ever sent; the listener tells the choices apart by this
        // number alone.
        view.findViewById(R.id.mTvColour).setOnClickListener(v -> pick(0));
        view.findViewById(R.id.mTvThree).setOnClickListener(v -> pick(1));
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * Closes first, then calls back; with no listener set a pick only closes the popup.
     */
    private void pick(int i) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(i);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
