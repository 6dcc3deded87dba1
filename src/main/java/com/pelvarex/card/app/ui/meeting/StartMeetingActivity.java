/*
 * Runs a four-step wizard that creates or resumes a meeting: step 1 takes a name and a template,
 * step 2 collects cards, step 3 edits one info row per card, and step 4 writes the rows into each
 * card's stringBlocks and opens DeviceRefreshActivity2. Paths that add or remove cards also add,
 * remove, pad or trim info rows, so that row i of the info list pairs with card i of the device
 * list. Cards come from the device chooser, from an NFC tag read during step 2, or from a
 * bluetooth scan; cards added by NFC or scan must match the template's screen type and card type.
 * When a template id is known, the template-type list loads first, then the template, then the
 * meeting's saved cards. An Excel import reads rows on a single-thread executor into the static
 * dataList, and a handler posts FileImportEvent once reading ends or stalls, which
 * onInfoGroupRefresh applies on the main thread.
 */
package com.pelvarex.card.app.ui.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lwkandroid.rtpermission.RTPermission;
import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.api.DeviceServiceBoeProvider;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.config.PermissionManage;
import com.pelvarex.card.app.dialog.InfoDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.excel.ExcelReaderUtil;
import com.pelvarex.card.app.excel.event.IExcelRowReader;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.ProgressObserver;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.touch.GamItemTouchCallback;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.ui.device.entity.BindDeviceParams;
import com.pelvarex.card.app.ui.entity.ExcelFileEntity;
import com.pelvarex.card.app.ui.group.entity.MemberInfoEntity;
import com.pelvarex.card.app.ui.meeting.adapter.DeviceSelectedAdapter;
import com.pelvarex.card.app.ui.meeting.adapter.InfoGroupEditAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.ItemTemplateEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.meeting.file.ChooseExcelFileActivity;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplateView;
import com.pelvarex.card.app.utils.HexUtils;
import com.pelvarex.card.app.utils.ImageUtil;
import com.pelvarex.card.app.utils.ItemDivider;
import com.pelvarex.card.app.utils.PathUtils;
import com.pelvarex.card.app.utils.SoftInputUtils;
import com.pelvarex.card.app.utils.StringUtil;
import com.pelvarex.card.app.utils.nfc.NfcUtils;
import com.pelvarex.card.app.weight.MyEditText;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jessyan.autosize.utils.AutoSizeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

//开始会议
public class StartMeetingActivity extends MyBaseActivity implements MeetingTemplateView {

    /**
     * Rows parsed from the Excel file, one per card, each shaped as a label cell followed by one
     * cell per template text block. It is written by the reader thread and read on the main thread
     * by onInfoGroupRefresh, and it is cleared before each import starts.
     */
    private static List<List<String>> dataList = new ArrayList<>();
    /**
     * Set true by MyHandler once FileImportEvent has been posted for the current import; getRows
     * checks it to ignore any further rows, and each import resets it to false before starting.
     */
    private static boolean tag = false;

    @BindView(R.id.mMettingName)
    MyEditText mMettingName;
    @BindView(R.id.mBtnStep1Next)
    View mBtnStep1Next;
    @BindView(R.id.mMettingStep1View)
    View mMettingStep1View;
    /**
     * Visibility of this panel decides whether an NFC intent is handled and where the back button
     * leads.
     */
    @BindView(R.id.mMettingSte2View)
    View mMettingSte2View;
    /**
     * Step 3 and step 4 share this panel; step 4 only adds the write-back work on top of it.
     */
    @BindView(R.id.mMettingStep3View)
    View mMettingSte3View;
    @BindView(R.id.mLine2Left)
    View mLine2Left;
    @BindView(R.id.mLine2Right)
    View mLine2Right;
    @BindView(R.id.mTvStep2)
    TextView mTvStep2;
    @BindView(R.id.mTvStep2Text)
    TextView mTvStep2Text;
    @BindView(R.id.mDeviceList)
    RecyclerView mDeviceList;

    @BindView(R.id.mBtnChooseTemplate)
    View mBtnChooseTemplate;
    @BindView(R.id.mChoosedTemplate)
    View mChoosedTemplate;
    @BindView(R.id.mTvTitle)
    TextView mTvTitle;
    @BindView(R.id.mTvSize)
    TextView mTvSize;
    @BindView(R.id.mImg)
    ImageView mImg;
    @BindView(R.id.mLine3Left)
    View mLine3Left;
    @BindView(R.id.mLine3Right)
    View mLine3Right;
    @BindView(R.id.mTvStep3)
    TextView mTvStep3;
    @BindView(R.id.mTvStep3Text)
    TextView mTvStep3Text;
    @BindView(R.id.mLine4Left)
    View mLine4Left;
    @BindView(R.id.mTvStep4)
    TextView mTvStep4;
    @BindView(R.id.mTvStep4Text)
    TextView mTvStep4Text;
    @BindView(R.id.mBtnStep2Next)
    View mBtnStep2Next;
    @BindView(R.id.mBtnStep3Next)
    View mBtnStep3Next;
    @BindView(R.id.mInfoGroupList)
    RecyclerView mInfoGroupList;
    /**
     * Holds the selected cards; its index order is the order rows of mInfoGroupEditAdapter are
     * paired with.
     */
    private DeviceSelectedAdapter mDeviceSelectedAdapter;
    /**
     * Each item is a list of strings: cell 0 is the card label ("name:  " plus an optional value)
     * and cells 1..n map to the template's text blocks, so a row is 1 + text-block count long.
     */
    private InfoGroupEditAdapter mInfoGroupEditAdapter;
    private final static int CODE_CHOOSE_TEMPLATE = 12341;
    private final static int CODE_CHOOSE_DEVICE = 12342;
    private final static int CODE_IMPORT_INFO_GROUP = 12343;
    /**
     * When a screen started with this request code returns RESULT_OK, onActivityResult finishes
     * this activity.
     */
    public static final int DO_REFRESH = 12345;
    /**
     * Used twice: as the request code for ChooseExcelFileActivity and as the message what-value
     * MyHandler receives to end an import.
     */
    private static final int FILE_SELECT_CODE = 100;
    private static final int FILE_SELECT_CODE_R = 101;
    /**
     * EventBus code that makes subscribes reload the template and jump to step 3.
     */
    public static final int REFRESH_DATA_CODE = 529;

    //选择的模板信息
    private TemplateEntity mTemplateEntity;
    /**
     * Cached meeting id; filled lazily from the intent, or by a REFRESH_DATA_CODE event when still
     * empty.
     */
    private String mMeetingId;
    /**
     * Template id carried by the last REFRESH_DATA_CODE event; used instead of the intent's id
     * only while code is 1.
     */
    private String templateId;
    private String cardType;
    /**
     * Created on the first import and reused for later ones, so imports run one at a time in
     * submission order; shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * 0 for a normal start; set to 1 by a refresh event, which makes getCards jump to step 3 after
     * loading the meeting's cards.
     */
    private int code = 0;
    /**
     * Guards initNfc so NfcUtils is built once; onDestroy resets it.
     */
    private boolean hasInitNfc;

    /**
     * Starts the wizard with no step extra, so getCards leaves it on step 1 when the meeting has
     * no saved cards.
     */
    public static void start(Context context, String meetingId, String meetingName, String templateId) {
        Intent intent = new Intent(context, StartMeetingActivity.class);
        intent.putExtra("meetingId", meetingId).putExtra("meetingName", meetingName).putExtra("templateId", templateId);
        context.startActivity(intent);
    }

    /**
     * Template size types from the presenter; getTemplate scans it for the size label, so it must
     * be set before getTemplate runs.
     */
    private List<TemplateTypeBean> list;

    /**
     * Same as the other start, plus a step extra that getCards applies only when the meeting has
     * no saved cards.
     */
    public static void start(Context context, String meetingId, String meetingName, String templateId, int step) {
        Intent intent = new Intent(context, StartMeetingActivity.class);
        intent.putExtra("meetingId", meetingId).putExtra("meetingName", meetingName).putExtra("templateId", templateId).putExtra("step", step);
        context.startActivity(intent);
    }


