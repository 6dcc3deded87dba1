/*
 * Builds its views in the constructor, so the text, color, background and listener setters work
 * before the dialog is shown, and each returns the dialog for chaining. Both buttons go through
 * click(), which leaves dismissing to the listener when there is one. onCreate runs on the first
 * show and turns off closing by a touch outside, while back still cancels it.
 */
package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvarex.card.app.R;

/**
 * A question with a title, a message and two buttons. Each button runs its listener with the
 * dialog (a button without a listener just closes it). The setters may be called before or
 * after show().
 */
public class CommonDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(CommonDialog dialog);
    }

    private final TextView mTvTitle;
    private final TextView mTvMessage;
    private final TextView mBtnLeft;
    private final TextView mBtnRight;
    private OnDialogClickListener leftListener;
    private OnDialogClickListener rightListener;

    public CommonDialog(Context context) {
        super(context);
        // Has to precede setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        mTvTitle = findViewById(R.id.mTvDialogTitle);
        mTvMessage = findViewById(R.id.mTvDialogMessage);
        mBtnLeft = findViewById(R.id.mBtnDialogLeft);
        mBtnRight = findViewById(R.id.mBtnDialogRight);
        // The listener fields are read at click time, so listeners set later still apply.
        mBtnLeft.setOnClickListener(v -> click(leftListener));
        mBtnRight.setOnClickListener(v -> click(rightListener));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    private void click(OnDialogClickListener listener) {
        if (listener != null) {
            // Without dismiss here, the dialog stays open until the listener closes it.
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public CommonDialog setDialogTitle(String title) {
        mTvTitle.setText(title);
        // A null or empty title hides the line (GONE frees its space) rather than leaving a blank
        // row.
        mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setDialogMessage(String message) {
        mTvMessage.setText(message);
        return this;
    }

    /**
     * A null argument can't be passed to this name directly: it would be ambiguous with the
     * listener overload.
     */
    public CommonDialog setDialogLeftBtn(String text) {
        mBtnLeft.setText(text);
        return this;
    }

    public CommonDialog setDialogRightBtn(String text) {
        mBtnRight.setText(text);
        return this;
    }

    public CommonDialog setDialogLeftBtn(OnDialogClickListener listener) {
        leftListener = listener;
        return this;
    }

    public CommonDialog setDialogRightBtn(OnDialogClickListener listener) {
        rightListener = listener;
        return this;
    }

    public CommonDialog setDialogLeftBtnColor(int colorRes) {
        // colorRes must be a color resource id; ContextCompat resolves it and throws for an
        // unknown id.
        mBtnLeft.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public CommonDialog setDialogRightBtnColor(int colorRes) {
        mBtnRight.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public CommonDialog setDialogLeftBtnBg(int drawableRes) {
        mBtnLeft.setBackgroundResource(drawableRes);
        return this;
    }

    public CommonDialog setDialogRightBtnBg(int drawableRes) {
        mBtnRight.setBackgroundResource(drawableRes);
        return this;
    }
}
