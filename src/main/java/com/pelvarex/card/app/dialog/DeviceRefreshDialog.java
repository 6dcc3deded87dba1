package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvarex.card.app.R;

/**
 * Progress of a job over several badges: a description and "current/total". It can't be
 * cancelled by back or a touch outside; its close control dismisses it and tells the listener,
 * so the caller can stop the job.
 */
public class DeviceRefreshDialog extends Dialog {
    private final TextView mTvDescription;
    private final TextView mTvCount;
    private View.OnClickListener manualCloseListener;
    private int currentIndex;
    private int totalCount;

    public DeviceRefreshDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_refresh);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mTvDescription = findViewById(R.id.mTvRefreshDescription);
        mTvCount = findViewById(R.id.mTvRefreshCount);
        findViewById(R.id.mIvRefreshClose).setOnClickListener(v -> {
            dismiss();
            if (manualCloseListener != null) {
                manualCloseListener.onClick(v);
            }
        });
    }

    public void setDescription(String description) {
        mTvDescription.setText(description);
    }

    public void setManualCloseListener(View.OnClickListener listener) {
        manualCloseListener = listener;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        showCount();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        showCount();
    }

    private void showCount() {
        mTvCount.setText(totalCount > 0 ? currentIndex + "/" + totalCount : "");
    }
}
