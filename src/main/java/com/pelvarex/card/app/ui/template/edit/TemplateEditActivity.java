/*
 * Runs the template editor. initData asks for the template types. onTypesLoaded then either starts
 * a new TemplateListEntity, sizing the area with setLayoutSize and having the presenter check
 * block fonts, or loads the given template through TemplateLoadListener. Missing fonts are
 * downloaded one at a time by downloadNext, and only once that queue is empty does drawBlocks turn
 * the blocks into MoveLayouts in mDragView. The DragListener callbacks set mCurrentLayout, the one
 * item that every tab, option, colour and font action restyles. save turns the children back into
 * blocks through buildBlocks, dividing by mPointScale, then stores a badge copy locally or uploads
 * a preview and the template.
 */
package com.pelvarex.card.app.ui.template.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.db.dao.TemporaryTemplateDao;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.entity.TemplateChangeSuccessEvent;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.network.observer.ProgressObserver;
import com.pelvarex.card.app.ui.entity.Color;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.meeting.mvp.TemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.TemplateView;
import com.pelvarex.card.app.ui.template.add.TemplateAddSizeActivity;
import com.pelvarex.card.app.ui.template.edit.adapter.TemplateEditColorAdapter;
import com.pelvarex.card.app.ui.template.edit.adapter.TemplateEditTypefaceLocalAdapter;
import com.pelvarex.card.app.ui.template.list.TemplateBgColorActivity;
import com.pelvarex.card.app.ui.template.list.TemplateListEntity;
import com.pelvarex.card.app.utils.GsonUtil;
import com.pelvarex.card.app.utils.preferences.SharedPreferencesFont;
import com.pelvarex.card.app.weight.ControlPanelView;
import com.pelvarex.card.app.weight.DragImageView;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.DragListener;
import com.pelvarex.card.app.weight.drag.DragView;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.tubang.tbcommon.base.entity.BaseEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.BitmapUtils;
import com.tubang.tbcommon.utils.FileUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * The template editor: a template's background (a picture, or a plain colour stored as a
 * picture), its texts (up to ten) and one logo, placed on an area scaled from the template's
 * pixel size (mPointScale screen pixels per template pixel). A selected text is styled through
 * the tabs and the control panel (font, size, colour, alignment, bold/italic, position).
 * Saving sends the blocks to the server as a new template or an update of the given one; a
 * per-badge copy (isTemporary) is kept in the phone's database instead.
 * <p>
 * Blocks are the JSON that the meeting screens and the badge renderer read: text
 * {type:0,x,y,text,fontSize,textColor,textIndex,font,area,areaDistance}, logo
 * {type:2,url,x,y,w,h}, preview {type:1,previewImage}; coordinates in template pixels.
 */
