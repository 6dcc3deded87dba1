/*
 * Builds its views once in the constructor; the listener is read at tap time, so setListener may
 * be called any time before the user taps, and taps with no listener set only close the dialog.
 */
package com.pelvarex.card.app.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvarex.card.app.R;

/**
 * A meeting row's menu at the bottom of the screen: 0 edit (the wizard), 1 rename, 2 delete.
 * Picking one closes the sheet and tells the listener; cancel just closes.
 */
public class EditMettingPopup extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public EditMettingPopup(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_edit_meeting);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Colour 0 is fully transparent, so the layout's own background shows instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The order of this array gives the positions sent to the listener: index 0, 1 and 2;
        // reordering it changes which action each tap reports.
        int[] items = {R.id.mTvEditMeeting, R.id.mTvRenameMeeting, R.id.mTvDeleteMeeting};
        for (int i = 0; i < items.length; i++) {
            // Each lambda captures its own copy of the index, since the changing loop variable
            // cannot be captured.
            int position = i;
            findViewById(items[i]).setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
        findViewById(R.id.mTvEditMeetingCancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
