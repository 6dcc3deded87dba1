/*
 * initData loads the groups, checks the first and calls loadMembers, which refills the member list
 * and pre-picks its first getCount() members; tapping another group runs loadMembers for it. Picks
 * live in MemberAdapter.picked as member ids and are reset on each member load. submit walks the
 * member list, not the set, to build the result.
 */
package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.group.entity.MeetingGroupEntity;
import com.pelvarex.card.app.ui.group.entity.MemberInfoEntity;
import com.pelvarex.card.app.utils.StringUtil;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the members of one information group whose texts go on the meeting's cards, one member
 * per badge in the order listed. Tapping a group shows its members with the first ones (as many
 * as there are badges) picked; tapping a member picks or drops it, at most one per badge. Done
 * returns RESULT_OK with "data", the picked members in list order.
 */
public class ImportInofGroupActivity extends MyBaseActivity {

    private GroupAdapter groupAdapter;
    private MemberAdapter memberAdapter;
    private TextView mTvImportNum;
    private TextView mTvNoGroup;

    public static void start(Activity activity, int deviceCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImportInofGroupActivity.class).putExtra("count", deviceCount), requestCode);
    }

    /**
     * Read from the intent on each call; a missing extra gives 0, which blocks every pick:
     * loadMembers picks none and each tap hits the limit toast.
     */
    private int getCount() {
        return getIntent().getIntExtra("count", 0);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_import_info_group;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.import_info_group));
        mTvImportNum = findViewById(R.id.mTvImportNum);
        mTvNoGroup = findViewById(R.id.mTvNoGroup);

        groupAdapter = new GroupAdapter();
        RecyclerView groupList = findViewById(R.id.mImportGroupList);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);
        // notifyDataSetChanged redraws all rows, so both the old and the new checked group update
        // their highlight.
        groupAdapter.setOnItemClickListener((a, v, position) -> {
            groupAdapter.checkedId = groupAdapter.getItem(position).id;
            groupAdapter.notifyDataSetChanged();
            loadMembers(groupAdapter.checkedId);
        });

        memberAdapter = new MemberAdapter();
        RecyclerView memberList = findViewById(R.id.mImportMemberList);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener((a, v, position) -> {
            MemberInfoEntity member = memberAdapter.getItem(position);
            // Example with count 3: after a load picks members 1 to 3, tapping member 4 shows the
            // toast and changes nothing; tapping member 2 first drops it, and then member 4 can be
            // picked.
            if (memberAdapter.picked.contains(member.id)) {
                memberAdapter.picked.remove(member.id);
            } else if (memberAdapter.picked.size() >= getCount()) {
                ToastUtils.makeText(getString(R.string.import_group_max, getCount()));
                return;
            } else {
                memberAdapter.picked.add(member.id);
            }
            memberAdapter.notifyItemChanged(position);
            showNum();
        });
        findViewById(R.id.mBtnImportSure).setOnClickListener(v -> submit());
        showNum();
    }

    @Override
    public void initData() {
        showLoadDialog();
        // the second argument goes out as "size", the third as "current": every group on page 1
        send(getProvider(MeetingServiceProvider.class).getMeetingGroup("", Integer.MAX_VALUE, 1), groups -> {
            dismissLoadDialog();
            // A null reply counts as no groups and shows the empty notice.
            List<MeetingGroupEntity> list = groups == null ? new ArrayList<>() : groups;
            groupAdapter.setList(list);
            mTvNoGroup.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            if (!list.isEmpty()) {
                // The first group is checked by default, so members show without a tap.
                groupAdapter.checkedId = list.get(0).id;
                loadMembers(groupAdapter.checkedId);
            }
        });
    }

    private void loadMembers(String groupId) {
        showLoadDialog();
        send(getProvider(MeetingServiceProvider.class).getMemberByGroupId(groupId), members -> {
            dismissLoadDialog();
            // an answer for a group that is no longer the checked one is dropped
            if (!TextUtils.equals(groupId, groupAdapter.checkedId)) return;
            List<MemberInfoEntity> list = members == null ? new ArrayList<>() : members;
            memberAdapter.picked.clear();
            // Picks the first min(count, size) members in list order, e.g. both of 2 members when
            // count is 5, or 5 of 8.
            for (int i = 0; i < list.size() && i < getCount(); i++) {
                memberAdapter.picked.add(list.get(i).id);
            }
            // picked is filled before setList, so the rows are first drawn with their ticks.
            memberAdapter.setList(list);
            showNum();
        });
    }

    private void showNum() {
        mTvImportNum.setText(getString(R.string.import_group_num, memberAdapter.picked.size(), getCount()));
    }

    private void submit() {
        ArrayList<MemberInfoEntity> result = new ArrayList<>();
        // Going through the adapter's rows makes the result follow list order, not the order of
        // taps.
        for (MemberInfoEntity m : memberAdapter.getData()) {
            if (memberAdapter.picked.contains(m.id)) result.add(m);
        }
        // Nothing picked keeps the screen open with a toast instead of returning an empty list.
        if (result.isEmpty()) {
            ToastUtils.makeText(getString(R.string.import_group_none));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("data", result));
        finish();
    }

    /** The groups: "name (member count)", the checked one highlighted. */
    static class GroupAdapter extends BaseQuickAdapter<MeetingGroupEntity, BaseViewHolder> {
        /**
         * Id of the checked group; null until the groups load, so no row is highlighted before
         * then.
         */
        String checkedId;

        GroupAdapter() {
            super(R.layout.item_import_group);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MeetingGroupEntity item) {
            holder.setText(R.id.mTvGroupName, item.name + " (" + item.count + ")");
            holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(),
                    item.id.equals(checkedId) ? R.color.meet_group_checked : R.color.meet_group_normal));
        }
    }

    /** The checked group's members: their texts on one line, a tick when picked. */
    static class MemberAdapter extends BaseQuickAdapter<MemberInfoEntity, BaseViewHolder> {
        /**
         * Member ids, held once each; submit takes its order from the list, not from this set.
         */
        final Set<String> picked = new LinkedHashSet<>();

        MemberAdapter() {
            super(R.layout.item_import_member);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MemberInfoEntity item) {
            String[] texts = StringUtil.getStrs(item.content);
            // A null array from StringUtil.getStrs shows an empty line.
            holder.setText(R.id.mTvMemberContent, texts == null ? "" : TextUtils.join(" | ", texts));
            holder.setImageResource(R.id.mCheckImg, picked.contains(item.id) ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
        }
    }
}
