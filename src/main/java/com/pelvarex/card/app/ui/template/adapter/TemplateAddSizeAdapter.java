/*
 * Lists template types as selectable sizes. convert shows each type as its size name, the inch
 * word and the pixel size; for a type "X" of 296 by 128 this reads "X" + inch + " (296X128)". The
 * row whose layout position equals selectPosition gets the accent colour and the tick.
 * setSelectPosition redraws every row, so the old mark goes away.
 */
package com.pelvarex.card.app.ui.template.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;

import java.util.List;

/**
 * The sizes a new template can have; one row is selected at a time (-1: none yet).
 */
public class TemplateAddSizeAdapter extends BaseQuickAdapter<TemplateTypeBean, BaseViewHolder> {
    private int selectPosition = -1;

    public TemplateAddSizeAdapter(List<TemplateTypeBean> data) {
        super(R.layout.item_template_add_size, data);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, TemplateTypeBean item) {
        // The starting -1 matches no row, so nothing is marked before the user chooses.
        boolean selected = holder.getLayoutPosition() == selectPosition;
        holder.setText(R.id.mTvSize, item.getSizeName() + getContext().getString(R.string.inch)
                + " (" + item.getWidth() + "X" + item.getHeight() + ")");
        holder.setTextColor(R.id.mTvSize, ContextCompat.getColor(getContext(), selected ? R.color.blueBtnColor : R.color.color333333));
        holder.setGone(R.id.mIvSelect, !selected);
    }
}
