package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvarex.card.app.R;

/**
 * Progress of a run over several badges: "current / total", a bar, and a close button. Closing
 * by hand dismisses the dialog and tells the screen (which then stops the run).
 */
public class DeviceRefreshDialog extends Dialog {
    private final TextView mTvDescription;
    private final TextView mTvProgress;
    private final ProgressBar mProgressBar;
    private View.OnClickListener manualCloseListener;
    private int totalCount;
    private int currentIndex;

    public DeviceRefreshDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_refresh);
        mTvDescription = findViewById(R.id.mTvRefreshDescription);
        mTvProgress = findViewById(R.id.mTvRefreshProgress);
        mProgressBar = findViewById(R.id.mRefreshProgressBar);
        findViewById(R.id.mBtnRefreshClose).setOnClickListener(v -> {
            dismiss();
            if (manualCloseListener != null) manualCloseListener.onClick(v);
        });
        showProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDescription(String description) {
        mTvDescription.setText(description);
    }

    public void setManualCloseListener(View.OnClickListener listener) {
        manualCloseListener = listener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        showProgress();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        showProgress();
    }

    private void showProgress() {
        mTvProgress.setText(getContext().getString(R.string.refresh_progress_title, String.valueOf(currentIndex), String.valueOf(totalCount)));
        mProgressBar.setMax(Math.max(totalCount, 1));
        mProgressBar.setProgress(Math.min(currentIndex, Math.max(totalCount, 1)));
    }
}