public class TemplateEditActivity extends MyBaseActivity implements TemplateView, DragListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the four picks apart by
     * them, handling the colour pick before any Uri is read.
     */
    static final int REQUEST_BG_IMAGE = 0x201;
    static final int REQUEST_LOGO = 0x202;
    static final int REQUEST_BG_COLOR = 0x203;
    static final int REQUEST_LOCAL_FONT = 0x204;
    /** onDownload type: a font that the loaded blocks need. */
    static final int DOWNLOAD_BLOCK_FONT = 0;
    /** onDownload type: a font picked in the font tab (regular, bold and italic files). */
    static final int DOWNLOAD_PICKED_FONT = 1;
    /** EventBusBean code: a badge's own copy was saved (EditInfoGroupActivity reloads it). */
    public static final int CODE_TEMPORARY_SAVED = 17;
    /** Text sizes offered, as DragEntity.sizeValue (a third of the template font size). */
    static final int[] SIZE_VALUES = {4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 40};
    /**
     * These indexes match the order in which initView adds the tabs, so a TabLayout position maps
     * straight onto them.
     */
    static final int TAB_FONT = 0;
    static final int TAB_SIZE = 1;
    static final int TAB_COLOR = 2;
    static final int TAB_ALIGN = 3;
    static final int TAB_STYLE = 4;
    static final int TAB_POSITION = 5;

    /**
     * initView already uses several of these views, so they must be assigned before it runs.
     */
    FrameLayout mLayoutCenter;
    FrameLayout mLayoutCenterBg;
    TabLayout mTabLayout;
    TextView mTvStepName;
    LinearLayout mLayoutInsert;
    LinearLayout mLayoutImageOperate;
    ControlPanelView mControlPanelView;
    LinearLayout mLayoutLogo;
    ImageView mIvBackground;
    DragView mDragView;
    LinearLayout mLayoutNoData;
    FrameLayout mLayoutTemplateContent;
    RelativeLayout mLayoutParent;
    TextView mTvchangeImage;
    TextView mTvAddBgImages;

    /**
     * Launch arguments, copied from the intent in initView under the keys used by start.
     */
    boolean isTemporary;
    String mac;
    String meetingId;
    String templateId;
    String screenType;
    String nameNumber;
    TemplateEntity templateEntity;
    /**
     * The blocks JSON handed over. For a new template an empty value becomes "[]"; checkFont and
     * drawBlocks read this field.
     */
    String blocks;
    /**
     * colourNameValue is the palette JSON read by GsonUtil.getColorList. When it isn't handed
     * over, setLayoutSize takes it from the matching template type.
     */
    boolean isColour;
    String colourNameValue;
    String colourName;
    /**
     * The template being edited. It is null until a template is set up or loaded, and save does
     * nothing while it is null.
     */
    TemplateListEntity mEntity;
    TemplatePresenter templatePresenter;

    /**
     * Replaced as a whole by onTypesLoaded; findType searches it for the template's screen type.
     */
    List<TemplateTypeBean> typeList = new ArrayList<>();
    /**
     * The colours the colour tab offers. DragEntity.colorIndex holds an index into this list, and
     * applyColor ignores positions beyond its end.
     */
    List<Color> palette = new ArrayList<>();
    /** Template size in template pixels, and screen pixels per template pixel. */
    int templateWidth;
    int templateHeight;
    /**
     * Stays 1 until setLayoutSize runs. For example, a template 296 pixels wide in 888 available
     * pixels gives 3.0.
     */
    float mPointScale = 1f;
    /** Background picture path on the server ("" for none). */
    String bgPath = "";
    /** Logo picture path on the server. */
    String logoUrl;
    /**
     * The selected item, or null. onDownClick sets it; drawBlocks, a tap outside and deleting the
     * logo clear it. Every styling action works on it alone.
     */
    MoveLayout mCurrentLayout;
    /**
     * Kept across selections, so a newly selected text opens on the tab used last.
     */
    int currentTab = TAB_FONT;

    /**
     * Font files still to fetch, taken from the head one at a time; afterDownloads runs once the
     * list is empty.
     */
    private final List<String> pendingFonts = new ArrayList<>();
    private Runnable afterDownloads;
    /**
     * Built on first use and reused for every later queue; it is dismissed when a queue finishes
     * or the screen is destroyed.
     */
    private FontDownloadDialog downloadDialog;
    /**
     * Filled by loadFontList; showFontList lists these ahead of the fonts taken from the device.
     */
    private final List<TemplateEditTypefaceEntity.FontListEntity> serverFonts = new ArrayList<>();
    private TemplateEditTypefaceLocalAdapter fontAdapter;
    private TemplateEditColorAdapter colorAdapter;
    private OptionAdapter optionAdapter;

    public static void start(Context context, String meetingId, String mac, String templateId, String screenType,
                             TemplateEntity templateEntity, String nameNumber, String blocks, boolean isTemporary) {
        // The shorter forms pass isColour as false and both colour extras as null.
        start(context, meetingId, mac, templateId, screenType, templateEntity, nameNumber, blocks, isTemporary, false);
    }

    public static void start(Context context, String meetingId, String mac, String templateId, String screenType,
                             TemplateEntity templateEntity, String nameNumber, String blocks, boolean isTemporary,
                             boolean isColour) {
        start(context, meetingId, mac, templateId, screenType, templateEntity, nameNumber, blocks, isTemporary, isColour, null, null);
    }

    public static void start(Context context, String meetingId, String mac, String templateId, String screenType,
                             TemplateEntity templateEntity, String nameNumber, String blocks, boolean isTemporary,
                             boolean isColour, String colourNameValue, String colourName) {
        // initView reads every extra back under the same keys; templateEntity travels as a
        // Serializable.
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("mac", mac);
        intent.putExtra("templateId", templateId);
        intent.putExtra("screenType", screenType);
        intent.putExtra("templateEntity", templateEntity);
        intent.putExtra("nameNumber", nameNumber);
        intent.putExtra("blocks", blocks);
        intent.putExtra("isTemporary", isTemporary);
        intent.putExtra("isColour", isColour);
        intent.putExtra("colourNameValue", colourNameValue);
        intent.putExtra("colourName", colourName);
        context.startActivity(intent);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_template_edit;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The right-hand text of the action bar saves through save().
        createActionBar().setTitleContent(R.string.template_edit).setLeftBack()
                .setRightTextContent(getString(R.string.save), v -> save());
        Intent intent = getIntent();
        meetingId = intent.getStringExtra("meetingId");
        mac = intent.getStringExtra("mac");
        templateId = intent.getStringExtra("templateId");
        screenType = intent.getStringExtra("screenType");
        templateEntity = (TemplateEntity) intent.getSerializableExtra("templateEntity");
        nameNumber = intent.getStringExtra("nameNumber");
        blocks = intent.getStringExtra("blocks");
        isTemporary = intent.getBooleanExtra("isTemporary", false);
        isColour = intent.getBooleanExtra("isColour", false);
        colourNameValue = intent.getStringExtra("colourNameValue");
        colourName = intent.getStringExtra("colourName");
        templatePresenter = new TemplatePresenter(this);

        // Added in this order, so the positions must stay in step with TAB_FONT through
        // TAB_POSITION.
        int[] tabs = {R.string.template_tab_font, R.string.template_tab_size, R.string.template_tab_color,
                R.string.template_tab_align, R.string.template_tab_style, R.string.template_tab_position};
        for (int tab : tabs) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tab));
        }
        // Reselecting a tab also calls showTab, so tapping the open tab refreshes its list.
        mTabLayout.addOnTabSelectedListener(new TabListener());
        // The panel asks for typed X and Y values through askCoordinate and for a font file from
        // the device through pickLocalFont.
        mControlPanelView.setCallBack(this::askCoordinate);
        mControlPanelView.setOnChangeLocalClickListener(this::pickLocalFont);

        fontAdapter = new TemplateEditTypefaceLocalAdapter(this);
        fontAdapter.setOnItemClickListener((a, v, position) -> pickFont(fontAdapter.getItem(position)));
        colorAdapter = new TemplateEditColorAdapter();
        colorAdapter.setOnItemClickListener((a, v, position) -> applyColor(position));
        optionAdapter = new OptionAdapter();
        optionAdapter.setOnItemClickListener((a, v, position) -> pickOption(position));
        // With nothing selected, only the insert row shows at first.
        showEditControls(null);
    }

    @Override
    public void initData() {
        // The type list gives the template's pixel size; the template itself comes after it.
        ApiController.getService().getTemplateType()
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeListData())
                .subscribe(new ProgressObserver<>(this, new TypesListener()));
        // Runs alongside the type request. showFontList uses whatever has arrived by the time the
        // font tab opens, and shows it again when the list lands.
        loadFontList();
    }

    void onTypesLoaded(List<TemplateTypeBean> list) {
        typeList = list;
        // An empty templateId means a new template, so no template is fetched from the server.
        if (TextUtils.isEmpty(templateId)) {
            // A new template: nothing to look up.
            mEntity = new TemplateListEntity();
            mEntity.id = "";
            // The name is the template_name_numbers text followed by nameNumber, or "1" when none
            // was handed over.
            mEntity.name = getString(R.string.template_name_numbers) + (TextUtils.isEmpty(nameNumber) ? "1" : nameNumber);
            mEntity.screenType = screenType;
            mEntity.path = "";
            mEntity.blocks = TextUtils.isEmpty(blocks) ? "[]" : blocks;
            // The field is brought in line, so the font check and later drawing read the same "[]"
            // default.
            blocks = mEntity.blocks;
            // setLayoutSize must come first: drawBlocks, reached after the font check, uses
            // mPointScale and returns early while templateWidth is still 0.
            setLayoutSize();
            setBgImageData(mEntity);
            templatePresenter.checkFont(blocks);
        } else {
            // An existing template is fetched by id and handed to TemplateLoadListener along with
            // this activity.
            ApiController.getService().getTemplateListData(templateId)
                    .compose(RxSchedulers.io_main())
                    .flatMap(ApiController.judgeListData())
                    .subscribe(new ProgressObserver<>(this, new TemplateLoadListener(this, templateId)));
        }
    }

    private void loadFontList() {
        requestHttpData("fonts", getProvider(TemplateServiceProvider.class).getTemplateTypefaceData("CN"),
                new BaseResultObserver<TemplateEditTypefaceEntity>() {
                    @Override
                    protected void onRequestComplete(TemplateEditTypefaceEntity entity) {
                        // A failed or empty answer leaves the list as it was; the font tab keeps
                        // any earlier fonts.
                        if (entity == null || !entity.isReqSuccess()) {
                            return;
                        }
                        // The list may sit at the top level of the answer or under data; the top
                        // level wins when it has one.
                        TemplateEditTypefaceEntity fonts = entity.fontList != null ? entity : entity.data;
                        if (fonts != null && fonts.fontList != null) {
                            // The list is cleared before refilling, so a repeated load never shows
                            // a font twice.
                            serverFonts.clear();
                            serverFonts.addAll(fonts.getList());
                            showFontList();
                        }
                    }
                });
    }

    private TemplateTypeBean findType() {
        // The loaded template's screen type wins; the launch argument is the fallback.
        String type = mEntity != null && !TextUtils.isEmpty(mEntity.screenType) ? mEntity.screenType : screenType;
        String color = colorNameOf();
        TemplateTypeBean found = null;
        for (TemplateTypeBean bean : typeList) {
            if (TextUtils.isEmpty(bean.getScreenType()) || !bean.getScreenType().equals(type)) {
                continue;
            }
            // Among types of this screen type the first one is kept, unless a later one matches
            // the colour family, in which case the last match wins. For example, with [BWR,
            // 7-COLOR] and family 7-COLOR the first is taken and then replaced. With family BWR
            // the first stays. The result is null when no type has this screen type.
            if (found == null || TextUtils.equals(bean.getColorName(), color)) {
                found = bean;
            }
        }
        return found;
    }

    /** The colour family: the one handed over, else the template's, else by the colour flag. */
    String colorNameOf() {
        if (!TextUtils.isEmpty(colourName)) {
            return colourName;
        }
        if (templateEntity != null && !TextUtils.isEmpty(templateEntity.colorName)) {
            return templateEntity.colorName;
        }
        // With nothing handed over or stored, the colour flag alone picks between the two
        // families.
        return isColour ? "7-COLOR" : "BWR";
    }

    /**
     * Sizes the edit area from the template's pixel size (taken from its type) to the width
     * there is for it.
     */
    void setLayoutSize() {
        TemplateTypeBean type = findType();
        // A matching type's size takes precedence over the size stored on templateEntity.
        if (type != null) {
            templateWidth = type.getWidth();
            templateHeight = type.getHeight();
            if (TextUtils.isEmpty(colourNameValue)) {
                colourNameValue = type.getColorValue();
            }
        } else if (templateEntity != null && templateEntity.width > 0) {
            templateWidth = templateEntity.width;
            templateHeight = templateEntity.height;
        }
        // Without a size nothing is scaled or coloured: mPointScale and the palette keep their old
        // values, and addText, drawBlocks and save return early.
        if (templateWidth <= 0 || templateHeight <= 0) {
            showMsg(getString(R.string.template_size_unknown));
            return;
        }
        List<Color> colors = GsonUtil.getColorList(colourNameValue);
        palette = colors != null ? colors : new ArrayList<>();
        colorAdapter.setList(palette);

        // The content frame's inner width. Before the first layout pass getWidth() is 0, so the
        // screen width minus the same padding is used instead.
        int available = mLayoutTemplateContent.getWidth() - mLayoutTemplateContent.getPaddingLeft()
                - mLayoutTemplateContent.getPaddingRight();
        if (available <= 0) {
            available = getResources().getDisplayMetrics().widthPixels - mLayoutTemplateContent.getPaddingLeft()
                    - mLayoutTemplateContent.getPaddingRight();
        }
        // The area always takes the full available width, and the height follows the same scale,
        // rounded to the nearest pixel. For example, 1000 available for a 296 by 128 template
        // gives a scale of about 3.378 and a height of (int)(432.43 + 0.5) = 432.
        mPointScale = available * 1f / templateWidth;
        int width = available;
        int height = (int) (templateHeight * mPointScale + 0.5f);
        ViewGroup.LayoutParams lp = mLayoutCenter.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mLayoutCenter.setLayoutParams(lp);
        // The drag area gets the same screen size, while the panel gets the template size and the
        // scale so that it can convert between the two.
        mDragView.setDragSize(width, height);
        mControlPanelView.setSize(templateWidth, templateHeight);
        mControlPanelView.setmPointScale(mPointScale);
    }

    /** Shows the template's name and its background picture, or the empty hint without one. */
    void setBgImageData(TemplateListEntity entity) {
        mTvStepName.setText(entity.name);
        // A null path counts as no background.
        bgPath = entity.path == null ? "" : entity.path;
        if (TextUtils.isEmpty(bgPath)) {
            // The old picture is cleared so a deleted background doesn't stay on screen.
            mIvBackground.setImageDrawable(null);
            mLayoutNoData.setVisibility(View.VISIBLE);
            mLayoutImageOperate.setVisibility(View.GONE);
            return;
        }
        mLayoutNoData.setVisibility(View.GONE);
        // The server path is resolved through SaveData.getTemplatePath and cached on disk for both
        // the source and the result.
        GlideApp.with(this)
                .load(SaveData.getTemplatePath(bgPath))
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvBackground);
    }

    @Override
    public void checkFontSuccess(List<String> lists) {
        // A copy is made so the presenter's list stays untouched. Fonts the user added from the
        // device are dropped, since the server has no file for them.
        List<String> missing = new ArrayList<>(lists);
        for (TemplateEditTypefaceEntity.FontListEntity local : SharedPreferencesFont.getEntityList(this)) {
            missing.remove(local.fontName);
        }
        // drawBlocks runs only after every missing font has ended, fetched or failed, so each text
        // is drawn once with the files that exist.
        downloadFonts(missing, DOWNLOAD_BLOCK_FONT, () -> drawBlocks(blocks));
    }

    /**
     * Replaces any queue and after-step still set. With an empty list no dialog appears and the
     * after-step runs at once.
     */
    private void downloadFonts(List<String> names, int type, Runnable after) {
        pendingFonts.clear();
        pendingFonts.addAll(names);
        afterDownloads = after;
        downloadType = type;
        downloadNext();
    }

    /**
     * The type of the queue in progress, passed with each of its downloads and returned through
     * onDownload.
     */
    private int downloadType;

    private void downloadNext() {
        if (pendingFonts.isEmpty()) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // The step is taken out of the field before it runs, so if it starts another queue,
            // that queue's step is not wiped out.
            Runnable after = afterDownloads;
            afterDownloads = null;
            if (after != null) {
                after.run();
            }
            return;
        }
        // Taken from the head, so fonts download in the order given and only one runs at a time.
        String name = pendingFonts.remove(0);
        // Not cancelable and with no close button, so the user waits for the queue to finish.
        if (downloadDialog == null) {
            downloadDialog = new FontDownloadDialog(this);
            downloadDialog.setCancelable(false);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.isClose(false);
            downloadDialog.setDescription(getString(R.string.font_downloading));
        }
        // The suffixes become readable words, e.g. "Foo-B.ttf" shows as "Foo" + the bold word +
        // ".ttf".
        String label = name.replace("-B", getString(R.string.bold)).replace("-I", getString(R.string.str_italicized));
        downloadDialog.setFontName2(label);
        downloadDialog.setProgress("0%");
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
        // The end of each download comes back through onDownload, which starts the next one.
        templatePresenter.downloadFont(name, downloadType);
    }

    @Override
    public void onDownload(String filePath, int type, File file) {
        // Once the screen is closing the queue stops here, and the after-step never runs.
        if (isFinishing()) {
            return;
        }
        if (downloadDialog != null) {
            // A failed font still moves the queue on; its text later falls back to another file or
            // the default face in applyTypeface.
            downloadDialog.setProgress(file != null ? "100%" : "0%");
        }
        downloadNext();
    }

    /** Places the blocks' texts and logo on the edit area. */
    void drawBlocks(String blocks) {
        // Every item is removed and the selection dropped before the blocks are drawn again.
        mDragView.removeAllViews();
        mCurrentLayout = null;
        showEditControls(null);
        // Without a template size there is no scale to place items with, so nothing is drawn.
        if (TextUtils.isEmpty(blocks) || templateWidth <= 0) {
            return;
        }
        // Only text (0) and logo (2) blocks become items; a preview block (1) and any other type
        // are skipped.
        JSONArray array = JSONArray.parseArray(blocks);
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            String type = object.getString("type");
            if (TextUtils.equals(type, "0")) {
                addTextBlock(object);
            } else if (TextUtils.equals(type, "2")) {
                addLogoBlock(object);
            }
        }
    }

    private void addTextBlock(JSONObject object) {
        DragEntity entity = new DragEntity();
        entity.type = DragEntity.TYPE_TEXT;
        entity.text = object.getString("text");
        // A missing fontSize counts as 24 and a missing textColor as 1, which colorOf shows as
        // black.
        int fontSize = object.containsKey("fontSize") ? object.getIntValue("fontSize") : 24;
        // The quotient is truncated, and buildBlocks multiplies sizeValue back, so the saved
        // fontSize is always a whole multiple of TYPEFACE_SCALE.
        entity.sizeValue = (int) (fontSize / DragEntity.TYPEFACE_SCALE);
        int textColor = object.containsKey("textColor") ? object.getIntValue("textColor") : 1;
        // textIndex wins for the palette mark; older blocks without it use the textColor value as
        // the index.
        entity.colorIndex = object.containsKey("textIndex") ? object.getIntValue("textIndex") : textColor;
        entity.colorValue = colorOf(textColor);
        String font = object.getString("font");
        if (!TextUtils.isEmpty(font)) {
            // Bold and italic are read from the file-name suffixes and stripped from the base
            // name, e.g. "Foo-B.ttf" gives thicknessIndex 1 and typefaceName "Foo.ttf".
            if (font.contains("-B")) {
                entity.thicknessIndex = 1;
            }
            if (font.contains("-I")) {
                entity.italicsIndex = 1;
            }
            entity.typefaceName = font.replace("-B", "").replace("-I", "");
        }
        int area = object.containsKey("area") ? object.getIntValue("area") : 0;
        // A missing area counts as 0, and -1 is read as 0 too, so both are placed across at their
        // x.
        entity.alignIndex = area == -1 ? 0 : area;
        if (entity.alignIndex == 3 && object.containsKey("areaDistance")) {
            entity.areaDistance = object.getIntValue("areaDistance");
            // The distance is scaled to screen pixels and rounded up by the +0.99. For example, 10
            // at scale 3.378 gives 33.78 + 0.99 = 34.77, which becomes 34. An exact 30.0 stays 30.
            entity.additionalMarginRatio = (int) (entity.areaDistance * mPointScale + 0.99);
        }
        DragTextView textView = newTextView(entity);
        int x = (int) (object.getIntValue("x") * mPointScale);
        int y = (int) (object.getIntValue("y") * mPointScale);
        // showDragView wraps the view in a MoveLayout placed at x, y; lastLayout takes the last
        // child of mDragView as that layout.
        mDragView.showDragView(textView, entity, x, y, this);
        MoveLayout layout = lastLayout();
        layout.setPointScale(mPointScale);
        if (entity.alignIndex != 0) {
            // The alignment moves need the measured size, so they wait for the first layout pass.
            // Across text (0) keeps its x.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new AlignOnLayoutListener(this, layout, entity));
        }
    }

    /** The colour of a block's textColor: 0 white, 1 black, 2 red, else the ARGB value. */
    private int colorOf(int textColor) {
        // A block's real ARGB value equal to 0, 1 or 2 would be read as one of the three codes.
        switch (textColor) {
            case 0:
                return android.graphics.Color.WHITE;
            case 1:
                return android.graphics.Color.BLACK;
            case 2:
                return android.graphics.Color.RED;
            default:
                return textColor;
        }
    }

    /** A text view styled by the entity (size, colour, font, direction and gravity). */
    private DragTextView newTextView(DragEntity entity) {
        // Inflated without a parent; mDragView gives the view its place.
        DragTextView textView = (DragTextView) LayoutInflater.from(this).inflate(R.layout.layout_template_text, null);
        textView.setTexts(entity.text);
        styleText(textView, entity);
        return textView;
    }

    private void styleText(DragTextView textView, DragEntity entity) {
        // The template font size times the screen scale, capped at 300 px: for example 24 at scale
        // 3 gives 72 px.
        float size = Math.min(entity.sizeValue * DragEntity.TYPEFACE_SCALE * mPointScale, 300f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTextColors(entity.colorValue);
        applyTypeface(textView, entity);
        // alignIndex 1 writes the text in columns, and setTextData feeds it the text for that
        // mode.
        textView.isHorizontalText(entity.alignIndex != 1);
        if (entity.alignIndex == 1) {
            textView.setTextData(entity.text);
        }
        // Gravity follows the alignment: start for across (0) and left (2), end for right (3),
        // centred for columns (1) and centred (4).
        switch (entity.alignIndex) {
            case 0:
            case 2:
                // across text starts at its x, as the badge draws it
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }

    /** The font file name of the entity: the base name, with -B for bold or -I for italic. */
    static String fontFileName(DragEntity entity) {
        String name = entity.typefaceName;
        // Bold wins when both flags are set. "Foo.ttf" in bold becomes "Foo-B.ttf", and a name
        // without a dot such as "Foo" in italic becomes "Foo-I".
        if (TextUtils.isEmpty(name) || (entity.thicknessIndex != 1 && entity.italicsIndex != 1)) {
            return name;
        }
        String suffix = entity.thicknessIndex == 1 ? "-B" : "-I";
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + suffix : name.substring(0, dot) + suffix + name.substring(dot);
    }

    /**
     * Returns the stored path of a font taken from the device, the last entry with that name
     * winning, or null for a server font.
     */
    private String localFontPath(String fontName) {
        String path = null;
        for (TemplateEditTypefaceEntity.FontListEntity local : SharedPreferencesFont.getEntityList(this)) {
            if (TextUtils.equals(local.fontName, fontName)) {
                path = local.fontPath;
            }
        }
        return path;
    }

    /**
     * The font file of the entity from the server's font cache, else from the fonts taken from
     * the device; without a bold or italic file the regular one is slanted or thickened.
     */
    private void applyTypeface(DragTextView textView, DragEntity entity) {
        String name = fontFileName(entity);
        int style = Typeface.NORMAL;
        // First choice: the styled file in the server font cache.
        File file = TextUtils.isEmpty(name) ? null : FileUtils.getFontCachePath(this, name);
        if (file == null || !file.exists()) {
            // Second choice: a device font registered under the styled name.
            String local = TextUtils.isEmpty(name) ? null : localFontPath(name);
            file = local != null ? FileUtils.getFontCachePathLocal(this, local) : null;
        }
        // Third choice: the base file. Android is then asked for a bold or italic style, which it
        // imitates when the file lacks one.
        if ((file == null || !file.exists()) && !TextUtils.isEmpty(entity.typefaceName)) {
            file = FileUtils.getFontCachePath(this, entity.typefaceName);
            if (!file.exists()) {
                String local = localFontPath(entity.typefaceName);
                file = local != null ? FileUtils.getFontCachePathLocal(this, local) : null;
            }
            style = entity.thicknessIndex == 1 ? Typeface.BOLD : entity.italicsIndex == 1 ? Typeface.ITALIC : Typeface.NORMAL;
        }
        Typeface typeface = Typeface.DEFAULT;
        if (file != null && file.exists()) {
            // Typeface.createFromFile throws a RuntimeException for a file it can't read as a
            // font.
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException ignore) {
                // not a font file: the default face stays
            }
        }
        textView.setStrokeWidth(1);
        textView.setTypeface(typeface, style);
    }

    private void addLogoBlock(JSONObject object) {
        String url = object.getString("url");
        // A logo block without a url is skipped entirely.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only one logo is kept, so a later logo block overwrites this url.
        logoUrl = url;
        // At least 1 px on each side, so neither the Glide override nor the view gets a zero size.
        int width = Math.max(1, (int) (object.getIntValue("w") * mPointScale));
        int height = Math.max(1, (int) (object.getIntValue("h") * mPointScale));
        int x = (int) (object.getIntValue("x") * mPointScale);
        int y = (int) (object.getIntValue("y") * mPointScale);
        // The picture loads asynchronously, so the logo joins mDragView later than the texts, and
        // LogoTarget places it then.
        GlideApp.with(this)
                .asBitmap()
                .load(SaveData.getTemplateIconPath(url))
                .override(width, height)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new LogoTarget(x, y, width, height));
    }

    private DragImageView newLogoView(Bitmap bitmap, int width, int height) {
        DragImageView imageView = (DragImageView) LayoutInflater.from(this).inflate(R.layout.layout_template_image, null);
        // FIT_XY stretches the bitmap to exactly width by height, matching the block's w and h.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        imageView.setMinimumWidth(width);
        imageView.setMinimumHeight(height);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        return imageView;
    }

    /** Gives the logo view the exact size (DragView wraps it in WRAP_CONTENT). */
    private void sizeLogo(MoveLayout layout, int width, int height) {
        // No image view means a text layout, which is left alone.
        ImageView imageView = layout.getImageView();
        if (imageView != null) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Relies on the item just added being the last child of mDragView.
     */
    private MoveLayout lastLayout() {
        return (MoveLayout) mDragView.getChildAt(mDragView.getChildCount() - 1);
    }

    /**
     * Tells the editor's buttons apart by view id; several ids share one action.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mTvAddWords) {
            askText(getString(R.string.template_add_text), "", this::addText);
        } else if (id == R.id.mTvAddLogo || id == R.id.mTvReplaceLogo) {
            pickImage(REQUEST_LOGO);
        } else if (id == R.id.mTvAddBgImage || id == R.id.mTvAddBgImages || id == R.id.mTvReplaceBgImage) {
            pickImage(REQUEST_BG_IMAGE);
        } else if (id == R.id.mTvchangeImage) {
            Intent intent = new Intent(this, TemplateBgColorActivity.class);
            intent.putExtra("colourNameValue", colourNameValue);
            startActivityForResult(intent, REQUEST_BG_COLOR);
        } else if (id == R.id.mTvDelBgImage) {
            // The template's path is cleared, and setBgImageData then sets bgPath to "", so save
            // sends no background.
            mEntity.path = "";
            setBgImageData(mEntity);
        } else if (id == R.id.mIvBackground) {
            // Tapping the background shows or hides its replace and delete row.
            mLayoutImageOperate.setVisibility(mLayoutImageOperate.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.mTvLogoDelete) {
            mDragView.deleteLogo();
            mControlPanelView.deleteLogo();
            // With logoUrl null, buildBlocks writes no logo block even if a logo layout were still
            // present.
            logoUrl = null;
            mCurrentLayout = null;
            showEditControls(null);
        } else if (id == R.id.mTvStepName) {
            if (mEntity != null) {
                askText(getString(R.string.template_name), mEntity.name, name -> {
                    mEntity.name = name;
                    mTvStepName.setText(name);
                });
            }
        } else if (id == R.id.mLayoutTemplateContent || id == R.id.mLayoutParent) {
            // A tap outside the items clears the selection and hides the background row.
            mDragView.allRemoveCheck();
            mCurrentLayout = null;
            mLayoutImageOperate.setVisibility(View.GONE);
            showEditControls(null);
        }
    }

    /** A new text (at most ten), selected, under the texts already there. */
    void addText(String text) {
        if (templateWidth <= 0) {
            return;
        }
        // mDragView decides whether another text fits; the limit message is shown otherwise.
        if (!mDragView.hasCanAddTextView()) {
            showMsg(getString(R.string.template_text_max));
            return;
        }
        DragEntity entity = new DragEntity();
        entity.type = DragEntity.TYPE_TEXT;
        entity.text = text;
        entity.isCheck = true;
        // A new text takes the first palette colour. Without a palette it is black, and colorIndex
        // keeps the entity's default.
        if (!palette.isEmpty()) {
            entity.colorIndex = 0;
            entity.colorValue = palette.get(0).value;
        } else {
            entity.colorValue = android.graphics.Color.BLACK;
        }
        DragTextView textView = newTextView(entity);
        mDragView.addDragView(textView, entity, this, mDragView.getTextViewCount() + 1);
        // Each new layout gets the scale, so its moves and the panel's coordinates stay in
        // template pixels.
        lastLayout().setPointScale(mPointScale);
    }

    /** Adds the logo picture (replacing any other), a third of the template wide at most. */
    void addLogo(Bitmap bitmap, String url) {
        logoUrl = url;
        // A third of the area's width, at least 1 px. For example, a 296-pixel template at scale 3
        // allows 296 px.
        int maxWidth = Math.max(1, (int) (templateWidth * mPointScale / 3));
        int width = Math.min(bitmap.getWidth(), maxWidth);
        // The height keeps the aspect ratio: a 600 by 300 picture under a 296 limit becomes 296 by
        // 148. A narrower picture keeps its own size.
        int height = Math.max(1, (int) (bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        DragEntity entity = new DragEntity();
        entity.type = DragEntity.TYPE_LOGO;
        entity.isCheck = true;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        mDragView.addDragView(newLogoView(scaled, width, height), entity, this, 0);
        MoveLayout layout = lastLayout();
        layout.setPointScale(mPointScale);
        // The image view's size is set again after adding, since the layout wraps it in
        // WRAP_CONTENT.
        sizeLogo(layout, width, height);
    }

    // ---- selection and the control panel ----

    @Override
    public void onDownClick(MoveLayout mainLayout) {
        mCurrentLayout = mainLayout;
        // mDragView marks this entity as the only checked one, and the controls switch to it.
        mDragView.changeCheck(mainLayout.getDragEntity());
        mLayoutImageOperate.setVisibility(View.GONE);
        showEditControls(mainLayout);
    }

    @Override
    public void onDrag(MoveLayout mainLayout) {
        // The panel's coordinates follow a drag only for the selected item while the panel shows.
        if (mControlPanelView.getVisibility() == View.VISIBLE && mCurrentLayout == mainLayout) {
            mControlPanelView.changeMoveLayout(mainLayout);
        }
    }

    @Override
    public void onLongClick(MoveLayout mainLayout) {
        DragEntity entity = mainLayout.getDragEntity();
        // Long press edits text only; logos ignore it.
        if (entity.isText()) {
            askText(getString(R.string.template_edit_text), entity.text, text -> {
                entity.text = text;
                mDragView.changeText(entity, mainLayout);
            });
        }
    }

    @Override
    public void onPointDrag(MoveLayout mainLayout) {
        // Unlike onDrag, the panel follows any dragged layout while it shows.
        if (mControlPanelView.getVisibility() == View.VISIBLE) {
            mControlPanelView.changeMoveLayout(mainLayout);
        }
    }

    /** Shows the controls of the selected item: tabs and panel for a text, the logo row for a logo. */
    void showEditControls(MoveLayout layout) {
        if (layout == null) {
            mTabLayout.setVisibility(View.GONE);
            mControlPanelView.setVisibility(View.GONE);
            mLayoutLogo.setVisibility(View.GONE);
            mLayoutInsert.setVisibility(View.VISIBLE);
            return;
        }
        mLayoutInsert.setVisibility(View.GONE);
        mControlPanelView.setVisibility(View.VISIBLE);
        if (layout.getDragEntity().isLogo()) {
            mTabLayout.setVisibility(View.GONE);
            mLayoutLogo.setVisibility(View.VISIBLE);
            // A logo shows only its coordinates; the style tabs don't apply to it.
            mControlPanelView.showCoordinate(layout, true);
        } else {
            mLayoutLogo.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
            // The text opens on the tab used last.
            showTab(currentTab);
        }
    }

    void showTab(int tab) {
        currentTab = tab;
        // The tab is remembered even with no text selected, so the next text opens on it.
        if (mCurrentLayout == null || mCurrentLayout.getDragEntity().isLogo()) {
            return;
        }
        DragEntity entity = mCurrentLayout.getDragEntity();
        switch (tab) {
            case TAB_FONT:
                showFontList();
                mControlPanelView.showRecyclerViewLocal();
                break;
            case TAB_SIZE: {
                List<String> sizes = new ArrayList<>();
                int selected = -1;
                for (int i = 0; i < SIZE_VALUES.length; i++) {
                    sizes.add(String.valueOf(SIZE_VALUES[i]));
                    // A size not in SIZE_VALUES leaves selected at -1, so no option is marked and
                    // the list starts at its top.
                    if (SIZE_VALUES[i] == entity.sizeValue) {
                        selected = i;
                    }
                }
                showOptions(sizes, selected);
                break;
            }
            case TAB_COLOR:
                // The colour mark follows the entity's colorIndex; a negative index is scrolled to
                // 0.
                colorAdapter.setPosition(entity.colorIndex);
                mControlPanelView.setAdapter(colorAdapter, Math.max(entity.colorIndex, 0));
                mControlPanelView.showRecyclerView();
                break;
            case TAB_ALIGN:
                // A text aligned right opens the margin entry instead of the alignment list.
                if (entity.alignIndex == 3) {
                    mControlPanelView.showCoordinate_margin(mCurrentLayout, false);
                } else {
                    showOptions(Arrays.asList(getResources().getStringArray(R.array.template_align_names)), entity.alignIndex);
                }
                break;
            case TAB_STYLE: {
                // The option indexes are 0 regular, 1 bold and 2 italic; bold wins when both flags
                // are set.
                int selected = entity.thicknessIndex == 1 ? 1 : entity.italicsIndex == 1 ? 2 : 0;
                showOptions(Arrays.asList(getResources().getStringArray(R.array.template_style_names)), selected);
                break;
            }
            case TAB_POSITION:
            default:
                mControlPanelView.showCoordinate(mCurrentLayout, false);
                break;
        }
    }

    private void showOptions(List<String> options, int selected) {
        // A fresh ArrayList, so the adapter never holds the fixed-size list that Arrays.asList
        // returns.
        optionAdapter.setList(new ArrayList<>(options));
        optionAdapter.select(selected);
        // -1 means nothing is marked, and the list scrolls to its top.
        mControlPanelView.setAdapter(optionAdapter, Math.max(selected, 0));
        mControlPanelView.showRecyclerView();
    }

    /** Server fonts, then the ones taken from the device. */
    private void showFontList() {
        // Server fonts come first, then the device ones, read anew on each call so a just-added
        // font appears.
        List<TemplateEditTypefaceEntity.FontListEntity> all = new ArrayList<>(serverFonts);
        all.addAll(SharedPreferencesFont.getEntityList(this));
        fontAdapter.setNewList(all);
        if (mCurrentLayout != null) {
            fontAdapter.setFontName(mCurrentLayout.getDragEntity().typefaceName);
        }
        // The panel gets the font list only while the font tab is open; otherwise a late font
        // answer would replace another tab's list.
        if (currentTab == TAB_FONT) {
            mControlPanelView.setAdapter(fontAdapter);
        }
    }

    private void pickOption(int position) {
        if (mCurrentLayout == null) {
            return;
        }
        DragEntity entity = mCurrentLayout.getDragEntity();
        if (currentTab == TAB_SIZE) {
            // The position indexes SIZE_VALUES directly, since the size options were built from it
            // in the same order.
            entity.sizeValue = SIZE_VALUES[position];
            restyle();
        } else if (currentTab == TAB_ALIGN) {
            applyAlign(position);
        } else if (currentTab == TAB_STYLE) {
            // 1 is bold and 2 is italic, so picking 0 clears both flags.
            entity.thicknessIndex = position == 1 ? 1 : 0;
            entity.italicsIndex = position == 2 ? 1 : 0;
            String file = fontFileName(entity);
            List<String> missing = new ArrayList<>();
            // Only a server font that isn't cached yet is fetched. A device font has no styled
            // file, and applyTypeface imitates the style instead.
            if (!TextUtils.isEmpty(file) && localFontPath(entity.typefaceName) == null
                    && !FileUtils.getFontCachePath(this, file).exists()) {
                missing.add(file);
            }
            // The text is redrawn once the file has arrived, failed, or at once when nothing was
            // missing.
            downloadFonts(missing, DOWNLOAD_PICKED_FONT, this::restyle);
        }
        // The new option is marked right away, even while its font is still downloading.
        optionAdapter.select(position);
    }

    /**
     * 0 across where it is, 1 in columns, 2 flush left, 3 flush right (the margin is typed in the
     * panel), 4 centred.
     */
    void applyAlign(int align) {
        MoveLayout layout = mCurrentLayout;
        DragEntity entity = layout.getDragEntity();
        // Set before restyle, so the gravity and the writing direction follow the new alignment.
        entity.alignIndex = align;
        // Only right alignment keeps a margin; every other choice resets the distance and its
        // screen value to 0.
        if (align != 3) {
            entity.areaDistance = 0;
            entity.additionalMarginRatio = 0;
        }
        restyle();
        // After restyle has changed the text, the listener places the layout by its alignment on
        // the next layout pass.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new AlignOnLayoutListener(this, layout, entity));
        // Columns and across are also switched at once by moveLayoutToTextArray, with false for
        // columns and true for across.
        if (align == 1) {
            layout.moveLayoutToTextArray(false);
        } else if (align == 0) {
            layout.moveLayoutToTextArray(true);
        }
        if (align == 3) {
            // Right alignment moves on to the margin entry in the panel.
            mControlPanelView.showCoordinate_margin(layout, false);
        }
    }

    private void applyColor(int position) {
        // A palette shorter than the adapter's list can't supply a colour, so the tap is ignored.
        if (mCurrentLayout == null || position >= palette.size()) {
            return;
        }
        DragEntity entity = mCurrentLayout.getDragEntity();
        entity.colorIndex = position;
        entity.colorValue = palette.get(position).value;
        colorAdapter.setPosition(position);
        restyle();
    }

    /** Picks a server font (fetching its regular, bold and italic files) or a device font. */
    private void pickFont(TemplateEditTypefaceEntity.FontListEntity font) {
        if (mCurrentLayout == null) {
            return;
        }
        DragEntity entity = mCurrentLayout.getDragEntity();
        // The name is set before any download, so a failed fetch still leaves it for
        // applyTypeface's fallbacks.
        entity.typefaceName = font.fontName;
        fontAdapter.setFontName(font.fontName);
        List<String> missing = new ArrayList<>();
        // A device font has no bold or italic companions, so nothing is fetched for it.
        if (localFontPath(font.fontName) == null) {
            int dot = font.fontName.lastIndexOf('.');
            String base = dot < 0 ? font.fontName : font.fontName.substring(0, dot);
            String ext = dot < 0 ? "" : font.fontName.substring(dot);
            // For "Foo.ttf" the regular, bold and italic files are "Foo.ttf", "Foo-B.ttf" and
            // "Foo-I.ttf"; only the ones not cached are queued.
            for (String name : new String[]{font.fontName, base + "-B" + ext, base + "-I" + ext}) {
                if (!FileUtils.getFontCachePath(this, name).exists()) {
                    missing.add(name);
                }
            }
        }
        downloadFonts(missing, DOWNLOAD_PICKED_FONT, this::restyle);
    }

    /** Draws the selected text again from its entity. */
    private void restyle() {
        if (mCurrentLayout == null) {
            return;
        }
        // A logo layout has no text view, so nothing happens for it.
        DragTextView textView = mCurrentLayout.getTextView();
        if (textView != null) {
            styleText(textView, mCurrentLayout.getDragEntity());
            // The text is set again after styling, and columns get setTextData as in newTextView.
            textView.setTexts(mCurrentLayout.getDragEntity().text);
            if (mCurrentLayout.getDragEntity().alignIndex == 1) {
                textView.setTextData(mCurrentLayout.getDragEntity().text);
            }
        }
    }

    /** A typed X or Y value for the control panel. */
    private void askCoordinate(int axis, String value, int upperLimit) {
        // The title shows the allowed range, e.g. "X (0-296)"; axis 0 is X and any other value Y.
        askNumber(getString(axis == 0 ? R.string.template_x : R.string.template_y) + " (0-" + upperLimit + ")", value, number -> {
            if (axis == 0) {
                mControlPanelView.onXToMove(number);
            } else {
                mControlPanelView.onYToMove(number);
            }
            // Posted so the panel reads the layout after the move has been laid out.
            mCurrentLayout.post(() -> mControlPanelView.changeMoveLayout(mCurrentLayout));
        });
    }

    interface TextCallback {
        void onText(String text);
    }

    interface NumberCallback {
        void onNumber(int number);
    }

    private void askText(String title, String value, TextCallback callback) {
        EditText editText = new EditText(this);
        editText.setText(value);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, (d, w) -> {
                    // The input is trimmed; a blank entry shows a message and the callback isn't
                    // called.
                    String text = editText.getText().toString().trim();
                    if (text.isEmpty()) {
                        showMsg(getString(R.string.template_text_empty));
                    } else {
                        callback.onText(text);
                    }
                })
                .show();
    }

    private void askNumber(String title, String value, NumberCallback callback) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(value);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, (d, w) -> {
                    String text = editText.getText().toString().trim();
                    // Empty input does nothing; the number keyboard limits what can be typed.
                    if (!text.isEmpty()) {
                        callback.onNumber(Integer.parseInt(text));
                    }
                })
                .show();
    }

    // ---- pictures and fonts from the device ----

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE asks for documents that can be opened as a stream, which copyPicked
        // needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    private void pickLocalFont() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type is offered. A picked file that isn't a font later falls back to the default
        // face in applyTypeface.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_LOCAL_FONT);
    }

    /** Copies a picked document into the folder; null when it can't be read. */
    private File copyPicked(Uri uri, File dir, String fallbackName) {
        String name = uri.getLastPathSegment();
        // A segment holding '/' or ':' can't serve as a plain file name here, so the fallback name
        // is used.
        if (TextUtils.isEmpty(name) || name.contains("/") || name.contains(":")) {
            name = fallbackName;
        }
        // The current time in milliseconds is put in front of the name, so two picks of the same
        // file never overwrite each other.
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        // A file Uri is opened by its path, and any other scheme through the ContentResolver.
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null, and then nothing is copied.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_BG_COLOR) {
            String value = data.getStringExtra("value");
            if (!TextUtils.isEmpty(value)) {
                // The colour comes back as the text of an int and is filled into a picture of the
                // template's size.
                setBgColor(Integer.parseInt(value));
            }
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        if (requestCode == REQUEST_LOCAL_FONT) {
            // The font is copied into the device-font folder that applyTypeface and localFontPath
            // look in.
            File file = copyPicked(uri, FileUtils.getFontCachePathLocal(this), "font_" + System.currentTimeMillis() + ".ttf");
            if (file == null) {
                showMsg(getString(R.string.template_pick_failed));
                return;
            }
            // The font is registered only if its name isn't listed yet; with the time prefix each
            // pick has a new name.
            if (localFontPath(file.getName()) == null) {
                SharedPreferencesFont.addEntity(this, new TemplateEditTypefaceEntity.FontListEntity(file.getAbsolutePath(), file.getName(), true));
            }
            // Applied to the selected text at once; with nothing selected pickFont returns, and
            // the font just stays in the list.
            pickFont(new TemplateEditTypefaceEntity.FontListEntity(file.getAbsolutePath(), file.getName(), true));
            showFontList();
            return;
        }
        // Pictures are copied to the cache folder before use, whatever their source.
        File file = copyPicked(uri, getCacheDir(), "picked_" + System.currentTimeMillis() + ".png");
        if (file == null) {
            showMsg(getString(R.string.template_pick_failed));
            return;
        }
        if (requestCode == REQUEST_BG_IMAGE) {
            uploadBackground(file);
        } else if (requestCode == REQUEST_LOGO) {
            // Decoded before uploading, so an unreadable picture fails early; the bitmap is kept
            // for addLogo after the upload.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                showMsg(getString(R.string.template_pick_failed));
                return;
            }
            showLoadDialog();
            // The logo appears only after the server returns its stored path, which becomes
            // logoUrl.
            requestHttpData("logo", getProvider(TemplateServiceProvider.class).uploadLogoImage(file),
                    new UploadObserver(url -> addLogo(bitmap, url)));
        }
    }

    /** A plain colour background: a picture of the template's size filled with it. */
    void setBgColor(int color) {
        // At least 1 by 1 pixel, so a template without a size still gives a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(templateWidth, 1), Math.max(templateHeight, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = BitmapUtils.saveBitmap(this, bitmap);
        if (file == null) {
            showMsg(getString(R.string.template_pick_failed));
            return;
        }
        uploadBackground(file);
    }

    private void uploadBackground(File file) {
        showLoadDialog();
        // The returned path goes into the template, and setBgImageData then loads it and sets
        // bgPath for saving.
        requestHttpData("bg", getProvider(TemplateServiceProvider.class).uploadBgImage(file), new UploadObserver(path -> {
            mEntity.path = path;
            setBgImageData(mEntity);
        }));
    }

    /** Hands the stored path of an upload on, or shows the server's message. */
    private class UploadObserver extends BaseResultObserver<CommonEntity<String>> {
        private final TextCallback onPath;

        UploadObserver(TextCallback onPath) {
            this.onPath = onPath;
        }

        @Override
        protected void onRequestComplete(CommonEntity<String> result) {
            dismissLoadDialog();
            // Only a successful answer with a non-empty path reaches the callback. Otherwise the
            // server's message is shown, and a null answer is dropped silently.
            if (result != null && result.isReqSuccess() && !TextUtils.isEmpty(result.data)) {
                onPath.onText(result.data);
            } else if (result != null) {
                ToastUtils.makeText(result.message, result.enMsg);
            }
        }

        @Override
        protected void onRequestError(Throwable e) {
            dismissLoadDialog();
            showMsg(e.getMessage());
        }
    }

    // ---- saving ----

    /** The items on the edit area as blocks, in template pixels. */
    JSONArray buildBlocks() {
        JSONArray array = new JSONArray();
        // Blocks follow the child order of mDragView, so texts drawn from blocks keep their order
        // on save.
        for (int i = 0; i < mDragView.getChildCount(); i++) {
            MoveLayout layout = (MoveLayout) mDragView.getChildAt(i);
            DragEntity entity = layout.getDragEntity();
            // Positions are read from the layout's margins; each margin is divided by the scale,
            // e.g. leftMargin 300 at scale 3 gives x 100.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // The true argument keeps keys in insertion order, so the JSON fields appear in the
            // order written here.
            JSONObject block = new JSONObject(true);
            if (entity.isText()) {
                DragTextView textView = layout.getTextView();
                block.put("type", 0);
                block.put("x", Math.round(lp.leftMargin / mPointScale));
                block.put("y", Math.round(lp.topMargin / mPointScale));
                block.put("text", entity.text);
                block.put("fontSize", (int) (entity.sizeValue * DragEntity.TYPEFACE_SCALE));
                // The colour saved is the view's current ARGB value rather than a 0, 1 or 2 code,
                // so colorOf later returns it unchanged.
                block.put("textColor", textView != null ? textView.getCurrentTextColor() : entity.colorValue);
                block.put("textIndex", entity.colorIndex);
                block.put("font", fontFileName(entity));
                block.put("area", entity.alignIndex);
                block.put("areaDistance", entity.areaDistance);
            } else if (entity.isLogo() && !TextUtils.isEmpty(logoUrl)) {
                ImageView imageView = layout.getImageView();
                // The image view's size set by sizeLogo is used first, and the layout's measured
                // size otherwise.
                int w = imageView != null ? imageView.getLayoutParams().width : layout.getWidth();
                int h = imageView != null ? imageView.getLayoutParams().height : layout.getHeight();
                block.put("type", 2);
                block.put("url", logoUrl);
                block.put("x", Math.round(lp.leftMargin / mPointScale));
                block.put("y", Math.round(lp.topMargin / mPointScale));
                block.put("w", Math.round(w / mPointScale));
                block.put("h", Math.round(h / mPointScale));
            } else {
                continue;
            }
            array.add(block);
        }
        return array;
    }

    void save() {
        if (mEntity == null || templateWidth <= 0) {
            return;
        }
        // The selection is cleared before the blocks and the preview are taken.
        mDragView.allRemoveCheck();
        JSONArray array = buildBlocks();
        // A badge copy skips the preview and the server and is written straight to the database.
        if (isTemporary) {
            saveTemporary(array.toJSONString());
            return;
        }
        Bitmap preview = renderPreview();
        // Without a preview file the template is sent at once, without a preview block.
        File file = preview == null ? null : BitmapUtils.saveBitmap(this, preview);
        showLoadDialog();
        if (file == null) {
            sendTemplate(array);
            return;
        }
        // The preview goes up through the logo upload. Its stored path becomes a type-1 block at
        // index 0, ahead of the texts and the logo.
        requestHttpData("preview", getProvider(TemplateServiceProvider.class).uploadLogoImage(file),
                new BaseResultObserver<CommonEntity<String>>() {
                    @Override
                    protected void onRequestComplete(CommonEntity<String> result) {
                        if (result != null && result.isReqSuccess() && !TextUtils.isEmpty(result.data)) {
                            JSONObject block = new JSONObject(true);
                            block.put("type", 1);
                            block.put("previewImage", result.data);
                            array.add(0, block);
                        }
                        sendTemplate(array);
                    }

                    @Override
                    protected void onRequestError(Throwable e) {
                        // A failed preview upload doesn't stop the save; the template is sent
                        // without a preview block.
                        sendTemplate(array);
                    }
                });
    }

    /** The edit area as the template would look, at the template's pixel size. */
    private Bitmap renderPreview() {
        // Before the first layout pass the area has no size, so there is no preview.
        if (mLayoutCenter.getWidth() <= 0 || mLayoutCenter.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(templateWidth, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        // Shrinks the screen area to template pixels: an 888 by 384 area drawn into 296 by 128
        // uses factors of 1/3.
        canvas.scale(templateWidth / (float) mLayoutCenter.getWidth(), templateHeight / (float) mLayoutCenter.getHeight());
        // The whole centre frame is drawn, with its background and items, over white.
        mLayoutCenter.draw(canvas);
        return bitmap;
    }

    private void sendTemplate(JSONArray array) {
        String json = array.toJSONString();
        String name = mEntity.name;
        String type = !TextUtils.isEmpty(mEntity.screenType) ? mEntity.screenType : screenType;
        Observable<BaseEntity> request;
        // A new template is created with its colour family, and an existing one is updated by id
        // without it.
        if (TextUtils.isEmpty(templateId)) {
            request = getProvider(TemplateServiceProvider.class)
                    .saveTemplate(name, type, templateWidth, templateHeight, bgPath, json, colorNameOf());
        } else {
            request = getProvider(TemplateServiceProvider.class)
                    .updataTemplate(templateId, name, type, templateWidth, templateHeight, bgPath, json);
        }
        requestHttpData("save", request, new BaseResultObserver<BaseEntity>() {
            @Override
            protected void onRequestComplete(BaseEntity result) {
                dismissLoadDialog();
                if (result != null && result.isReqSuccess()) {
                    showMsg(getString(R.string.template_save_success));
                    // Listeners hear of the change. A new template also posts
                    // TemplateAddSizeActivity.CLOSE before this screen closes.
                    EventBus.getDefault().post(new TemplateChangeSuccessEvent());
                    if (TextUtils.isEmpty(templateId)) {
                        EventBusBean close = new EventBusBean();
                        close.code = TemplateAddSizeActivity.CLOSE;
                        EventBus.getDefault().post(close);
                    }
                    finish();
                } else if (result != null) {
                    // On failure the screen stays open so the user can try again.
                    ToastUtils.makeText(result.message, result.enMsg);
                }
            }

            @Override
            protected void onRequestError(Throwable e) {
                dismissLoadDialog();
                showMsg(e.getMessage());
            }
        });
    }

    /** Keeps this badge's own copy of the meeting's template on the phone. */
    private void saveTemporary(String json) {
        TemporaryTemplateDao dao = MyRoomDataBase.getInstance(this).temporaryTemplateDao();
        // A badge copy is found by badge mac, user, template and meeting; the same four values are
        // set on a new one.
        TemporaryTemplate template = dao.findById(mac, SaveData.getUserID(), templateId, meetingId);
        if (template != null) {
            template.setBlocks(json);
            template.setPath(bgPath);
            template.setName(mEntity.name);
            dao.update(template);
        } else {
            template = new TemporaryTemplate();
            template.setMac(mac);
            template.setUserId(SaveData.getUserID());
            template.setTemplateId(templateId);
            template.setMeetingId(meetingId);
            template.setBlocks(json);
            template.setPath(bgPath);
            template.setName(mEntity.name);
            // The screen type is set only when the copy is first created.
            template.setScreenType(!TextUtils.isEmpty(mEntity.screenType) ? mEntity.screenType : screenType);
            template.setCreateTime(System.currentTimeMillis());
            dao.insertAll(template);
        }
        // The event carries the template and meeting ids, so only the screens showing that pair
        // need to react.
        EventBusBean bean = new EventBusBean();
        bean.code = CODE_TEMPORARY_SAVED;
        bean.templateId = templateId;
        bean.meetingId = meetingId;
        EventBus.getDefault().post(bean);
        showMsg(getString(R.string.template_save_success));
        finish();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.makeText(msg);
    }

    @Override
    public Context getContexts() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the window goes.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        super.onDestroy();
    }

    private class TabListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting runs showTab again, which shows the tab's list anew.
            showTab(tab.getPosition());
        }
    }

    private class TypesListener implements ObserverOnNextListener<List<TemplateTypeBean>> {
        @Override
        public void onNext(List<TemplateTypeBean> list) {
            // The types go on to onTypesLoaded, which sizes the area or loads the template.
            onTypesLoaded(list);
        }

        @Override
        public void onError(Throwable e) {
            showMsg(e.getMessage());
        }
    }

    /** Puts a loaded logo on the edit area at its place and size. */
    private class LogoTarget extends CustomTarget<Bitmap> {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        LogoTarget(int x, int y, int width, int height) {
            // The fixed size passed to super is the size Glide delivers the bitmap at, matching
            // the override in addLogoBlock.
            super(width, height);
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            DragEntity entity = new DragEntity();
            entity.type = DragEntity.TYPE_LOGO;
            // A logo drawn from the blocks isn't marked as checked, unlike a newly added one.
            mDragView.showDragView(newLogoView(resource, width, height), entity, x, y, TemplateEditActivity.this);
            MoveLayout layout = lastLayout();
            layout.setPointScale(mPointScale);
            sizeLogo(layout, width, height);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /** One-line options (sizes, alignments, styles); the selected one is marked. */
    static class OptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * -1 marks no row; showOptions sets it anew each time a tab opens.
         */
        private int selected = -1;

        OptionAdapter() {
            // Reuses the row layout of the font list, so options look like font rows.
            super(R.layout.item_template_edit_typeface_local, new ArrayList<>());
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            // Compared by layout position, so the mark follows the row at the selected index.
            boolean isSelected = holder.getLayoutPosition() == selected;
            holder.setText(R.id.mTvName, item);
            holder.setGone(R.id.mIvSelect, !isSelected);
            holder.setTextColor(R.id.mTvName, ContextCompat.getColor(getContext(), isSelected ? R.color.blueBtnColor : R.color.color333333));
        }
    }
}
