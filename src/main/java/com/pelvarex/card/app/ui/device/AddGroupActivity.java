/*
 * Lets the user create a device group or edit one, choosing its name and which of their cards it
 * holds. initView reads an optional group from the intent and builds a name field and a card list
 * in which each tap flips a card's isSelect flag. initData loads the user's cards; when editing,
 * it chains a second request for the group's own cards so they start checked. save gathers the
 * checked card ids into a GroupParams and sends an add or an update, and SaveObserver closes the
 * screen once the server accepts it. mGroup, read from the intent in initView, picks the branch at
 * each of these steps.
 */
package com.pelvarex.card.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.device.entity.GroupParams;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A new device group, or an existing one to edit: its name and which of the user's badges it
 * holds (tap a badge to put it in or take it out). Save stores it on the server and closes.
 */
public class AddGroupActivity extends MyBaseActivity {
    /**
     * Intent extra keys: EXTRA_GROUP carries a Serializable group to edit, EXTRA_NUMBER an int
     * added to a new group's suggested name.
     */
    private static final String EXTRA_GROUP = "group";
    private static final String EXTRA_NUMBER = "number";

    private EditText mEtName;
    /**
     * Holds the card rows; their isSelect flags are the only selection state, and save reads them
     * directly.
     */
    private FragmentDeviceAdapter adapter;
    /** The group edited, or null for a new one. */
    private DeviceGoupEntity mGroup;

    /** Edits a group. */
    public static void start(Context context, DeviceGoupEntity group) {
        context.startActivity(new Intent(context, AddGroupActivity.class).putExtra(EXTRA_GROUP, group));
    }

    /** A new group; its suggested name carries this number. */
    public static void start(Context context, int number) {
        context.startActivity(new Intent(context, AddGroupActivity.class).putExtra(EXTRA_NUMBER, number));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_add_group;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mGroup = (DeviceGoupEntity) getIntent().getSerializableExtra(EXTRA_GROUP);
        // The title follows whether a group came with the intent: no group means add, a group
        // means edit.
        createActionBar().setLeftBack().setTitleContent(getString(mGroup == null ? R.string.group_add_title : R.string.group_edit_title));
        mEtName = findViewById(R.id.mEtGroupName);
        // A new group's suggested name is the prefix string followed by the number extra, or by 1
        // when the extra is absent, so number 3 gives prefix + "3". An edited group shows its
        // saved name.
        mEtName.setText(mGroup == null ? getString(R.string.group_new_add_name) + getIntent().getIntExtra(EXTRA_NUMBER, 1) : mGroup.name);
        RecyclerView list = findViewById(R.id.mRvGroupCards);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FragmentDeviceAdapter();
        adapter.setOnItemClickListener((a, v, position) -> {
            // XOR with true flips the flag in place and only that row is redrawn; nothing reaches
            // the server until save.
            adapter.getItem(position).isSelect ^= true;
            adapter.notifyItemChanged(position);
        });
        list.setAdapter(adapter);
        findViewById(R.id.mBtnSaveGroup).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {
        // The callback that ends the chain dismisses this dialog: the first answer for a new group
        // or on error, and markGroupCards when editing.
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(),
                new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                        // A failed answer, a null response or null data becomes an empty list, so
                        // the list is still set, just empty.
                        List<DeviceCardEntity> cards = response != null && response.isReqSuccess() && response.data != null
                                ? response.data : new ArrayList<>();
                        if (mGroup == null) {
                            mUIController.dismissLoadDialog();
                            adapter.setList(cards);
                        } else {
                            // When editing, the dialog stays up here; markGroupCards dismisses it
                            // after the second request.
                            markGroupCards(cards);
                        }
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        mUIController.dismissLoadDialog();
                    }
                }, true);
    }

    /** Shows every card, with the edited group's cards chosen. */
    private void markGroupCards(List<DeviceCardEntity> cards) {
        // Fetches the cards already in the edited group, by mGroup.id.
        requestHttpData("2", getProvider(DeviceServiceProvider.class).getUserCardChild(mGroup.id),
                new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                        mUIController.dismissLoadDialog();
                        if (response != null && response.isReqSuccess() && response.data != null) {
                            for (DeviceCardEntity card : cards) {
                                // Membership uses DeviceCardEntity's equals, so how that class
                                // compares entries decides which rows start checked; on a failed
                                // answer the flags stay as they came.
                                card.isSelect = response.data.contains(card);
                            }
                        }
                        adapter.setList(cards);
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        mUIController.dismissLoadDialog();
                        // Even when the group's cards can't be fetched, every card is shown so the
                        // user can still pick.
                        adapter.setList(cards);
                    }
                }, true);
    }

    private void save() {
        // The name is trimmed, so a blank or whitespace-only name stops here with a toast and
        // sends nothing.
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.group_name_empty));
            return;
        }
        GroupParams params = new GroupParams();
        // A null id stands for a new group in the body; an edit sends the existing id.
        params.id = mGroup == null ? null : mGroup.id;
        params.name = name;
        params.card_ids = new ArrayList<>();
        // Checked rows become card_ids in list order; with none checked an empty list is still
        // sent.
        for (DeviceCardEntity card : adapter.getData()) {
            if (card.isSelect) {
                params.card_ids.add(card.id);
            }
        }
        mUIController.showLoadDialog();
        DeviceServiceProvider provider = getProvider(DeviceServiceProvider.class);
        // Both branches use the same body and observer; only the endpoint differs.
        if (mGroup == null) {
            requestHttpData("3", provider.addGroup(params), new SaveObserver<>(), true);
        } else {
            requestHttpData("3", provider.updateGroup(params), new SaveObserver<>(), true);
        }
    }

    /** Closes the screen once the server has kept the group; shows the server's reason otherwise. */
    private class SaveObserver<T> extends BaseResultObserver<CommonEntity<T>> {
        /**
         * The answer's data is never read, so T only has to match the type the add and update
         * calls declare.
         */
        @Override
        protected void onRequestComplete(CommonEntity<T> response) {
            mUIController.dismissLoadDialog();
            if (response != null && response.isReqSuccess()) {
                finish();
            } else if (response != null) {
                // With a null response nothing is shown; the dialog is still dismissed above.
                ToastUtils.makeText(response.message, response.enMsg);
            }
        }

        @Override
        protected void onRequestError(Throwable e) {
            mUIController.dismissLoadDialog();
            // A network or parse failure shows the exception's message as the toast.
            showToast(e.getMessage());
        }
    }
}
