package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.api.DeviceServiceBoeProvider;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.base.BaseMultiSelectAdapter;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.repeat.IRepeatRefresh;
import com.pelvarex.card.app.blutooth.repeat.RepeatRefreshUtil3;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.dialog.CommonDialog;
import com.pelvarex.card.app.dialog.DeviceRefreshDialog;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.lifecycle.RequireObserver;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.AddMeetingCardsResp;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.network.observer.ProgressObserver;
import com.pelvarex.card.app.network.request.Ap;
import com.pelvarex.card.app.network.request.MeetingCardAdd;
import com.pelvarex.card.app.network.request.MeetingCardDelete;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.touch.GamItemTouchCallback;
import com.pelvarex.card.app.touch.ItemTouchStatus;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.ui.device.entity.BindDeviceParams;
import com.pelvarex.card.app.ui.device.entity.UpDateParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.ItemTemplateEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.meeting.mvp.TemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.TemplateView;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;
import com.pelvarex.card.app.utils.AppDeviceTools;
import com.pelvarex.card.app.utils.DateTimeUtils;
import com.pelvarex.card.app.utils.DownloadUtils;
import com.pelvarex.card.app.utils.HexUtils;
import com.pelvarex.card.app.utils.StringUtil;
import com.pelvarex.card.app.utils.nfc.NfcUtils;
import com.pelvarex.card.app.utils.preferences.SharedPreferencesFont;
import com.pelvarex.card.app.weight.DragImageView;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.DragListener;
import com.pelvarex.card.app.weight.drag.DragView;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.BitmapUtils;
import com.tubang.tbcommon.utils.FileUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import timber.log.Timber;

/**
 * 设备刷图界面
 */