    /**
     * Wires both lists; removing a card also removes its info row so the two adapters stay paired
     * by index.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        initActionBar();
        mDeviceSelectedAdapter = new DeviceSelectedAdapter();
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        Objects.requireNonNull(mDeviceList.getItemAnimator()).setChangeDuration(0);
        mDeviceList.setAdapter(mDeviceSelectedAdapter);
        mDeviceSelectedAdapter.addChildClickViewIds(R.id.mTvDelete);
        mDeviceSelectedAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //出现之前 首先恢复
            Objects.requireNonNull(Objects.requireNonNull(mDeviceList.getLayoutManager()).findViewByPosition(position)).scrollTo(0, 0);
            mDeviceSelectedAdapter.remove(position);
            // The info list can be shorter than the device list, so the matching row is removed
            // only when it exists.
            if (mInfoGroupEditAdapter.getItemCount() > position) {
                mInfoGroupEditAdapter.remove(position);
            }
        });
        // The swipe helper gets a distance given as 140 mm, turned into pixels by AutoSizeUtils
        // for this screen.
        ItemTouchHelper.Callback callback = new GamItemTouchCallback(mDeviceSelectedAdapter, AutoSizeUtils.mm2px(this, 140));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mDeviceList);
        mInfoGroupEditAdapter = new InfoGroupEditAdapter();
        mInfoGroupList.setLayoutManager(new LinearLayoutManager(this));
        mInfoGroupList.addItemDecoration(new ItemDivider(this, LinearLayoutManager.VERTICAL));
        Objects.requireNonNull(mInfoGroupList.getItemAnimator()).setChangeDuration(0);
        mInfoGroupList.setAdapter(mInfoGroupEditAdapter);

        mInfoGroupEditAdapter.addChildClickViewIds(R.id.mGroupView);
        // Tapping a row's group view toggles its selection in the adapter.
        mInfoGroupEditAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int vId = view.getId();
            if (vId == R.id.mGroupView) {
                if (mInfoGroupEditAdapter.isSelected(position)) {
                    mInfoGroupEditAdapter.removeSelectPosition(position);
                } else {
                    mInfoGroupEditAdapter.addSelectPosition(position);
                }
            }
        });

        // Cell textPostion of the row is edited at list index textPostion + 1, because index 0
        // holds the card label; for example textPostion 0 edits the first text block at index 1.
        mInfoGroupEditAdapter.setTextChangeListener(new InfoGroupEditAdapter.TextChangeListener() {
            @Override
            public void onTextInputChanged(int itemPosition, int textPostion) {
                List<String> strList = mInfoGroupEditAdapter.getItem(itemPosition);
                InfoDialog dialog = new InfoDialog(StartMeetingActivity.this);
                dialog.setDialogTitle(TApps.getApplication().getString(R.string.edit_info));
                dialog.setInputStr(strList.get(textPostion + 1));
                List<String> hints = mInfoGroupEditAdapter.getList();
                if (hints.size() > 0) {
                    // The hint cycles through the adapter's hint list with a modulo, so a column
                    // past the end of that list still gets a hint.
                    dialog.setInputHint(hints.get(textPostion % hints.size()));
                }
                // The left button writes the value into the same column of every row, applying it
                // to all cards at once.
                dialog.setDialogLeftBtn(dialog1 -> {
                    for (int i = 0; i < mInfoGroupEditAdapter.getData().size(); i++) {
                        List<String> temList = mInfoGroupEditAdapter.getItem(i);
                        temList.set(textPostion + 1, dialog.getInputStr());
                        mInfoGroupEditAdapter.setData(i, temList);
                    }
                    dialog1.dismiss();
                });
                // The right button writes the value into this row only.
                dialog.setDialogRightBtn(dialog12 -> {
                    strList.set(textPostion + 1, dialog.getInputStr());
                    mInfoGroupEditAdapter.setData(itemPosition, strList);
                    dialog12.dismiss();
                });
                dialog.show();
            }
        });

    }

    /**
     * Returns the cached id first, so an id set by a refresh event wins over the intent's.
     */
    private String getMeetingId() {
        if (TextUtils.isEmpty(mMeetingId)) {
            mMeetingId = getIntent().getStringExtra("meetingId");
        }
        return mMeetingId;
    }

    /**
     * Returns an empty string instead of null so setText and length() below work.
     */
    private String getMeetingName() {
        String meetingName = getIntent().getStringExtra("meetingName");
        if (TextUtils.isEmpty(meetingName)) {
            return "";
        }
        return meetingName;
    }

    /**
     * Read from the intent on each call, so it never reflects a refresh event; templateId holds
     * that value instead.
     */
    private String getTemplateId() {
        return getIntent().getStringExtra("templateId");
    }

