package com.pelvarex.card.app.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.base.view.BaseDialog;

/**
 * A question with a title and two buttons, cancel and sure. With a {@link ClickListener} the
 * dialog closes after a button unless the listener answers true; with an {@link OnClickListener}
 * it always closes.
 */
public class WarningDialog extends BaseDialog {
    private final TextView titleView;
    private final TextView contentView;
    private ClickListener clickListener;

    public WarningDialog(Activity activity) {
        super(activity);
        titleView = findViewById(R.id.warning_title);
        contentView = findViewById(R.id.warning_content);
        findViewById(R.id.warning_cancel).setOnClickListener(v -> {
            if (clickListener == null || !clickListener.cancel()) {
                dismiss();
            }
        });
        findViewById(R.id.warning_sure).setOnClickListener(v -> {
            if (clickListener == null || !clickListener.sure()) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_warning;
    }

    public void setTitleStr(String title) {
        titleView.setText(title);
    }

    public void setContentStr(String content) {
        contentView.setText(content);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = new ClickListener() {
            @Override
            public boolean sure() {
                listener.onConfirm();
                return false;
            }

            @Override
            public boolean cancel() {
                listener.onCencel();
                return false;
            }
        };
    }

    /** Answers true to keep the dialog open. */
    public interface ClickListener {
        boolean sure();

        boolean cancel();
    }

    public interface OnClickListener {
        void onCencel();

        void onConfirm();
    }
}