public class DeviceRefreshActivity2 extends MyBaseActivity
        implements DragListener, ViewTreeObserver.OnGlobalLayoutListener, TemplateView {

    /**
     * The checked button picks the refresh path in doRefreshDevice: mRadioBtn1 sends over
     * Bluetooth through RefreshDeviceService, and any other id sends the selected rows to the
     * server's ap call.
     */
    @BindView(R.id.mRadioGroup)
    RadioGroup mRadioGroup;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mBtnAB)
    TextView mBtnAB;
    @BindView(R.id.mBtnA)
    TextView mBtnA;
    @BindView(R.id.mBtnB)
    TextView mBtnB;
    /**
     * Tapping it only flips saveType between 0 and 1 and swaps its own check icon in handle.
     */
    @BindView(R.id.mRadioBtn_save)
    TextView mRadioBtn_save;
    /**
     * Select-all indicator in the header; it shows ic_check_press only while the number of
     * selected positions equals the number of rows.
     */
    @BindView(R.id.mCheckImg)
    ImageView mCheckImg;
    @BindView(R.id.mBtnCheck)
    LinearLayout mBtnCheck;
    /**
     * Preview container. Its measured width sets the scale in onGlobalLayout, and initData sizes
     * its height from the template's aspect ratio.
     */
    @BindView(R.id.edit_template)
    FrameLayout mFrameLayout;
    /**
     * Background of the preview; onGlobalLayout gives it the same layout params as mDragView so
     * the image and the blocks line up.
     */
    @BindView(R.id.mIvBackground)
    ImageView mIvBackground;
    /**
     * Preview canvas for text and logo blocks. Its tag holds the blocks JSON that checkFontSuccess
     * and downloadFont draw once the fonts are ready.
     */
    @BindView(R.id.mDragView)
    DragView mDragView;

    RadioButton mRadioBtn3;

    /**
     * Null or empty until the meeting exists; initData fills it from the bundle and addMeeting
     * fills it from the server. doRefreshDevice and doRefreshDeviceNFC refuse to run while it is
     * null.
     */
    String mMeetingId;

    /**
     * Created in initData; setListener, organizeData and most handlers read it, so they must run
     * after that point.
     */
    DeviceRefreshAdapter mAdapter;

    /**
     * Progress dialog for a Bluetooth refresh: the first unfinished RefreshResponse opens it, and
     * a complete one or the "close" string event closes it.
     */
    DeviceRefreshDialog mProgressDialog;

    @Override
    public int setContentLayoutId() {
        return R.layout.device_refresh_layout;
    }

    /**
     * Request code for ChooseTemplateActivity; its result swaps the template of every row and
     * updates the meeting.
     */
    private static final int CODE_CHOOSE_TEMPLATE = 12341;
    /**
     * Logo bitmap of the current template. It is kept so setLogo can draw again without reloading
     * and so refresh requests can carry it. It is cleared when another template is chosen and in
     * onDestroy.
     */
    private Bitmap logo;
    int saveType = 0;//0代表不保留模板，1代表保留模板
    /**
     * Absolute path of the background bitmap saved after the last Glide load; refresh requests
     * send it. It keeps its earlier value until a new load finishes.
     */
    private String mTemplateBackground;

    /**
     * Pixels of preview per template unit, set in onGlobalLayout; positions, logo sizes and font
     * sizes are multiplied by it. Example: a 300-unit template in a 900 px frame gives 3.0.
     */
    private float mPointScale = 1.0f;
    /**
     * Template width and height, copied by organizeData before the first layout pass, which
     * divides by mWidth.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Labels of the template's text blocks. The adapter keeps its own copy, and the editor screen
     * receives this list.
     */
    private ArrayList<String> mTemplateTextHints = new ArrayList<>();//用于存放模板文字提示集合
    /**
     * Static because DeviceRefreshAdapter is a static nested class and reads the status colors
     * without an activity; initView resolves both before any row is bound.
     */
    private static int mColorPositive;
    private static int mColorNegative;

    /**
     * Created on the first initSendData call and then kept; it reads one device's version data
     * over Bluetooth.
     */
    private RepeatRefreshUtil3 mRefreshUtils;// 读取单个设备版本信息的工具

    /**
     * Last request posted to RefreshDeviceService. The progress dialog's close listener sets
     * active to false and posts the same object again.
     */
    private RefreshDeviceService.RefreshRequest mInitRefreshRequest;

    /**
     * @param name       会议名称
     * @param okCards    刷图成功的设备数
     * @param template   当前模板
     * @param screenType 设备尺寸
     * @param list       已选中的设备列表
     * @param meetingId  会议 id
     * @param isUpdate   是否更新会议
     */
    public static void start(Context context, String name, int okCards, TemplateEntity template, String screenType, List<DeviceCardEntity> list, @Nullable String meetingId, boolean isUpdate) {
        // The bundle goes into the intent, so that it is there again when the system restores
        // the screen; initView keeps it in the static sDataBundle, which initData, organizeData
        // and the getters read. Each start of the screen replaces the bundle of the previous one.
        Intent intent = new Intent(context, DeviceRefreshActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        // cards is the row count, or 0 for a null list; getCards returns it to addMeeting and
        // updateMeeting.
        bundle.putInt("cards", list == null ? 0 : list.size());
        bundle.putInt("okCards", okCards);
        bundle.putSerializable("template", template);
        bundle.putString("screenType", screenType);
        // The device list travels as Gson JSON and organizeData parses it back, so the rows are
        // new objects rather than the caller's.
        bundle.putString("meetingCards", new Gson().toJson(list));
        // Left out when null, so getString gives null and initData takes the new-meeting branch.
        if (meetingId != null) {
            bundle.putString("meetingId", meetingId);
        }
        bundle.putBoolean("isUpdate", isUpdate);
        // context is cast to Activity, so callers must pass an Activity; the result goes back to
        // that caller under CODE_CHOOSE_DEVICE.
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, CODE_CHOOSE_DEVICE);
    }

    /**
     * 当前使用的模板实体
     **/
    TemplateEntity mTemplateEntity;

    /* 从服务器请求下来的真正的模板实体*/
    private TemplateEntity realEntity;

    /**
     * Prepares the views and state that initData and the layout pass use. sDataBundle is set from
     * the intent before initActionBar reads isUpdate from it. It also starts two independent
     * requests: one fills the static beans list with every device of the user, and the other fills
     * templateTypeBeanList, which the firmware checks in bindDeviceToUser and requestDeviceBind
     * read.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // Resolved once from the application context into the static fields the adapter reads.
        mColorPositive = ContextCompat.getColor(TApps.getInstance(), R.color.color63d0b1);
        mColorNegative = ContextCompat.getColor(TApps.getInstance(), R.color.colorff3333);
        sDataBundle = getIntent().getExtras();
        initActionBar();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        nfcloadDialog = new FontDownloadDialog(this);

        // Both refresh-mode buttons make the select-all row, mBtnAB and mBtnA visible; any other
        // id changes nothing.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.mRadioBtn1:
                        mBtnCheck.setVisibility(View.VISIBLE);
                        mBtnAB.setVisibility(View.VISIBLE);
                        mBtnA.setVisibility(View.VISIBLE);
                        mBtnAB.setVisibility(View.VISIBLE);
                        break;
                    case R.id.mRadioBtn2:
                        mBtnCheck.setVisibility(View.VISIBLE);
                        mBtnAB.setVisibility(View.VISIBLE);
                        mBtnA.setVisibility(View.VISIBLE);
                        mBtnAB.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // onGlobalLayout runs once the frame has a width, which the preview scale needs. The
        // compare fetch that follows passes isRefresh false, so it only refills beans and ignores
        // its type and entity.
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 拉取用户所有设备，用于补全设备固件类型
        getUserAllCardRequesForCompare(false, 99, new DeviceCardEntity());
        // 获取所有模板尺寸对应的列表
        getMeetingTemplateTypeList();
    }

    /**
     * Routes row child clicks for delete, select, edit and preview. It uses mAdapter, so initData
     * calls it after creating the adapter; position is the adapter position at click time.
     */
    private void setListener() {
        mAdapter.addChildClickViewIds(R.id.mCheckImg, R.id.mBtnEdit, R.id.mTvDelete, R.id.template_preview);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                // The row view's scroll offset is reset before anything else, then the card id is
                // sent to the server. The row leaves the list only after the server confirms.
                case R.id.mTvDelete: {
                    // 删除

                    // 先恢复布局
                    Objects.requireNonNull(Objects.requireNonNull(mRecyclerView.getLayoutManager())
                            .findViewByPosition(position)).scrollTo(0, 0);

                    mUIController.showLoadDialog();
                    List<String> ids = new ArrayList<>();
                    // One card per request: only the clicked row's id is sent.
                    ids.add(mAdapter.getItem(position).id);

                    MeetingCardDelete param = new MeetingCardDelete();
                    param.card_ids = ids;
                    mUIController.showLoadDialog();

                    requestHttpData(aVoid -> ApiController.getService()
                            .meetingCardDelete(TokenCache.getToken(), param)
                            .compose(RxSchedulers.io_main())
                            .flatMap(ApiController.judgeData(String.class))
                            .subscribe(new CommonObserver(new ObserverOnNextListener<String>() {
                                @Override
                                public void onNext(String result) {
                                    // 删除成功，移除条目并更新列表
                                    mUIController.dismissLoadDialog();
                                    // Removes by the position captured when the row was clicked,
                                    // once the server has confirmed the delete. The selection
                                    // follows its rows: later positions move up by one.
                                    List<Integer> selected = mAdapter.getMultiSelectPositions();
                                    mAdapter.getData().remove(position);
                                    mAdapter.clearAllSelect();
                                    // Example: with {0, 2, 3} selected and position 2 deleted, 0
                                    // stays, 2 is dropped and 3 becomes 2, leaving {0, 2}.
                                    for (Integer p : selected) {
                                        if (p != position) mAdapter.addSelectPosition(p > position ? p - 1 : p);
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    // The remaining rows' text is then written back to the meeting
                                    // in one request.
                                    updateCards();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure, the row and the selection stay as they were.
                                    mUIController.dismissLoadDialog();
                                }
                            })));

                    break;
                }
                // Toggles this row only, then makes the header icon match.
                case R.id.mCheckImg:
                    //选择按钮
                    if (mAdapter.isSelected(position)) {
                        mAdapter.removeSelectPosition(position);
                    } else {
                        mAdapter.addSelectPosition(position);
                    }

                    // Example: three rows with all three selected shows the pressed icon;
                    // deselecting one shows the normal icon.
                    if (mAdapter.getMultiSelectPositions()
                            .size() == mAdapter.getData()
                            .size()) {
                        mCheckImg.setImageResource(R.mipmap.ic_check_press);
                    } else {
                        mCheckImg.setImageResource(R.mipmap.ic_check_normal);
                    }
                    break;

                // Opens the editor for one row after clearing the selection. The row's blocks are
                // filled with its own strings, so the editor starts from what the badge shows.
                case R.id.mBtnEdit:// 编辑
                    mAdapter.clearAllSelect();
                    mCheckImg.setImageResource(R.mipmap.ic_check_normal);

                    DeviceCardEntity entity = mAdapter.getData().get(position);

                    Type type = new TypeToken<List<ItemTemplateEntity>>() {
                    }.getType();
                    List<ItemTemplateEntity> datas = new Gson().fromJson(entity.templateEntity.blocks, type);
                    String[] strs = StringUtil.getStrs(mAdapter.getItem(position).stringBlocks);
                    convertData(datas, strs);


                    /**每个文字的颜色循环判断,从键值color(老方式)改为index（新方式）*/
                    List<ItemTemplateEntity> tmpList = new ArrayList<>();
                    // Blocks whose textColor is 0, 1 or 2 get that value as textIndex; blocks with
                    // other values keep whatever textIndex they had.
                    for (ItemTemplateEntity itemTemplateEntity : datas) {
                        if (itemTemplateEntity.getTextColor() == 0 || itemTemplateEntity.getTextColor() == 1 || itemTemplateEntity.getTextColor() == 2) {
                            LogUtils.d("字体数据编辑进入老方式模板循环判断:", itemTemplateEntity.getTextColor() + "");
                            //走了老方式，直接把老方式的值给 index
                            itemTemplateEntity.setTextIndex(itemTemplateEntity.getTextColor());
                        }
                        tmpList.add(itemTemplateEntity);
                    }
                    // The converted blocks are written into the row's template. organizeData and
                    // the card reloads give several rows one shared template object, so this
                    // change reaches all of them.
                    entity.templateEntity.blocks = new Gson().toJson(tmpList);

                    //取出第一项 title
                    String title = "";
                    // strs[0] is the slot convertData skips; it goes to the editor as the title.
                    if (strs.length > 0) {
                        title = strs[0];
                    }

                    LogUtils.d("字体数据编辑拼装列表:", entity.templateEntity.blocks + ";" + mTemplateEntity.getColorName());
                    // The row's template takes the current template's color name before it is
                    // handed over.
                    entity.templateEntity.colorName = mTemplateEntity.getColorName();
                    // The editor receives the one-based row number (1 + position) and returns
                    // under REQUEST_CODE_TEMPLATE, which onActivityResult handles.
                    EditInfoGroupActivity.start(DeviceRefreshActivity2.this,
                            mMeetingId,
                            entity.templateEntity,
                            entity.templateEntity.screenType,
                            mAdapter.getItem(position)
                                    .getMac(),
                            1 + position,
                            title,
                            REQUEST_CODE_TEMPLATE,
                            mTemplateTextHints);
                    break;

                // Redraws the preview with this row's strings. Old views are removed first,
                // because setContentData does not clear the canvas.
                case R.id.template_preview:
                    DeviceCardEntity previewEntity = mAdapter.getData().get(position);

                    Type previewType = new TypeToken<List<ItemTemplateEntity>>() {
                    }.getType();
                    List<ItemTemplateEntity> previewDatas = new Gson().fromJson(previewEntity.templateEntity.blocks, previewType);
                    convertData(previewDatas, StringUtil.getStrs(mAdapter.getItem(position).stringBlocks));

                    String jsonStr = new Gson().toJson(previewDatas);
                    mDragView.removeAllViews();

                    LogUtils.d("字体数据预览:", jsonStr);

                    setContentData(jsonStr);
                    setBgImageData(previewEntity.templateEntity.path);
                    break;
            }
        });
    }


    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate, so the window keeps the screen on while this screen is
        // shown, including during long refreshes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new RequireObserver(this));

        // The presenter reports back through the TemplateView methods; onGlobalLayout calls
        // checkFont on it, and onDestroy releases it.
        presenter = new TemplatePresenter(this);
    }

    // 用户绑定的所有设备
    List<DeviceCardEntity> mAllBondDevices = new ArrayList<>();

    // 与当前模板同尺寸同色系的模板类型
    private List<TemplateTypeBean> templateTypeBeanListCardType = new ArrayList<>();
    // 所有模板尺寸对应的类型列表
    List<TemplateTypeBean> templateTypeBeanList = new ArrayList<>();

    /**
     * Static, so it outlives this activity and is replaced by the next initView; every getter and
     * the add-device button read it.
     */
    private static Bundle sDataBundle;

    /**
     * Loads the rows and chooses the meeting action from the bundle. An empty meetingId creates
     * the meeting. isUpdate true loads the user's devices and then updates the meeting with the
     * template. Otherwise only the add-device button is shown, and the user's devices are loaded
     * if none are held yet. getRealEntity and the template-type list answer asynchronously, so
     * realEntity may still be null for an early refresh.
     */
    @Override
    public void initData() {
        // initNfc guards with hasInitNfc, so later calls from the device-load callbacks do
        // nothing.
        initNfc();
        SendData4.initBlueTooth(this);
        SendData4.initScanConfig();
        mTemplateEntity = (TemplateEntity) sDataBundle.getSerializable("template");

        // 获取实体
        getRealEntity(mTemplateEntity.id);

        // Cleared first, so the labels describe only this template's text blocks.
        mTemplateTextHints.clear();
        // 把肯定是文字类型的元素传递过来
        mTemplateTextHints.addAll(StringUtil.getTextCount(mTemplateEntity.blocks));

        // The adapter takes a copy of the labels; a later change to mTemplateTextHints needs
        // setTitleList to reach it.
        mAdapter = new DeviceRefreshAdapter(this, mTemplateTextHints);
        mRecyclerView.setAdapter(mAdapter);
        // 70 dp is converted to pixels and passed, with the adapter, to the touch callback; the
        // adapter implements ItemTouchStatus for it.
        int itemDragSize = AppDeviceTools.dip2px(this, 70);
        GamItemTouchCallback callback = new GamItemTouchCallback(mAdapter, itemDragSize);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        setListener();

        // 组织数据，传给列表以及画面
        organizeData(mTemplateEntity);
        // The height follows the template's aspect ratio, rounded by adding 0.5. Example: a width
        // of 600 px and a 400 x 300 template give 600 / 400 * 300 + 0.5 = 450.
        LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
        frameLayoutParams.height = (int) (frameLayoutParams.width / (float) mTemplateEntity.width * mTemplateEntity.height + 0.5f);

        mMeetingId = sDataBundle.getString("meetingId");

        // 新增会议，上传原始模板即可
        if (TextUtils.isEmpty(mMeetingId)) {
            // The preview path is the first block whose previewImage is not null; if there is
            // none, it stays an empty string.
            JSONArray jsonArray = JSONArray.parseArray(mTemplateEntity.blocks);
            String path = "";
            for (int i = 0; i < jsonArray.size(); i++) {
                String preview = jsonArray.getJSONObject(i).getString("previewImage");
                if (preview != null) {
                    path = preview;
                    break;
                }
            }

            // 新增会议
            addMeeting(getName(), getCards(), getOkCards(), mTemplateEntity.id, getScreenType(), path);
        } else if (sDataBundle.getBoolean("isUpdate", false)) {
            // 获取预览图路径
            String path = "";
            JSONArray jsonArray = JSONArray.parseArray(mTemplateEntity.blocks);
            for (int i = 0; i < jsonArray.size(); i++) {
                String preview = jsonArray.getJSONObject(i).getString("previewImage");
                if (preview != null) {
                    path = preview;
                    break;
                }
            }
            // Copied into a final local so the callback lambda can use it.
            final String finalPath = path;

            // getUserAllCardRequest calls back after a successful response and after a request
            // error, but not after a response that is not successful. The update therefore still
            // runs when the request itself fails.
            getUserAllCardRequest(objects -> {
                // 换模板 更新会议
                updateMeeting(getName(), getCards(), getOkCards(), mTemplateEntity.id, getScreenType(), finalPath);
            });
        } else {
            // 仅仅只是新增设备
            initAddDeviceBtn();

            // Bound devices are loaded only when none are held; bindDeviceToUser needs them to
            // match NFC MACs.
            if (mAllBondDevices == null || mAllBondDevices.size() == 0) {
                getUserAllCardRequest(aBoolean -> {
                    initNfc();
                });
            }
        }

        // Created only if the event handler has not made it already.
        if (mProgressDialog == null) {
            mProgressDialog = new DeviceRefreshDialog(this);
        }
        // 手动关闭加载框，通知后台轮询线程停止
        mProgressDialog.setManualCloseListener(v -> {
            // Reposting the same request with active set to false is how the background service
            // learns to stop.
            mInitRefreshRequest.active = false;
            EventBus.getDefault()
                    .post(mInitRefreshRequest);
        });
    }

    // 刷图进度与完成的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(RefreshDeviceService.RefreshResponse response) {
        // EventBus already delivers this on the main thread, so runOnUiThread runs the block at
        // once. A complete response closes the dialog and shows responseData, which the cloud path
        // posts as null; the server's card list then replaces it.
        runOnUiThread(() -> {
            if (response.isComplete) {
                Log.e(TAG, "进入RefreshDeviceService所有数据接口调用完成，直接关闭加载框 ");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // 更新页面
                mAdapter.setList(response.responseData);

                // 重新获取会议卡片
                requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result) {
                        if (result != null && result.isReqSuccess() && result.data != null) {
                            if (!result.data.isEmpty()) {
                                List<DeviceCardEntity> list = new ArrayList<>();
                                for (MeetingCardEntity entity : result.data) {
                                    // Server cards become rows. refreshStatus copies status, and
                                    // every row gets mTemplateEntity, so templates set per row by
                                    // earlier edits are replaced. An empty server list leaves the
                                    // service's rows shown.
                                    DeviceCardEntity d = new DeviceCardEntity();
                                    d.stringBlocks = entity.stringBlocks;
                                    d.mac = entity.cardMac;
                                    d.status = entity.status;
                                    d.name = entity.cardName;
                                    d.refreshStatus = entity.status;
                                    d.updateTime = entity.updateTime;
                                    d.id = entity.id;
                                    d.templateEntity = mTemplateEntity;
                                    list.add(d);
                                }
                                mAdapter.setList(list);
                            }
                        }
                    }
                }, true);
            } else {
                // The first progress update opens the dialog; later ones only move its counts.
                if (mProgressDialog == null) {
                    mProgressDialog = new DeviceRefreshDialog(this);
                }
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                mProgressDialog.setTotalCount(response.totalCount);
                mProgressDialog.setCurrentIndex(response.currentIndex);
            }
        });
    }

    /**
     * Any String posted on EventBus reaches this method. Only "close" has an effect: it closes the
     * progress dialog if it is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(String code) {
        runOnUiThread(() -> {
            Log.e(TAG, "进入RefreshDeviceService收到停止传图信号，直接关闭加载框 ");
            if (code.equals("close")) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the right-hand title button, which opens the device chooser with the current rows and
     * color name. Each call sets a new click listener that replaces the earlier one.
     */
    private void initAddDeviceBtn() {
        View rightBtnTextRight = createActionBar().getRootActionBarLayout()
                .findViewById(R.id.textRightTitle);
        rightBtnTextRight.setVisibility(View.VISIBLE);
        rightBtnTextRight.setOnClickListener(v -> {
            // The screen type comes from the bundle's template, not mTemplateEntity, so after a
            // template change it stays the one the screen was started with.
            TemplateEntity e = (TemplateEntity) sDataBundle.getSerializable("template");
            List<DeviceCardEntity> deviceCardEntities = mAdapter.getData();
            LogUtils.d("刷新选择设备对应的模板类型:", mTemplateEntity.getColorName() + "模板类型对应的设备:" + mTemplateEntity.getCardType());
            ChooseDeviceActivity1.start(DeviceRefreshActivity2.this, e.screenType, deviceCardEntities, CODE_CHOOSE_DEVICE, mTemplateEntity.getColorName());
        });
    }

    /**
     * Request code for EditInfoGroupActivity; its result rewrites one row's text and template.
     */
    private static final int REQUEST_CODE_TEMPLATE = 111;

    /**
     * Sets the template size for the layout pass and loads the rows from the bundle JSON. Every
     * row gets the same template object, so a change made through one row's templateEntity is seen
     * by all of them until onActivityResult gives each row its own copy.
     */
    private void organizeData(TemplateEntity templateEntity) {
        //设置未更改前的模板的宽和高
        mWidth = templateEntity.width;
        mHeight = templateEntity.height;

        // 给设备设置模板
        String json = sDataBundle.getString("meetingCards");
        Gson gson = new Gson();
        List<DeviceCardEntity> list = gson.fromJson(json, new TypeToken<List<DeviceCardEntity>>() {
        }.getType());

        if (list != null && list.size() > 0) {
            for (DeviceCardEntity entity : list) {
                entity.templateEntity = templateEntity;
            }
        }

        mAdapter.setList(list);
    }

    FontDownloadDialog nfcloadDialog;

    /**
     * Runs on the first layout of the frame. It sizes the canvas and the background to the
     * template's aspect ratio at the frame's width, then asks the presenter which fonts the blocks
     * need. Drawing happens later, in checkFontSuccess or after the downloads.
     */
    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes do not rescale and clear the canvas again.
        mFrameLayout.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);

        // 设置大小
        mLocalWidth = mDragView.getWidth();
        int target_w = mFrameLayout.getWidth();
        // Example: a 900 px frame and a 300 x 200 template give a scale of 3.0 and a height of 600
        // px.
        float targetPointMultiple = (float) target_w / mWidth;
        int target_h = (int) (targetPointMultiple * mHeight);
        mPointScale = targetPointMultiple;
        //父容器改变编辑背景的宽高
        FrameLayout.LayoutParams dragLL = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        dragLL.width = target_w;
        dragLL.height = target_h;

        mDragView.setLayoutParams(dragLL);
        // Both views share one params object, so the background and the blocks have identical
        // bounds.
        mIvBackground.setLayoutParams(dragLL);
        mDragView.setDragSize(target_w, target_h);
        mDragView.removeAllViews();

        // The first row's template is used; with no rows, the bundle's template is used.
        TemplateEntity entity = null;
        List<DeviceCardEntity> lists = mAdapter.getData();
        if (lists.size() > 0) {
            entity = lists.get(0).templateEntity;
        } else {
            entity = (TemplateEntity) sDataBundle.getSerializable("template");
        }


        if (null != entity) {
            // The tag keeps the blocks as stored in the template. The filled copy built below goes
            // only to checkFont, so the first drawing shows the template's own text, not the first
            // row's.
            mDragView.setTag(entity.blocks);
            imgPath = entity.path;
        }

        Type type = new TypeToken<List<ItemTemplateEntity>>() {
        }.getType();

        List<ItemTemplateEntity> datas = new Gson().fromJson(entity.blocks, type);
        //绘制干净的文字
        convertData(datas, lists.size() > 0 ? StringUtil.getStrs(mAdapter.getItem(0).stringBlocks) : null);
        String currBlocks = new Gson().toJson(datas);
        // The answer arrives in checkFontSuccess.
        presenter.checkFont(currBlocks);
    }


    /**
     * Blocks JSON last drawn by checkFontSuccess.
     */
    private String blocksList;
    /**
     * Position in lists of the font being downloaded. Only downloadFont advances it, and nothing
     * resets it.
     */
    private int fontIndex;
    /**
     * Font names returned by checkFont, which downloadFont walks through.
     */
    private List<String> lists;
    /**
     * Set by initNfc so that NfcUtils is created only once per activity.
     */
    private boolean hasInitNfc;
    /**
     * Background path taken from the template in onGlobalLayout and loaded after the fonts are
     * ready.
     */
    private String imgPath;

    /**
     * Created in onCreate and released with destory in onDestroy.
     */
    private TemplatePresenter presenter;

    /**
     * 需要传递的参数
     */
    private String getName() {
        // Like the getters below, this reads sDataBundle, so the values are those the latest start
        // call packed.
        return sDataBundle.getString("name");
    }

    private String getScreenType() {
        return sDataBundle.getString("screenType");
    }

    /**
     * Gives 0 when the key is missing.
     */
    private int getCards() {
        return sDataBundle.getInt("cards", 0);
    }

    private int getOkCards() {
        return sDataBundle.getInt("okCards", 0);
    }

    /**
     * Selects every row unless all are already selected, in which case it clears them. Example:
     * with two of three selected, it selects all three. With no rows, it only resets the icon.
     */
    private void checkAll() {
        if (mAdapter.getData()
                .size() > 0) {
            if (mAdapter.getMultiSelectPositions()
                    .size() == mAdapter.getData()
                    .size()) {
                mAdapter.clearAllSelect();
                mCheckImg.setImageResource(R.mipmap.ic_check_normal);
            } else {
                mAdapter.selectAllPositions();
                mCheckImg.setImageResource(R.mipmap.ic_check_press);
            }
        } else {
            mCheckImg.setImageResource(R.mipmap.ic_check_normal);
        }
    }

    /**
     * Loads the template background through Glide as ARGB_8888 and shows it. The bitmap is then
     * saved to a file whose path refresh requests send.
     */
    private void setBgImageData(String path) {
        Log.e(TAG, "刷图页面背景图片地址是: " + path);
        GlideApp.with(this)
                .asBitmap()
                .load(SaveData.getTemplatePath(path))
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mIvBackground.setImageBitmap(resource);

                        //保存模板图片，给模板图片提供本地地址
                        File file = BitmapUtils.saveBitmap(DeviceRefreshActivity2.this, resource);
                        mTemplateBackground = file.getAbsolutePath();
                    }
                });
    }

    /**
     * Decides between downloading fonts and drawing. If any one needed font is already in the
     * local list, no download starts. Example: needing ["A", "B"] with "B" local draws at once;
     * needing ["A"] with nothing local downloads "A" first. An empty list draws at once.
     */
    @Override
    public void checkFontSuccess(List<String> lists) {
        boolean hasLocalFont = false;
        List<String> localFont = new ArrayList<>();
        List<TemplateEditTypefaceEntity.FontListEntity> entities = SharedPreferencesFont.getEntityList(this);
        for (TemplateEditTypefaceEntity.FontListEntity entity : entities) {
            localFont.add(entity.fontName);
        }
        for (String newDown : lists) {
            if (localFont.contains(newDown)) {
                hasLocalFont = true;
                break;
            }
        }

        //本地没有任何所需字体时下载
        if (lists.size() > 0 && !hasLocalFont) {
            // Kept for downloadFont, which walks the list starting at fontIndex.
            this.lists = lists;
            downloadFont(lists.get(fontIndex));
        } else {
            // Drawing uses the tag and the background path saved in onGlobalLayout.
            mDragView.removeAllViews();
            String datas = (String) mDragView.getTag();

            LogUtils.d("字体数据列表第一次", datas);
            blocksList = datas;
            setContentData(datas);
            setBgImageData(imgPath);
        }
    }

    /**
     * Step of the current font's three downloads: 1 regular, 2 bold, 3 italic, 4 done.
     * downloadFont resets it to 1 for each font.
     */
    private int count = 0;

    /**
     * Downloads one font family, then moves to the next name; after the last one it draws the
     * canvas. isSuc is not checked, so a family whose regular file fails still moves on.
     */
    public void downloadFont(String fontName) {
        count = 1;
        doDownloadFont(fontName, (isSuc) -> {
            fontIndex++;
            // Example: a list of two names runs this callback twice; on the second run fontIndex
            // reaches 2 and the canvas is drawn.
            if (fontIndex >= lists.size()) {
                mDragView.removeAllViews();
                String datas = (String) mDragView.getTag();

                LogUtils.d("字体数据列表第一次", datas);

                setContentData(datas);
                setBgImageData(imgPath);
                return;
            }
            downloadFont(lists.get(fontIndex));
        });
    }

    private Call mCall;

    /**
     * Downloads one file into the font cache and chains the bold and italic variants through
     * count. Example: "Foo.ttf" leads to "Foo-B.ttf", then to "Foo-I.ttf", made from the bold
     * name. A failed regular file ends the family with false. A failed bold file still tries the
     * italic one. The third result ends the family with true.
     */
    public void doDownloadFont(String fontName, CallBack callBack) {
        final String typefaceName = fontName;
        File file = FileUtils.getFontCachePath(this);
        // The URL uses the raw file name; the localized name built below is only for the dialog.
        String url = UrlConstants.getBaseUrl() + "file/fonts/zh/" + fontName;
        Timber.e("下载地址：" + url);
        FontDownloadDialog fontDialog = new FontDownloadDialog(this);
        // Only the latest call is held, so onDestroy cancels just the download in progress.
        mCall = DownloadUtils.getInstance()
                .download(url, file.getAbsolutePath(), fontName, new DownloadUtils.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess(File file) {
                        runOnUiThread(() -> {
                            fontDialog.dismiss();
                            Log.e(TAG, "onDownloadSuccess: " + count);
                            // 依次下载常规、粗体、斜体
                            if (count == 1) {
                                // Every "." becomes "-B.", so a name with more than one dot gets
                                // more than one marker.
                                String name = typefaceName.replace(".", "-B.");
                                doDownloadFont(name, callBack);
                                // count is updated after the next download starts. That download's
                                // listener runs in a later runOnUiThread block, so it sees the new
                                // value.
                                count = 2;
                            } else if (count == 2) {
                                String name = typefaceName.replace("-B", "-I");
                                doDownloadFont(name, callBack);
                                count = 3;
                            } else if (count == 3) {
                                count = 4;
                                callBack.call(true);
                            }
                        });
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        runOnUiThread(() -> fontDialog.setProgress(progress + "%"));
                    }

                    @Override
                    public void onDownloadFailed() {
                        runOnUiThread(() -> {
                            fontDialog.dismiss();
                            if (count == 1) {
                                callBack.call(false);
                            } else if (count == 2) {
                                String name = typefaceName.replace("-B", "-I");
                                doDownloadFont(name, callBack);
                                count = 3;
                            } else if (count == 3) {
                                count = 4;
                                callBack.call(true);
                            }
                        });
                    }
                });
        fontDialog.setCancelable(false);
        fontDialog.setCanceledOnTouchOutside(false);
        // The dialog shows the localized bold or italic word in place of the marker.
        if (fontName.contains("-B")) {
            fontName = fontName.replace("-B", getString(R.string.bold));
        }
        if (fontName.contains("-I")) {
            fontName = fontName.replace("-I", getString(R.string.str_italicized));
        }
        fontDialog.setFontName2(fontName);
        fontDialog.isClose(false);
        fontDialog.show();
        fontDialog.setProgress("0%");
    }

    /**
     * Posted to the UI thread so that callers on any thread can use it.
     */
    @Override
    public void showMsg(String msg) {
        runOnUiThread(() -> ToastUtils.makeText(msg));
    }

    /**
     * Draws the blocks in array order: type "0" as text and type "2" as a logo; other types are
     * skipped. It adds views without clearing, so callers remove the old ones first.
     */
    private void setContentData(String contentLists) {
        //重新绘制数据
        JSONArray jsonArray = JSONArray.parseArray(contentLists);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String type = jsonObj.getString("type");
            if (TextUtils.equals(type, "0")) {
                setText(jsonObj);
            }
            if (TextUtils.equals(type, "2")) {
                setLogo(jsonObj);
            }
        }
    }

    /**
     * Records whether the last text block drawn had a textIndex; each setText call overwrites it,
     * as it also does textIndex below.
     */
    private boolean isIndexNew = false;

    private int textIndex = 1;

    /**
     * 设置文本内容
     */
    private void setText(JSONObject object) {
        // Builds one text view for a block. Position and font size scale by mPointScale. The color
        // comes from "textColoe", else from "textColor", else defaults to 1.
        DragEntity dragEntity = new DragEntity();
        int top = (int) (object.getInteger("y") * mPointScale);
        int left = (int) (object.getInteger("x") * mPointScale);
        String text = object.getString("text");

        int fontSize = object.getInteger("fontSize");
        int textColor = 1;
        if (object.containsKey("textColoe")) {
            textColor = object.getInteger("textColoe");
        } else if (object.containsKey("textColor")) {
            textColor = object.getInteger("textColor");
        }

        // The stored size is the raw font size divided by DragEntity.TYPEFACE_SCALE, not the
        // scaled pixel size.
        dragEntity.sizeValue = (int) (fontSize / DragEntity.TYPEFACE_SCALE);

        /**如果有新字段，优先取新字段，否则退回老方式*/
        if (object.containsKey("textIndex")) {
            // A block with textIndex uses it for colorIndex and colorValue. colorValue is still
            // replaced below by a resolved color when textColor is 0, 1 or 2.
            int index = object.getInteger("textIndex");
            textIndex = index;
            dragEntity.colorIndex = index;
            dragEntity.colorValue = index;

            isIndexNew = true;
            LogUtils.d("字体刷图新方式", "新方式");
        } else {
            dragEntity.colorIndex = textColor;
            dragEntity.colorValue = textColor;

            isIndexNew = false;
            LogUtils.d("字体刷图新方式", "老方式");
        }

        dragEntity.isCheck = false;
        dragEntity.text = text;
        dragEntity.type = DragEntity.TYPE_TEXT;
        DragTextView mContentView = (DragTextView) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.layout_template_text, null);

        // The pixel size is capped at 300. Example: 40 at scale 2.5 gives 100 px, while 150 would
        // give 375 and is capped to 300.
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(fontSize * mPointScale, 300F));

        // 0, 1 and 2 pick the colorTextWhite, colorBlack and colorEC2121 resources; any other
        // value goes to setTextColors.
        if (textColor == 0 || textColor == 1 || textColor == 2) {
            if (textColor == 0) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorTextWhite);
                mContentView.setTextColor(color);
                dragEntity.colorValue = color;
            } else if (textColor == 1) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorBlack);
                mContentView.setTextColor(color);
                dragEntity.colorValue = color;
            } else if (textColor == 2) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorEC2121);
                mContentView.setTextColor(color);
                dragEntity.colorValue = color;
            }
        } else {
            mContentView.setTextColors(textColor);
        }

        LogUtils.d("CreateImage", "textSize : " + mContentView.getTextSize());

        // "-I" and "-B" in the font name mark italic and bold. The font is looked up first in the
        // server font cache, then by exact name in the local font list; if neither has it, the
        // asset 02.ttf is used.
        if (object.containsKey("font")) {
            String fontName = object.getString("font");
            if (fontName.contains("-I")) {
                dragEntity.italicsIndex = 1;
            }
            if (fontName.contains("-B")) {
                dragEntity.thicknessIndex = 1;
            }

            File file = FileUtils.getFontCachePath(getApplicationContext(), fontName);
            if (file.exists()) {
                Typeface mTypeface = Typeface.createFromFile(file);
                mContentView.setStrokeWidth(1f);
                mContentView.setTypeface(mTypeface, Typeface.NORMAL);
            } else {
                //服务器字体缓存中没有，再从本地字体列表中获取
                LogUtils.e("服务字体没有取到对应数据", "尝试从本地字体列表获取");

                String localFontPath = "";
                // If several entries have a matching name, the last one gives the path.
                List<TemplateEditTypefaceEntity.FontListEntity> entities = SharedPreferencesFont.getEntityList(DeviceRefreshActivity2.this);
                for (TemplateEditTypefaceEntity.FontListEntity entity : entities) {
                    if (entity.fontName.equals(fontName)) {
                        localFontPath = entity.fontPath;
                    }
                }

                LogUtils.e("服务字体没有取到对应数据", "获取到对应本地字体的路径是:" + localFontPath);
                if (TextUtils.isEmpty(localFontPath)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "02.ttf");
                    mContentView.setTypeface(typeface);
                } else {
                    File files = FileUtils.getFontCachePathLocal(getApplicationContext(), localFontPath);
                    Typeface mTypeface = Typeface.createFromFile(files);
                    mContentView.setStrokeWidth(1f);
                    mContentView.setTypeface(mTypeface, Typeface.NORMAL);
                }
            }
        }


        // area sets the alignment. 0 or -1 is horizontal, with the index stored as 0. 1 is
        // non-horizontal. 2 is start-aligned and vertically centered. 3 keeps the layout and adds
        // a margin from areaDistance. 4 and any other value are centered. Without area, the text
        // is centered with index 0.
        if (object.containsKey("area")) {
            int alignIndex = object.getInteger("area");
            dragEntity.alignIndex = alignIndex;

            if (object.containsKey("areaDistance")) {
                int areaDistance = object.getInteger("areaDistance");
                LogUtils.e("靠右边距：", "" + areaDistance);
                dragEntity.areaDistance = areaDistance;
            }

            if (alignIndex == 0 || alignIndex == -1) {
                dragEntity.alignIndex = 0;
                mContentView.isHorizontalText(true);
            } else if (alignIndex == 1) {
                mContentView.isHorizontalText(false);
            } else if (alignIndex == 2) {
                mContentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else if (alignIndex == 3) {
                if (object.containsKey("areaDistance")) {
                    int areaDistance = object.getInteger("areaDistance");
                    LogUtils.e("靠右边距：", "" + areaDistance);
                    dragEntity.areaDistance = areaDistance;
                    // Margin in pixels, rounded up by adding 0.99. Example: 10 at scale 1.33 gives
                    // 13.3 + 0.99, cast to 14; at scale 2.5 it stays 25.
                    dragEntity.additionalMarginRatio = (int) (areaDistance * mPointScale + 0.99);
                }
            } else if (alignIndex == 4) {
                mContentView.setGravity(Gravity.CENTER);
            } else {
                mContentView.setGravity(Gravity.CENTER);
            }
        } else {
            mContentView.setGravity(Gravity.CENTER);
            dragEntity.alignIndex = 0;
        }

        // The scaled left and top place the view on the canvas.
        mDragView.showDragView(mContentView, dragEntity, left, top, DeviceRefreshActivity2.this);
    }

    /**
     * 设置logo内容
     */
    private void setLogo(JSONObject object) {
        // Draws a logo only when url is not empty. A cached bitmap is reused at its own size, so
        // these block sizes apply only to the first load. Example: w 100 at scale 2 requests a 200
        // px wide bitmap.
        String url = object.getString("url");//logo地址
        if (!TextUtils.isEmpty(url)) {
            int w = (int) (object.getInteger("w") * mPointScale);
            int h = (int) (object.getInteger("h") * mPointScale);
            int top = (int) (object.getInteger("y") * mPointScale);
            int left = (int) (object.getInteger("x") * mPointScale);

            Timber.e("logo w = " + w);
            Timber.e("logo h = " + h);
            Timber.e("logo y = " + top);
            Timber.e("logo x = " + left);
            //取本地logo
            if (logo != null) {
                setLogoToView(logo, left, top);
                return;
            }

            GlideApp.with(this)
                    .asBitmap()
                    .load(SaveData.getTemplateIconPath(url))
                    .override(w, h)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Kept so that later redraws and refresh requests use this bitmap.
                            logo = resource;
                            setLogoToView(logo, left, top);
                        }
                    });
        }
    }

    /**
     * Adds a logo view sized to the bitmap and stretched with FIT_XY.
     */
    private void setLogoToView(Bitmap resource, int left, int top) {
        DragImageView mIvLogo = (DragImageView) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.layout_template_image, null);
        mIvLogo.setLayoutParams(new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight()));
        mIvLogo.setImageBitmap(resource);
        mIvLogo.setScaleType(ImageView.ScaleType.FIT_XY);

        DragEntity entity = new DragEntity();
        entity.type = DragEntity.TYPE_LOGO;
        entity.isCheck = false;
        mDragView.showDragView(mIvLogo, entity, left, top, DeviceRefreshActivity2.this);
    }

    /**
     * The preview is not edited on this screen, so drag, long-click and touch-down events are
     * ignored.
     */
    @Override
    public void onPointDrag(MoveLayout mainLayout) {

    }

    @Override
    public void onLongClick(MoveLayout mainLayout) {

    }

    @Override
    public void onDrag(MoveLayout mainLayout) {

    }

    @Override
    public void onDownClick(MoveLayout mainLayout) {

    }

    /**
     * The context the drag canvas asks for.
     */
    @Override
    public Context getContexts() {
        return this;
    }

    /**
     * Download callback of TemplateView; nothing is done with it here.
     */
    @Override
    public void onDownload(String filePath, int type, File file) {

    }

    /**
     * Request code for ChooseDeviceActivity1; start also uses it when opening this screen.
     */
    private static final int CODE_CHOOSE_DEVICE = 12345;

    /**
     * Handles three results, each only with RESULT_OK: a new template for all rows, one row's
     * edited text, and a new device selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            LogUtils.d("进入选择设备回调", "回调11111111");

            if (requestCode == CODE_CHOOSE_TEMPLATE) {
                TemplateEntity entity = (TemplateEntity) data.getSerializableExtra("template");

                mTemplateEntity = entity;
                // 获取实体
                if (entity != null) {
                    // The real template is fetched again, and the labels are rebuilt from the new
                    // template's text blocks.
                    getRealEntity(entity.id);

                    mTemplateTextHints.clear();
                    // 把肯定是文字类型的元素传递过来
                    mTemplateTextHints.addAll(StringUtil.getTextCount(mTemplateEntity.blocks));

                    mAdapter.setTitleList(mTemplateTextHints);

                    mDragView.removeAllViews();

                    setBgImageData(entity.path);
                    // Cleared before setContentData, so the new template's logo is loaded instead
                    // of the old bitmap being reused.
                    logo = null;

                    LogUtils.d("字体数据返回:", entity.blocks);
                    setContentData(entity.blocks);

                    // Each row gets its own deep copy of the template through a Gson round trip,
                    // with the blocks filled from that row's strings; after this, rows no longer
                    // share one object.
                    for (DeviceCardEntity d : mAdapter.getData()) {
                        /**把新模板中属于文字的元素提取出来，逐个去替换老的文字*/
                        Type type = new TypeToken<List<ItemTemplateEntity>>() {
                        }.getType();
                        // Parsed again for each row, because convertData changes the list in
                        // place.
                        List<ItemTemplateEntity> datas = new Gson().fromJson(mTemplateEntity.blocks, type);
                        convertData(datas, StringUtil.getStrs(d.stringBlocks));
                        d.templateEntity = new Gson().fromJson(new Gson().toJson(mTemplateEntity), TemplateEntity.class);
                        d.templateEntity.blocks = new Gson().toJson(datas);
                    }
                }

                if (mAdapter.getData()
                        .size() == 0) {
                    mCheckImg.setImageResource(R.mipmap.ic_check_normal);
                }

                // 用第一台设备的数据刷新预览
                List<DeviceCardEntity> lists = mAdapter.getData();
                // The preview is redrawn from the first row's filled blocks, replacing the
                // template drawing above.
                if (lists.size() > 0) {
                    DeviceCardEntity item = lists.get(0);
                    Type type = new TypeToken<List<ItemTemplateEntity>>() {
                    }.getType();
                    List<ItemTemplateEntity> datas = new Gson().fromJson(item.templateEntity.blocks, type);
                    convertData(datas, StringUtil.getStrs(item.stringBlocks));
                    String json = new Gson().toJson(datas);
                    mDragView.removeAllViews();
                    setContentData(json);

                    setBgImageData(item.templateEntity.path);
                }

                mAdapter.notifyDataSetChanged();


                // The meeting is updated with the row count as cards, 0 as okCards and the preview
                // path of the new blocks; updateDevices runs afterwards.
                showLoadView();
                // 更新会议
                updateMeeting(getName(), lists.size(), 0, mTemplateEntity.id, mTemplateEntity.screenType, StringUtil.getPreviewPath(mTemplateEntity.blocks));
            } else if (requestCode == REQUEST_CODE_TEMPLATE) {
                // The editor returns the edited template, the row's MAC and a stringBlocks list.
                TemplateEntity entity = (TemplateEntity) data.getSerializableExtra("template");
                //匹配替换
                Type blocksType = new TypeToken<List<ItemTemplateEntity>>() {
                }.getType();
                List<ItemTemplateEntity> blocks = new Gson().fromJson(entity.blocks, blocksType);
                // Slot 0 is an empty placeholder, followed by the text of each type-0 block in
                // order. Example: text "A", a logo and text "B" give ["", "A", "B"].
                ArrayList<String> currentTextList = new ArrayList<>(blocks.size() + 1);
                currentTextList.add("");//首位占位
                for (int i = 0; i < blocks.size(); i++) {
                    ItemTemplateEntity item = blocks.get(i);
                    if (item.getType() == 0) {
                        currentTextList.add(item.getText());
                    }
                }


                String mac = data.getStringExtra("mac");
                // A placeholder goes in front only when the list is not empty, matching the slot 0
                // that convertData skips.
                ArrayList<String> lists = new ArrayList<>((ArrayList) data.getSerializableExtra("stringBlocks"));
                if (lists.size() > 0) {
                    lists.add(0, "");//首位占位
                }

                Log.e(TAG, currentTextList + "");

                // Every row, not just the edited one, merges the returned strings slot by slot. A
                // non-null entry overwrites the slot or is appended; a null entry keeps the old
                // slot, or appends "" past the end. Example: row ["", "x", "y"] and returned ["",
                // "p", null, "q"] give ["", "p", "y", "q"].
                for (DeviceCardEntity d : mAdapter.getData()) {
                    // 判断条目
                    if (lists.size() > 0) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> strList = new Gson().fromJson(d.stringBlocks, type);
                        int oldSize = strList.size();
                        for (int i = 0; i < lists.size(); i++) {
                            String textStr = lists.get(i);

                            if (textStr != null) {
                                if (i < oldSize) {
                                    strList.set(i, textStr);
                                } else {
                                    strList.add(textStr);
                                }
                            } else {
                                if (i >= oldSize) {
                                    strList.add("");
                                }
                            }
                        }
                        d.stringBlocks = new Gson().toJson(strList);
                    }

                    // The edited row then takes the editor's text and template in full, overriding
                    // the merge.
                    if (d.getMac()
                            .equals(mac)) {
                        d.stringBlocks = new Gson().toJson(currentTextList);
                        d.templateEntity = entity;
                        Log.e(TAG, d.stringBlocks);
                    }
                }

                // The whole list is redrawn, and every row's strings are saved.
                mAdapter.notifyDataSetChanged();

                updateCards();
            } else if (requestCode == CODE_CHOOSE_DEVICE) {
                // The chooser leaves its result in the static sOnActivityData, not in the intent.
                mUIController.showLoadDialog();

                List<DeviceCardEntity> datas = ChooseDeviceActivity1.sOnActivityData;
                final List<DeviceCardEntity> finalDatas = new ArrayList<>();

                LogUtils.d("进入选择设备回调", "回调选择设备数量" + datas.size());

                // This loop only logs rows whose version is "--".
                if (datas.size() > 0) {
                    for (DeviceCardEntity out : datas) {
                        if (out.version.equals("--")) {
                            LogUtils.d("进入选择设备回调", "设备没有version");
                        }
                    }
                }

                // 已在列表中的设备沿用列表里的数据
                Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                // Runs on an io thread. A chosen device that is already in the
                                // list keeps its row object, matched by getTotalMac; a new one is
                                // used as chosen. Missing templates become mTemplateEntity.
                                for (DeviceCardEntity innner : datas) {
                                    DeviceCardEntity out = null;
                                    for (DeviceCardEntity it : mAdapter.getData()) {
                                        if (it.getTotalMac()
                                                .equals(innner.getTotalMac())) {
                                            out = it;
                                            break;
                                        }
                                    }

                                    // 新添加的元素
                                    if (out == null) {
                                        out = innner;
                                    }

                                    if (out.templateEntity == null) {
                                        out.templateEntity = mTemplateEntity;
                                    }

                                    Type type = new TypeToken<List<ItemTemplateEntity>>() {
                                    }.getType();

                                    List<ItemTemplateEntity> list = new Gson().fromJson(mTemplateEntity.blocks, type);
                                    // A device without strings gets one "" per block of the
                                    // template, logos included. Example: three blocks give ["",
                                    // "", ""].
                                    if (out.stringBlocks == null) {
                                        org.json.JSONArray array = new org.json.JSONArray();
                                        for (int j = 0; j < list.size(); j++) {
                                            array.put("");
                                        }
                                        out.stringBlocks = array.toString();
                                    }

                                    finalDatas.add(out);
                                }
                                // Emits one item and no completion; the main-thread subscriber
                                // then talks to the server.
                                emitter.onNext(0);
                            }
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            // 列表中已有设备时先通知服务器删除
                            if (mAdapter.getData()
                                    .size() > 0) {
                                // When rows are already listed, every card is deleted on the
                                // server and the chosen set is added back, so the meeting ends up
                                // holding exactly the selection.
                                List<String> ids = new ArrayList<>();
                                for (DeviceCardEntity entity : mAdapter.getData()) {
                                    ids.add(entity.id);
                                }
                                MeetingCardDelete param = new MeetingCardDelete();
                                param.card_ids = ids;
                                mUIController.showLoadDialog();
                                requestHttpData(aVoid -> ApiController.getService()
                                        .meetingCardDelete(TokenCache.getToken(), param)
                                        .compose(RxSchedulers.io_main())
                                        .flatMap(ApiController.judgeData(String.class))
                                        .subscribe(new CommonObserver(new ObserverOnNextListener<String>() {
                                            @Override
                                            public void onNext(String result) {
                                                // An empty selection clears the list and stops after
                                                // the delete.
                                                if (finalDatas.size() == 0) {
                                                    mAdapter.setList(new ArrayList<>());
                                                    mUIController.dismissLoadDialog();
                                                    return;
                                                }
                                                // 重新添加选中的设备
                                                MeetingCardAdd addParam = new MeetingCardAdd();
                                                // convertCard2Card also receives the user's bound
                                                // devices.
                                                addParam.meeting_cards = addParam.convertCard2Card(mMeetingId, finalDatas, mAllBondDevices);
                                                ApiController.getService()
                                                        .meetingCardAdd(TokenCache.getToken(), addParam)
                                                        .compose(RxSchedulers.io_main())
                                                        .flatMap(ApiController.judgeListData())
                                                        .subscribe(new CommonObserver(new ObserverOnNextListener<List<AddMeetingCardsResp>>() {
                                                            @Override
                                                            public void onNext(List<AddMeetingCardsResp> resps) {
                                                                finishAddDevice();
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                mUIController.dismissLoadDialog();
                                                            }
                                                        }));
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                mUIController.dismissLoadDialog();
                                            }
                                        })));
                            } else {
                                // With no rows and no selection, there is nothing to send.
                                if (finalDatas.size() == 0) {
                                    mAdapter.setList(new ArrayList<>());
                                    mUIController.dismissLoadDialog();
                                    return;
                                }
                                // 会议新增
                                mUIController.showLoadDialog();
                                MeetingCardAdd param = new MeetingCardAdd();
                                param.meeting_cards = param.convertCard2Card(mMeetingId, finalDatas, mAllBondDevices);
                                ApiController.getService()
                                        .meetingCardAdd(TokenCache.getToken(), param)
                                        .compose(RxSchedulers.io_main())
                                        .flatMap(ApiController.judgeListData())
                                        .subscribe(new CommonObserver(new ObserverOnNextListener<List<AddMeetingCardsResp>>() {
                                            @Override
                                            public void onNext(List<AddMeetingCardsResp> resps) {
                                                // 添加成功，获取会议卡片列表
                                                finishAddDevice();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                mUIController.dismissLoadDialog();
                                            }
                                        }));
                            }
                        });
            }
        }
    }

    /**
     * Sends every row's id, meeting id and stringBlocks as one update; stringBlocks goes as a JSON
     * string value, not as a nested array. The loading views are closed on completion, whatever
     * the result.
     */
    private void updateCards() {
        showLoadDialog();
        org.json.JSONObject jb = new org.json.JSONObject();
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        try {
            for (DeviceCardEntity d : mAdapter.getData()) {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("id", d.id);
                json.put("meetingId", mMeetingId);
                json.put("stringBlocks", d.stringBlocks);
                jsonArray.put(json);
            }
            jb.put("meeting_cards", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestHttpData("3", getProvider(MeetingServiceProvider.class).updateMeetingCards(RequestBody.create(MediaType.parse(
                "application/json"), jb.toString())), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> result) {
                showContentView();
                dismissLoadDialog();
            }
        }, true);
    }

    /**
     * 重新获取会议卡片列表并刷新界面
     */
    private void finishAddDevice() {
        // Rows are replaced only when the server returns a non-empty list.
        requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result) {
                if (result != null && result.isReqSuccess() && result.data != null) {
                    if (!result.data.isEmpty()) {
                        List<DeviceCardEntity> list = new ArrayList<>();
                        for (MeetingCardEntity entity : result.data) {
                            DeviceCardEntity d = new DeviceCardEntity();
                            d.stringBlocks = entity.stringBlocks;
                            d.mac = entity.cardMac;
                            d.status = entity.status;
                            d.name = entity.cardName;
                            d.refreshStatus = entity.status;
                            d.updateTime = entity.updateTime;
                            d.id = entity.id;
                            d.templateEntity = mTemplateEntity;
                            list.add(d);
                        }
                        mAdapter.setList(list);
                        mUIController.dismissLoadDialog();
                    }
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
     * 数据的转换：把文字内容依次填入模板中的文字元素
     *
     * @param datas
     * @param strs
     */
    private void convertData(List<ItemTemplateEntity> datas, String[] strs) {
        // A null or empty strs leaves the blocks with the template's own text. Otherwise the k-th
        // text block takes strs[k], so strs[0] is never used, and a missing or "null" entry
        // becomes "". Example: [text, logo, text] with ["", "Ann", "null"] sets "Ann" and "". The
        // list is changed in place.
        if (strs == null || strs.length == 0) {
            return;
        }
        // Indexes of the text blocks (type 0).
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i)
                    .getType() == 0) {
                values.add(i);
            }
        }

        // i walks all blocks and j walks the text indexes; j is advanced before the lookup, which
        // is what skips strs[0].
        for (int i = 0, j = 0; i < datas.size() && j < values.size(); i++) {
            if (i == values.get(j)) {
                ItemTemplateEntity entity = datas.get(i);

                j++;
                String currString = "";
                if (j < strs.length) {
                    currString = strs[j];
                }
                if (TextUtils.isEmpty(currString) || "null".equals(currString)) {
                    currString = "";
                }

                entity.setText(currString);
            }
        }
    }


    /**
     * Reports the end of one font family's downloads.
     */
    interface CallBack {
        void call(boolean isSuc);
    }

    /**
     * Static, so the connection holds only the callback, not the activity. The binder is handed to
     * the callback on connect; a disconnect is ignored.
     */
    private static class RefreshServiceConnection implements ServiceConnection {

        private SimpleCallback callback;

        public RefreshServiceConnection(SimpleCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (callback != null) {
                callback.callback(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Click handler, bound through ButterKnife, for the header and action buttons.
     */
    @OnClick({R.id.mBtnCheck, R.id.mBtnAB, R.id.mBtnA, R.id.mBtnB, R.id.mRadioBtn_save, R.id.textAddDeviceNfc, R.id.mDragView_top})
    void handle(View view) {
        switch (view.getId()) {
            case R.id.mDragView_top:
                // 弹窗提醒
                CommonDialog commonDialog = new CommonDialog(this);
                // Tapping the preview asks for confirmation before offering another template.
                // Confirming opens ChooseTemplateActivity, whose result arrives under
                // CODE_CHOOSE_TEMPLATE.
                commonDialog.setDialogTitle(getResources().getString(R.string.friendship_tips));
                commonDialog.setDialogMessage(getResources().getString(R.string.change_template_tips));
                commonDialog.setDialogLeftBtn(getResources().getString(R.string.cancel));
                commonDialog.setDialogLeftBtnColor(R.color.color666);
                commonDialog.setDialogLeftBtnBg(R.drawable.btn_login_normal);
                commonDialog.setDialogLeftBtn(CommonDialog::dismiss);
                commonDialog.setDialogRightBtn(getResources().getString(R.string.text_sure));
                commonDialog.setDialogRightBtnColor(R.color.colorTextWhite);
                commonDialog.setDialogRightBtnBg(R.drawable.btn_login_press);
                commonDialog.setDialogRightBtn(dialog -> {
                    dialog.dismiss();

                    // A color name that is empty or the text "null" falls back to "BWR".
                    if (!TextUtils.isEmpty(mTemplateEntity.getColorName()) && !"null".equals(mTemplateEntity.getColorName())) {
                        ChooseTemplateActivity.start(DeviceRefreshActivity2.this, mTemplateEntity.id, getScreenType(), CODE_CHOOSE_TEMPLATE, mTemplateEntity.getColorName());
                    } else {
                        //没有色系时默认使用 BWR
                        ChooseTemplateActivity.start(DeviceRefreshActivity2.this, mTemplateEntity.id, getScreenType(), CODE_CHOOSE_TEMPLATE, "BWR");
                    }
                });
                commonDialog.show();


                break;
            case R.id.mBtnCheck:
                //点击全选
                checkAll();
                break;

            // Each side button passes its side string to doRefreshDevice.
            case R.id.mBtnAB://A+B面刷新
                doRefreshDevice("AB");
                break;

            case R.id.mBtnA://A面刷新
                doRefreshDevice("A");
                break;

            case R.id.mBtnB:
                doRefreshDevice("B");
                break;

            // saveType only flips between 0 and 1; any other value would match neither case.
            case R.id.mRadioBtn_save:
                //是否保存模板
                switch (saveType) {
                    case 0:
                        saveType = 1;
                        mRadioBtn_save.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_check_press), null, null, null);
                        break;
                    case 1:
                        saveType = 0;
                        mRadioBtn_save.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_check_normal), null, null, null);
                        break;
                }
                break;

            // Shows the NFC guidance from NfcUtils.
            case R.id.textAddDeviceNfc:
                NfcUtils.onClickNfcTip(DeviceRefreshActivity2.this);
                break;
        }
    }

    /**
     * @param side
     */
    private void doRefreshDevice(String side) {
        // Maps the side to the byte sent to the device: "A" gives 2, "B" gives 3, anything else
        // gives 1. It requires a meeting id and at least one selected row. The Bluetooth path
        // hands a RefreshRequest to RefreshDeviceService; the cloud path posts all selected rows
        // to the ap endpoint and, on success, posts a complete RefreshResponse itself.
        byte type;
        switch (side) {
            case "A":
                type = 2;
                break;
            case "B":
                type = 3;
                break;
            default:
                // AB
                type = 1;
        }
        if (mMeetingId == null) {
            ToastUtils.makeText("请添加会议");
            return;
        }

        // 必须选中设备
        if (mAdapter.isSelectedData()) {
            // mRadioBtn1 means Bluetooth; any other checked id, or none, takes the cloud path.
            int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.mRadioBtn1) {
                // 蓝牙刷图
                SendData4.checkBluetooth(this, result -> {
                    Intent intent = new Intent(this, RefreshDeviceService.class);
                    // On API 26 and later a service meant to run in the foreground is started with
                    // startForegroundService; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }

                    // Each tap binds again with a new connection. The request is built only once
                    // the service is connected, then posted through EventBus.
                    bindService(intent, new RefreshServiceConnection(o -> {

                        RefreshDeviceService.RefreshRequest request = new RefreshDeviceService.RefreshRequest();
                        request.active = true;
                        request.side = side;
                        // The service gets both the whole list and the selected rows;
                        // getSelectBeans also fills version and fwType from the scan cache.
                        request.meetingTotalDevices = mAdapter.getData();
                        request.toRefreshList = getSelectBeans();
                        request.meetingId = mMeetingId;
                        int[] screenSize = AppDeviceTools.getScreenSize(this);
                        request.screenWidth = screenSize[0];
                        request.screenHeight = screenSize[1];
                        // templateWidth is the canvas width measured in onGlobalLayout; background
                        // and logo are whatever the last loads produced.
                        request.templateWidth = mLocalWidth;
                        request.sendType = type;
                        request.background = mTemplateBackground;
                        request.logo = logo;
                        request.meetingName = getName();
                        request.screenType = getScreenType();
                        // templateId comes from the bundle's template, while the request's
                        // mTemplateEntity is realEntity, which stays null until getRealEntity
                        // returns.
                        TemplateEntity t = (TemplateEntity) sDataBundle.getSerializable("template");
                        if (t != null) {
                            request.templateId = t.id;
                        }

                        // 传递真正的模板
                        request.mTemplateEntity = realEntity;

                        // Kept for the close listener set in initData.
                        mInitRefreshRequest = request;
                        EventBus.getDefault()
                                .post(request);
                    }), Context.BIND_AUTO_CREATE);
                });
            } else {
                // 云端刷图
                Ap param = new Ap();
                // One entry per selected row, each with its own background, filled blocks, MAC,
                // screen type and card id.
                final List<Ap.ApParams> paramsList = new ArrayList<>();
                for (DeviceCardEntity entity : getSelectBeans()) {
                    Ap.ApParams params = new Ap.ApParams();
                    params.setSide(side);
                    params.setBackgroundPath(entity.templateEntity.path);

                    Type blocksType = new TypeToken<List<ItemTemplateEntity>>() {
                    }.getType();
                    List<ItemTemplateEntity> datas = new Gson().fromJson(entity.templateEntity.blocks, blocksType);
                    convertData(datas, StringUtil.getStrs(entity.stringBlocks));

                    params.setBlocks(new Gson().toJson(datas));
                    params.setCardMac(entity.getSimpleMac());

                    // Falls back to mTemplateEntity when the row has no template.
                    TemplateEntity template = entity.templateEntity;
                    if (entity.templateEntity == null) {
                        template = mTemplateEntity;
                    }
                    params.setScreenType(template.screenType);
                    params.setMeetingCardId(entity.id);
                    paramsList.add(params);
                }
                param.meeting_cards_content = paramsList;

                mUIController.showLoadDialog();
                requestHttpData(aVoid -> ApiController.getService()
                        .ap(TokenCache.getToken(), param)
                        .compose(RxSchedulers.io_main())
                        .subscribe(new ProgressObserver(this, new ObserverOnNextListener<Object>() {
                            @Override
                            public void onNext(Object apBeans) {
                                // 通知刷图完成
                                RefreshDeviceService.RefreshResponse response = new RefreshDeviceService.RefreshResponse();
                                response.isComplete = true;
                                response.responseData = null;
                                EventBus.getDefault()
                                        .post(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mUIController.dismissLoadDialog();
                            }
                        })));
            }
        } else {
            // 提示选择设备
            ToastUtils.makeText("请先选择桌牌");
        }
    }

    /**
     * 通过nfc刷图
     *
     * @param side
     */
    private void doRefreshDeviceNFC(final String side, Tag tag) {
        // Builds the same request as the Bluetooth path, but without the Bluetooth check or the
        // real template, and limited to one selected row.
        byte type;
        switch (side) {
            case "A":
                type = 2;
                break;
            case "B":
                type = 3;
                break;
            default:
                // AB
                type = 1;
        }
        if (mMeetingId == null) {
            ToastUtils.makeText("请添加会议");
            return;
        }

        // 刷图的设备只能有一台
        List<DeviceCardEntity> selectBeans = getSelectBeans();
        // More than one selection is rejected; a selection of none goes on to the check below.
        if (selectBeans.size() > 1) {
            ToastUtils.makeText("NFC刷图每次只能选择一台设备，请重新选择");
            return;
        }
        // 必须选中设备
        if (mAdapter.isSelectedData()) {
            Intent intent = new Intent(this, RefreshDeviceService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            bindService(intent, new RefreshServiceConnection(o -> {

                RefreshDeviceService.RefreshRequest request = new RefreshDeviceService.RefreshRequest();
                request.active = true;
                request.side = side;
                request.meetingTotalDevices = mAdapter.getData();
                request.toRefreshList = getSelectBeans();
                request.meetingId = mMeetingId;
                int[] screenSize = AppDeviceTools.getScreenSize(this);
                request.screenWidth = screenSize[0];
                request.screenHeight = screenSize[1];
                request.templateWidth = mLocalWidth;
                request.sendType = type;
                request.background = mTemplateBackground;
                request.logo = logo;
                request.meetingName = getName();
                request.screenType = getScreenType();
                TemplateEntity t = (TemplateEntity) sDataBundle.getSerializable("template");
                if (t != null) {
                    request.templateId = t.id;
                }

                // Kept for the close listener.
                mInitRefreshRequest = request;
                EventBus.getDefault()
                        .post(request);
            }), Context.BIND_AUTO_CREATE);
        } else {
            // 提示选择设备
            ToastUtils.makeText("请先选择桌牌");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * While the screen is resumed, NFC intents reach this activity through foreground dispatch.
     * The SINGLE_TOP PendingIntent delivers them to onNewIntent, and null filters accept any tag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            NfcAdapter.getDefaultAdapter(this)
                    .enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0), null, null);
        }
    }

    /**
     * Only the static NfcUtils adapter is cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NfcUtils.mNfcAdapter = null;
    }

    /**
     * NFC tags arrive here while foreground dispatch is on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);

    }

    /**
     * Reads the first record of the first NDEF message as upper-case hex and takes bytes from the
     * end backwards until six hex digits are left. Example: "010203AABBCCDDEEFF" gives "FF EE DD
     * CC BB AA " with a trailing space, which bindDeviceToUser strips when comparing.
     */
    public void processIntent(Intent intent) {
        // Intents without NDEF messages are ignored.
        Parcelable[] rawmsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawmsgs == null) {
            return;
        }
        if (rawmsgs.length != 0) {
            NdefMessage msg = (NdefMessage) rawmsgs[0];
            String str = HexUtils.byte2Hex(msg.getRecords()[0].getPayload());
            HexUtils.hexStringToString(str);
            str = str.toUpperCase();
            if (TextUtils.isEmpty(str)) {
                showToast("NFC error");
                return;
            }
            // 从末尾按字节倒序取出 MAC
            char[] chars = str.toCharArray();
            StringBuffer sb = new StringBuffer();
            if (chars.length > 0) {
                int index = chars.length;
                while (index > 6) {
                    sb.append(chars[index - 2]);
                    sb.append(chars[index - 1]);
                    sb.append(" ");
                    index -= 2;
                }
            }

            String newStr = sb.toString();

            LogUtils.d(TAG, "NFC MAC:" + newStr);
            // The derived MAC goes straight to binding, with no callback.
            bindDeviceToUser(newStr, null);
        }
    }

    /**
     * Creates NfcUtils once per activity.
     */
    private void initNfc() {
        if (hasInitNfc) {
            return;
        }
        new NfcUtils(this);
        hasInitNfc = true;
    }


    /**
     * 获取用户绑定的所有设备
     */
    private void getUserAllCardRequest(SimpleCallback callback) {

        // Replaces mAllBondDevices with the user's bound devices. The callback receives null after
        // a successful response and after a request error, but does not run after a response that
        // is not successful.
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                mUIController.dismissLoadDialog();
                if (result != null && result.isReqSuccess()) {
                    if (result.data != null) {
                        mAllBondDevices.clear();
                        mAllBondDevices.addAll(result.data);
                    }

                    if (callback != null) {
                        callback.callback(null);
                    }
                }

                mUIController.dismissLoadDialog();
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                if (callback != null) {
                    callback.callback(null);
                }

                // 不可以阻碍新增会议
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    /**
     * Asks the other device service whether the MAC is known. A successful answer shows
     * device_search_item_but3 and stops; any other answer falls through to bindDeviceToUser; an
     * error shows the same message.
     */
    private void bindDeviceByBoe(String mac) {
        requestHttpData("6", getProvider(DeviceServiceBoeProvider.class).queryMac(mac), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> result) {
                if (result != null && result.isReqSuccess()) {
                    ToastUtils.makeText(getString(R.string.device_search_item_but3));
                    return;
                }

                bindDeviceToUser(mac, null);
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                ToastUtils.makeText(getString(R.string.device_search_item_but3));
            }
        }, true);
    }

    /**
     * Adds a badge to the meeting by MAC. A MAC that is already listed is refused. A MAC among the
     * bound devices is checked for screen size and firmware type, added as a row and sent to the
     * server. Otherwise the name is taken from the Bluetooth cache and requestDeviceBind binds the
     * badge, or a scan looks for it first.
     */
    private void bindDeviceToUser(String mac, SimpleCallback callback) {
        mUIController.showLoadDialog();

        Log.d("进入nfc扫描结果绑定", "1111111");
        // 已在会议中的设备不可重复添加
        for (DeviceCardEntity deviceCardEntity : mAdapter.getData()) {
            Log.d("进入nfc扫描结果绑定", "2222222");
            // MACs are compared after dropping colons and spaces. Example: "AA:BB CC" and "AABBCC"
            // match.
            if (mac.replaceAll(":", "")
                    .replaceAll(" ", "")
                    .equals(deviceCardEntity.getSimpleMac()
                            .replaceAll(" ", ""))) {
                mUIController.dismissLoadDialog();
                ToastUtils.makeText(getString(R.string.device_exists_in_meeting));
                return;
            }
        }

        for (DeviceCardEntity deviceCardEntity : mAllBondDevices) {
            if (mac.replaceAll(":", "")
                    .replaceAll(" ", "")
                    .equals(deviceCardEntity.getSimpleMac()
                            .replaceAll(" ", ""))) {

                Log.d("进入nfc扫描结果绑定", "3333333");
                // A bound device without a template takes the current one.
                if (deviceCardEntity.templateEntity == null) {
                    deviceCardEntity.templateEntity = mTemplateEntity;
                }
                if (deviceCardEntity.version.equals("--")) {
                    Log.d("进入nfc扫描结果绑定", "version为空");
                }

                // String blocks 拼装,文字长度目前用模板的，卡片详情未返回
                if (deviceCardEntity.stringBlocks == null) {
                    // Slot 0 plus one "" per text block. Example: two text blocks and a logo give
                    // ["", "", ""].
                    org.json.JSONArray stringBlocks = new org.json.JSONArray();
                    stringBlocks.put("");
                    JSONArray jsonArray = JSONArray.parseArray(deviceCardEntity.templateEntity.blocks);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String type = jsonObj.getString("type");
                        if (TextUtils.equals(type, "0")) {
                            stringBlocks.put("");
                        }
                    }
                    deviceCardEntity.stringBlocks = stringBlocks.toString();
                }
                LogUtils.d(TAG, deviceCardEntity.toString());

                // The screen type must equal the template's.
                if (!mTemplateEntity.screenType.equals(deviceCardEntity.screenType)) {
                    ToastUtils.makeText("请选择同尺寸的桌牌设备");
                    mUIController.dismissLoadDialog();
                    return;
                }

                // Keeps the template types of this screen type whose color name contains the
                // template's color name as a substring.
                templateTypeBeanListCardType.clear();
                for (TemplateTypeBean entity : templateTypeBeanList) {
                    if (entity.getScreenType()
                            .equals(deviceCardEntity.screenType) && entity.getColorName()
                            .contains(mTemplateEntity.getColorName())) {
                        templateTypeBeanListCardType.add(entity);
                    }
                }

                String cardTypeStr = "";
                for (TemplateTypeBean entity : templateTypeBeanListCardType) {

                    if (TextUtils.isEmpty(entity.cardType)) {
                        ToastUtils.makeText("设备类型获取失败");
                        mUIController.dismissLoadDialog();
                        return;
                    }

                    LogUtils.d("进入nfc添加:", "循环cardTye是:" + entity.cardType.split("_")[0]);
                    // Joins the part of each cardType before the first "_" with a trailing "#".
                    // Example: "X1_A" and "X2_B" give "X1#X2#". The firmware check below is a
                    // plain substring test on this string. If no type matched, the string is empty
                    // and only an empty fwType would pass; a missing one never does.
                    cardTypeStr = cardTypeStr + entity.cardType.split("_")[0] + "#";
                }
                LogUtils.d("进入nfc添加:", "循环cardTye集合是:" + cardTypeStr);

                // A null fwType, or one not found in cardTypeStr, is refused.
                if (deviceCardEntity.fwType == null || !cardTypeStr.contains(deviceCardEntity.fwType)) {
                    ToastUtils.makeText("请选择与模板类型对应的设备");
                    mUIController.dismissLoadDialog();
                    return;
                }

                // The row shows at once; the server reload below replaces the list when it returns
                // cards.
                mAdapter.addData(deviceCardEntity);

                // 会议新增
                MeetingCardAdd param = new MeetingCardAdd();
                List<DeviceCardEntity> l = new ArrayList<>();
                l.add(deviceCardEntity);
                param.meeting_cards = param.convertCard2Card(mMeetingId, l, mAllBondDevices);
                ApiController.getService()
                        .meetingCardAdd(TokenCache.getToken(), param)
                        .compose(RxSchedulers.io_main())
                        .flatMap(ApiController.judgeListData())
                        .subscribe(new CommonObserver(new ObserverOnNextListener<List<AddMeetingCardsResp>>() {
                            @Override
                            public void onNext(List<AddMeetingCardsResp> resps) {
                                // 添加成功，获取会议卡片列表, 刷新会议卡片
                                requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                                    @Override
                                    protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result) {
                                        if (result != null && result.isReqSuccess() && result.data != null) {
                                            if (!result.data.isEmpty()) {
                                                List<DeviceCardEntity> list = new ArrayList<>();
                                                for (MeetingCardEntity entity : result.data) {
                                                    DeviceCardEntity d = new DeviceCardEntity();
                                                    d.stringBlocks = entity.stringBlocks;
                                                    d.mac = entity.cardMac;
                                                    d.status = entity.status;
                                                    d.name = entity.cardName;
                                                    d.refreshStatus = entity.status;
                                                    d.updateTime = entity.updateTime;
                                                    d.id = entity.id;
                                                    d.templateEntity = mTemplateEntity;
                                                    list.add(d);
                                                }
                                                mAdapter.setList(list);
                                                mUIController.dismissLoadDialog();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        mUIController.dismissLoadDialog();
                                    }
                                }, true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mUIController.dismissLoadDialog();
                            }
                        }));

                // The callback gets the entity right away, before the server add completes.
                if (callback != null) {
                    callback.callback(deviceCardEntity);
                }

                return;
            }
        }

        // 蓝牙绑定：先从附近缓存设备中取设备名
        String deviceName = null;
        // If several cached devices match, the last one's name is used.
        for (BleDevice device : RefreshDeviceService.mLocalDeviceCache) {
            if (device.getMac()
                    .replaceAll(" ", "")
                    .replaceAll(":", "")
                    .equals(mac.replaceAll(" ", "")
                            .replaceAll(":", ""))) {
                deviceName = device.getName();
            }
        }
        // Without a cached name, the badge must be found by a scan before it can be bound.
        if (deviceName == null) {
            SendData4.checkBluetooth(DeviceRefreshActivity2.this, result -> {

                // 如蓝牙正在扫描，先停止
                BleScanState scanSate = BleManager.getInstance()
                        .getScanSate();

                // Any running scan is cancelled before a new one starts.
                if (scanSate != BleScanState.STATE_IDLE) {
                    BleManager.getInstance()
                            .cancelScan();
                }

                // The first badge seen with this MAC stops the scan and is bound. The loading
                // dialog is closed when the scan finishes, whether or not a match was found.
                BleManager.getInstance()
                        .scan(new DeviceScanCallback(this, mac, callback));
            });
            return;
        }
        requestDeviceBind(deviceName, mac, callback);
    }

    /**
     * Binds a badge the user does not own yet, then adds it to the meeting. Binding comes first,
     * so a badge that fails the size or type checks afterwards stays bound to the user but is not
     * added to the meeting.
     */
    final void requestDeviceBind(String name, String mac, SimpleCallback callback) {
        System.out.println("绑定");
        mUIController.showLoadDialog();
        final DeviceCardEntity cardEntity = new DeviceCardEntity();
        cardEntity.name = name;
        // Colons become spaces. Example: "AA:BB:CC" becomes "AA BB CC".
        cardEntity.mac = mac.replaceAll(":", " ")
                .trim();
        // The screen and firmware types are derived from the scanned name, so these lines must run
        // before name is replaced with app_name.
        cardEntity.screenType = cardEntity.createScreenTypeFromName();
        cardEntity.fwType = cardEntity.getFwTypeFromName();
        cardEntity.name = getResources().getString(R.string.app_name);
        cardEntity.status = "online";
        cardEntity.version = "--";
        cardEntity.battery = "--";
        cardEntity.templateEntity = mTemplateEntity;
        // String blocks 拼装,文字长度目前用模板的，卡片详情未返回
        if (cardEntity.stringBlocks == null) {
            // A new entity has no strings, so this always builds slot 0 plus one "" per text
            // block.
            org.json.JSONArray stringBlocks = new org.json.JSONArray();
            stringBlocks.put("");
            JSONArray jsonArray = JSONArray.parseArray(cardEntity.templateEntity.blocks);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String type = jsonObj.getString("type");
                if (TextUtils.equals(type, "0")) {
                    stringBlocks.put("");
                }
            }
            cardEntity.stringBlocks = stringBlocks.toString();
        }


        List<DeviceCardEntity.Params> cards = new ArrayList<>();
        cards.add(cardEntity.getRequestParams());
        BindDeviceParams param = new BindDeviceParams();
        param.cards = cards;
        String json = new Gson().toJson(param);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        requestHttpData("2", getProvider(DeviceServiceProvider.class).addUserCards(requestBody), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                if (result != null && result.isReqSuccess() && result.data != null && result.data.size() > 0) {
                    cardEntity.id = result.data.get(0).id;
                    cardEntity.isBind = true;

                    // A size mismatch stops quietly after closing the dialog.
                    if (!cardEntity.screenType.equals(mTemplateEntity.screenType)) {
                        mUIController.dismissLoadDialog();
                        return;
                    }

                    templateTypeBeanListCardType.clear();
                    for (TemplateTypeBean entity : templateTypeBeanList) {
                        if (entity.getScreenType()
                                .equals(cardEntity.screenType) && entity.getColorName()
                                .contains(mTemplateEntity.getColorName())) {
                            templateTypeBeanListCardType.add(entity);
                        }
                    }

                    String cardTypeStr = "";
                    for (TemplateTypeBean entity : templateTypeBeanListCardType) {

                        if (TextUtils.isEmpty(entity.cardType)) {
                            ToastUtils.makeText("设备类型获取失败");
                            mUIController.dismissLoadDialog();
                            return;
                        }

                        LogUtils.d("进入nfc添加:", "循环cardTye是:" + entity.cardType.split("_")[0]);
                        cardTypeStr = cardTypeStr + entity.cardType.split("_")[0] + "#";
                    }
                    LogUtils.d("进入nfc添加:", "循环cardTye集合是:" + cardTypeStr);

                    LogUtils.d("cardEntity.fwType", "cardEntity.fwType是:" + cardEntity.fwType);
                    System.out.println("cardEntity.fwType" + cardEntity.fwType);
                    // The same firmware check as for bound devices, against a cardTypeStr built
                    // from the same filter.
                    if (!cardTypeStr.contains(cardEntity.fwType)) {
                        ToastUtils.makeText("请选择与模板类型对应的设备");
                        mUIController.dismissLoadDialog();
                        return;
                    }


                    mAdapter.addData(cardEntity);

                    // Server devices are added unless an equal entry is already held.
                    for (DeviceCardEntity entity : result.data) {
                        if (!mAllBondDevices.contains(entity)) {
                            mAllBondDevices.add(entity);
                        }
                    }

                    // 会议新增
                    MeetingCardAdd addParam = new MeetingCardAdd();
                    List<DeviceCardEntity> l = new ArrayList<>();
                    l.add(cardEntity);
                    addParam.meeting_cards = addParam.convertCard2Card(mMeetingId, l, mAllBondDevices);
                    ApiController.getService()
                            .meetingCardAdd(TokenCache.getToken(), addParam)
                            .compose(RxSchedulers.io_main())
                            .flatMap(ApiController.judgeListData())
                            .subscribe(new CommonObserver(new ObserverOnNextListener<List<AddMeetingCardsResp>>() {
                                @Override
                                public void onNext(List<AddMeetingCardsResp> resps) {
                                    requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                                        @Override
                                        protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result) {
                                            if (result != null && result.isReqSuccess() && result.data != null) {
                                                if (!result.data.isEmpty()) {
                                                    List<DeviceCardEntity> list = new ArrayList<>();
                                                    for (MeetingCardEntity entity : result.data) {
                                                        DeviceCardEntity d = new DeviceCardEntity();
                                                        d.stringBlocks = entity.stringBlocks;
                                                        d.mac = entity.cardMac;
                                                        d.status = entity.status;
                                                        d.name = entity.cardName;
                                                        d.refreshStatus = entity.status;
                                                        d.updateTime = entity.updateTime;
                                                        d.id = entity.id;
                                                        d.templateEntity = mTemplateEntity;
                                                        list.add(d);
                                                    }
                                                    mAdapter.setList(list);
                                                    mUIController.dismissLoadDialog();
                                                }
                                            }
                                            // After the reload, the static beans list is fetched
                                            // again.
                                            getUserAllCardRequesForCompare(false, 99, new DeviceCardEntity());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            mUIController.dismissLoadDialog();
                                        }
                                    }, true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mUIController.dismissLoadDialog();
                                }
                            }));


                    // Called before the meeting add finishes.
                    if (callback != null) {
                        callback.callback(cardEntity);
                    }
                } else {
                    // An empty or unsuccessful bind shows device_search_item_but3.
                    mUIController.dismissLoadDialog();
                    showToast(getString(R.string.device_search_item_but3));
                }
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
     * Clears the static NFC adapter and the logo, releases the presenter and cancels an unfinished
     * font download.
     */
    @Override
    protected void onDestroy() {
        NfcUtils.mNfcAdapter = null;

        if (logo != null) {
            logo = null;
        }
        presenter.destory();

        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取选中设备的信息
     *
     * @return
     */
    private List<DeviceCardEntity> getSelectBeans() {
        // Returns the selected rows in selection order, as the adapter's own objects, so changes
        // made here stick to the list. version and fwType come from the Bluetooth scan cache; an
        // fwType still empty afterwards is taken from beans.
        List<Integer> indexs = mAdapter.getMultiSelectPositions();
        List<DeviceCardEntity> lists = new ArrayList<>();
        if (indexs == null || indexs.size() < 1) {
            return lists;
        } else {
            for (Integer index : indexs) {
                lists.add(mAdapter.getItem(index));
            }

            /*用附近缓存设备的信息补全选中设备的版本和固件类型*/
            for (BleDevice bleDevice : RefreshDeviceService.mLocalDeviceCache) {
                for (DeviceCardEntity selected : lists) {
                    if (bleDevice.getMac()
                            .replaceAll(" ", "")
                            .replaceAll(":", "")
                            .equals(selected.mac.replaceAll(" ", "")
                                    .replaceAll(":", ""))) {
                        Log.d("进入循环附近所有缓存设备和选择设备找", "找到两者对应的设备，将fwtype赋值给选中设备" + bleDevice.getName());
                        // version is byte 5 of the scan record as a signed decimal. Example: 0x12
                        // gives "18" and 0x85 gives "-123".
                        selected.version = bleDevice.getScanRecord()[5] + "";
                        selected.fwType = bleDevice.getName();
                    }
                }
            }

            /*缓存中没有固件类型的，再从用户绑定设备中取*/
            for (DeviceCardEntity bound : beans) {
                for (DeviceCardEntity selected : lists) {
                    // Only rows with an empty fwType take the bound device's value.
                    if (bound.equalsMac(selected.mac) && TextUtils.isEmpty(selected.fwType)) {
                        Log.d("进入循环", "缓存设备没有取到，再从用户绑定设备中取" + bound.fwType);
                        selected.fwType = bound.fwType;
                    }
                }
            }
        }
        return lists;
    }


    // 存放所有设备的
    public static List<DeviceCardEntity> beans = new ArrayList<>();

    /**
     * @param isRefresh 拉取后是否读取设备版本
     * @param type      0 读取最后一台设备，其他值读取 entity
     * @param entity    需要读取版本的设备
     */
    private void getUserAllCardRequesForCompare(boolean isRefresh, int type, DeviceCardEntity entity) {
        // Clears the static beans list before the request, so it stays empty until the response
        // arrives. With isRefresh true, type 0 reads the last device in beans and any other type
        // reads entity; then the version read starts.
        beans.clear();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                if (result != null && result.isReqSuccess()) {

                    if (result.data != null) {
                        beans.addAll(result.data);
                    }

                    Log.d("进入新获取设备接口", "所有设备的列表长度:" + beans.size());
                    if (isRefresh) {
                        if (0 == type) {
                            Log.d("进入新设备刷新", "新设备刷新");
                            // 取出最后一张卡片
                            initSendData(beans.get(beans.size() - 1));
                        }
                        // 选择设备时有设备没拿到version
                        else if (1 == type) {
                            Log.d("进入选择设备没version刷新", "没version刷新");
                            initSendData(entity);
                        }
                        // 扫描到新的绑定完成，但是并没有version
                        else {
                            Log.d("进入新绑定设备已在备列表没有version刷新", "总设备列表没有version刷新");
                            initSendData(entity);
                        }

                        // initSendData builds mRefreshUtils on first use, so it exists at this
                        // point.
                        mRefreshUtils.excute();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    /////////////////// ↓↓↓↓↓用于单张会议卡片版本更新↓↓↓↓↓ ///////////////////////////////////////////////

    /**
     * 读取单个设备的版本信息
     */
    private void initSendData(DeviceCardEntity bond) {
        // Sets up the version reader for one device. The device is fixed when mRefreshUtils is
        // first created; later calls leave the first device and its callback in place.
        if (mRefreshUtils == null) {
            mRefreshUtils = new RepeatRefreshUtil3();
            final DeviceCardEntity entity = bond;
            mRefreshUtils.setDeviceCardEntity(entity);
            mRefreshUtils.setRefreshCallback(new IRepeatRefresh() {
                @Override
                public void startRefresh() {
                    LogUtils.d("进入刷新设备", "刷新设置数据7");
                }

                @Override
                public void onOneDeviceComplete(BluetoothDevice device, byte[] data) {
                    // 只获取版本号以及固件信息

                    if (mRefreshUtils == null) {
                        return;
                    }
                    // 更新列表中本设备的信息
                    for (DeviceCardEntity bond : beans) {
                        // Entries of beans with the same MAC get the read version and the device
                        // name as fwType.
                        if (bond.mac.equals(entity.mac)) {
                            LogUtils.d("进入刷新设备", "刷新设置数据10");
                            // The version is byte 5 of the returned data, as a signed decimal.
                            bond.version = data[5] + "";
                            bond.fwType = device.getName();
                        }
                    }
                    entity.version = data[5] + "";
                    entity.fwType = device.getName();
                    LogUtils.d("进入刷新设备", "version是:" + data[5]);

                    // Only this one device is sent to the server.
                    List<DeviceCardEntity> entities = new ArrayList<>();
                    entities.add(entity);
                    updateVersion(entities);
                }

                @Override
                public void oneOneDeviceFailed() {
                    LogUtils.d("进入刷新设备", "刷新设置失败");
                }

                @Override
                public void onComplete() {
                    LogUtils.d("进入刷新设备", "刷新设置数据11");
                }

                @Override
                public void stopRefresh() {
                    LogUtils.d("进入刷新设备", "刷新设置数据12");
                }

                @Override
                public Bitmap getBitmap() {
                    LogUtils.d("进入刷新设备", "刷新设置数据13");
                    return null;
                }
            });
        }
    }


    /**
     * 更新从设备读取到的单个设备的新的设备版本
     */
    private void updateVersion(List<DeviceCardEntity> card) {
        // Sends the updated cards to updataCard; BadgeInfoListener handles the answer.
        LogUtils.d("进入刷新设备", "更新桌牌信息");
        requestHttpData(aVoid -> {
            UpDateParams params = new UpDateParams();
            params.cards = card;
            ApiController.getService()
                    .updataCard(TokenCache.getToken(), params)
                    .compose(RxSchedulers.io_main())
                    .flatMap(ApiController.judgeData(String.class))
                    .subscribe(new CommonObserver(new BadgeInfoListener(this)));
        });
    }

    /////////////////// ↑↑↑↑↑用于单张会议卡片版本更新↑↑↑↑↑ ///////////////////////////////////////////////

    private void updateMeeting(String name, int cards, int okCards, String templateId, String screenType, String previewPath) {
        // Updates the meeting with the given values and mMeetingId. updateDevices runs once the
        // request completes, whatever its result.
        org.json.JSONObject jb = new org.json.JSONObject();
        try {
            jb.put("name", name);
            jb.put("cards", cards);
            jb.put("okCards", okCards);
            jb.put("templateId", templateId);
            jb.put("screenType", screenType);
            jb.put("previewPath", previewPath);
            jb.put("id", mMeetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 修改会议
        requestHttpData("1", getProvider(MeetingServiceProvider.class).renameMeeting(RequestBody.create(MediaType.parse("application/json"), jb.toString())), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> result) {
                // 更新设备列表
                updateDevices();
            }
        }, true);
    }

    /**
     * 更新会议后刷新设备列表
     */
    private void updateDevices() {
        // Also shows the add-device button and loads the bound devices if none are held.
        mUIController.showLoadDialog();
        // The meeting's cards on the server are replaced by the rows shown here (added directly
        // when it has none yet), then the list is reloaded from the server.
        requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new CardsRefreshObserver(this), true);

        initAddDeviceBtn();

        if (mAllBondDevices == null || mAllBondDevices.size() == 0) {
            getUserAllCardRequest(aBoolean -> initNfc());
        }
    }

    /**
     * Creates the meeting with the current rows as its cards, each with cardId, cardName, cardMac,
     * stringBlocks and status. On success the new id is stored and the meeting's cards are
     * reloaded; the add button and the device load happen whether or not it succeeded.
     */
    private void addMeeting(String name, int cards, int okCards, String templateId, String screenType, String previewPath) {

        org.json.JSONObject jb = new org.json.JSONObject();
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        try {
            jb.put("name", name);
            jb.put("cards", cards);
            jb.put("okCards", okCards);
            jb.put("templateId", templateId);
            jb.put("screenType", screenType);
            jb.put("previewPath", previewPath);


            for (DeviceCardEntity d : mAdapter.getData()) {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("cardId", d.id);
                json.put("cardName", d.name);
                json.put("cardMac", d.mac);
                json.put("stringBlocks", d.stringBlocks);
                json.put("status", d.status);
                jsonArray.put(json);
            }

            jb.put("meetingCards", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 新增会议，返回新会议的实体
        requestHttpData("1", getProvider(MeetingServiceProvider.class).addMeeting(RequestBody.create(MediaType.parse(
                "application/json"), jb.toString())), new BaseResultObserver<CommonEntity<MeetingEntity>>() {

            @Override
            protected void onRequestComplete(CommonEntity<MeetingEntity> result) {
                showContentView();
                if (result != null && result.isReqSuccess()) {
                    // From here on, doRefreshDevice no longer refuses for a missing meeting.
                    mMeetingId = result.data.id;

                    // 直接获取会议卡片
                    requestHttpData("2", getProvider(MeetingServiceProvider.class).getMeetingCards(mMeetingId), new BaseResultObserver<CommonEntity<List<MeetingCardEntity>>>() {
                        @Override
                        protected void onRequestComplete(CommonEntity<List<MeetingCardEntity>> result) {
                            if (result != null && result.isReqSuccess() && result.data != null) {
                                if (!result.data.isEmpty()) {
                                    List<DeviceCardEntity> list = new ArrayList<>();
                                    for (MeetingCardEntity entity : result.data) {
                                        DeviceCardEntity d = new DeviceCardEntity();
                                        d.stringBlocks = entity.stringBlocks;
                                        d.mac = entity.cardMac;
                                        d.status = entity.status;
                                        d.name = entity.cardName;
                                        d.refreshStatus = entity.status;
                                        d.updateTime = entity.updateTime;
                                        d.id = entity.id;
                                        d.templateEntity = mTemplateEntity;
                                        list.add(d);
                                    }
                                    mAdapter.setList(list);
                                    dismissLoadDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLoadDialog();
                        }
                    }, true);
                }

                initAddDeviceBtn();

                if (mAllBondDevices == null || mAllBondDevices.size() == 0) {
                    getUserAllCardRequest(aBoolean -> initNfc());
                }
            }
        }, true);
    }

    /**
     * Log tag used throughout this class.
     */
    static String TAG = "刷图模快";

    //编辑区域宽度（px）
    private int mLocalWidth;

    /**
     * Builds the custom title bar. Back posts an EventBusBean with REFRESH_DATA_CODE, the template
     * id and the meeting id, then closes the screen. The finish button returns RESULT_OK.
     */
    private void initActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View titleLayout = inflater.inflate(R.layout.actionbar_title_start_meeting, null);
        View ivBack = titleLayout.findViewById(R.id.ivBack);
        View finish = titleLayout.findViewById(R.id.ivFinish);

        TextView textLeftTitle = titleLayout.findViewById(R.id.textLeftTitle);
        textLeftTitle.setText(R.string.device_refresh);
        ivBack.setOnClickListener(v -> {
            if (mTemplateEntity != null) {
                EventBusBean bean = new EventBusBean();
                bean.code = StartMeetingActivity.REFRESH_DATA_CODE;
                bean.templateId = mTemplateEntity.id;
                bean.meetingId = mMeetingId;
                EventBus.getDefault().post(bean);
            }
            this.finish();
        });

        // isUpdate defaults to true here, while initData reads it with a default of false, so a
        // missing key shows the finish button.
        if (sDataBundle.getBoolean("isUpdate", true)) {
            finish.setVisibility(View.VISIBLE);
            finish.setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });
        } else {
            finish.setVisibility(View.GONE);
        }

        FrameLayout layoutActionBar = (FrameLayout) createActionBar().findViewById(R.id.mLayoutActionBar);
        int childCount = layoutActionBar.getChildCount();
        // The custom view is set only while mLayoutActionBar has fewer than six children.
        if (childCount < 6) {
            createActionBar().setCustomView(titleLayout);
        }
    }

    /**
     * Appends the template types to templateTypeBeanList without clearing it. Errors are ignored
     * and leave the list empty; cardTypeStr then stays empty, and only a device with an empty
     * fwType passes the type check.
     */
    public void getMeetingTemplateTypeList() {
        ApiController.getService()
                .getTemplateType()
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeListData())
                .subscribe(new ProgressObserver(this, new ObserverOnNextListener<List<TemplateTypeBean>>() {
                    @Override
                    public void onNext(List<TemplateTypeBean> list) {
                        templateTypeBeanList.addAll(list);
                        LogUtils.d("选择模板时获取模板尺寸列表长度:", "" + templateTypeBeanList.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

    /**
     * Fetches the template by id and keeps the first result in realEntity, which Bluetooth refresh
     * requests send. On failure, realEntity keeps its previous value and a not_template toast is
     * shown.
     */
    private void getRealEntity(String templateId) {
        LogUtils.e("会议模板", "模板id是:" + templateId);
        requestHttpData("1", getProvider(MeetingServiceProvider.class).getUserTemplate(templateId, "", 1, 1, ""), new BaseResultObserver<CommonEntity<List<TemplateEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<TemplateEntity>> result) {
                if (result != null && result.isReqSuccess()) {
                    realEntity = result.data.get(0);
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
     * Multi-select list of the meeting's badges. Each row shows its check state, a thumbnail
     * chosen by screen type, the name, the MAC, the last refresh result with its time, and up to
     * three labeled text lines.
     */
    public static class DeviceRefreshAdapter extends BaseMultiSelectAdapter<DeviceCardEntity> implements ItemTouchStatus {

        private Context mContext;

        /**
         * Labels for the text lines. It is a copy, so changes to the list passed in do not show
         * until setTitleList is called.
         */
        private List<String> itemTitleList = new ArrayList<>();//每个设备对应的单个文字item标签

        public DeviceRefreshAdapter(Context mContext, List<String> list) {
            super(R.layout.item_device_refresh);
            this.mContext = mContext;
            this.itemTitleList = new ArrayList(list);
        }

        /**
         * Does not notify the list; callers redraw it afterwards.
         */
        public void setTitleList(List<String> list) {
            this.itemTitleList = new ArrayList(list);
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceCardEntity item) {
            // Selection is read by layout position.
            if (isSelected(holder.getLayoutPosition())) {
                holder.setImageResource(R.id.mCheckImg, R.mipmap.ic_check_press);
            } else {
                holder.setImageResource(R.id.mCheckImg, R.mipmap.ic_check_normal);
            }

            //加载缩略图
            String type = item.templateEntity.screenType;
            // BLE_97 and BLE_122 use icon_sb; other screen types use icon_sb2.
            if (type.equals("BLE_97")) {
                holder.setBackgroundResource(R.id.mTvTemplateImg, R.mipmap.icon_sb);
            } else if (type.equals("BLE_122")) {
                holder.setBackgroundResource(R.id.mTvTemplateImg, R.mipmap.icon_sb);
            } else {
                holder.setBackgroundResource(R.id.mTvTemplateImg, R.mipmap.icon_sb2);
            }
            // An unnamed row shows the app name plus its one-based position.
            String name = TextUtils.isEmpty(item.name) ? mContext.getString(R.string.app_name) + (holder.getLayoutPosition() + 1) : item.name;
            holder.setText(R.id.mTvName, name);
            holder.setText(R.id.mTvMacAddress, "MAC: " + item.getSimpleMac());

            // An empty status hides both the result and its time.
            if (TextUtils.isEmpty(item.status)) {
                holder.getView(R.id.textUpdateTime)
                        .setVisibility(View.GONE);
                holder.getView(R.id.textRefreshResult)
                        .setVisibility(View.GONE);
            } else {
                View statusView = holder.getView(R.id.textRefreshResult);
                statusView.setVisibility(View.VISIBLE);

                switch (item.status) {
                    // ok-ab, ok-a and ok-b show in the positive color; the failure status and
                    // cancel show in the negative one; any other status hides the result.
                    case "ok-ab":
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorPositive);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.VISIBLE);
                        holder.setText(R.id.textRefreshResult, mContext
                                .getString(R.string.refresh_ab));
                        break;

                    case "ok-a":
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorPositive);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.VISIBLE);
                        holder.setText(R.id.textRefreshResult, mContext
                                .getString(R.string.refresh_a));
                        break;

                    case "ok-b":
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorPositive);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.VISIBLE);
                        holder.setText(R.id.textRefreshResult, mContext
                                .getString(R.string.refresh_b));
                        break;

                    case "ng-未连接到设备":
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorNegative);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.VISIBLE);
                        holder.setText(R.id.textRefreshResult, mContext
                                .getString(R.string.refresh_failed));
                        break;

                    case "cancel":
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorNegative);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.VISIBLE);
                        holder.setText(R.id.textRefreshResult, mContext
                                .getString(R.string.refresh_cancel));
                        break;

                    default:
                        ((TextView) holder.getView(R.id.textRefreshResult))
                                .setTextColor(mColorNegative);
                        holder.getView(R.id.textRefreshResult)
                                .setVisibility(View.GONE);
                        holder.setText(R.id.textRefreshResult, "");

                }


                // The time shows only with a visible result and a non-null updateTime, formatted
                // as yyyy-MM-dd HH:mm:ss.
                if (holder.getView(R.id.textRefreshResult)
                        .getVisibility() == View.GONE) {
                    holder.getView(R.id.textUpdateTime)
                            .setVisibility(View.GONE);
                } else {
                    if (item.updateTime == null) {
                        holder.getView(R.id.textUpdateTime)
                                .setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.textUpdateTime)
                                .setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.textUpdateTime)).setText(
                                DateTimeUtils.getDate1(item.updateTime.longValue(), "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }

            //绑定数据
            LinearLayout container = holder.getView(R.id.mRecyclerView_list);
            // The text lines follow convertData's mapping: the k-th text block shows strs[k], and
            // a missing or "null" entry shows empty. A null strs shows no lines.
            String[] strs = StringUtil.getStrs(item.stringBlocks);
            List<String> list = new ArrayList<>();
            if (strs != null) {
                Type blocksType = new TypeToken<List<ItemTemplateEntity>>() {
                }.getType();
                List<ItemTemplateEntity> datas = new Gson().fromJson(item.templateEntity.blocks, blocksType);

                if (datas != null && datas.size() > 0) {
                    List<Integer> values = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i)
                                .getType() == 0) {
                            values.add(i);
                        }
                    }


                    for (int i = 0, j = 0; i < datas.size() && j < values.size(); i++) {
                        if (i == values.get(j)) {
                            j++;


                            String currString = "";
                            if (j < strs.length) {
                                currString = strs[j];
                            }
                            if (TextUtils.isEmpty(currString) || "null".equals(currString)) {
                                currString = "";
                            }

                            list.add(currString);
                        }
                    }
                }
            }

            // The views are cleared because the holder may be reused for another row.
            container.removeAllViews();
            addviews(container, list);

            View moreView = holder.getView(R.id.mRecyclerView_list_more);
            //如果文字超出 3 条显示
            if (list.size() > 3) {
                // The more marker appears with four or more lines, since only three are drawn.
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }

        /**
         * Draws at most three lines. Labels cycle through itemTitleList by index; without labels,
         * the default text with the zero-based index is used. Example: two labels and three lines
         * use labels 0, 1, 0.
         */
        private void addviews(LinearLayout container, List<String> list) {
            int size = list.size();
            if (size == 0) {
                return;
            }
            if (size > 3) {
                size = 3;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < size; i++) {
                View itemView = layoutInflater.inflate(R.layout.item_info, null);

                String title = null;
                if (itemTitleList != null && itemTitleList.size() > 0) {
                    int index = i % itemTitleList.size();
                    title = itemTitleList.get(index);
                } else {
                    title = mContext.getString(R.string.str_template_default_text, String.valueOf(i));
                }
                String item = title + ":" + list.get(i);
                ((TextView) itemView.findViewById(R.id.mTvContent)).setText(item);
                container.addView(itemView);
            }
        }

        /**
         * Returning false reports that the touch helper removes no row.
         */
        @Override
        public boolean onItemRemove(int position) {
            return false;
        }

        /**
         * No per-row state is kept for the touch helper.
         */
        @Override
        public void onSaveItemStatus(RecyclerView.ViewHolder holder) {

        }
    }
}
