package com.pelvarex.card.app.ui.group.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.group.entity.MemberInfoEntity;
import com.pelvarex.card.app.utils.StringUtil;

/**
 * The members of one group: their texts on one line, title first; each row has a delete button
 * (mTvDelete).
 */
public class GroupMemberAdapter extends BaseQuickAdapter<MemberInfoEntity, BaseViewHolder> {

    public GroupMemberAdapter() {
        super(R.layout.item_group_member);
        addChildClickViewIds(R.id.mTvDelete);
    }

    @Override
    protected void convert(BaseViewHolder holder, MemberInfoEntity item) {
        String[] texts = StringUtil.getStrs(item.content);
        holder.setText(R.id.mTvMemberContent, texts == null ? "" : TextUtils.join(" | ", texts));
    }
}
