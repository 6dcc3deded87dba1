/*
 * Lists font entries with their ".ttf" text removed from the shown name. It marks the row whose
 * fontName equals the stored selection with a check mark and blue text. The selection is a font
 * name, not a position, so it still matches after setNewList replaces the list.
 */
package com.pelvarex.card.app.ui.template.edit.adapter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TemplateEditTypefaceLocalAdapter extends BaseQuickAdapter<TemplateEditTypefaceEntity.FontListEntity, BaseViewHolder> {

    /**
     * Stays empty until setFontName is called, so no row is marked unless an entry's fontName is
     * itself empty.
     */
    private String mFontName = "";
    private int count = 0;
    private Call mCall;
    private Activity mActivity;

    public TemplateEditTypefaceLocalAdapter(Activity activity) {
        super(R.layout.item_template_edit_typeface_local, new ArrayList<>());
        mActivity = activity;
    }



    public void setNewList(List<TemplateEditTypefaceEntity.FontListEntity> fontListEntities) {
        setList(fontListEntities);
    }

    @Override
    protected void convert(BaseViewHolder holder, TemplateEditTypefaceEntity.FontListEntity item) {
        // "Arial.ttf" shows as "Arial".
        holder.setText(R.id.mTvName, item.fontName.replaceAll(".ttf",""));

        if (TextUtils.equals(mFontName, item.fontName)) {
            holder.setGone(R.id.mIvSelect, false);
            holder.setTextColor(R.id.mTvName, ContextCompat.getColor(getContext(),R.color.blueBtnColor));
        } else {
            holder.setGone(R.id.mIvSelect, true);
            holder.setTextColor(R.id.mTvName,ContextCompat.getColor(getContext(),R.color.color333333));
        }

    }

    /**
     * Every row is redrawn because the previously marked row is not tracked.
     */
    public void setFontName(String fontName) {
        mFontName = fontName;
        notifyDataSetChanged();
    }

    interface CallBack{
        void call(boolean isOld);
    }

}
