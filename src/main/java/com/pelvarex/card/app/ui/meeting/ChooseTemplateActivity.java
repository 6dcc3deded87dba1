/*
 * Lets the user pick one meeting template and sends it back to the calling activity as the
 * "template" extra with RESULT_OK. initData reads the launch extras, asks the presenter for the
 * template size types and fetches the user's bound cards. When the types arrive,
 * getMeetingTemplateTypeSuccess either locks the size filter to the given screenType or fills the
 * filter popup, then calls getTemplate to load templates for the current screenType and colorName.
 * A row can be selected only if some bound card has the same screenType, and the incoming id
 * preselects its matching row. Picking a size in the popup clears colorName and reloads the list.
 */
package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.popup.TemplateSizeFilterPopup;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.ui.meeting.adapter.ChooseTemplateAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplateView;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * 选择模板
 */
public class ChooseTemplateActivity extends MyBaseActivity implements MeetingTemplateView {
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Tracks one selected position, and setCurrentSelect(-1) is used here to clear it.
     */
    private ChooseTemplateAdapter mTemplateAdapter;
    @BindView(R.id.mTvChooseNum)
    TextView mTvChooseNum;
    @BindView(R.id.mLayoutSizeFilter)
    View mLayoutSizeFilter;
    @BindView(R.id.mTvAllSize)
    TextView mTvAllSize;
    private TemplateSizeFilterPopup mFilterPopup;
    private MeetingTemplatePresenter presenter;
    /**
     * Screen type used to filter the template query. It starts from the launch extra and is
     * replaced when a size is picked in the popup; empty means all sizes and also allows a row to
     * be deselected.
     */
    private String screenType;
    /**
     * Colour filter for the template request. initData overwrites the "" start value with the
     * extra, which is null when the screen was opened without it.
     */
    private String colorName = "";
    /**
     * Id of the template the caller already uses; after each load the row with this id is
     * preselected.
     */
    private String id;
    /**
     * The user's bound cards, filled asynchronously. It stays null until the card request returns
     * a non-empty list, and until then every selection attempt is refused.
     */
    private List<DeviceCardEntity> mAllBondDevices;

