/*
 * Shows the template sizes for one colour family and lets the user pick one before opening the
 * template editor. The intent extras give nameNumber and isColour, and isColour decides whether
 * the loaded list keeps "BWR" or "7-COLOR" entries. When the presenter delivers the list, the
 * chosen family is kept, entries with a repeated screen type are dropped, and the rest are sorted
 * and shown. Tapping a row stores its screen type and colour fields, and the Next button passes
 * them to TemplateEditActivity. An EventBus event whose code equals CLOSE finishes the screen.
 */
package com.pelvarex.card.app.ui.template.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplateView;
import com.pelvarex.card.app.ui.template.adapter.TemplateAddSizeAdapter;
import com.pelvarex.card.app.ui.template.edit.TemplateEditActivity;
import com.pelvarex.card.app.utils.ItemDivider;
import com.tubang.tbcommon.utils.DpUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateAddSizeActivity extends MyBaseActivity implements MeetingTemplateView {
    private MeetingTemplatePresenter presenter;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private TemplateAddSizeAdapter mAdapter;
    private TextView text;
    private String nameNumber;
    /**
     * Event code checked in subscribe: any EventBusBean posted with this code finishes this
     * activity.
     */
    public static final int CLOSE = 529;
    /**
     * Set only by the item click listeners, from the tapped row, and read by the Next button; null
     * until a row is tapped.
     */
    private String colourNameValue;
    private String colourName;
    private String screenType;
    private boolean isColour = false;

    public static void start(Context context, String nameNumber) {
        Intent intent = new Intent(context, TemplateAddSizeActivity.class);
        intent.putExtra("nameNumber", nameNumber);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument start but also stores isColour; without this extra, initData falls
     * back to false, which means the black-white-red list.
     */
    public static void start(Context context, String nameNumber, Boolean isColour) {
        Intent intent = new Intent(context, TemplateAddSizeActivity.class);
        intent.putExtra("nameNumber", nameNumber);
        intent.putExtra("isColour", isColour);
        context.startActivity(intent);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_template_add_size;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        createActionBar().setTitleContent(R.string.add_template)
                .setLeftBack();
        text = findViewById(R.id.text);

        findViewById(R.id.mTvNext).setOnClickListener(v -> {
            // The adapter is null until the list has loaded, and -1 means no row is selected;
            // either case shows a prompt and stays on this screen.
            if (mAdapter == null || mAdapter.getSelectPosition() == -1) {
                showToast(getString(R.string.str_select_template_size));
                return;
            }

            LogUtils.d("桌牌选择:", mAdapter.getData().get(mAdapter.getSelectPosition()).getSizeName());
            // screenType, colourNameValue and colourName come from the last row tapped, nameNumber
            // comes from the intent, and the other arguments are fixed empty, null or false
            // values.
            TemplateEditActivity.start(this, "", "", "", screenType,null, nameNumber,
                    "", false, isColour,colourNameValue,colourName);
        });

        presenter = new MeetingTemplatePresenter(this);
        // The presenter's result comes back through getMeetingTemplateTypeSuccess, which builds
        // the adapter.
        requestHttpData(data -> presenter.getMeetingTemplateTypeList());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.addItemDecoration(new ItemDivider(this, RecyclerView.VERTICAL, DpUtils
                .mm2px(getApplicationContext(), 32), R.color.colorGrayBackground));
    }

    @Override
    public void initData() {
        nameNumber = getIntent().getStringExtra("nameNumber");
        isColour = getIntent().getBooleanExtra("isColour", false);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.makeText(msg);
    }

    @Override
    public void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> data) {
        // The first element is always discarded before filtering, and the caller's list is
        // modified; an empty list makes remove(0) throw IndexOutOfBoundsException.
        data.remove(0);
        ArrayList<TemplateTypeBean> list = new ArrayList<>();
        ArrayList<TemplateTypeBean> list2 = new ArrayList<>();
        ArrayList<TemplateTypeBean> list3 = new ArrayList<>();
        // isColour false keeps entries whose colour name is "BWR"; true keeps "7-COLOR". The two
        // branches differ only in this filter and in their log text.
        if (isColour == false) {
            for (TemplateTypeBean bean : data) {
                if (bean.getColorName().equals("BWR")) {
                    list.add(bean);
                    list2.add(bean);
                }
            }
            // Removes repeated screen types. Each entry at i is compared with every earlier entry
            // j; on a match it is removed and i steps back so the element shifted into that slot
            // is checked too. Example: screen types [A, B, A, C]: at i=2 A matches j=0 and is
            // removed, i goes back to 1, then i=2 is C, giving [A, B, C].
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < i; j++) {
                    if (list.get(i).getScreenType().equals(list.get(j).getScreenType())) {
                        list.remove(list.get(i));
                        i--;
                        break;
                    }
                }
            }

            for (TemplateTypeBean bean : list) {
                LogUtils.d("桌牌模板CardType:", bean.cardType+";"+bean.getScreenType()+";"+bean.getColorName());
            }
            // Uses TemplateTypeBean's own Comparable ordering, so the row order shown depends on
            // that class and not on the server order.
            Collections.sort(list);
            mAdapter = new TemplateAddSizeAdapter(list);
            mRecyclerView.setAdapter(mAdapter);

            // A tap records the selected row and copies that row's screen type, colour value and
            // colour name into the fields the Next button sends on.
            mAdapter.setOnItemClickListener((adapter1, view, position) -> {

                mAdapter.setSelectPosition(position);
                screenType = mAdapter.getData().get(position).getScreenType();

                LogUtils.d("桌牌模板","进入三色名字:"+mAdapter.getData().get(position).getColorName());
                LogUtils.d("桌牌模板","进入三色颜色值:"+mAdapter.getData().get(position).getColorValue());
                colourNameValue =mAdapter.getData().get(position).getColorValue();
                colourName = mAdapter.getData().get(position).getColorName();
            });
        } else {
            // Seven-colour branch: the same filter, de-duplication, sort and click wiring as
            // above, with "7-COLOR" as the kept colour name.
            for (TemplateTypeBean bean : data) {
                if (bean.getColorName().equals("7-COLOR")) {
                    list.add(bean);
                    list2.add(bean);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < i; j++) {
                    if (list.get(i).getScreenType().equals(list.get(j).getScreenType())) {
                        list.remove(list.get(i));
                        i--;
                        break;
                    }
                }
            }

            for (TemplateTypeBean bean : list) {
                LogUtils.d("桌牌模板CardType:", bean.cardType);
            }
            Collections.sort(list);
            mAdapter = new TemplateAddSizeAdapter(list);
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener((adapter1, view, position) -> {

                mAdapter.setSelectPosition(position);
                screenType = mAdapter.getData().get(position).getScreenType();

                LogUtils.d("桌牌模板","进入七色名字:"+mAdapter.getData().get(position).getColorName());
                LogUtils.d("桌牌模板","进入七色颜色值:"+mAdapter.getData().get(position).getColorValue());
                colourNameValue =mAdapter.getData().get(position).getColorValue();
                colourName = mAdapter.getData().get(position).getColorName();
            });

        }
    }

    /**
     * Entries whose colour names compare equal count as duplicates; TreeSet.add does not replace
     * an existing element, so the first one in list order is kept and the result is sorted by
     * colour name.
     */
    public ArrayList<TemplateTypeBean> removeDuplicteUsers(ArrayList<TemplateTypeBean> llst) {
        //创建一个按颜色名去重的treeset集合
        Set<TemplateTypeBean> set = new TreeSet<>(new Comparator<TemplateTypeBean>() {

            @Override
            public int compare(TemplateTypeBean o1, TemplateTypeBean o2) {
                return o1.getColorName().compareTo(o2.getColorName());
            }
        });
        //treeset集合添加数据
        set.addAll(llst);
        //new建新的集合返回
        return new ArrayList<TemplateTypeBean>(set);
    }

    /**
     * 按颜色名去重
     *
     * @param data
     * @return 去重后的新集合
     */
    public static List<TemplateTypeBean> removeDupliById(List<TemplateTypeBean> data) {
        // Same rule as removeDuplicteUsers: the first entry for each colour name is kept, and the
        // result is ordered by colour name.
        Set<TemplateTypeBean> allResult = new TreeSet<TemplateTypeBean>((o1, o2) -> o1.getColorName().compareTo(o2.getColorName()));
        allResult.addAll(data);
        return new ArrayList<TemplateTypeBean>(allResult);
    }

    /**
     * Runs on the main thread; every code except CLOSE is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(EventBusBean bean) {
        if (CLOSE == bean.code) {
            finish();
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public Context getContexts() {
        return this;
    }
}
