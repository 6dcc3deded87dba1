/*
 * Shows information groups and highlights the one whose id matches checkedId, which lives only in
 * this adapter. setCheckedId redraws every row, so the old highlight clears and the new one
 * appears in the same pass.
 */
package com.pelvarex.card.app.ui.group.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.group.entity.MeetingGroupEntity;

/**
 * The information groups: "name (member count)", the checked one highlighted; each row has a
 * delete button (mTvDelete).
 */
public class MeetingGroupAdapter extends BaseQuickAdapter<MeetingGroupEntity, BaseViewHolder> {
    private String checkedId;

    public MeetingGroupAdapter() {
        super(R.layout.item_meeting_group);
        addChildClickViewIds(R.id.mTvDelete);
    }

    public String getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(String id) {
        // Null clears the highlight, since equals never matches null.
        checkedId = id;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, MeetingGroupEntity item) {
        holder.setText(R.id.mTvGroupName, item.name + " (" + item.count + ")");
        // Each item.id must be non-null, because equals is called on it; rows whose id differs
        // from checkedId get the normal color.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(),
                item.id.equals(checkedId) ? R.color.meet_group_checked : R.color.meet_group_normal));
    }
}
