package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.card.app.R;

/**
 * Asks for a name: a title, an input and two buttons. A button runs its listener with the dialog
 * and does not close it by itself (a button without a listener just closes it), so a caller can
 * keep it open on bad input. The setters may be called before or after show().
 */
public class RenameDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(RenameDialog dialog);
    }

    private final TextView mTvTitle;
    private final EditText mEtInput;
    private final TextView mBtnLeft;
    private final TextView mBtnRight;
    private OnDialogClickListener leftListener;
    private OnDialogClickListener rightListener;

    public RenameDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        mTvTitle = findViewById(R.id.mTvRenameTitle);
        mEtInput = findViewById(R.id.mEtRename);
        mBtnLeft = findViewById(R.id.mBtnRenameLeft);
        mBtnRight = findViewById(R.id.mBtnRenameRight);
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
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    /** The title is shown in the dialog's own title line (the window has none). */
    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public RenameDialog setDialogTitle(String title) {
        setTitle(title);
        return this;
    }

    public RenameDialog setInputStr(String text) {
        mEtInput.setText(text);
        if (text != null) {
            mEtInput.setSelection(text.length());
        }
        return this;
    }

    /** The text entered, trimmed. */
    public String getInputStr() {
        return mEtInput.getText().toString().trim();
    }

    public RenameDialog setDialogLeftBtn(String text) {
        mBtnLeft.setText(text);
        return this;
    }

    public RenameDialog setDialogRightBtn(String text) {
        mBtnRight.setText(text);
        return this;
    }

    public RenameDialog setDialogLeftBtn(OnDialogClickListener listener) {
        leftListener = listener;
        return this;
    }

    public RenameDialog setDialogRightBtn(OnDialogClickListener listener) {
        rightListener = listener;
        return this;
    }
}
