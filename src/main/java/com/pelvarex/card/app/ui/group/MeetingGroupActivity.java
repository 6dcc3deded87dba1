/*
 * Edits information groups and their members on the server. Each change goes out through send with
 * a request and a success lambda, and every such lambda calls loadGroups, which reloads the
 * groups, keeps or re-picks the checked group and then chains loadMembers, so both lists are
 * fetched again in that order. The checked group lives in the group adapter only as an id, and
 * checkedGroup finds it again in the loaded data. Member text passes through toContent into a JSON
 * array string, and request bodies are built as JSONObjects by json and body.
 */
package com.pelvarex.card.app.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.dialog.RenameDialog;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.ui.group.adapter.GroupMemberAdapter;
import com.pelvarex.card.app.ui.group.adapter.MeetingGroupAdapter;
import com.pelvarex.card.app.ui.group.entity.MeetingGroupEntity;
import com.pelvarex.card.app.ui.group.entity.MemberInfoEntity;
import com.pelvarex.card.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information groups: named lists of members whose texts a meeting can import. The upper list
 * holds the groups (tap: show its members, long-press: rename, delete button); the lower list the
 * checked group's members (tap: edit, delete button). A member is edited as lines of text, the
 * title first, kept as a JSON array. Everything is kept on the server; the lists are reloaded
 * after each change.
 */
public class MeetingGroupActivity extends MyBaseActivity {