    @Override
    public void initData() {
        initNfc();
        mMettingName.setText(getMeetingName());
        mMettingName.setSelection(mMettingName.getText().length());
        mMettingName.setMaxLength(10);
        mMettingName.setMaxLines(1);
        // 设置输入框字体颜色和大小
        mMettingName.setTextColor(getResources().getColor(R.color.color333));
        mMettingName.setTextSize(16);
        // Only a known template id triggers the presenter, whose success callback
        // getMeetingTemplateTypeSuccess goes on to load the template and the cards.
        if (!TextUtils.isEmpty(getTemplateId())) {
            presenter = new MeetingTemplatePresenter(this);
            requestHttpData(s -> {
                presenter.getMeetingTemplateTypeList();
            });
        }
        // Separately fills templateTypeBeanList, which the card-type checks in bindDeviceToUser
        // and requestDeviceBind read.
        getMeetingTemplateTypeList();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribes(EventBusBean eventBusBean) {
        if (REFRESH_DATA_CODE == eventBusBean.code) {
            mMettingName.setText(getMeetingName());
            code = 1;
            templateId = eventBusBean.templateId;
            // An id already held is kept; the event's id is used only when none is known yet.
            if (TextUtils.isEmpty(mMeetingId) && !TextUtils.isEmpty(eventBusBean.meetingId)) {
                mMeetingId = eventBusBean.meetingId;
            }
            presenter = new MeetingTemplatePresenter(this);
            presenter.getMeetingTemplateTypeList();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.mBtnChooseTemplate, 2131362251, 2131362252, 2131362253, 2131362254, R.id.mBtnChange, R.id.mBtnStep1Next,
            R.id.mBtnStep2Next, R.id.mBtnStep3Next, R.id.mAddDevice, R.id.mBtnImportInfoGroup, R.id.mTvFileImport,
            R.id.mAddDeviceNfc})
    void handle(View view) {
        switch (view.getId()) {
            case R.id.mBtnStep1Next:
                // Step 1 needs both a non-empty name and a chosen template; the name is checked
                // first.
                if (TextUtils.isEmpty(mMettingName.getText().toString())) {
                    ToastUtils.makeText(getString(R.string.input_meeting_name));
                } else if (mTemplateEntity == null) {
                    ToastUtils.makeText(getString(R.string.choose_template_toast));
                } else {
                    changeStep(2);
                }
                break;
            case R.id.mBtnStep2Next:
                // Step 3 needs at least one card.
                if (mDeviceSelectedAdapter.getData().size() > 0) {
                    changeStep(3);
                } else {
                    ToastUtils.makeText(getString(R.string.plase_choose_one_device));
                }
                break;
            case R.id.mBtnStep3Next:
                changeStep(4);
                break;
            case R.id.mTvFileImport:
                chooseFile();
                break;
            case R.id.mBtnChooseTemplate:
                ChooseTemplateActivity.start(this, CODE_CHOOSE_TEMPLATE);
                break;
            case R.id.mAddDevice:
                // mTemplateEntity is dereferenced here, so adding a card relies on a template
                // already being chosen in step 1.
                LogUtils.d("模板选择创建会议:", mTemplateEntity.getColorName());
                // The chooser gets the template's screen type, the current cards and its color
                // name; its result comes back through CODE_CHOOSE_DEVICE.
                ChooseDeviceActivity1.start(this, mTemplateEntity.screenType, mDeviceSelectedAdapter.getData(), CODE_CHOOSE_DEVICE, mTemplateEntity.getColorName());
                break;
            case R.id.mBtnImportInfoGroup:
                //判断导入信息组
                List<String> mNameList = StringUtil.getTextCount(mTemplateEntity.blocks);
                if (mNameList.size() == 0) {
                    ToastUtils.makeText("已选模板无需导入任何信息");
                    return;
                } else {
                    // The card count is passed so the import screen knows how many rows are
                    // needed.
                    ImportInofGroupActivity.start(this, mDeviceSelectedAdapter.getData().size(), CODE_IMPORT_INFO_GROUP);
                }
                break;
            case R.id.mBtnChange:
                // Reopens the chooser with the current template id; a new pick arrives through
                // CODE_CHOOSE_TEMPLATE.
                ChooseTemplateActivity.start(this, mTemplateEntity.id, "", CODE_CHOOSE_TEMPLATE);
                break;
            case R.id.mAddDeviceNfc:
                NfcUtils.onClickNfcTip(this);
                break;
        }
    }

    /**
     * Every step indicator is reset to gray first, then each case colors the steps up to its own,
     * so moving backwards clears later highlights.
     */
    private void changeStep(int step) {
        SoftInputUtils.hideSoftInput(this);
        mMettingStep1View.setVisibility(View.GONE);
        mMettingSte2View.setVisibility(View.GONE);
        mMettingSte3View.setVisibility(View.GONE);
        mLine2Left.setBackgroundResource(R.color.colorf2f4f6);
        mLine2Right.setBackgroundResource(R.color.colorf2f4f6);
        mLine3Left.setBackgroundResource(R.color.colorf2f4f6);
        mLine3Right.setBackgroundResource(R.color.colorf2f4f6);
        mLine4Left.setBackgroundResource(R.color.colorf2f4f6);
        mTvStep2.setBackgroundResource(R.drawable.ic_circle_gray);
        mTvStep3.setBackgroundResource(R.drawable.ic_circle_gray);
        mTvStep4.setBackgroundResource(R.drawable.ic_circle_gray);
        mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.color999));
        mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.color999));
        mTvStep4.setTextColor(ContextCompat.getColor(this, R.color.color999));
        mTvStep2Text.setTextColor(ContextCompat.getColor(this, R.color.color999));
        mTvStep3Text.setTextColor(ContextCompat.getColor(this, R.color.color999));
        mTvStep4Text.setTextColor(ContextCompat.getColor(this, R.color.color999));
        switch (step) {
            // Any value other than 1 to 4 hides every panel and only shows the finish icon.
            default:
                createActionBar().getRootActionBarLayout().findViewById(R.id.ivFinish).setVisibility(View.VISIBLE);
                break;
            case 1:
                mMettingStep1View.setVisibility(View.VISIBLE);
                // On step 1 the finish icon is hidden; the back button handles leaving.
                createActionBar().getRootActionBarLayout().findViewById(R.id.ivFinish).setVisibility(View.GONE);
                break;
            case 2:
                createActionBar().getRootActionBarLayout().findViewById(R.id.ivFinish).setVisibility(View.VISIBLE);
                mLine2Left.setBackgroundResource(R.color.color63d0b1);
                mLine2Right.setBackgroundResource(R.color.color63d0b1);
                mTvStep2.setBackgroundResource(R.drawable.ic_circle_green);
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));
                mTvStep2Text.setTextColor(ContextCompat.getColor(this, R.color.color333));
                mMettingSte2View.setVisibility(View.VISIBLE);
                // The user's bound cards are fetched once per screen, when the cache is empty;
                // bindDeviceToUser matches scanned or NFC MACs against this cache.
                if (mAllBondDevices == null || mAllBondDevices.size() == 0) {
                    getUserAllCardRequest(ignored ->
                    {
                        mDeviceSelectedAdapter.setAllBondDevices(mAllBondDevices);
                        initNfc();
                    });
                }
                break;
            case 3:
                createActionBar().getRootActionBarLayout().findViewById(R.id.ivFinish).setVisibility(View.VISIBLE);
                mLine2Left.setBackgroundResource(R.color.color63d0b1);
                mLine2Right.setBackgroundResource(R.color.color63d0b1);
                mTvStep2.setBackgroundResource(R.drawable.ic_circle_green);
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));
                mTvStep2Text.setTextColor(ContextCompat.getColor(this, R.color.color333));
                mLine3Left.setBackgroundResource(R.color.color63d0b1);
                mLine3Right.setBackgroundResource(R.color.color63d0b1);
                mTvStep3.setBackgroundResource(R.drawable.ic_circle_green);
                mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));
                mTvStep3Text.setTextColor(ContextCompat.getColor(this, R.color.color333));
                mMettingSte3View.setVisibility(View.VISIBLE);
                // Sets the explain link each time step 3 or 4 is shown, using the current
                // template.
                findViewById(R.id.mTvFileImport_1).setOnClickListener((v) -> ImportExplainActivity.start(this, mTemplateEntity));
                //每次点到第三步的时候,都需要去做个初始化
                List<DeviceCardEntity> list = mDeviceSelectedAdapter.getData();
                // Rows are changed in place here, then handed back to the adapter; this relies on
                // there being a row for each card.
                List<List<String>> infoGroupList = mInfoGroupEditAdapter.getData();
                List<String> nameList = StringUtil.getTextCount(mTemplateEntity.blocks);
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    DeviceCardEntity entity = list.get(i);
                    // A card with no saved blocks, or an empty JSON array, keeps its current row
                    // and only gets its label reset to "name:  ".
                    if (TextUtils.isEmpty(entity.stringBlocks) || "[]".equals(entity.stringBlocks)) {
                        //如果保存的是一个空数组，数据库里面的信息组是没有生效的
                        List<String> temList = infoGroupList.get(i);
                        temList.set(0, entity.name + ":  ");
                    } else {
                        // Saved blocks become the row: cell 0 becomes the label plus the trimmed
                        // first value, then the row is cut or padded to 1 + text-block count. For
                        // example, with 2 text blocks and saved ["Ann","Dept"], card "C1" gives
                        // ["C1:  Ann","Dept",""].
                        String[] strs = StringUtil.getStrs(entity.stringBlocks);
                        if (strs != null) {
                            List<String> temList = new ArrayList<>(Arrays.asList(strs));
                            String name = entity.name + ":  ";
                            if (!TextUtils.isEmpty(temList.get(0))) {
                                name += temList.get(0).trim();
                            }
                            temList.set(0, name);

                            int realSize = nameList.size() + 1;
                            int size2 = temList.size();
                            // subList returns a view of temList; extra saved values are dropped,
                            // missing ones become empty strings.
                            if (size2 >= realSize) {
                                infoGroupList.set(i, temList.subList(0, realSize));
                            } else {
                                for (int j = size2; j < realSize; j++) {
                                    temList.add(j, "");
                                }
                                infoGroupList.set(i, temList);
                            }
                        }
                    }
                }
                // The adapter is only replaced when there are rows, so an empty list does not wipe
                // it.
                if (infoGroupList.size() > 0) {
                    mInfoGroupEditAdapter.setList(infoGroupList);
                }
                mInfoGroupEditAdapter.setTemplateEntity(mTemplateEntity);
                break;
            case 4:
                // Step 4 shows the same panel as step 3, then copies each row into its card and
                // opens the refresh screen.
                createActionBar().getRootActionBarLayout().findViewById(R.id.ivFinish).setVisibility(View.VISIBLE);
                mLine2Left.setBackgroundResource(R.color.color63d0b1);
                mLine2Right.setBackgroundResource(R.color.color63d0b1);
                mTvStep2.setBackgroundResource(R.drawable.ic_circle_green);
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));
                mTvStep2Text.setTextColor(ContextCompat.getColor(this, R.color.color333));
                mLine3Left.setBackgroundResource(R.color.color63d0b1);
                mLine3Right.setBackgroundResource(R.color.color63d0b1);
                mTvStep3.setBackgroundResource(R.drawable.ic_circle_green);
                mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));
                mTvStep3Text.setTextColor(ContextCompat.getColor(this, R.color.color333));
                mMettingSte3View.setVisibility(View.VISIBLE);
                findViewById(R.id.mTvFileImport_1).setOnClickListener((v) -> ImportExplainActivity.start(this, mTemplateEntity));
                //赋值
                for (int i = 0; i < mDeviceSelectedAdapter.getData().size(); i++) {
                    // Cards without a matching row are skipped and keep their current
                    // stringBlocks.
                    if (i < mInfoGroupEditAdapter.getData().size()) {
                        DeviceCardEntity item = mDeviceSelectedAdapter.getItem(i);
                        Type type = new TypeToken<List<ItemTemplateEntity>>() {
                        }.getType();
                        List<ItemTemplateEntity> templateItemList = new Gson().fromJson(mTemplateEntity.blocks, type);
                        List<Integer> positions = new ArrayList<>();
                        for (int j = 0; j < templateItemList.size(); j++) {
                            ItemTemplateEntity templateItemEntity = templateItemList.get(j);
                            if (templateItemEntity.getType() == 0) {
                                //如果是文字，则记录位置
                                positions.add(j);
                            }
                        }
                        // 创建一个索引指针 m，用于追踪当前需要赋值的文字
                        List<String> infoGroupItem = mInfoGroupEditAdapter.getItem(i);
                        int m = 0;
                        // 遍历 templateItemList 数组
                        for (int j = 0; j < templateItemList.size(); j++) {
                            if (m < positions.size() && m < infoGroupItem.size()) {
                                if (j == positions.get(m)) {
                                    // 当前位置是需要赋值的文字位置
                                    ItemTemplateEntity templateItemEntity = templateItemList.get(j);
                                    String items = infoGroupItem.get(m);
                                    if (TextUtils.isEmpty(items) || "null".equals(items)) {
                                        items = "";
                                    }
                                    templateItemEntity.setText(items);
                                    m++;  // 指向下一个文字
                                }
                            }
                        }
                        item.templateEntity = mTemplateEntity;
                        JSONArray jsonArray = new JSONArray();
                        // The label cell keeps only what follows its last colon. For example, "C1:
                        // Ann".split(":") gives ["C1","  Ann"], so "  Ann" (spaces kept) is
                        // stored; "C1:" splits to ["C1"] and stores "".
                        if (infoGroupItem.size() > 0 && !TextUtils.isEmpty(infoGroupItem.get(0))) {
                            String[] split = infoGroupItem.get(0).split(":");
                            if (split.length > 1) {
                                jsonArray.put(split[split.length - 1]);
                            } else {
                                jsonArray.put("");
                            }
                        } else {
                            jsonArray.put("");
                        }
                        // Cells 1..n are copied in order; null or empty cells are stored as "".
                        if (infoGroupItem.size() > 1) {
                            for (int j = 1; j < infoGroupItem.size(); j++) {
                                String temps = infoGroupItem.get(j);
                                if (TextUtils.isEmpty(temps)) {
                                    temps = "";
                                }
                                jsonArray.put(temps);
                            }
                        }
                        // The card's stringBlocks becomes a JSON array such as ["
                        // Ann","Dept",""], one entry per row cell.
                        item.stringBlocks = jsonArray.toString();
                        mDeviceSelectedAdapter.notifyItemChanged(i);
                    }
                }
                // Opens the refresh screen with the name, the template and its screen type, every
                // selected card and the meeting id.
                DeviceRefreshActivity2.start(this, mMettingName.getText().toString(), 0, mTemplateEntity, mTemplateEntity.screenType, mDeviceSelectedAdapter.getData(), getMeetingId(), true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CHOOSE_TEMPLATE:
                    mBtnChooseTemplate.setVisibility(View.GONE);
                    mChoosedTemplate.setVisibility(View.VISIBLE);
                    TemplateEntity tem = (TemplateEntity) data.getSerializableExtra("template");
                    //如果从模板方进入, 选择的模板和选择的设备model 有可能不一样, 此时需要将设备的列表清空，重新添加电子卡
                    if (tem != null && mTemplateEntity != null) {
                        if (!TextUtils.equals(mTemplateEntity.screenType, tem.screenType)) {
                            mDeviceSelectedAdapter.setNewInstance(new ArrayList<>());
                        }
                    }
                    //刷新模板
                    mTemplateEntity = tem;
                    mTvTitle.setText(mTemplateEntity.name);
                    if (mTemplateEntity.templateTypeBean != null) {
                        mTvSize.setText(mTemplateEntity.templateTypeBean.getSizeName() + getString(R.string.inch) + " (" + mTemplateEntity.templateTypeBean.getWidth() + "X" + mTemplateEntity.templateTypeBean.getHeight() + ")");
                    }
                    String blocks = mTemplateEntity.blocks;
                    ImageUtil.setPreviewImage(this, mImg, blocks);
                    // Rows are rebuilt blank for the current card count, so edits made for the old
                    // template are dropped.
                    initInfoGroup(mDeviceSelectedAdapter.getData().size());
                    break;
                case CODE_CHOOSE_DEVICE:
                    // The chooser returns its list through a static field rather than the intent.
                    List<DeviceCardEntity> list = ChooseDeviceActivity1.sOnActivityData;
                    mDeviceSelectedAdapter.setList(list);
                    int size = mInfoGroupEditAdapter.getData().size();
                    //判断集合的大小, 如果当前集合大于信息组的大小, 则添加空的数据、
                    if (mDeviceSelectedAdapter.getData().size() > mInfoGroupEditAdapter.getData().size()) {
                        // size was read before any rows were added, so the loop runs exactly the
                        // difference in count.
                        for (int i = 0; i < mDeviceSelectedAdapter.getData().size() - size; i++) {
                            List<String> temList = new ArrayList<>();
                            temList.add(0, "");
                            List<String> nameList = StringUtil.getTextCount(mTemplateEntity.blocks);
                            for (String ignored : nameList) {
                                temList.add("");
                            }
                            mInfoGroupEditAdapter.addData(temList);
                        }
                    } else if (mDeviceSelectedAdapter.getData().size() < size) {
                        List<List<String>> infoGroupList = mInfoGroupEditAdapter.getData().subList(0, mDeviceSelectedAdapter.getItemCount());
                        mInfoGroupEditAdapter.setList(new ArrayList<>(infoGroupList));
                    }
                    break;
                case CODE_IMPORT_INFO_GROUP:
                    //信息组导入的数据,如果导入的数据比设备多,则截取,多出来的数据不要, 如果少则补空行, 如果出现了单元格不完整，则按照单元格处理,多出的不要,少则留空,
                    List<MemberInfoEntity> memberInfoList = (List<MemberInfoEntity>) data.getSerializableExtra("data");
                    if (memberInfoList != null && memberInfoList.size() > 0) {
                        List<DeviceCardEntity> mDeviceSelectedList = mDeviceSelectedAdapter.getData();
                        List<List<String>> infoGroupDataList;
                        // More members than cards: the extras are dropped. Fewer: organizeData
                        // shapes the members, then blank rows of 1 + text-block count cells fill
                        // the rest. For example, 2 members and 4 cards give 2 filled rows and 2
                        // blank rows.
                        if (memberInfoList.size() > mDeviceSelectedList.size()) {
                            List<MemberInfoEntity> subList = memberInfoList.subList(0, mDeviceSelectedList.size());
                            infoGroupDataList = new ArrayList<>(organizeData(mDeviceSelectedList, subList));
                        } else {
                            infoGroupDataList = new ArrayList<>(organizeData(mDeviceSelectedList, memberInfoList));
                            String blocks2 = mTemplateEntity.blocks;
                            List<String> titles = StringUtil.getTextCount(blocks2);
                            int listDataListSize = titles.size() + 1;
                            int startSize = memberInfoList.size();
                            int deviceListSize = mDeviceSelectedList.size();
                            for (int i = startSize; i < deviceListSize; i++) {
                                List<String> rowData = new ArrayList<>();
                                for (int k = 0; k < listDataListSize; k++) {
                                    rowData.add("");
                                }
                                infoGroupDataList.add(rowData);
                            }
                        }
                        // The adapter is emptied before the new rows are set.
                        mInfoGroupEditAdapter.setList(new ArrayList<>());
                        mInfoGroupEditAdapter.setList(infoGroupDataList);
                    }
                    break;
                case FILE_SELECT_CODE_R:
                    Uri uri = data.getData();
                    //得到文件的路径
                    String path = PathUtils.getPath(this, uri);
                    //根据后缀判断文件类型
                    if (TextUtils.isEmpty(path) || (!path.endsWith(".xls") && !path.endsWith(".xlsx"))) {
                        //提示文件类型不对
                        ToastUtils.makeText(getString(R.string.import_des6));
                        return;
                    }
                    ExcelFileEntity file = new ExcelFileEntity();
                    file.setPath(path);
                    entity = file;
                    // The loading dialog stays up until onInfoGroupRefresh, or the runnable's
                    // null-file branch, dismisses it.
                    showLoadDialog();

                    if (executorService == null) {
                        executorService = Executors.newSingleThreadExecutor();
                    }
                    // Clearing the shared rows and resetting tag before the read starts keeps rows
                    // from an earlier import out of this one.
                    dataList.clear();
                    tag = false;
                    executorService.execute(mRunnable);
                    // A 5-second fallback ends the import even if the reader never delivers a row;
                    // getRows reschedules it as rows come in.
                    mHandler.sendEmptyMessageDelayed(FILE_SELECT_CODE, 5000);
                    break;
                case FILE_SELECT_CODE:
                    // The in-app file chooser returns its pick as a parcelable "entity" extra;
                    // without it nothing happens.
                    if (data != null && data.hasExtra("entity")) {
                        entity = data.getParcelableExtra("entity");
                        showLoadDialog();
                        if (executorService == null) {
                            executorService = Executors.newSingleThreadExecutor();
                        }
                        dataList.clear();
                        tag = false;
                        executorService.execute(mRunnable);
                        mHandler.sendEmptyMessageDelayed(FILE_SELECT_CODE, 5000);
                    }
                    break;
                case DO_REFRESH:
                    finish();
                    break;
            }
        }
    }

    /**
     * Turns imported members into rows: each member's content is split by StringUtil.getStrs, the
     * first cell is prefixed with "card name:" (one colon, no spaces), and the row is cut or
     * padded to 1 + text-block count. It reads card i for member i, so subList must not be longer
     * than the card list.
     */
    private List<List<String>> organizeData(List<DeviceCardEntity> mDeviceSelectedList, List<MemberInfoEntity> subList) {
        List<List<String>> infoGroupDataList = new ArrayList<>();
        //整理成数据格式,组装成列表 弹窗的时候自动添加名字
        if (subList == null || subList.size() == 0) {
            return infoGroupDataList;
        }
        for (int i = 0; i < subList.size(); i++) {
            // For example, with 2 text blocks, content giving ["Ann"] for card "C1" becomes
            // ["C1:Ann","",""].
            List<String> rowData = new ArrayList<>(Arrays.asList(StringUtil.getStrs(subList.get(i).content)));
            if (rowData.size() > 0) {
                rowData.set(0, mDeviceSelectedList.get(i).name + ":" + rowData.get(0));
            }
            int listDataListSize = StringUtil.getTextCount(mTemplateEntity.blocks).size() + 1;

            int temListDataListSize = rowData.size();
            if (listDataListSize < temListDataListSize) {
                rowData = rowData.subList(0, listDataListSize);
            } else {
                for (int j = temListDataListSize; j < listDataListSize; j++) {
                    rowData.add(j, "");
                }
            }
            infoGroupDataList.add(rowData);
        }
        return infoGroupDataList;
    }

    /**
     * Empties the info rows, then adds rowCount blank rows, each 1 + the text-block count long.
     */
    private void initInfoGroup(int rowCount) {
        mInfoGroupEditAdapter.setList(new ArrayList<>());
        String blocks = mTemplateEntity.blocks;
        List<String> titleList = new ArrayList<>();
        titleList.add("");
        List<String> textCount = StringUtil.getTextCount(blocks);
        for (String ignored : textCount) {
            titleList.add("");
        }
        for (int i = 0; i < rowCount; i++) {
            // Each row gets its own copy; adding titleList itself would make every row share one
            // list, so editing one cell would change all rows.
            mInfoGroupEditAdapter.addData(new ArrayList<>(titleList));
            mInfoGroupEditAdapter.setTemplateEntity(mTemplateEntity);
        }
    }


    //获取模板
    private void getTemplate(String templateId, int code) {
        // Nothing is requested for an empty id.
        if (!TextUtils.isEmpty(templateId)) {
            // Fetches the template by id; on success it shows the template, its size label and
            // preview, then loads the meeting's cards with the same code.
            requestHttpData("1", getProvider(MeetingServiceProvider.class).getUserTemplate(templateId, "", 1, 1, ""), new BaseResultObserver<CommonEntity<List<TemplateEntity>>>(true, true) {
                @SuppressLint("SetTextI18n")
                @Override
                protected void onRequestComplete(CommonEntity<List<TemplateEntity>> listCommonEntity) {
                    showContentView();
                    if (listCommonEntity != null && listCommonEntity.isReqSuccess() && listCommonEntity.data != null && !listCommonEntity.data.isEmpty()) {
                        showContentView();
                        StartMeetingActivity.this.mTemplateEntity = listCommonEntity.data.get(0);
                        mBtnChooseTemplate.setVisibility(View.GONE);
                        mChoosedTemplate.setVisibility(View.VISIBLE);
                        mTvTitle.setText(mTemplateEntity.name);
                        // The size label comes from the first template type whose screen type
                        // matches; this needs list to be set, which getMeetingTemplateTypeSuccess
                        // does before calling here.
                        for (TemplateTypeBean bean :
                                list) {
                            if (bean.getScreenType().equals(mTemplateEntity.screenType)) {
                                mTvSize.setText(bean.getSizeName() + getString(R.string.inch) + " (" + bean.getWidth() + "X" + bean.getHeight() + ")");
                                break;
                            }
                        }

                        String blocks = mTemplateEntity.blocks;
                        ImageUtil.setPreviewImage(StartMeetingActivity.this, mImg, blocks);
                        if (mInfoGroupEditAdapter != null) {
                            mInfoGroupEditAdapter.setTemplateEntity(mTemplateEntity);
                        }
                        // Cards load only after the template, because getCards copies the
                        // template's screen type into each card.
                        getCards(code);
                    } else {
                        ToastUtils.makeText(getString(R.string.not_template));
                    }
                }
            }, true);
        }
    }

    private void getCards(int code) {
        // Without a meeting id there are no saved cards to load, and the wizard stays where it is.
        if (!TextUtils.isEmpty(getMeetingId())) {
            requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(getMeetingId()), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                @Override
                protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> listCommonEntity) {
                    showContentView();
                    if (listCommonEntity != null && listCommonEntity.isReqSuccess()) {
                        if (listCommonEntity.data != null && !listCommonEntity.data.isEmpty()) {
                            // The device list is replaced by the meeting's cards, each built from
                            // the meeting card fields and given the template's screen type.
                            mDeviceSelectedAdapter.getData().clear();
                            for (MeetingCardEntity meetingCardEntity : listCommonEntity.data) {
                                DeviceCardEntity deviceCardEntity = new DeviceCardEntity();
                                deviceCardEntity.stringBlocks = meetingCardEntity.stringBlocks;
                                deviceCardEntity.mac = meetingCardEntity.cardMac;
                                deviceCardEntity.status = meetingCardEntity.status;
                                deviceCardEntity.name = meetingCardEntity.cardName;
                                deviceCardEntity.id = meetingCardEntity.cardId;
                                deviceCardEntity.updateTime = meetingCardEntity.updateTime;
                                deviceCardEntity.screenType = mTemplateEntity.screenType;
                                mDeviceSelectedAdapter.addData(deviceCardEntity);
                            }
                            // Blank rows are made for the new cards; with code 1, step 3 then
                            // refills them from each card's saved stringBlocks.
                            initInfoGroup(mDeviceSelectedAdapter.getData().size());
                            if (code == 1) {
                                changeStep(3);
                            }
                        } else {
                            mDeviceSelectedAdapter.getData().clear();
                            initInfoGroup(mDeviceSelectedAdapter.getData().size());
                            // With no saved cards, the optional step extra from start decides the
                            // first step shown; 0 or a missing extra leaves step 1.
                            int step = getIntent().getIntExtra("step", 0);
                            if (step > 0) {
                                changeStep(step);
                            }
                        }
                    }
                }
            }, true);
        }
    }

    private void getDevice(String s, String mac) {
        requestHttpData(s, getProvider(DeviceServiceProvider.class).getUserCards(s, mac.replace(" ", ":"), 1, 1), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> listCommonEntity) {
                showContentView();
                if (listCommonEntity != null && listCommonEntity.isReqSuccess()) {
                    if (listCommonEntity.data != null && !listCommonEntity.data.isEmpty()) {
                        mDeviceSelectedAdapter.addData(listCommonEntity.data);
                    }
                }
            }
        }, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoGroupRefresh(FileImportEvent event) {
        if (dataList == null || dataList.size() == 0) {
            ToastUtils.makeText(getString(R.string.file_exception));
            mBtnStep3Next.setBackground(getResources().getDrawable(R.drawable.btn_login));
            mBtnStep3Next.setEnabled(true);
            dismissLoadDialog();
            return;
        }
        List<List<String>> list = mInfoGroupEditAdapter.getData();
        List<List<String>> tList = new ArrayList<>();
        // Blank rows are shaped like the current adapter rows; they pad dataList when the file had
        // fewer data rows than there are cards. For example, 4 rows and 2 parsed give 2 extra
        // blank rows.
        for (int k = 0; k < list.size(); k++) {
            List<String> _nList = list.get(k);
            List<String> nList = new ArrayList<>();
            for (int i = 0; i < _nList.size(); i++) {
                nList.add("");
            }
            tList.add(nList);
        }
        if (tList.size() > dataList.size()) {
            dataList.addAll(tList.subList(dataList.size(), tList.size()));
        }

        mInfoGroupEditAdapter.setList(new ArrayList<>());
        // The adapter then holds the static dataList itself, so the next import's clear empties
        // the list the adapter is showing.
        mInfoGroupEditAdapter.setList(dataList);
        dismissLoadDialog();
        mBtnStep3Next.setBackground(getResources().getDrawable(R.drawable.btn_login));
        mBtnStep3Next.setEnabled(true);
    }

    /**
     * The Excel file to read; set on the main thread before mRunnable is submitted and read by it
     * on the executor thread.
     */
    private ExcelFileEntity entity;

    private final static String TAG = StartMeetingActivity.class.getName();

    /**
     * On Android 11 and later, all-files access is requested through XXPermissions and the system
     * document picker opens, its result arriving as FILE_SELECT_CODE_R; earlier versions request
     * storage permission and open ChooseExcelFileActivity, whose result arrives as
     * FILE_SELECT_CODE.
     */
    private void chooseFile() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.file_import)), FILE_SELECT_CODE_R);
                        } catch (ActivityNotFoundException ex) {
                            Log.e(TAG, "没有找到想要的文件");
                        }
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // Only a permanent denial sends the user to the system all-files access
                    // settings page.
                    if (never) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                        ToastUtils.makeText(getString(R.string.hint_permission));
                    }
                }
            });
        } else {
            new RTPermission.Builder()
                    .permissions(PermissionManage.STORAGE)
                    .start(this, new OnPermissionResultListener() {
                        @Override
                        public void onAllGranted(String[] grantedPermissions) {
                            Intent intent = new Intent(StartMeetingActivity.this, ChooseExcelFileActivity.class);
                            startActivityForResult(intent, FILE_SELECT_CODE);
                        }

                        @Override
                        public void onDeined(String[] deinedPermissions) {
                        }
                    });
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.makeText(msg);
    }

    /**
     * The user's bound cards, fetched once in step 2; bindDeviceToUser looks MACs up here before
     * trying bluetooth.
     */
    private List<DeviceCardEntity> mAllBondDevices = new ArrayList<>();

    @Override
    public void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> list) {
        this.list = list;
        if (code == 1 && !TextUtils.isEmpty(templateId)) {
            getTemplate(templateId, code);
        } else if (!TextUtils.isEmpty(getTemplateId())) {
            getTemplate(getTemplateId(), code);
        }
    }

    /**
     * Receives the import's end message. It holds the activity weakly, so delayed messages still
     * queued do not keep a destroyed screen alive.
     */
    static class MyHandler extends Handler {
        private final WeakReference<StartMeetingActivity> mActivity;

        public MyHandler(StartMeetingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            StartMeetingActivity activity = mActivity.get();
            // Posts FileImportEvent once per import; tag stops later messages, and a collected
            // activity posts nothing.
            if (activity != null && !tag) {
                // The event carries a new empty list; the subscriber reads the static dataList
                // instead.
                List<List<String>> dataList = new ArrayList<>();
                FileImportEvent event = new FileImportEvent(dataList);
                EventBus.getDefault().post(event);
                tag = true;
            }
        }
    }

    /**
     * Reads the chosen Excel file one row at a time on the executor thread, turning each data row
     * into an info row for the next card.
     */
    private final Runnable mRunnable = () -> {
        // Views are changed on the main thread; this runs on the executor.
        if (entity == null) {
            runOnUiThread(() -> {
                mBtnStep3Next.setBackground(getResources().getDrawable(R.drawable.btn_login));
                mBtnStep3Next.setEnabled(true);
                dismissLoadDialog();
            });
            return;
        }

        // count is the index of the next card to fill; it grows with dataList, so both start at 0
        // for each import.
        count = 0;
        runOnUiThread(() -> {
            // The step 3 next button is grayed and disabled while reading; onInfoGroupRefresh
            // turns it back on.
            mBtnStep3Next.setBackground(getResources().getDrawable(R.drawable.gray_666666_back));
            mBtnStep3Next.setEnabled(false);
        });
        String path = entity.getPath();

        // The text-block list fixes the row width: each row ends up as 1 + blocks.size() cells.
        List<String> blocks = StringUtil.getTextCount(mTemplateEntity.blocks);


        ExcelReaderUtil.readByEvent(path, new IExcelRowReader() {
            @Override
            public void getRows(int sheetIndex, String sheetName, int curRow, List<String> cellList) {
                //表头数据
                if (curRow == 0 || tag) {
                    mHandler.removeMessages(FILE_SELECT_CODE);
                    mHandler.sendEmptyMessageDelayed(FILE_SELECT_CODE, 1500);
                    return;
                }

                List<DeviceCardEntity> deviceCardEntityList = mDeviceSelectedAdapter.getData();
                // Once there are as many rows as cards, the end message is sent at once; MyHandler
                // then sets tag and later rows are ignored.
                if (deviceCardEntityList.size() <= dataList.size()) {
                    mHandler.sendEmptyMessage(FILE_SELECT_CODE);
                } else {
                    List<String> mAcc = new ArrayList<>();
                    //取当前行对应的设备
                    DeviceCardEntity deviceCardEntity = deviceCardEntityList.get(count);
                    mAcc.add(deviceCardEntity.name + ":  ");

                    // Cells are padded or cut to the text-block count. For example, with 3 blocks,
                    // card "C1" and cells ["Ann","Dept"], the row is ["C1:  ","Ann","Dept",""];
                    // with 4 cells, only the first 3 are kept.
                    if (blocks.size() > cellList.size()) {
                        //数据与表头不同步,列表数据少表头
                        mAcc.addAll(cellList);
                        int i = blocks.size() - cellList.size();
                        for (int j = 0; j < i; j++) {
                            mAcc.add("");
                        }
                    } else {
                        //数据与表头不同步,列表数据多表头
                        mAcc.addAll(cellList.subList(0, blocks.size()));
                    }
                    // Each accepted row pushes the end message 1 second later, so the import ends
                    // 1 second after the last row is read.
                    mHandler.removeMessages(FILE_SELECT_CODE);
                    mHandler.sendEmptyMessageDelayed(FILE_SELECT_CODE, 1000);
                    //字符超长截断
                    List<String> temList = new ArrayList<>();
                    if (mAcc.size() > 0) {
                        for (int k = 0; k < mAcc.size(); k++) {
                            String temTitle = mAcc.get(k);
                            // Any cell longer than 200 characters, the label included, is cut to
                            // its first 200.
                            if (!TextUtils.isEmpty(temTitle) && temTitle.length() > 200) {
                                temTitle = temTitle.substring(0, 200);
                                mAcc.set(k, temTitle);
                            }
                        }
                    }
                    temList.addAll(mAcc);
                    dataList.add(temList);
                    count++;
                }
                // A 100 ms pause follows each non-empty row; an interrupt during the pause stops
                // the read, as described below.
                if (!cellList.isEmpty()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        // The screen is gone (shutdownNow): the rest of the file is not read.
                        throw new IllegalStateException(ex);
                    }
                }

            }
        });
    };

    /**
     * Shared between the reader thread and mRunnable's reset; see the note on count above.
     */
    private int count = 0;
    /**
     * Built with this activity during construction and used by both the reader thread and
     * onActivityResult.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * onPause clears the static NFC adapter, so it is rebuilt here; foreground dispatch then sends
     * tag intents to onNewIntent while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NfcUtils.mNfcAdapter == null) {
            new NfcUtils(this, false);
        }
        if (NfcUtils.mNfcAdapter != null) {
            NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcUtils.mNfcAdapter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (executorService != null) {
            // shutdownNow interrupts a reader that is sleeping between rows, which ends the read.
            executorService.shutdownNow();
            executorService = null;
        }
        super.onDestroy();
        NfcUtils.mNfcAdapter = null;
        hasInitNfc = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles an NFC tag only while step 2 is shown. The first record's payload is turned to
     * uppercase hex and read backwards in byte pairs, leaving out the first 6 hex characters, to
     * form a space-separated MAC.
     */
    public void processIntent(Intent intent) {
        if (mMettingSte2View.getVisibility() != View.VISIBLE) {
            return;
        }
        Parcelable[] rawmsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawmsg == null || rawmsg.length == 0) {
            return;
        }
        NdefMessage msg = (NdefMessage) rawmsg[0];
        NdefRecord[] records = msg.getRecords();
        String data = HexUtils.byte2Hex(records[0].getPayload());
        HexUtils.hexStringToString(data);
        data = data.toUpperCase();
        if (TextUtils.isEmpty(data)) {
            showToast("NFC error");
            return;
        }
        char[] chars = data.toCharArray();
        StringBuffer macBuffer = new StringBuffer();
        // For example, payload hex "0102030A0B0C0D0E0F" gives index 18, then pairs
        // "0F","0E","0D","0C","0B","0A" until index reaches 6, so mac is "0F 0E 0D 0C 0B 0A " with
        // a trailing space.
        if (chars.length > 0) {
            int index = chars.length;
            while (index > 6) {
                macBuffer.append(chars[index - 2]);
                macBuffer.append(chars[index - 1]);
                macBuffer.append(" ");
                index -= 2;
            }
        }
        String mac = macBuffer.toString();
        LogUtils.d(TAG, "NFC MAC:" + mac);
        // When the card is bound and added, a blank row of 1 + text-block count cells keeps the
        // info list paired with the device list.
        bindDeviceToUser(mac, success -> {
            List<String> temList = new ArrayList<>();
            temList.add("");
            if (mTemplateEntity != null) {
                String blocks = mTemplateEntity.blocks;
                List<String> textCount = StringUtil.getTextCount(blocks);
                for (String ignored : textCount) {
                    temList.add("");
                }
            }
            mInfoGroupEditAdapter.addData(temList);
        });
    }

    private void initNfc() {
        // Runs once until onDestroy resets the flag; changeStep calls it again after loading
        // cards, which does nothing once it has run.
        if (hasInitNfc) {
            return;
        }
        new NfcUtils(this);
        hasInitNfc = true;
    }

    /**
     * Replaces mAllBondDevices with the user's cards. The callback runs after a successful
     * response or after an error, but not after an unsuccessful response.
     */
    private void getUserAllCardRequest(SimpleCallback callback) {
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards("", "", 1, 1000),
                new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> listCommonEntity) {
                        mUIController.dismissLoadDialog();
                        if (listCommonEntity != null && listCommonEntity.isReqSuccess()) {
                            if (listCommonEntity.data != null) {
                                // The cache is replaced only when data is non-null; a null list
                                // keeps the old contents.
                                mAllBondDevices.clear();
                                mAllBondDevices.addAll(listCommonEntity.data);
                            }
                            if (callback != null) callback.callback(null);
                        }
                        mUIController.dismissLoadDialog();
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        super.onRequestError(e);
                        if (callback != null) callback.callback(null);
                        mUIController.dismissLoadDialog();
                    }
                }, true);
    }

    //按供应商接口查询mac
    private void bindDeviceByBoe(String mac) {
        requestHttpData("6", getProvider(DeviceServiceBoeProvider.class).queryMac(mac), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> listCommonEntity) {
                if (listCommonEntity != null && listCommonEntity.isReqSuccess()) {
                    ToastUtils.makeText(getString(R.string.device_search_item_but3));
                } else {
                    //发送数据去添加设备
                    bindDeviceToUser(mac, success ->
                    {
                        List<String> temList = new ArrayList<>();
                        temList.add("");
                        if (mTemplateEntity != null) {
                            String blocks = mTemplateEntity.blocks;
                            List<String> textCount = StringUtil.getTextCount(blocks);
                            for (String ignored : textCount) {
                                temList.add("");
                            }
                        }
                        mInfoGroupEditAdapter.addData(temList);
                    });
                }
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                ToastUtils.makeText(getString(R.string.device_search_item_but3));
            }
        }, true);
    }

    /**
     * Scratch list rebuilt on each card-type check from templateTypeBeanList.
     */
    private List<TemplateTypeBean> templateTypeBeanListCardType = new ArrayList<>();

    /**
     * Adds a card by MAC in up to three ways: reject it if already in the meeting, take it from
     * the bound-card cache, or find its bluetooth name and bind it on the server. MACs are
     * compared with colons and spaces removed.
     */
    private void bindDeviceToUser(String mac, SimpleCallback callback) {
        mUIController.showLoadDialog();
        for (DeviceCardEntity entity : mDeviceSelectedAdapter.getData()) {
            if (mac.replaceAll(":", "").replaceAll(" ", "")
                    .equals(entity.getSimpleMac().replaceAll(" ", ""))) {
                //当前设备已经存在于会议中
                mUIController.dismissLoadDialog();
                ToastUtils.makeText(getString(R.string.device_exists_in_meeting));
                return;
            }
        }
        // A cached card with empty blocks gets blank ones before any checks, so the cached entry
        // is changed even if the card is then rejected.
        if (mAllBondDevices != null && mAllBondDevices.size() > 0)
            for (DeviceCardEntity entity : mAllBondDevices) {
                if (mac.replaceAll(":", "").replaceAll(" ", "").equals(entity.getSimpleMac().replaceAll(" ", ""))) {
                    if (TextUtils.isEmpty(entity.stringBlocks) || entity.stringBlocks.equals("[]")) {
                        List<String> temList = new ArrayList<>();
                        temList.add("");
                        if (mTemplateEntity != null) {
                            String blocks = mTemplateEntity.blocks;
                            List<String> textCount = StringUtil.getTextCount(blocks);
                            for (String ignored : textCount) {
                                temList.add("");
                            }
                        }
                        // An empty card gets blank blocks. For example, 2 text blocks give
                        // ["","",""].
                        entity.stringBlocks = new Gson().toJson(temList);
                    }
                    //去做个模板处理
                    if (mTemplateEntity.screenType.equals(entity.screenType)) {
                        LogUtils.d("进入nfc添加:", "传入的模板类型是:" + mTemplateEntity.getColorName());
                        LogUtils.d("进入nfc添加:", "设备的fType是:" + entity.fwType);
                        LogUtils.d("进入nfc添加:", "设备的尺寸是:" + entity.screenType);
                        templateTypeBeanListCardType.clear();
                        for (TemplateTypeBean bean :
                                templateTypeBeanList) {
                            if (bean.getScreenType().equals(entity.screenType) && bean.getColorName().contains(mTemplateEntity.getColorName())) {
                                templateTypeBeanListCardType.add(bean);
                            }
                        }
                        // Card types are cut at the first "_" and joined with "#". For example,
                        // "A1_x" and "B2_y" give "A1#B2#", so fwType "A1" passes. The check is a
                        // substring match, and an empty templateTypeBeanList leaves cardType
                        // empty, which fails any non-empty fwType.
                        String cardType = "";
                        for (TemplateTypeBean bean :
                                templateTypeBeanListCardType) {
                            // One template type without a card type stops the whole add with a
                            // toast.
                            if (TextUtils.isEmpty(bean.cardType)) {
                                ToastUtils.makeText("设备类型获取失败");
                                mUIController.dismissLoadDialog();
                                return;
                            }
                            LogUtils.d("进入nfc添加:", "循环cardTye是:" + bean.cardType.split("_")[0]);
                            cardType = cardType + (bean.cardType.split("_")[0] + "#");
                        }
                        LogUtils.d("进入nfc添加:", "循环cardTye集合是:" + cardType);
                        if (entity.fwType == null || !cardType.contains(entity.fwType)) {
                            ToastUtils.makeText("请选择与模板类型对应的设备");
                            mUIController.dismissLoadDialog();
                            return;
                        }
                        // The cached entry itself is added, and the callback then adds its info
                        // row.
                        mDeviceSelectedAdapter.addData(entity);
                        if (callback != null) callback.callback(entity);
                    } else {
                        mUIController.dismissLoadDialog();
                        ToastUtils.makeText("请选择对应型号尺寸的设备进行添加");
                        return;
                    }
                    mUIController.dismissLoadDialog();
                    return;
                }
            }
        String name = null;
        // Looks in the service's shared scan cache; if several entries match, the last one's name
        // is kept.
        for (BleDevice bleDevice : RefreshDeviceService.mLocalDeviceCache) {
            if (bleDevice.getMac()
                    .replaceAll(" ", "").replaceAll(":", "").equals(mac
                            .replaceAll(" ", "").replaceAll(":", ""))) {
                //已经搜索到了本地缓存设备
                name = bleDevice.getName();
            }
        }
        if (name == null) {
            // Not cached: after the bluetooth check, any running scan is cancelled so a new one
            // can start.
            SendData4.checkBluetooth(this, success ->
            {
                if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
                    BleManager.getInstance().cancelScan();
                }
                //扫描
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {

                    }

                    @Override
                    public void onScanning(BleDevice result) {
                        // Only results that SendData4.isBoeDevice accepts are cached and compared;
                        // the first MAC match stops the scan and binds the card.
                        if (result != null && SendData4.isBoeDevice(result.getName())) {
                            if (!RefreshDeviceService.mLocalDeviceCache.contains(result)) {
                                RefreshDeviceService.mLocalDeviceCache.add(result);
                            }
                            if (result.getMac()
                                    .replaceAll(":", "").replaceAll(" ", "")
                                    .equals(mac
                                            .replaceAll(":", "").replaceAll(" ", ""))) {
                                BleManager.getInstance().cancelScan();
                                requestDeviceBind(result.getName(), result.getMac(), callback);
                            }
                        }
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                        mUIController.dismissLoadDialog();
                    }
                });
            });
        } else {
            requestDeviceBind(name, mac, callback);
        }
    }

    /**
     * Registers a scanned card with the server and adds it to the meeting if it fits the template.
     * Screen type and fwType are derived from the bluetooth name before the name is replaced by
     * the app name, so these steps must stay in this order.
     */
    final void requestDeviceBind(String name, String mac, SimpleCallback callback) {
        mUIController.showLoadDialog();
        DeviceCardEntity cardEntity = new DeviceCardEntity();
        cardEntity.name = name;
        // Colons become spaces, the same MAC form as the cards in mAllBondDevices.
        cardEntity.mac = mac.replaceAll(":", " ").trim();
        cardEntity.screenType = cardEntity.createScreenTypeFromName();
        cardEntity.fwType = cardEntity.getFwTypeFromName();
        cardEntity.name = getResources().getString(R.string.app_name);
        cardEntity.status = "online";
        cardEntity.battery = "--";
        cardEntity.templateEntity = mTemplateEntity;
        // With a template, the card starts with blank blocks, 1 + text-block count of them.
        if (mTemplateEntity != null) {
            List<String> temList = new ArrayList<>();
            String blocks = mTemplateEntity.blocks;
            temList.add("");
            List<String> textCount = StringUtil.getTextCount(blocks);
            for (String ignored : textCount) {
                temList.add("");
            }
            cardEntity.stringBlocks = new Gson().toJson(temList);
        }
        // The request body is a JSON object whose cards list holds this one card's params, sent
        // with an application/json media type.
        List<DeviceCardEntity.Params> cards = new ArrayList<>();
        DeviceCardEntity.Params params = cardEntity.getRequestParams();
        cards.add(params);
        BindDeviceParams tempParams = new BindDeviceParams();
        tempParams.cards = cards;
        Gson gson = new Gson();
        String json = gson.toJson(tempParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        requestHttpData("2", getProvider(DeviceServiceProvider.class).addUserCards(body), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> listCommonEntity) {
                if (listCommonEntity != null && listCommonEntity.isReqSuccess()) {
                    if (listCommonEntity.data != null && listCommonEntity.data.size() > 0) {
                        // The server's id for the new card is stored before the template checks,
                        // so the card is bound on the server even if it is then not added here.
                        cardEntity.id = listCommonEntity.data.get(0).id;
                        cardEntity.isBind = true;
                        //成功
                        //去做个模板处理
                        if (cardEntity.screenType.equals(mTemplateEntity.screenType)) {
                            templateTypeBeanListCardType.clear();
                            for (TemplateTypeBean bean :
                                    templateTypeBeanList) {
                                if (bean.getScreenType().equals(cardEntity.screenType) && bean.getColorName().contains(mTemplateEntity.getColorName())) {
                                    templateTypeBeanListCardType.add(bean);
                                }
                            }
                            String cardType = "";
                            for (TemplateTypeBean bean :
                                    templateTypeBeanListCardType) {
                                if (TextUtils.isEmpty(bean.cardType)) {
                                    ToastUtils.makeText("设备类型获取失败");
                                    mUIController.dismissLoadDialog();
                                    return;
                                }
                                LogUtils.d("进入nfc添加:", "循环cardTye是:" + bean.cardType.split("_")[0]);
                                cardType = cardType + (bean.cardType.split("_")[0] + "#");
                            }
                            LogUtils.d("进入nfc添加:", "循环cardTye集合是:" + cardType);
                            // Unlike the cached path, fwType is not null-checked here; it comes
                            // from getFwTypeFromName.
                            if (!cardType.contains(cardEntity.fwType)) {
                                ToastUtils.makeText("请选择与模板类型对应的设备");
                                mUIController.dismissLoadDialog();
                                return;
                            }
                            mDeviceSelectedAdapter.addData(cardEntity);
                            if (callback != null)
                                callback.callback(cardEntity);
                        }
                    }
                }
                // Every response path ends by dismissing the loading dialog, including the early
                // returns above.
                mUIController.dismissLoadDialog();
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                mUIController.dismissLoadDialog();
                showToast(getString(R.string.device_search_item_but3));
            }
        }, true);
    }

    /**
     * Builds the custom action bar. Back moves from step 3 (or 4, which shares the step 3 panel)
     * to step 2, from step 2 to step 1, and finishes on step 1; the finish icon starts hidden and
     * changeStep shows it.
     */
    private void initActionBar() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.actionbar_title_start_meeting, null);
        View finish = rootView.findViewById(R.id.ivBack);
        View mMore = rootView.findViewById(R.id.ivFinish);
        mMore.setVisibility(View.GONE);
        finish.setOnClickListener(v -> {
            if (mMettingStep1View.getVisibility() == View.VISIBLE) {
                finish();
            } else if (mMettingSte2View.getVisibility() == View.VISIBLE) {
                changeStep(1);
            } else if (mMettingSte3View.getVisibility() == View.VISIBLE) {
                changeStep(2);
            } else {
                finish();
            }

        });
        mMore.setOnClickListener(v -> finish());
        int pos = ((FrameLayout) createActionBar().findViewById(R.id.mLayoutActionBar)).getChildCount();
        // The custom view is set only while the action bar frame has fewer than 6 children.
        if (pos < 6) {
            createActionBar().setCustomView(rootView);
        }
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.start_metting_layout;
    }

    /** The import result and DeviceRefreshActivity2's reload come as EventBus events. */
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public Context getContexts() {
        return this;
    }

    private MeetingTemplatePresenter presenter;

    /**
     * Template size types with card types, used to check cards added by NFC or scan; each call to
     * getMeetingTemplateTypeList appends to it.
     */
    List<TemplateTypeBean> templateTypeBeanList = new ArrayList<>();

    /*
     * @content 获取模板尺寸列表
     */
    public void getMeetingTemplateTypeList() {
        // Fetches the size types on an IO thread and delivers them on the main thread;
        // judgeListData checks the response before onNext, and errors are dropped here, leaving
        // the list as it was.
        ApiController.getService().getTemplateType()//
                .compose(RxSchedulers.io_main())//
                .flatMap(ApiController.judgeListData())//
                .subscribe(new ProgressObserver<>(this, new ObserverOnNextListener<List<TemplateTypeBean>>() {

                    @Override
                    public void onNext(List<TemplateTypeBean> beans) {
                        templateTypeBeanList.addAll(beans);
                        LogUtils.d("选择模板时获取模板尺寸列表长度:", templateTypeBeanList.size() + "");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

}
