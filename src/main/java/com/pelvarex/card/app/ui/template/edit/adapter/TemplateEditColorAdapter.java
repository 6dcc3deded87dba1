/*
 * Binds each color entry to a list row: a swatch filled with the entry's value, a name picked by
 * the saved language, and a check mark with blue text on the one selected row. Selection is a
 * single layout position held by the adapter, and setPosition changes it and redraws every row.
 */
package com.pelvarex.card.app.ui.template.edit.adapter;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.entity.Color;
import com.tubang.tbcommon.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditColorAdapter extends BaseQuickAdapter<Color, BaseViewHolder> {
    /**
     * -1 matches no layout position, so no row starts selected.
     */
    private int mPosition = -1;
    private List<Color>list;
    public TemplateEditColorAdapter() {
        super(R.layout.item_template_edit_color, new ArrayList<>());
    }

    public void setTemplateTypeList(List<Color> list){
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, Color item) {
        if (mPosition == holder.getLayoutPosition()) {
            holder.setGone(R.id.mIvSelect, false);
            holder.setTextColor(R.id.mTvName, ContextCompat.getColor(getContext(), R.color.blueBtnColor));
        } else {
            holder.setGone(R.id.mIvSelect, true);
            holder.setTextColor(R.id.mTvName, ContextCompat.getColor(getContext(), R.color.color333333));
        }
        // Read on every bind under the key "key_language" with null as the default, so a language
        // change shows on the next redraw.
        String language = SPUtils.getString("key_language", null);
        if (!TextUtils.isEmpty(item.name)){
            // A name with ';' holds two labels: under "en" the second shows, otherwise the first,
            // so "A;B" shows "B" or "A". An empty name leaves the row's earlier text in place.
            if (item.name.contains(";")){
                if (TextUtils.equals(language, "en")){
                    holder.setText(R.id.mTvName, item.name.split(";")[1]);
                }else {
                    holder.setText(R.id.mTvName, item.name.split(";")[0]);
                }
            }else {
                holder.setText(R.id.mTvName,  item.name);
            }
        }


        holder.setBackgroundColor(R.id.mViewColor, item.value);
    }

    public void setPosition(int position) {
        this.mPosition = position;
        notifyDataSetChanged();
    }
}
