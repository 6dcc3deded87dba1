package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvarex.card.app.R;

/**
 * Progress of a long job: a description, the name of what is being fetched (a font), its
 * percentage, "current/total" when there are several, and an optional close control.
 */
public class FontDownloadDialog extends Dialog {
    private final TextView mTvDescription;
    private final TextView mTvFontName;
    private final TextView mTvProgress;
    private final TextView mTvCount;
    private final View mIvClose;
    private int currentIndex;
    private int totalCount;

    public FontDownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_font_download);
        mTvDescription = findViewById(R.id.mTvDownloadDescription);
        mTvFontName = findViewById(R.id.mTvDownloadName);
        mTvProgress = findViewById(R.id.mTvDownloadProgress);
        mTvCount = findViewById(R.id.mTvDownloadCount);
        mIvClose = findViewById(R.id.mIvDownloadClose);
        mIvClose.setOnClickListener(v -> dismiss());
    }

    public void setDescription(String description) {
        mTvDescription.setText(description);
    }

    /** The font being fetched. */
    public void setFontName2(String fontName) {
        mTvFontName.setText(fontName);
    }

    /** e.g. "40%". */
    public void setProgress(String progress) {
        mTvProgress.setText(progress);
    }

    /** Shows (true) or hides the close control. */
    public void isClose(boolean show) {
        mIvClose.setVisibility(show ? View.VISIBLE : View.GONE);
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
