package com.pelvarex.card.app.ui.meeting.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.utils.GlideUtils;
import com.pelvarex.card.app.utils.StringUtil;

/**
 * One meeting per row: its preview, name, badge size and how many of its badges show their card.
 * The row view carries its MeetingEntity as tag and hands it to the click and long-click
 * listeners; the "more" button (mBtnMore) is a child click.
 */
public class MeetingListAdapter extends BaseQuickAdapter<MeetingEntity, BaseViewHolder> implements LoadMoreModule {
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener longClickListener;

    public MeetingListAdapter() {
        super(R.layout.item_meeting_list);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, MeetingEntity item) {
        holder.setText(R.id.mTvMeetingName, item.name);
        holder.setText(R.id.mTvMeetingSize, getContext().getString(R.string.meeting_item_size, StringUtil.getShowScreen(item.screenType)));
        holder.setText(R.id.mTvMeetingCards, getContext().getString(R.string.meeting_item_cards, item.cards, item.okCards));
        ImageView preview = holder.getView(R.id.mIvMeetingPreview);
        GlideUtils.showImg(getContext(), SaveData.getTemplateIconPath(item.previewPath), R.mipmap.icon_meeting_preview, preview);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }
}
