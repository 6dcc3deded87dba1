/*
 * Builds a non-cancelable dialog from the tips text and turns its first two 《…》 pairs into
 * clickable links. Link taps and the agree or decline choice are reported through a RuleListener.
 * The shared instance holds no state, so each call builds a fresh dialog.
 */
package com.pelvarex.card.app.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvarex.card.app.R;

/**
 * The rule dialog shown before login: the tips text, whose first and second 《…》 are links to the
 * user agreement and the privacy policy, with agree and decline buttons.
 */
public class Policy {
    private static final Policy INSTANCE = new Policy();

    public static Policy getInstance() {
        return INSTANCE;
    }

    public void showRuleDialog(Activity activity, String tips, int linkColorRes, RuleListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_policy);
        dialog.setCancelable(false);
        int color = ContextCompat.getColor(activity, linkColorRes);
        SpannableString text = new SpannableString(tips);
        // from moves past each closing mark, so the second search starts after the first link; in
        // "Read 《A》 and 《B》" the first span covers 《A》 and the second 《B》, both marks included.
        int from = 0;
        for (int i = 0; i < 2; i++) {
            int start = tips.indexOf('《', from);
            int end = tips.indexOf('》', start + 1);
            // A missing mark ends the loop, so tips with one pair get one link and tips with none
            // get plain text.
            if (start < 0 || end < 0) {
                break;
            }
            // Copied per pass so each span's click knows whether it is the first or second link.
            final boolean first = i == 0;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (first) {
                        listener.oneClick();
                    } else {
                        listener.twoClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    // Links keep the given color but drop the default span underline.
                    ds.setUnderlineText(false);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end + 1;
        }
        TextView content = dialog.findViewById(R.id.policy_content);
        content.setText(text);
        // Without LinkMovementMethod the spans would draw, but taps would never reach onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Both buttons dismiss before calling back, so the listener always runs with the dialog
        // already closed.
        dialog.findViewById(R.id.policy_agree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rule(true);
        });
        dialog.findViewById(R.id.policy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rule(false);
        });
        dialog.show();
    }

    /**
     * rule gets true for agree and false for decline; oneClick and twoClick fire for the first and
     * second link.
     */
    public interface RuleListener {
        void rule(boolean agreed);

        void oneClick();

        void twoClick();
    }
}
