package com.pelvarex.card.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.card.app.R;

/**
 * Edits one text of a card: a title, an input with a hint, and two buttons. The left one applies
 * the text to every card ("all"), the right one only to this card; each runs its listener with
 * the dialog, which reads the input and closes it.
 */
public class InfoDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(InfoDialog dialog);
    }

    private final TextView mTvTitle;
    private final EditText mEtInput;
    private OnDialogClickListener leftListener;
    private OnDialogClickListener rightListener;

    public InfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        mTvTitle = findViewById(R.id.mTvInfoTitle);
        mEtInput = findViewById(R.id.mEtInfoInput);
        findViewById(R.id.mBtnInfoLeft).setOnClickListener(v -> click(leftListener));
        findViewById(R.id.mBtnInfoRight).setOnClickListener(v -> click(rightListener));
    }

    private void click(OnDialogClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public void setDialogTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setInputStr(String text) {
        mEtInput.setText(text);
        if (!TextUtils.isEmpty(text)) {
            mEtInput.setSelection(text.length());
        }
    }

    public void setInputHint(String hint) {
        mEtInput.setHint(hint);
    }

    public String getInputStr() {
        return mEtInput.getText().toString();
    }

    public void setDialogLeftBtn(OnDialogClickListener listener) {
        leftListener = listener;
    }

    public void setDialogRightBtn(OnDialogClickListener listener) {
        rightListener = listener;
    }
}
