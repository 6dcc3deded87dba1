/*
 * Shows the user's meetings in a pull-to-refresh list and lets them open, start, rename, delete or
 * create meetings through the meeting service. Meetings load from getMeeting on every resume, on
 * pull-to-refresh, on load-more and on EventBus code 16. A page-1 response replaces the list and
 * later pages are appended. Each response also sets maxMeetingCount, which caps new meetings at
 * MAX_MEETING_COUNT, and position, the numeric suffix for the next default name. Tapping an item
 * chains a template request and a cards request before opening a device screen. Rename and delete
 * update the adapter in place by index once the server confirms.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.MyBaseFragment;
import com.pelvarex.card.app.dialog.RenameDialog;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.popup.EditMettingPopup;
import com.pelvarex.card.app.ui.group.MeetingGroupActivity;
import com.pelvarex.card.app.ui.meeting.DeviceRefreshActivity2;
import com.pelvarex.card.app.ui.meeting.StartMeetingActivity;
import com.pelvarex.card.app.ui.meeting.adapter.MeetingListAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.list.TemplateListActivity;
import com.pelvarex.card.app.utils.ItemDividerGrid;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingFragment extends MyBaseFragment {

    /**
     * Upper limit checked in handle before a new meeting can be started; compared against
     * maxMeetingCount, not the adapter size.
     */
    private static final int MAX_MEETING_COUNT = 50;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    BaseSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mTvMeetingCount)
    TextView mTvMeetingCount;

    private MeetingListAdapter meetingListAdapter;

    /**
     * 1-based page requested from the server; refresh resets it to 1 and load-more increments it.
     */
    private int mPage = 1;
    /**
     * Requests everything in one page, so a response shorter than this calls loadMoreEnd in
     * getMeeting.
     */
    private int mPageSize = Integer.MAX_VALUE;
    /**
     * Numeric suffix for the next default meeting name, kept as a string and recomputed by getName
     * after every load.
     */
    private String position = "1";
    /**
     * Size of the most recent response list, lowered by one per successful delete; starting a
     * meeting is refused once it reaches MAX_MEETING_COUNT.
     */
    private int maxMeetingCount = 0;
    /**
     * Set by editMeeting from the template response and passed on to DeviceRefreshActivity2.
     */
    TemplateEntity template;
    /**
     * Reused across editMeeting calls: cleared and refilled from each cards response before being
     * handed to DeviceRefreshActivity2.
     */
    List<DeviceCardEntity> cards = new ArrayList<>();

    /**
     * Returning true has the base class register this fragment, so subscribe receives EventBusBean
     * posts.
     */
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.metting_fm_layout;
    }

    public interface OnClickMettingListener {
        void onImageViewClick(MeetingEntity bean);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        meetingListAdapter = new MeetingListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds spacing between rows: 28 mm converted to pixels through AutoSize, so the gap scales
        // with the screen.
        mRecyclerView.addItemDecoration(new ItemDividerGrid(0, AutoSizeUtils.mm2px(getActivity(), 28f), false));
        // A zero change duration means setData after a rename swaps the row with no cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setAdapter(meetingListAdapter);

        // Only clicks on the more-button reach the item-child listener set in setListener, which
        // opens the options popup.
        meetingListAdapter.addChildClickViewIds(R.id.mBtnMore);

        mRecyclerView.setAdapter(meetingListAdapter);

        // Inflated with no parent; the adapter shows it whenever its data is empty.
        View view = View.inflate(getActivity(), R.layout.no_metting_layout, null);
        meetingListAdapter.setEmptyView(view);

        setListener();

        // Reloads meetings on every ON_RESUME, so changes made in activities started from here
        // show up on return. It uses the current mPage, which is not reset here.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                getMeeting();
            }
        });
    }

    private void setListener() {
        // The row's tag carries its MeetingEntity; indexOf returns the first equal entry, or -1 if
        // it is no longer in the list.
        meetingListAdapter.setLongClickListener(view -> {
            MeetingEntity meeting = (MeetingEntity) view.getTag();
            rename(meetingListAdapter.getData().indexOf(meeting), meeting);
            // Consumed, so the release after a long-press does not also open the meeting.
            return true;
        });

        meetingListAdapter.setOnClickListener(view -> {
            editMeeting((MeetingEntity) view.getTag());
        });

        // Builds a new popup per tap. Option 0 starts the meeting, 1 renames it, and 2 asks for
        // confirmation before deleting. The position is the one captured when the more-button was
        // tapped.
        meetingListAdapter.setOnItemChildClickListener((wrap, view, position) -> {
            EditMettingPopup mettingPopup = new EditMettingPopup(getActivity());
            mettingPopup.setListener(option -> {
                switch (option) {
                    case 0:
                        // Reopens the existing meeting, passing its id, name and template id read
                        // from the adapter at the time the option is chosen.
                        StartMeetingActivity.start(getActivity(), meetingListAdapter.getItem(position).id, meetingListAdapter.getItem(position).name, meetingListAdapter.getItem(position).templateId);
                        break;
                    case 1:
                        rename(position, meetingListAdapter.getItem(position));
                        break;
                    case 2:
                        WarningDialog warningDialog = new WarningDialog(getActivity());
                        warningDialog.setContentStr("确定删除会议吗");
                        warningDialog.setTitleStr(getString(R.string.tips));
                        warningDialog.setClickListener(new WarningDialog.OnClickListener() {
                            @Override
                            public void onCencel() {

                            }

                            @Override
                            public void onConfirm() {
                                deleteMeeting(position);
                            }
                        });
                        warningDialog.show();
                }
            });
            mettingPopup.show();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the entries whose select flag is set, iterating over a copy of the adapter data. A
     * null or empty list yields a new empty list, and each chosen id is written to the log.
     */
    private List<MeetingEntity> getCheckBeans() {
        if (meetingListAdapter.getData() == null || meetingListAdapter.getData().size() < 1) {
            return new ArrayList<>();
        }
        List<MeetingEntity> checkedBeans = new ArrayList<>();
        for (MeetingEntity bean : new ArrayList<>(meetingListAdapter.getData())) {
            if (bean.isSelect()) {
                checkedBeans.add(bean);
            }
        }
        Log.d("会议选中", "会议选中的列表长度是: " + checkedBeans.size());
        for (MeetingEntity meetingEntity : checkedBeans) {
            Log.d("会议选中", "会议选中的id是: " + meetingEntity.id);
        }
        return checkedBeans;
    }

    /**
     * Opens a meeting in two chained requests. First it asks for the meeting's template (page 1,
     * size 1) and keeps the first entry. Then it asks for the meeting's cards. The loading dialog
     * stays up across both requests and is dismissed on every exit path.
     */
    private void editMeeting(MeetingEntity meeting) {
        if (meeting == null) return;


        showLoadDialog();
        requestHttpData(meeting.templateId, getProvider(MeetingServiceProvider.class).getUserTemplate(meeting.templateId, "", 1, 1, ""), new BaseResultObserver<CommonEntity<List<TemplateEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<TemplateEntity>> result) {
                if (result != null && result.isReqSuccess() && result.data != null && !result.data.isEmpty()) {

                    template = result.data.get(0);
                    // Runs only after a usable template arrives, so template is set before
                    // DeviceRefreshActivity2 reads template.screenType.
                    requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(meeting.id), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                        @Override
                        protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result2) {
                            showContentView();
                            if (result2 != null && result2.isReqSuccess()) {
                                if (result2.data == null || result2.data.isEmpty()) {
                                    //没有会议设备就跳转作用模板一样
                                    StartMeetingActivity.start(getActivity(), meeting.id, meeting.name, meeting.templateId, 2);
                                    dismissLoadDialog();
                                    return;
                                }
                                // Converts each server card into the device-screen form, reusing
                                // the card's status both as status and as the initial
                                // refreshStatus.
                                cards.clear();
                                for (MeetingCardEntity card : result2.data) {
                                    DeviceCardEntity cardEntity = new DeviceCardEntity();

                                    cardEntity.stringBlocks = card.stringBlocks;
                                    cardEntity.mac = card.cardMac;
                                    cardEntity.status = card.status;
                                    cardEntity.name = card.cardName;
                                    cardEntity.refreshStatus = card.status;
                                    cardEntity.updateTime = card.updateTime;
                                    cardEntity.id = card.id;
                                    cards.add(cardEntity);
                                }
                                // Passes the meeting name, index 0, the fetched template with its
                                // screen type, the rebuilt card list, the meeting id and false.
                                DeviceRefreshActivity2.start(getActivity(), meeting.name, 0, template, template.screenType, cards, meeting.id, false);
                                dismissLoadDialog();
                            } else {
                                ToastUtils.makeText("获取设备错误");
                                dismissLoadDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils.makeText("获取设备错误");
                            dismissLoadDialog();
                        }
                    }, true);
                } else {
                    // Covers both a failed response and an empty template list; either way the
                    // user sees the no-template message and nothing opens.
                    dismissLoadDialog();
                    ToastUtils.makeText(getString(R.string.not_template));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.makeText(getString(R.string.not_template));
                dismissLoadDialog();
            }
        }, true);
    }

    /**
     * Opens a rename dialog prefilled with the current name. Empty input shows a toast and returns
     * before dismiss, so the dialog stays open for another try.
     */
    private void rename(int position, MeetingEntity bean) {
        new RenameDialog(getActivity())
                .setDialogTitle(getString(R.string.meeting_name))
                .setDialogLeftBtn(getString(R.string.cancel))
                .setInputStr(bean.name)
                .setDialogLeftBtn(RenameDialog::dismiss)
                .setDialogRightBtn(getString(R.string.text_sure))
                .setDialogRightBtn(dialog -> {
                    if (TextUtils.isEmpty(dialog.getInputStr())) {
                        ToastUtils.makeText(getString(R.string.input_meeting_name));
                        return;
                    }
                    renameMeeting(position, dialog.getInputStr(), bean);
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void initData() {
        // Shows the refresh indicator at startup. getMeeting stops it when the response or error
        // arrives.
        mSwipeRefreshLayout.startRefresh();
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mPage = 1;
            getMeeting();
        });

        // Each load-more asks for the next page. Because mPageSize asks for everything, getMeeting
        // usually ends load-more after the first page.
        meetingListAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPage += 1;
                getMeeting();
            }
        });
    }

    /**
     * Receives clicks from the three header views, which the view binding wires up with debounced
     * listeners.
     */
    @OnClick({R.id.mMettingGroup, R.id.mMettingTemplate, R.id.mStartMetting})
    void handle(View v) {
        switch (v.getId()) {
            case R.id.mMettingGroup: {
                MeetingGroupActivity.start(getActivity());
                break;
            }
            case R.id.mMettingTemplate: {
                TemplateListActivity.start(getContext());
                break;
            }
            case R.id.mStartMetting: {
                // Blocks creation once the last list response held MAX_MEETING_COUNT or more
                // meetings. For example, 50 loaded meetings show the too-many toast.
                if(maxMeetingCount >= MAX_MEETING_COUNT) {
                    showToast(getString(R.string.too_many_meetings));
                    return;
                }
                // The default name is the fragment_1 text plus the suffix from getName. With
                // existing suffixes 1 and 3, the new meeting gets suffix 4.
                String meeting_name = getString(R.string.fragment_1) + position;
                // Empty id and template id mean a new meeting rather than an existing one.
                StartMeetingActivity.start(getActivity(), "", meeting_name, "");
                break;
            }
            default:
                break;
        }
    }

    private void getMeeting() {
        // Fetches one page of meetings with an empty first argument.
        requestHttpData("1", getProvider(MeetingServiceProvider.class).getUserMeeting("", mPageSize, mPage), new BaseResultObserver<CommonEntity<List<MeetingEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<MeetingEntity>> result) {
                // The indicator is stopped on completion and on error alike, including a failed or
                // null result.
                mSwipeRefreshLayout.stopRefresh();
                if (result != null && result.isReqSuccess()) {
                    List<MeetingEntity> meetingEntities = result.data;
                    if (meetingEntities != null) {
                        // Counts only this response's list, not the total in the adapter after
                        // appending.
                        maxMeetingCount = meetingEntities.size();
                        if (mPage == 1) {
                            meetingListAdapter.setList(meetingEntities);
                        } else {
                            meetingListAdapter.addData(meetingEntities);
                        }
                        // Recomputes the next name suffix from this response alone.
                        position = getName(meetingEntities);
                        if (meetingEntities.size() >= (mPageSize)) {
                            meetingListAdapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            meetingListAdapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                        // The header count uses the adapter's full data, so appended pages are
                        // included.
                        mTvMeetingCount.setText(getString(R.string.meeting_list) + "(" + meetingListAdapter.getData().size() + ")");
                    }
                }


            }

            @Override
            protected void onRequestError(Throwable e) {
                mSwipeRefreshLayout.stopRefresh();
            }
        }, true);

    }

    /**
     * Finds the highest number after the fragment_1 text among meeting names and returns it plus
     * one. Null or a list with no matching names gives "1". split treats its argument as a regular
     * expression and drops trailing empty pieces.
     */
    private String getName(List<MeetingEntity> datas) {
        if (datas == null) {
            return "1";
        }
        int maxPoiston = 0;
        for (MeetingEntity model : datas) {
            if (!TextUtils.isEmpty(model.name) && model.name.contains(getString(R.string.fragment_1))) {
                // a suffix that is not a number counts as 1
                int currentPosition = 1;
                try {
                    // With names "X7" and "Xabc", where X is the fragment_1 text, the splits give
                    // "7" and "abc". 7 parses to 7, "abc" fails and keeps 1, so the result is "8".
                    String[] strings = model.name.split(getString(R.string.fragment_1));
                    if (strings.length > 1) {
                        currentPosition = Integer.parseInt(strings[strings.length - 1]);
                    } else {
                        // A name that ends with, or equals, the fragment_1 text leaves fewer than
                        // two pieces and does not change the maximum.
                        currentPosition = maxPoiston;
                    }
                } catch (Exception e) {

                }
                if (currentPosition > maxPoiston) {
                    maxPoiston = currentPosition;
                }
            }
        }

        return String.valueOf(maxPoiston + 1);
    }

    /**
     * Sends the meeting's full record with only the name replaced. If building the JSON throws,
     * the exception is printed and the partly built body is still sent.
     */
    private void renameMeeting(int position, String name, MeetingEntity bean) {
        mUIController.showLoadDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.id);
            jsonObject.put("name", name);
            jsonObject.put("cards", bean.cards);
            jsonObject.put("okCards", bean.okCards);
            jsonObject.put("templateId", bean.templateId);
            jsonObject.put("screenType", bean.screenType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestHttpData("2", getProvider(MeetingServiceProvider.class).renameMeeting(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> result) {
                mUIController.dismissLoadDialog();
                if (result != null && result.isReqSuccess()) {
                    ToastUtils.makeText(getString(R.string.rename_success));
                    // Changes the local entry only after the server confirms, then rebinds that
                    // row by index without reloading the list.
                    bean.name = name;
                    meetingListAdapter.setData(position, bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    /**
     * Deletes the meeting at an adapter index. The id is read when the request is built, and the
     * same index is removed from the adapter on success.
     */
    final void deleteMeeting(int position) {
        mUIController.showLoadDialog();
        requestHttpData("3", getProvider(MeetingServiceProvider.class).deleteMeeting(meetingListAdapter.getItem(position).id), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> result) {
                mUIController.dismissLoadDialog();
                if (result != null && result.isReqSuccess()) {
                    ToastUtils.makeText(getString(R.string.delete_success));
                    meetingListAdapter.remove(position);
                    // Keeps the creation cap in step with the deletion without another list
                    // request.
                    maxMeetingCount = maxMeetingCount - 1;
                    mTvMeetingCount.setText(getString(R.string.meeting_list) + "(" + meetingListAdapter.getData().size() + ")");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    /**
     * 是否当前会议都已选中
     */
    private boolean ifAllStatus() {
        // An empty list counts as not all selected, so this returns true only when at least one
        // meeting exists and every one is selected.
        List<MeetingEntity> data = meetingListAdapter.getData();
        if (data.size() > 0) {
            for (MeetingEntity meeting : data) {
                if (!meeting.isSelect) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delivered on the main thread, so it may touch views. Only code 16 triggers a reload, and
     * other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(EventBusBean eventBusBean) {
        if (eventBusBean.code == 16) {
            getMeeting();
        }
    }
}
