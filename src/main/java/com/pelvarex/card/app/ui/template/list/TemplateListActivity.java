/*
 * Shows the user's templates with a size filter, swipe-to-reveal delete, pull-to-refresh and an
 * add action capped at MAX_TEMPLATE_COUNT. Loading runs in order: initData fetches the template
 * types, and their success hands them to the adapter and, deduplicated by screenType, to the
 * filter popup, then loads the list so rows can print their size. Each list load fetches page 1
 * with the chosen screenType. Under a filter, a second unfiltered request refreshes the template
 * count and the next free number for new names. A template change event or a delete reloads the
 * list.
 */
package com.pelvarex.card.app.ui.template.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.dialog.CommonDialog;
import com.pelvarex.card.app.entity.TemplateChangeSuccessEvent;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.popup.TemplateSizeFilterPopup;
import com.pelvarex.card.app.popup.colourPopup;
import com.pelvarex.card.app.touch.GamItemTouchCallback;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplateView;
import com.pelvarex.card.app.ui.template.add.TemplateAddSizeActivity;
import com.pelvarex.card.app.ui.template.edit.TemplateEditActivity;
import com.pelvarex.card.app.utils.ItemDivider;
import com.tubang.tbcommon.base.entity.BaseEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.DpUtils;
import com.tubang.tbcommon.utils.ToastUtils;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import me.jessyan.autosize.utils.AutoSizeUtils;
import me.jessyan.autosize.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateListActivity extends MyBaseActivity implements MeetingTemplateView {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    BaseSwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.mLayoutSizeFilter)
    FrameLayout mLayoutSizeFilter;

    @BindView(R.id.mTvAllSize)
    TextView mTvAllSize;

    private TemplateListAdapter mAdapter;
    private TemplateSizeFilterPopup mFilterPopup;
    private List<DeviceCardEntity> deviceCardList;

    /**
     * Empty or null means all sizes; it is set by the filter popup and sent with every list
     * request.
     */
    private String mScreenType;
    /**
     * Sent with every list request; each assignment shown sets it to an empty string.
     */
    private String colorName = "";
    /**
     * Adding is refused once maxTemplateCount reaches this, so with 50 templates the add action
     * only shows a message.
     */
    private static final int MAX_TEMPLATE_COUNT = 50;
    /**
     * Count of all templates from the last load; a filtered load counts them with a second,
     * unfiltered request, so the cap counts all templates.
     */
    private int maxTemplateCount = 0;


    /**
     * Opens the list screen with no extras; the screen loads everything itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TemplateListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setTitleContent(R.string.meeting_template).setLeftBack().setRightTextContent(getString(R.string.new_add), view -> {
                // The cap uses the count from the last completed load, lowered by one on each
                // delete.
                if (maxTemplateCount >= MAX_TEMPLATE_COUNT) {
                    showMsg(getString(R.string.too_many_templates));
                    return;
                }
                colourPopup colourPopup = new colourPopup(TemplateListActivity.this);
                colourPopup.setListener(new colourPopup.ItemClickListener() {

                    @Override
                    public void onItemClick(int i) {
                        // Choices 0 and 1 both open the size step with the next free number held
                        // in position. They differ only in the boolean passed: true for 0, false
                        // for 1.
                        switch (i){
                            case 0:
                                TemplateAddSizeActivity.start(TemplateListActivity.this,position,true);
                                break;
                            case 1:
                                TemplateAddSizeActivity.start(TemplateListActivity.this,position,false);
                                break;

                        }

                    }
                });
                colourPopup.show();
        }).getRightTextView().setTextColor(getColorRes(R.color.blueBtnColor));
        // Pull-to-refresh reloads the whole list, and each load's response stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTemplateListData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new TemplateListAdapter();
        mRecyclerView.addItemDecoration(new ItemDivider(this,
                LinearLayoutManager.VERTICAL,DpUtils.mm2px(getApplicationContext(), 2),R.color.colorTitleLine));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TemplateListEntity entity = mAdapter.getItem(position);
                // Every branch copies the same fields into a TemplateEntity for the editor. An
                // empty colorName and "BWR" open it with false as the last argument; any other
                // color name opens it with true.
                if (TextUtils.isEmpty(entity.colorName)){
                    if (entity != null) {
                        TemplateEntity template = new TemplateEntity();
                        template.id = entity.id;
                        template.blocks = entity.blocks;
                        template.path = entity.path;
                        template.name = entity.name;
                        template.screenType = entity.screenType;
                        template.colorName = entity.colorName;
                        TemplateEditActivity.start(TemplateListActivity.this, "", "", entity.id, entity.screenType, template, "", entity.blocks, false,false);

                    }
                }else if (entity.colorName.equals("BWR")){
                    if (entity != null) {
                        TemplateEntity template = new TemplateEntity();
                        template.id = entity.id;
                        template.blocks = entity.blocks;
                        template.path = entity.path;
                        template.name = entity.name;
                        template.screenType = entity.screenType;
                        template.colorName = entity.colorName;
                        TemplateEditActivity.start(TemplateListActivity.this, "", "", entity.id, entity.screenType, template, "", entity.blocks, false,false);
                    }
                }else {
                    if (entity != null) {
                        TemplateEntity template = new TemplateEntity();
                        template.id = entity.id;
                        template.blocks = entity.blocks;
                        template.path = entity.path;
                        template.name = entity.name;
                        template.screenType = entity.screenType;
                        template.colorName = entity.colorName;
                        TemplateEditActivity.start(TemplateListActivity.this, "", "", entity.id, entity.screenType, template, "", entity.blocks, false,true);
                    }
                }

            }
        });

        mAdapter.addChildClickViewIds(R.id.mTvDelete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Scrolls the tapped row's view back to 0,0 before the dialog, returning its
                // content to the unscrolled place. requireNonNull throws if the layout manager or
                // the row view is missing.
                Objects.requireNonNull(Objects.requireNonNull(mRecyclerView.getLayoutManager()).findViewByPosition(position)).scrollTo(0, 0);
                deleteDialog(position);
            }
        });

        // Load more sends the same page 1 request as a refresh; each load below turns auto load
        // more off and ends it.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTemplateListData();
            }
        });

        // Attaches the touch callback, giving it 140 in mm units converted to pixels for this
        // screen.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new GamItemTouchCallback(mAdapter, AutoSizeUtils.mm2px(this, 140)));
        touchHelper.attachToRecyclerView(mRecyclerView);

        findViewById(R.id.mTvAllSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterPopup.show(mLayoutSizeFilter);
            }
        });

        // The empty view is set before any data arrives, so an empty response shows the no-data
        // text instead of a blank list.
        setEmptyLayout();

        // Created here because both getlist and the size label's click use this popup.
        mFilterPopup = new TemplateSizeFilterPopup(this, (TemplateTypeBean bean) -> {
            mScreenType = bean.getScreenType();
            if (TextUtils.isEmpty(mScreenType)) {
                colorName = "";
            }else {
                colorName = "";
            }
            LogUtils.d("选择尺寸获取的模板类型是:"+colorName);
            String sizeValue = getString(R.string.all_size);
            // With a size chosen, the label reads size name, inch text and resolution, so size
            // "2.9" at 296 by 128 reads "2.9" + inch text + " (296X128)". Without one, it shows
            // the all-sizes text.
            if (!TextUtils.isEmpty(mScreenType)) {
                sizeValue = bean.getSizeName() + getString(R.string.inch) + " (" + bean.getWidth() + "X" + bean.getHeight() + ")";
            }
            mTvAllSize.setText(sizeValue);
            getTemplateListData();
        });
    }

    private void setEmptyLayout() {
        View layout = getLayoutInflater().inflate(R.layout.layout_empty, null, false);
        TextView tvNoData = layout.findViewById(R.id.mTvNoData);
        tvNoData.setText(R.string.no_template_list_data);
        mAdapter.setEmptyView(layout);
    }

    @Override
    public void initData() {
        // Only the type list is requested here. The template list follows from
        // getMeetingTemplateTypeSuccess, so the adapter has its types before any row binds.
        requestHttpData(o -> new MeetingTemplatePresenter(this).getMeetingTemplateTypeList());
    }
    /**
     * Next free template number as a string. It is recomputed by getName on every successful load
     * (under a size filter from all templates) and stays "1" until then.
     */
    String position = "1";

    /**
     * Always asks for page 1 with the current size filter and colorName, under the request tag
     * "1".
     */
    private void getTemplateListData() {
        showLoadView();
        requestHttpData("1", getProvider(TemplateServiceProvider.class).getTemplateListData("", mScreenType, 1,colorName), new BaseResultObserver<TemplateListEntity>() {
            @Override
            protected void onRequestComplete(TemplateListEntity entity) {
                // A null or failed response keeps the loading view and the old rows, but the
                // refresh spinner is still stopped below.
                if (entity != null && entity.isReqSuccess()) {
                    showContentView();

                    List<TemplateListEntity> list = entity.data;
                    if (list != null) {
                        if (TextUtils.isEmpty(mScreenType)) {
                            // Only an unfiltered list gives the total used for the add cap.
                            maxTemplateCount = list.size();
                        }
                    }

                    // Each load replaces the whole data set, which fits fetching only page 1 every
                    // time.
                    mAdapter.setList(list);

                    // Auto load more is switched off and the module is told there is no more,
                    // since one response carries the whole list.
                    mAdapter.getLoadMoreModule().setAutoLoadMore(false);

                    mAdapter.getLoadMoreModule().loadMoreEnd(false);
                    if (TextUtils.isEmpty(mScreenType)) {
                        position = getName(list);
                    } else {
                        // A size filter's list holds only its size: the number and the add cap
                        // come from all templates.
                        requestHttpData("1", getProvider(TemplateServiceProvider.class).getTemplateListData("", "", 1, colorName), new BaseResultObserver<TemplateListEntity>() {
                            @Override
                            protected void onRequestComplete(TemplateListEntity all) {
                                // This request finishes after the first one, so until it returns,
                                // the add cap and position keep their earlier values. A failed
                                // reply or one with null data leaves them unchanged.
                                if (all != null && all.isReqSuccess() && all.data != null) {
                                    maxTemplateCount = all.data.size();
                                    position = getName(all.data);
                                }
                            }
                        });
                    }
                    // The last call ends load more again, this time with its end view gone.
                    mAdapter.getLoadMoreModule().loadMoreEnd(true);
                }
                mSwipeRefreshLayout.stopRefresh();
            }
        });
    }

    /**
     * Returns, as a string, one more than the highest number found after the template_name_numbers
     * text in any name. With names ending in that text followed by 3 and 7, the result is "8". A
     * name whose last piece is not an integer counts as 1, a name ending in the text adds nothing
     * new, and names without it are skipped. An empty or null list gives "1". The text is used as
     * a split pattern, and the last piece is parsed.
     */
    private String getName(List<TemplateListEntity> list) {
        if (list != null) {
            int maxNumber = 0;
            for (TemplateListEntity entity : list) {
                int current = 1;
                if (!TextUtils.isEmpty(entity.name)) {
                    if (entity.name.contains(getString(R.string.template_name_numbers))) {
                        try {
                            String[] parts = entity.name.split(getString(R.string.template_name_numbers));
                            if (parts.length > 1) {
                                current = Integer.parseInt(parts[parts.length - 1]);
                            } else {
                                current = maxNumber;
                            }
                        } catch (Exception ignore) {

                        }
                        if (current > maxNumber) {
                            maxNumber = current;
                        }
                    }
                }
            }
            return String.valueOf(maxNumber + 1);
        } else {
            return "1";
        }
    }
    /**
     * Any TemplateChangeSuccessEvent, delivered on the main thread, reloads the list;
     * registerEventBus returning true subscribes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateChangeSuccess(TemplateChangeSuccessEvent event) {
        getTemplateListData();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * The position is fixed when the dialog opens. The right button dismisses and deletes that
     * row, and the left one only dismisses.
     */
    private void deleteDialog(final int position) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogMessage(getString(R.string.str_delete_template_tip));
        dialog.setDialogLeftBtn(getString(R.string.str_cancel));
        dialog.setDialogRightBtn(getString(R.string.str_ok));
        dialog.setDialogLeftBtn(v -> dialog.dismiss());
        dialog.setDialogRightBtn(v -> {
            dialog.dismiss();
            delete(position);
        });
        dialog.show();
    }

    private void delete(final int position) {
        TemplateListEntity entity = mAdapter.getItem(position);
        // A null item at the position returns without sending a request.
        if (entity == null) {
            return;
        }
        showLoadDialog();
        requestHttpData("delete", getProvider(TemplateServiceProvider.class).deleteTemplate(entity.id), new BaseResultObserver<BaseEntity>() {
            @Override
            protected void onRequestComplete(BaseEntity entity) {
                dismissLoadDialog();
                // On success the row is removed at once and the count lowered, then a reload
                // brings the list and the next number in line. On failure both of the response's
                // message fields go to the toast.
                if (entity.isReqSuccess()) {
                    mAdapter.remove(position);
                    maxTemplateCount--;
                    getTemplateListData();
                } else {
                    ToastUtils.makeText(entity.message, entity.enMsg);
                }
            }
        });
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.makeText(msg);
    }

    @Override
    public void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> data) {
        // The adapter keeps this same list object, so the duplicate removal in getlist also
        // changes the types the adapter searches.
        mAdapter.setTemplateTypeList(data);

        getlist(data);

        getTemplateListData();
    }

    /**
     * Removes in place each type whose screenType already appeared earlier, keeping the first. The
     * i-- makes the loop recheck the index the next element shifted into. Types A, B, A, C by
     * screenType become A, B, C before the popup gets them.
     */
    private void getlist(List<TemplateTypeBean> data){
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (data.get(i).getScreenType().equals(data.get(j).getScreenType())){
                    data.remove(data.get(i));
                    i--;
                    break;
                }
            }
        }
        mFilterPopup.setList(data);
    }

    @Override
    public Context getContexts() {
        return this;
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_template_list;
    }
}
