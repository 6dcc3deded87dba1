package com.pelvarex.card.app.ui.meeting.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.BaseMultiSelectAdapter;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of the meeting's cards, one row per badge: ["<badge name>:  <title>", text1 … textN].
 * The head (mGroupView, the child click) shows entry 0 and a tick when the row is selected;
 * below it one cell per text block of the template, with the block's own text as the hint when
 * the cell is empty. Tapping a cell tells the listener which row and which text (0-based, entry
 * text + 1 of the row).
 */
public class InfoGroupEditAdapter extends BaseMultiSelectAdapter<List<String>> {

    public interface TextChangeListener {
        void onTextInputChanged(int itemPosition, int textPosition);
    }

    private List<String> hints = new ArrayList<>();
    private TextChangeListener textChangeListener;

    public InfoGroupEditAdapter() {
        super(R.layout.item_info_group_edit);
    }

    public void setTemplateEntity(TemplateEntity template) {
        hints = template == null ? new ArrayList<>() : StringUtil.getTextCount(template.blocks);
        notifyDataSetChanged();
    }

    /** The template's text blocks, in order: the hint of each text. */
    public List<String> getList() {
        return hints;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, List<String> item) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        holder.setText(R.id.mTvGroupName, item.isEmpty() ? "" : item.get(0));
        holder.setImageResource(R.id.mCheckImg, isSelected(position) ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
        LinearLayout texts = holder.getView(R.id.mLayoutTexts);
        texts.removeAllViews();
        for (int i = 1; i < item.size(); i++) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.item_info_group_text, texts, false);
            TextView tv = cell.findViewById(R.id.mTvContent);
            String hint = hints.isEmpty() ? "" : hints.get((i - 1) % hints.size());
            String text = item.get(i);
            if (TextUtils.isEmpty(text)) {
                tv.setText(hint);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color999));
            } else {
                tv.setText(text);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color333));
            }
            int textPosition = i - 1;
            cell.setOnClickListener(v -> {
                int row = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (textChangeListener != null && row >= 0) textChangeListener.onTextInputChanged(row, textPosition);
            });
            texts.addView(cell);
        }
    }
}