    /**
     * Opens the screen without id or screenType, so all sizes are listed and the size filter stays
     * enabled.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseTemplateActivity.class), requestCode);
    }

    public static void start(Activity activity, String id, String screenType, int requestCode) {
        Intent intent = new Intent(activity, ChooseTemplateActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("screenType", screenType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above, plus a colorName that narrows the template query.
     */
    public static void start(Activity activity, String id, String screenType, int requestCode, String colorName) {
        Intent intent = new Intent(activity, ChooseTemplateActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("screenType", screenType);
        intent.putExtra("colorName", colorName);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar()
                .setLeftBack(R.mipmap.ic_finish)
                .setTitleContent(getResources().getString(TextUtils.isEmpty(getScreenType()) ? R.string.choose_metting_template : R.string.choose_meeting_template));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no change animation, toggling a check mark redraws at once.
        Objects.requireNonNull(mRecyclerView.getItemAnimator()).setChangeDuration(0);
        mTemplateAdapter = new ChooseTemplateAdapter();
        mRecyclerView.setAdapter(mTemplateAdapter);
        mTemplateAdapter.addChildClickViewIds(R.id.mCheckImg);
        // Tapping the check image on the selected row clears it only when screenType is empty, so
        // a fixed screen type keeps its row selected. Tapping another row selects it if its
        // screenType matches a bound card; otherwise a toast is shown and the selection stays as
        // it was.
        mTemplateAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (mTemplateAdapter.getCurrentSelect() == position) {
                if (TextUtils.isEmpty(screenType)) {
                    mTemplateAdapter.setCurrentSelect(-1);
                }
            } else {
                if (isContainsScreenType(mTemplateAdapter.getItem(position))) { //是属于绑定设备中的英寸
                    mTemplateAdapter.setCurrentSelect(position);
                } else {
                    ToastUtils.makeText(getString(R.string.select_template_no_devices));
                }
            }

            // The counter shows 1 or nothing, since only one position is tracked.
            if (mTemplateAdapter.isSelectedData()) {
                mTvChooseNum.setText(getString(R.string.select_meeting_template, 1));
            } else {
                mTvChooseNum.setText("");
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        screenType = intent.getStringExtra("screenType"); //电子纸屏幕类型
        colorName = intent.getStringExtra("colorName");
        id = intent.getStringExtra("id");
        presenter = new MeetingTemplatePresenter(this);
        // The type list comes back through getMeetingTemplateTypeSuccess, which then starts the
        // template load.
        requestHttpData(netControlBean -> {
            presenter.getMeetingTemplateTypeList();
        });

        // The callback hands result.data back as a plain object, hence the cast; it fires only for
        // a non-empty list.
        getUserAllCardRequest(result -> {
            mAllBondDevices = (List<DeviceCardEntity>) result;
        });
        setListener();
    }

    private void setListener() {
        // For a picked size with name "4.2", width 400 and height 300, the label becomes "4.2"
        // plus the inch string plus " (400X300)". An empty screenType shows the all-sizes text
        // instead.
        mFilterPopup = new TemplateSizeFilterPopup(this, item -> {
            screenType = item.getScreenType();
            if (TextUtils.isEmpty(screenType)) {
                colorName = "";
            } else {
                colorName = "";
            }
            String sizeName = getString(R.string.all_size);
            if (!TextUtils.isEmpty(screenType)) {
                sizeName = item.getSizeName() + getString(R.string.inch) + " (" + item.getWidth() + "X" + item.getHeight() + ")";
            }

            mTvAllSize.setText(sizeName);
            // The counter is reset to 0 before the reload; getTemplate sets it to 1 again if the
            // preselected id is in the new list.
            mTvChooseNum.setText(getString(R.string.select_meeting_template, 0));
            getTemplate();
        });
    }


    private void setEmptyLayout() {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null, false);
        TextView tvNoData = emptyView.findViewById(R.id.mTvNoData);
        tvNoData.setText(R.string.no_template_list_data);
        mTemplateAdapter.setEmptyView(emptyView);
    }

    /**
     * Reads the launch extra instead of the field, so the title reflects how the screen was opened
     * even after the popup changes screenType.
     */
    private String getScreenType() {
        Intent intent = getIntent();
        return intent.getStringExtra("screenType");
    }


    @Override
    public Context getContexts() {
        return this;
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.choose_template_layout;
    }


    /**
     * 点击事件：尺寸筛选、提交
     */
    @OnClick({R.id.mTvAllSize, R.id.mBtnSubmit})
    void handle(View view) {
        switch (view.getId()) {
            case R.id.mTvAllSize:
                mFilterPopup.show(mLayoutSizeFilter);
                break;
            // With nothing selected the activity finishes without setting a result, so the caller
            // receives the default canceled result.
            case R.id.mBtnSubmit: //用户选的模板 提交
                if (mTemplateAdapter.isSelectedData()) {
                    Intent intent = new Intent();
                    TemplateEntity element = mTemplateAdapter.getItem(mTemplateAdapter.getCurrentSelect());
                    intent.putExtra("template", element);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
        }
    }


    /**
     * 从网络上拉取模板列表
     */
    private void getTemplate() {
        // Passes Integer.MAX_VALUE and 1 together with the current screenType and colorName, and
        // shows the content view once the request completes.
        requestHttpData("1", getProvider(MeetingServiceProvider.class).getUserTemplate("", screenType, Integer.MAX_VALUE, 1, colorName), new BaseResultObserver<CommonEntity<List<TemplateEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<TemplateEntity>> result) {
                showContentView();
                if (result != null && result.isReqSuccess()) {
                    if (result.data != null) {
                        mTemplateAdapter.setList(result.data);
                        // Clearing the selection before the id search keeps a position from the
                        // previous list from surviving a reload. Only the first row with a
                        // matching id is selected.
                        mTemplateAdapter.setCurrentSelect(-1);
                        for (int i = 0; i < result.data.size(); i++) { //拿出当前模板
                            if (result.data.get(i).id.equals(id)) {
                                mTemplateAdapter.setCurrentSelect(i);
                                mTvChooseNum.setText(getString(R.string.select_meeting_template, 1));
                                break;
                            }
                        }
                        mTemplateAdapter.notifyDataSetChanged();
                    } else {
                        LogUtils.d("选择模板", "111111111111");
                        // A null data list shows the empty layout and clears the rows. A failed
                        // request only sets the empty layout and leaves the previous rows in
                        // place.
                        setEmptyLayout();
                        mTemplateAdapter.setList(null);
                        mTemplateAdapter.notifyDataSetChanged();
                    }
                } else {
                    setEmptyLayout();
                }

            }
        }, true);
    }