    private MeetingGroupAdapter groupAdapter;
    private GroupMemberAdapter memberAdapter;
    /**
     * Header of the member list: the checked group's name, or the no-group text.
     */
    private TextView mTvMembersTitle;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MeetingGroupActivity.class));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_meeting_group;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.info_group_title));
        mTvMembersTitle = findViewById(R.id.mTvMembersTitle);

        groupAdapter = new MeetingGroupAdapter();
        RecyclerView groupList = findViewById(R.id.mGroupList);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener((a, v, position) -> {
            // Checking a group only sets the checked id and fetches its members; the group list
            // itself isn't reloaded.
            groupAdapter.setCheckedId(groupAdapter.getItem(position).id);
            loadMembers();
        });
        groupAdapter.setOnItemLongClickListener((a, v, position) -> {
            // Returning true marks the long-press as handled.
            editGroup(groupAdapter.getItem(position));
            return true;
        });
        // The row's child click, its delete button, asks first and deletes only on confirm.
        groupAdapter.setOnItemChildClickListener((a, v, position) ->
                confirm(getString(R.string.info_group_delete_tip), () -> deleteGroup(groupAdapter.getItem(position))));

        memberAdapter = new GroupMemberAdapter();
        RecyclerView memberList = findViewById(R.id.mMemberList);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener((a, v, position) -> editMember(memberAdapter.getItem(position)));
        memberAdapter.setOnItemChildClickListener((a, v, position) ->
                confirm(getString(R.string.member_delete_tip), () -> deleteMember(memberAdapter.getItem(position))));

        findViewById(R.id.mBtnAddGroup).setOnClickListener(v -> editGroup(null));
        findViewById(R.id.mBtnAddMember).setOnClickListener(v -> {
            // A member can only be added with a checked group, because the new member's body
            // carries the checked id as its groupId.
            if (checkedGroup() == null) {
                showToast(getString(R.string.info_group_none));
                return;
            }
            editMember(null);
        });
    }

    @Override
    public void initData() {
        loadGroups();
    }

    private MeetingServiceProvider provider() {
        return getProvider(MeetingServiceProvider.class);
    }

    private MeetingGroupEntity checkedGroup() {
        for (MeetingGroupEntity g : groupAdapter.getData()) {
            // Compares each group's id with the checked id; a null checked id matches nothing, so
            // the result is null.
            if (g.id.equals(groupAdapter.getCheckedId())) return g;
        }
        return null;
    }

    /** Reloads the groups; the checked one stays checked while it exists, else the first is. */
    private void loadGroups() {
        showLoadDialog();
        // The wrapper's second argument goes out as "size" and its third as "current" (the
        // interface order), so this asks for page 1 with every group on it.
        send(provider().getMeetingGroup("", Integer.MAX_VALUE, 1), data -> {
            List<MeetingGroupEntity> groups = data == null ? new ArrayList<>() : data;
            groupAdapter.setList(groups);
            // When the checked group is gone, for example after deleting it, or none was checked
            // yet, the first group is checked; with no groups the id becomes null.
            if (checkedGroup() == null) {
                groupAdapter.setCheckedId(groups.isEmpty() ? null : groups.get(0).id);
            }
            // loadMembers dismisses the dialog shown above, on each of its paths.
            loadMembers();
        });
    }

    private void loadMembers() {
        MeetingGroupEntity group = checkedGroup();
        // With no group, the member list is cleared and the dialog left open by loadGroups is
        // dismissed.
        if (group == null) {
            mTvMembersTitle.setText(getString(R.string.info_group_none));
            memberAdapter.setList(new ArrayList<>());
            dismissLoadDialog();
            return;
        }
        mTvMembersTitle.setText(group.name);
        showLoadDialog();
        send(provider().getMemberByGroupId(group.id), data -> {
            memberAdapter.setList(data == null ? new ArrayList<>() : data);
            dismissLoadDialog();
        });
    }

    /** A new group (null) or a new name for one; an empty name keeps the dialog open. */
    private void editGroup(MeetingGroupEntity group) {
        new RenameDialog(this)
                .setDialogTitle(getString(group == null ? R.string.info_group_new : R.string.info_group_name))
                .setInputStr(group == null ? "" : group.name)
                .setDialogLeftBtn(getString(R.string.str_cancel))
                .setDialogLeftBtn(RenameDialog::dismiss)
                .setDialogRightBtn(getString(R.string.str_ok))
                .setDialogRightBtn(dialog -> {
                    String name = dialog.getInputStr();
                    // Returning before dismiss keeps the dialog open, with a toast, when no name
                    // was entered.
                    if (TextUtils.isEmpty(name)) {
                        showToast(getString(R.string.info_group_name_empty));
                        return;
                    }
                    dialog.dismiss();
                    showLoadDialog();
                    if (group == null) {
                        send(provider().newGroup(json("name", name)), made -> {
                            // The new group is checked before the reload, so loadGroups keeps it
                            // checked and shows its members, an empty list.
                            groupAdapter.setCheckedId(made.id);
                            loadGroups();
                        });
                    } else {
                        // A rename sends the group's id with the new name.
                        send(provider().updateInfoGroupMemberCount(json("id", group.id, "name", name)), ok -> loadGroups());
                    }
                })
                .show();
    }

    private void deleteGroup(MeetingGroupEntity group) {
        showLoadDialog();
        send(provider().deleteGroup(group.id), ok -> loadGroups());
    }

    /** A new member of the checked group (null) or new texts for one; no text keeps it open. */
    private void editMember(MemberInfoEntity member) {
        View view = View.inflate(this, R.layout.dialog_member, null);
        EditText input = view.findViewById(R.id.mEtMemberContent);
        if (member != null) {
            // Stored texts are split by StringUtil.getStrs and shown one per line; unreadable
            // content (null) leaves the field empty.
            String[] texts = StringUtil.getStrs(member.content);
            input.setText(texts == null ? "" : TextUtils.join("\n", texts));
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(member == null ? R.string.member_add : R.string.member_edit)
                .setView(view)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, null)
                .show();
        // The positive button's listener is set after show, replacing the default one that would
        // dismiss, so empty input can keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String content = toContent(input.getText().toString());
            if (content == null) {
                showToast(getString(R.string.member_empty));
                return;
            }
            dialog.dismiss();
            showLoadDialog();
            if (member == null) {
                JSONObject body = new JSONObject();
                try {
                    // A new member goes into the checked group, as an array holding one member
                    // with its content.
                    body.put("groupId", groupAdapter.getCheckedId());
                    body.put("members", new JSONArray().put(new JSONObject().put("content", content)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(provider().addMemberToGroup(body(body)), made -> loadGroups());
            } else {
                send(provider().updateMemberInfo(json("id", member.id, "content", content)), ok -> loadGroups());
            }
        });
    }

    private void deleteMember(MemberInfoEntity member) {
        showLoadDialog();
        JSONObject body = new JSONObject();
        try {
            // The body holds an array with this one member's id.
            body.put("member_ids", new JSONArray().put(member.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(provider().deleteMember(body(body)), ok -> loadGroups());
    }

    /**
     * The lines as a JSON array of texts, each trimmed, with the empty lines at the end dropped;
     * null when no line has text.
     */
    static String toContent(String text) {
        List<String> lines = new ArrayList<>();
        // For "Ann\n  Lead \n\n" the split gives "Ann" and "  Lead " (Java's split drops trailing
        // empty strings), trimming gives "Ann" and "Lead", and the result is ["Ann","Lead"]. Empty
        // lines in the middle stay: "A\n\nB" gives ["A","","B"], and "\n  \n" trims to two empty
        // lines that the loop removes, giving null.
        for (String line : text.split("\n")) {
            lines.add(line.trim());
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines.isEmpty() ? null : new JSONArray(lines).toString();
    }

    private void confirm(String message, Runnable onSure) {
        WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleStr(getString(R.string.tips));
        dialog.setContentStr(message);
        dialog.setClickListener(new WarningDialog.ClickListener() {
            @Override
            public boolean sure() {
                onSure.run();
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Takes keys and values in turns, as in json("id", id, "name", name); an odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and with org.json a null value leaves its
     * key out.
     */
    private static RequestBody json(String... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body(body);
    }

    private static RequestBody body(JSONObject body) {
        // Sends the object's JSON text with the application/json media type.
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }
}
