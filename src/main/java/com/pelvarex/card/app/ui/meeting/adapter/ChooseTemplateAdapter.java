package com.pelvarex.card.app.ui.meeting.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's templates to choose one from: preview, name, size and a tick (mCheckImg, the child
 * click). At most one row is selected (-1: none). Each row's template gets its type (size and
 * colour kind), so the chosen one carries it back to the caller.
 */
public class ChooseTemplateAdapter extends BaseQuickAdapter<TemplateEntity, BaseViewHolder> {
    private int currentSelect = -1;
    /** The one type when the caller fixed the screen type. */
    private TemplateTypeBean templateTypeBean;
    private List<TemplateTypeBean> templateTypeList = new ArrayList<>();

    public ChooseTemplateAdapter() {
        super(R.layout.item_choose_template, new ArrayList<>());
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int position) {
        int old = currentSelect;
        currentSelect = position;
        if (position >= 0 && position < getData().size()) {
            TemplateEntity item = getItem(position);
            item.templateTypeBean = typeOf(item);
        }
        if (old >= 0 && old < getData().size()) notifyItemChanged(old);
        if (position >= 0 && position < getData().size()) notifyItemChanged(position);
    }

    public boolean isSelectedData() {
        return currentSelect >= 0 && currentSelect < getData().size();
    }

    public void setTemplateTypeBean(TemplateTypeBean templateTypeBean) {
        this.templateTypeBean = templateTypeBean;
    }

    public void setTemplateTypeList(List<TemplateTypeBean> list) {
        templateTypeList = list == null ? new ArrayList<>() : list;
    }

    /** The template's type: same screen type, the same colour kind when one is listed. */
    private TemplateTypeBean typeOf(TemplateEntity item) {
        if (templateTypeBean != null && TextUtils.equals(templateTypeBean.getScreenType(), item.screenType)) {
            return templateTypeBean;
        }
        TemplateTypeBean sameSize = null;
        for (TemplateTypeBean bean : templateTypeList) {
            if (!TextUtils.equals(bean.getScreenType(), item.screenType)) continue;
            if (TextUtils.equals(bean.getColorName(), item.colorName)) return bean;
            if (sameSize == null) sameSize = bean;
        }
        return sameSize;
    }

    @Override
    protected void convert(BaseViewHolder holder, TemplateEntity item) {
        TemplateTypeBean type = typeOf(item);
        item.templateTypeBean = type;
        holder.setText(R.id.mTvTitle, item.name);
        holder.setText(R.id.mTvSize, type == null ? ""
                : type.getSizeName() + getContext().getString(R.string.inch) + " (" + type.getWidth() + "X" + type.getHeight() + ")");
        holder.setImageResource(R.id.mCheckImg, holder.getAdapterPosition() == currentSelect ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
        ImageUtil.setPreviewImage(getContext(), holder.getView(R.id.mImg), item.blocks);
    }
}