    @Override
    public void showMsg(String msg) {
        showErrorView(msg);
    }

    @Override
    public void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> result) {
        // With a fixed screenType the filter label is disabled, only the matching type is given to
        // the adapter, and the label shows that size. Without one, the whole type list goes to
        // both the popup and the adapter.
        if (!TextUtils.isEmpty(screenType)) { //屏幕类型已指定 且不能修改
            findViewById(R.id.mTvAllSize).setEnabled(false);
            for (TemplateTypeBean bean : result) {
                if (screenType.equals(bean.getScreenType())) {
                    mTemplateAdapter.setTemplateTypeBean(bean);
                    mLayoutSizeFilter.setVisibility(View.VISIBLE); //英寸布局
                    findViewById(R.id.mTvAllSize).setEnabled(false);
                    if (!TextUtils.isEmpty(screenType)) {
                        String sizeName = bean.getSizeName() + getString(R.string.inch) + " (" + bean.getWidth() + "X" + bean.getHeight() + ")";
                        mTvAllSize.setText(sizeName);
                    }
                    break;
                }
            }
        } else {
            getlist(result);
            mTemplateAdapter.setTemplateTypeList(result);
        }

        // The load view is shown until getTemplate's callback calls showContentView.
        showLoadView();
        getTemplate();

    }

    /**
     * Mutates the caller's list, so the adapter later receives the list without its first entry.
     * The popup copy is de-duplicated through a HashSet, which relies on TemplateTypeBean's equals
     * and hashCode. It is then sorted by the bean's natural order and gets an entry with an empty
     * screenType in front, which stands for all sizes.
     */
    private void getlist(List<TemplateTypeBean> result) {
        result.remove(0); //去掉首项，下面再补上“全部尺寸”项
        List<TemplateTypeBean> list = new ArrayList<>(new HashSet<>(result));
        Collections.sort(list);

        TemplateTypeBean templateTypeBean = new TemplateTypeBean();
        templateTypeBean.setScreenType("");
        list.add(0, templateTypeBean);

        mFilterPopup.setList(list);
    }

    private void getUserAllCardRequest(SimpleCallback callback) {
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                // Null or empty card lists skip the callback, which leaves mAllBondDevices null.
                if (callback != null && result != null && result.data != null && result.data.size() > 0) {
                    callback.callback(result.data);
                }
            }
        }, true);
    }

    /**
     * Returns true when any bound card with a non-empty screenType equals the template's
     * screenType. For example, with cards typed "" and "A" and a template typed "A", the first
     * card is skipped and the second matches.
     */
    private boolean isContainsScreenType(TemplateEntity item) { //设备绑定过滤不属于的电子纸类型

        if (mAllBondDevices == null || mAllBondDevices.size() == 0) { //没有绑定设备
            return false;
        } else {
            for (DeviceCardEntity entity : mAllBondDevices) {   //看看尺寸是否存在
                if (TextUtils.isEmpty(entity.screenType)) { //设备没有屏幕类型
                    continue;
                } else {
                    if (entity.screenType.equals(item.screenType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
