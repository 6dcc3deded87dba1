package com.pelvarex.card.app.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvarex.card.app.R;

/**
 * The device tab's "more" sheet at the bottom of the screen. Its one action, the firmware
 * update, is position 0; picking it closes the sheet and tells the listener. Cancel just closes.
 */
public class UpdateDevicePopup extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public UpdateDevicePopup(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_update_device);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        findViewById(R.id.mTvUpdateFirmware).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemClick(0);
            }
        });
        findViewById(R.id.mTvUpdateCancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
