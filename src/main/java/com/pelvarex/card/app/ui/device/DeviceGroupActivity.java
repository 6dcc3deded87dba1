/*
 * Manages the user's device groups in a list screen. onResume fetches the groups from the server,
 * fills the adapter and records their count. Tapping a row opens AddGroupActivity with that group.
 * The delete child view sends a delete request and, on success, fetches the list again. The add
 * button opens AddGroupActivity with the next free default name number, unless the count already
 * reaches the limit.
 */
package com.pelvarex.card.app.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.touch.GamItemTouchCallback;
import com.pelvarex.card.app.ui.device.adapter.GroupManageAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.List;
import java.util.Objects;

import me.jessyan.autosize.utils.AutoSizeUtils;

/*分组管理*/
public class DeviceGroupActivity extends MyBaseActivity {
    /**
     * Adding is refused once the group count of the last list reaches this limit.
     */
    private static final int MAX_GROUP_COUNT=50;
    /**
     * Assigned by DeviceGroupActivity_ViewBinding before initView runs.
     */
    @BindView(R.id.group_manage_listView)
    RecyclerView listView;
    private GroupManageAdapter adapter;
    /** The number of groups in the last list from the server, so a delete lowers it. */
    private int maxGroupCount=0;  //服务器返回最大分组数量

    public static void start(Context context){
        context.startActivity(new Intent(context, DeviceGroupActivity.class));
    }


    /**
     * Left empty because the list is loaded in onResume instead.
     */
    @Override
    public void initData() {

    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_device_group;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.device_and_group_name));
        initListView();

    }
    private void initListView(){
        adapter = new GroupManageAdapter();
        // Passes the tapped group's entity so AddGroupActivity can edit it.
        adapter.setOnItemClickListener((a,v,position)->{
            AddGroupActivity.start(this,adapter.getData().get(position));
        });
        adapter.setOnItemChildClickListener((a,v,position)->{
            // Scrolls the row's view back to 0,0 before the request. requireNonNull throws if the
            // layout manager or the view at that position is null.
            Objects.requireNonNull(Objects.requireNonNull(listView.getLayoutManager()).findViewByPosition(position)).scrollTo(0,0);
            deleteGroupRequest(adapter.getData().get(position).id);
        });
        // Without registering mTvDelete, the child click listener above would never fire.
        adapter.addChildClickViewIds(R.id.mTvDelete);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The callback gets the adapter and a width of 140 converted through AutoSizeUtils.mm2px.
        ItemTouchHelper helper = new ItemTouchHelper(new GamItemTouchCallback(adapter,AutoSizeUtils.mm2px(this,140)));
        helper.attachToRecyclerView(listView);
    }

    @OnClick({R.id.group_manage_add_new})
    void onClick(View v){
        switch (v.getId()){
            case R.id.group_manage_add_new:
                // maxGroupCount is 0 until the first successful fetch, so adding is allowed before
                // then. With 50 loaded groups, a toast is shown instead.
                if (maxGroupCount>= MAX_GROUP_COUNT){
                    showToast(getString(R.string.too_many_groups));
                    return;
                }
                AddGroupActivity.start(this,getName());
                break;
        }
    }

    /**
     * Scans names that contain the default-name resource, splits each on it (as a regex) and
     * parses the last piece. Example: names ending in 3 and 7 return 8. A suffix that does not
     * parse leaves number at 1. An empty or null list returns 1.
     */
    private int getName(){
        int maxNumber=0;
        List<DeviceGoupEntity> list=adapter.getData();
        if (list!=null) {
            for (DeviceGoupEntity entity:list) {
                if (TextUtils.isEmpty(entity.name)) {
                    continue;
                }
                if (entity.name.contains(getString(R.string.group_new_add_name))) {
                    int number = 1;
                    try {
                        String[] parts = entity.name.split(getString(R.string.group_new_add_name));
                        if (parts.length > 1) {
                            number = Integer.parseInt(parts[parts.length - 1]);
                        } else {
                            // With no piece after the name resource, this keeps the current
                            // maximum unchanged.
                            number = maxNumber;
                        }
                    } catch (Exception e) {}

                    if (number > maxNumber) {
                        maxNumber = number;
                    }
                }
            }
            return maxNumber+1;
        }
        return 1;
    }


    /**
     * The count is updated only when data is non-null. The adapter's data is replaced in either
     * case.
     */
    private void getDeviceGroupRequest() {// 获取设备分组
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCardGroup(),
                new BaseResultObserver<CommonEntity<List<DeviceGoupEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceGoupEntity>> data) {
                        mUIController.dismissLoadDialog();
                        if (data != null && data.isReqSuccess()) {
                            if (data.data!=null){
                                maxGroupCount=data.data.size();
                            }
                            if (adapter!=null){
                                adapter.setNewInstance(data.data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, true);
    }
    /**
     * On success, fetching again refreshes both the rows and maxGroupCount.
     */
    private void deleteGroupRequest(String id) {// 删除设备分组
        mUIController.showLoadDialog();
        requestHttpData("2", getProvider(DeviceServiceProvider.class).deleteGroup(id),
                new BaseResultObserver<CommonEntity<String>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<String> data) {
                        mUIController.dismissLoadDialog();
                        if (data != null && data.isReqSuccess()) {
                            getDeviceGroupRequest();
                        }
                    }
                }, true);
    }
    /**
     * Runs on every return to the screen, so changes made in AddGroupActivity show up in the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDeviceGroupRequest();
    }
}
