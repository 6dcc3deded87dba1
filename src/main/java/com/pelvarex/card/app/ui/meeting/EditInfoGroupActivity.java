/*
 * Shows a badge template as a preview scaled to the screen width, lists each text block as a
 * tappable row, and hands the edited template back to the caller. Once the template is known from
 * the intent or fetched by id, the frame registers a one-shot layout listener; onGlobalLayout
 * computes the scale and calls setDataView, which rebuilds the rows and then setContentData, which
 * draws the text and logo items into the drag view. A dialog edit writes into the shared block
 * list and posts a handler message that reserializes that list and redraws the preview, leaving
 * the rows in place. The save button returns the latest blocks, background path, mac and per-row
 * strings; a tap on the top area opens the full template editor, and its save event reloads the
 * stored copy from Room.
 */
package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.db.dao.TemporaryTemplateDao;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;
import com.pelvarex.card.app.dialog.InfoDialog;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.AppBaseEntity;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.observer.OnRequestListener;
import com.pelvarex.card.app.network.observer.ProgressObserver;
import com.pelvarex.card.app.ui.meeting.entity.ItemTemplateEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.edit.TemplateEditActivity;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;
import com.pelvarex.card.app.utils.GlideUtils;
import com.pelvarex.card.app.utils.preferences.SharedPreferencesFont;
import com.pelvarex.card.app.weight.DragImageView;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.DragListener;
import com.pelvarex.card.app.weight.drag.DragView;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;
import com.tubang.tbcommon.utils.FileUtils;
import com.tubang.tbcommon.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditInfoGroupActivity extends MyBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, DragListener {
    /**
     * Divisor that turns a block's fontSize into the DragEntity sizeValue; a fontSize of 30 gives
     * 10.
     */
    private static final float TYPEFACE_SCALE = 3f;
    /**
     * Request code for a template choice that onActivityResult accepts.
     */
    private static final int CHOOSE_TEMPLATE_CODE = 0x100;
    @BindView(R.id.mTvContent)
    EditText mTvContent;
    @BindView(R.id.edit_template)
    FrameLayout mFrameLayout;
    @BindView(R.id.mDragView)
    DragView mDragView;
    @BindView(R.id.list_view_group)
    LinearLayout listViewGroup;
    @BindView(R.id.mIvBackground)
    ImageView mIvBackground;
    TemplateEntity templateEntity;
    /**
     * Screen pixels per template unit, set in onGlobalLayout; every x, y, w, h and font size read
     * from the blocks is multiplied by it.
     */
    private float mPointScale = 1f;
    /**
     * Template size in template units; the layout step divides the frame width by mWidth, so it
     * has to be set before the listener fires.
     */
    int mWidth, mHeight;
    private InfoDialog infoDialog;
    private String templateId, path;
    private String mac;
    /**
     * The JSON block array currently drawn; it is replaced on each redraw and is what save and the
     * editor receive.
     */
    private String blocks;
    private String meetingId;
    private int number;
    private String screenType;
    private String noStr;
    /**
     * One slot per text block, in block order, holding what the dialog's left button wrote and
     * null otherwise; returned on save as "stringBlocks".
     */
    private ArrayList<String> stringBlocks = new ArrayList<>();
    /**
     * Index in the block list of each text row, in row order, so a row's block index maps back to
     * its slot.
     */
    private List<Integer> positionList = new ArrayList<>();

    /**
     * Launches the activity for a result with the template, meeting, mac, badge number, label text
     * and row hints as extras.
     */
    public static void start(Activity activity, String meetingId, TemplateEntity templateEntity, String screenType,
                             String mac, int number,String noStr, int code,ArrayList<String> hints) {
        Intent intent = new Intent(activity, EditInfoGroupActivity.class);
        intent.putExtra("template", templateEntity);
        intent.putExtra("screenType", screenType);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("mac", mac);
        intent.putExtra("noStr", noStr);
        intent.putExtra("number", number);
        intent.putStringArrayListExtra("hints",hints);
        activity.startActivityForResult(intent, code);
    }
    /**
     * Same launch with an extra isColour flag in the intent.
     */
    public static void start(Activity activity, String meetingId, TemplateEntity templateEntity, String screenType,
                             String mac, int number,String noStr, int code, ArrayList<String> hints, boolean isColour) {
        Intent intent = new Intent(activity, EditInfoGroupActivity.class);
        intent.putExtra("template", templateEntity);
        intent.putExtra("screenType", screenType);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("mac", mac);
        intent.putExtra("noStr", noStr);
        intent.putExtra("number", number);
        intent.putExtra("isColour", isColour);
        intent.putStringArrayListExtra("hints",hints);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.edit_info_group_layout;
    }

    /** The template editor posts code 17 when this badge's own copy is saved. */
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The start methods here put no "templateId" extra, so when launched through them the id
        // is taken from the template further down.
        createActionBar().setLeftBack().setTitleContent(getResources().getString(R.string.edit_info_group));
        Intent intent = getIntent();
        screenType = intent.getStringExtra("screenType");
        templateId = intent.getStringExtra("templateId");
        mac = intent.getStringExtra("mac");
        meetingId = intent.getStringExtra("meetingId");
        number = intent.getIntExtra("number", 0);
        noStr = intent.getStringExtra("noStr");
        templateEntity = (TemplateEntity) intent.getSerializableExtra("template");
        LogUtils.d("字体数据传入编辑:", templateEntity.blocks);
        if (TextUtils.isEmpty(templateId)) {
            templateId = templateEntity.id;
        }
    }

    /**
     * Sets the label text and arranges for drawing once the frame has a width; without a template
     * it first fetches one by templateId. The label prefers noStr, then "number" plus the badge
     * number when positive, then the template name.
     */
    public void initData() {

        if (templateEntity != null) {
            mWidth = templateEntity.width;
            mHeight = templateEntity.height;
            if (!TextUtils.isEmpty(noStr)) {
                mTvContent.setText(noStr.trim());
            } else {
                if (number > 0) {
                    mTvContent.setText(getString(R.string.text_number) + "  " + number);
                } else {
                    mTvContent.setText(templateEntity.name);
                }
            }
            // Drawing waits for onGlobalLayout because the scale needs the frame's measured width,
            // which is 0 before the first layout.
            mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // The first template of the returned list is used; on an empty list or a failure the
            // listener is removed so nothing is drawn.
            requestHttpData(session -> ApiController.getService().getTemplateListData(templateId)
                    .compose(RxSchedulers.io_main())
                    .flatMap(ApiController.judgeListData())
                    .subscribe(new ProgressObserver(EditInfoGroupActivity.this, new OnRequestListener() {
                        @Override
                        public void onSuccess(AppBaseEntity appBaseEntity) {
                            List<TemplateEntity> templateEntityList = (List<TemplateEntity>) appBaseEntity.getData();
                            if (templateEntityList != null && templateEntityList.size() > 0) {
                                templateEntity = templateEntityList.get(0);
                                mWidth = templateEntity.width;
                                mHeight = templateEntity.height;
                                if (!TextUtils.isEmpty(noStr)){
                                    mTvContent.setText(noStr);
                                }else {
                                    if (number > 0) {
                                        mTvContent.setText(getString(R.string.text_number) + "  " + number);
                                    } else {
                                        mTvContent.setText(templateEntity.name);
                                    }
                                }
                            } else {
                                mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(EditInfoGroupActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.makeText(message);
                            mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(EditInfoGroupActivity.this);
                        }
                    })));

        }

    }

    /**
     * Rebuilds the text rows from the block JSON and then redraws the preview from the same JSON.
     * Rows and their click handlers share the parsed list, so a dialog edit changes that list in
     * place and the handler reserializes it.
     */
    private void setDataView(String blocks) {
        LogUtils.d("字体数据传入设置数据:", blocks);
        Type type = new TypeToken<List<ItemTemplateEntity>>() {
        }.getType();
        List<ItemTemplateEntity> list = new Gson().fromJson(blocks, type);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        listViewGroup.removeAllViews();
        // A redraw starts the slots again; a row keeps what the left button wrote into it.
        List<String> written = new ArrayList<>(stringBlocks);
        stringBlocks.clear();
        positionList.clear();
        int indexSpan = 0;
        ArrayList<String> hints = getIntent().getStringArrayListExtra("hints");
        // Only type 0 blocks get a row; a list of [text, logo, text] yields rows for block indexes
        // 0 and 2, so positionList becomes [0, 2].
        for (int index = 0; index < list.size(); index++) {
            final ItemTemplateEntity info = list.get(index);
            if (info.getType() == 0) {
                // The nth text row gets back the nth slot from before the redraw, or null when
                // there were fewer slots.
                stringBlocks.add(stringBlocks.size() < written.size() ? written.get(stringBlocks.size()) : null);
                positionList.add(index);
                View itemView = layoutInflater.inflate(R.layout.item_info_group2, null);
                TextView textView = itemView.findViewById(R.id.mTvContent);
                // The tag carries the block index, which the click handler uses both to find the
                // block and, through positionList, its slot.
                textView.setTag(index);

                String text = info.getText();
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }

                itemView.findViewById(R.id.mTvDelete).setVisibility(View.GONE);
                listViewGroup.addView(itemView);

                // Hints are handed out in row order; with two hints and three text rows the third
                // row falls back to the table_text hint.
                if (hints != null) {
                    if (indexSpan < hints.size()) {
                        textView.setHint(hints.get(indexSpan));
                        indexSpan++;
                    } else {
                        textView.setHint(R.string.table_text);
                    }
                } else {
                    textView.setHint(R.string.table_text);
                }
                // Each click builds a new dialog prefilled with the block's current text.
                textView.setOnClickListener(v -> {
                    int position = (int) v.getTag();
                    infoDialog = new InfoDialog(EditInfoGroupActivity.this);
                    infoDialog.setDialogTitle(TApps.getApplication().getString(R.string.edit_info));
                    ItemTemplateEntity itemTemplateEntity = list.get(position);
                    infoDialog.setInputStr(itemTemplateEntity.getText());
                    // Ordinal of this row among the text rows; for block index 2 in [0, 2] it is
                    // 1.
                    int pos = positionList.indexOf(position);
                    if (hints != null && !hints.isEmpty()) {
                        // The modulo wraps the dialog hint, so with two hints the third row's
                        // dialog shows the first hint even though its row shows table_text.
                        infoDialog.setInputHint(hints.get(pos % hints.size()));
                    }

                    // The left button updates the block, the row and this row's slot in
                    // stringBlocks; the right button below does the same except for the slot.
                    infoDialog.setDialogLeftBtn(dialog -> {
                        String str = dialog.getInputStr();
                        itemTemplateEntity.setText(str);
                        if (stringBlocks.size() > pos) {
                            stringBlocks.set(pos, str);
                        }
                        textView.setText(str);
                        // The redraw goes through the handler, so it runs after this callback
                        // returns, on the handler's thread.
                        Message msg = Message.obtain();
                        msg.obj = list;
                        msg.what = 0x1010;
                        mHandler.sendMessage(msg);
                        infoDialog.dismiss();
                    });
                    infoDialog.setDialogRightBtn(dialog -> {
                        String str = dialog.getInputStr();
                        itemTemplateEntity.setText(str);
                        textView.setText(str);
                        Message msg = Message.obtain();
                        msg.obj = list;
                        msg.what = 0x1010;
                        mHandler.sendMessage(msg);
                        infoDialog.dismiss();
                    });
                    infoDialog.show();

                });
            }
        }
        // Items are cleared before setContentData, which only adds views, so nothing from the
        // previous drawing is duplicated.
        mDragView.removeAllViews();
        setContentData(blocks);
    }

    /**
     * Keeps the path for save and loads the image behind the drag view, with the white rounded
     * drawable as placeholder.
     */
    private void setBgImageData(String path) {
        this.path = path;
        Log.e("setBgImageData: ", path);
        GlideUtils.showImg(this, SaveData.getTemplatePath(path), R.drawable.white_ffffff_rou10_back, mIvBackground);
    }

    /**
     * Records the JSON as the current blocks, then draws type "0" entries as text and type "2" as
     * logos; other types are skipped.
     */
    private void setContentData(String blocks) {
        this.blocks = blocks;
        JSONArray array = JSONArray.parseArray(blocks);
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String type = jsonObject.getString("type");
            if (TextUtils.equals(type, "0")) {
                setText(jsonObject);
            } else if (TextUtils.equals(type, "2")) {
                setLogo(jsonObject);
            }
        }

    }

    /**
     * Builds a draggable text view and its DragEntity from one block, scaling position and size by
     * mPointScale. With a frame of 800 px and a template 400 units wide the scale is 2, so x = 100
     * becomes 200 px.
     */
    private void setText(JSONObject jsonObject) {
        DragEntity dragEntity = new DragEntity();
        final int y = (int) (jsonObject.getInteger("y") * mPointScale);
        final int x = (int) (jsonObject.getInteger("x") * mPointScale);
        String text = jsonObject.getString("text");
        int fontSize = jsonObject.getInteger("fontSize");
        int textColor;
        // The "textColoe" key is checked before "textColor"; with neither key the color code
        // defaults to 1.
        if (jsonObject.containsKey("textColoe")) {
            textColor = jsonObject.getInteger("textColoe");
        } else if (jsonObject.containsKey("textColor")) {
            textColor = jsonObject.getInteger("textColor");
        } else {
            textColor = 1;
        }
        dragEntity.sizeValue = (int) (fontSize / TYPEFACE_SCALE);
        if (jsonObject.containsKey("textIndex")) {
            // colorIndex comes from textIndex when present, otherwise from the color code itself.
            dragEntity.colorIndex = jsonObject.getInteger("textIndex");
        } else {
            dragEntity.colorIndex = textColor;
        }
        dragEntity.isCheck = false;
        dragEntity.text = text;
        // TYPE_TEXT marks a text item and TYPE_LOGO an image item for the drag view.
        dragEntity.type = DragEntity.TYPE_TEXT;
        final DragTextView textView = (DragTextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_template_text, null);
        // Pixel size is fontSize times scale, capped at 300; fontSize 200 at scale 2 gives 400,
        // which is cut to 300.
        float size = (int) (fontSize * mPointScale);
        if (size > 300) {
            size = 300;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (jsonObject.containsKey("font")) {
            String fontStyleName = jsonObject.getString("font");
            // A font file cached under the block's font name is tried first; otherwise the saved
            // local font list is searched, and without a match the bundled asset 02.ttf is used.
            File fileFont = FileUtils.getFontCachePath(getApplicationContext(), fontStyleName);
            //首先判断字体是否是从服务端获取
            if (fileFont.exists()) {
                Typeface typeface = Typeface.createFromFile(fileFont);
                textView.setStrokeWidth(1);
                textView.setTypeface(typeface, Typeface.NORMAL);
            } else {
                LogUtils.e("服务字体没有取到对应数据", "尝试从本地字体列表获取");
                //从本地字体列表获取
                String fontPath = "";
                List<TemplateEditTypefaceEntity.FontListEntity> fontList = SharedPreferencesFont.getEntityList(this);
                // The loop does not stop at a match, so with duplicate names the last entry's path
                // is taken.
                for (TemplateEditTypefaceEntity.FontListEntity entity : fontList) {
                    if (entity.fontName.equals(fontStyleName)) {
                        fontPath = entity.fontPath;
                    }
                }
                LogUtils.e("服务字体没有取到对应数据", "获取到对应本地字体的路径是:" + fontPath);
                if (TextUtils.isEmpty(fontPath)) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "02.ttf");
                    textView.setTypeface(typeface);
                } else {
                    File localFontFile = FileUtils.getFontCachePathLocal(getApplicationContext(), fontPath);
                    Typeface typeface = Typeface.createFromFile(localFontFile);
                    textView.setStrokeWidth(1);
                    textView.setTypeface(typeface, Typeface.NORMAL);
                }
            }
            // The "-I" and "-B" markers set italics and thickness and are stripped for
            // typefaceName; "F-I-B" gives italicsIndex 1, thicknessIndex 1 and name "F".
            if (fontStyleName.contains("-I")) {
                dragEntity.italicsIndex = 1;
                fontStyleName = fontStyleName.replace("-I", "");
            }
            if (fontStyleName.contains("-B")) {
                dragEntity.thicknessIndex = 1;
                fontStyleName = fontStyleName.replace("-B", "");
            }
            dragEntity.typefaceName = fontStyleName;

        }

        // Codes 0, 1 and 2 pick the colorTextWhite, colorBlack and colorEC2121 resources and store
        // the resolved color in colorValue.
        if (textColor == 0 || textColor == 1 || textColor == 2) {
            if (textColor == 0) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorTextWhite);
                textView.setTextColor(color);
                dragEntity.colorValue = color;
            } else if (textColor == 1) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorBlack);
                textView.setTextColor(color);
                dragEntity.colorValue = color;
            } else if (textColor == 2) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorEC2121);
                textView.setTextColor(color);
                dragEntity.colorValue = color;
            }

        } else {
            // Any other code is passed to setTextColors as is, and colorValue stays unset.
            textView.setTextColors(textColor);

        }
        if (jsonObject.containsKey("area")) {
            int align = jsonObject.getInteger("area");
            dragEntity.alignIndex = align;
            // area 0 and -1 are both stored as alignIndex 0; missing or unknown areas also end
            // centered.
            if (align == 0 || align == -1) {
                //竖版居中
                dragEntity.alignIndex = 0;
                textView.isHorizontalText(true);
            } else if (align == 1) {
                //横版居中
                textView.isHorizontalText(false);
            } else if (align == 2) {
                //靠左
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else if (align == 3) {
                //靠右
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if (jsonObject.containsKey("areaDistance")) {
                    int areaDistance = jsonObject.getInteger("areaDistance");
                    LogUtils.e("靠右边距：", areaDistance + "");
                    dragEntity.areaDistance = areaDistance;
                    // The margin is the scaled distance nudged up by 0.99 before truncation;
                    // distance 10 at scale 1.55 gives 15.5, then 16.49, so 16.
                    dragEntity.additionalMarginRatio = (int) (areaDistance * mPointScale + 0.99);
                }
            } else if (align == 4) {
                //居中对齐
                textView.setGravity(Gravity.CENTER);
            } else {

                textView.setGravity(Gravity.CENTER);
            }
        } else {
            //默认竖版居中
            textView.setGravity(Gravity.CENTER);
            dragEntity.alignIndex = 0;
        }

        mDragView.showDragView(textView, dragEntity, x, y, this);
    }

    /**
     * Loads a logo block's image at its scaled width and height and adds it when the bitmap
     * arrives; a block without a url adds nothing.
     */
    private void setLogo(JSONObject jsonObject) {

        String url = jsonObject.getString("url");
        if (!TextUtils.isEmpty(url)) {

            int width = (int) (jsonObject.getInteger("w") * mPointScale);
            int height = (int) (jsonObject.getInteger("h") * mPointScale);
            final int y = (int) (jsonObject.getInteger("y") * mPointScale);
            final int x = (int) (jsonObject.getInteger("x") * mPointScale);
            // The load is asynchronous, so logos appear after the text items of the same drawing.
            GlideApp.with(this)
                    .asBitmap()
                    .load(SaveData.getTemplateIconPath(url))
                    .override(width, height)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            setLogoToView(resource, x, y);
                        }
                    });


        }
    }

    /**
     * The image view is sized to the decoded bitmap, which Glide produced at the override size
     * requested in setLogo.
     */
    private void setLogoToView(Bitmap bitmap, final int x, final int y) {
        DragImageView imageView = (DragImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_template_image, null);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        DragEntity dragEntity = new DragEntity();
        dragEntity.type = DragEntity.TYPE_LOGO;
        dragEntity.isCheck = false;
        mDragView.showDragView(imageView, dragEntity, x, y, this);
    }

    /**
     * Runs on the main thread because it touches views; it only reacts to
     * TemplateEditActivity.CODE_TEMPORARY_SAVED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateChangeSuccess(EventBusBean eventBusBean) {
        if (TemplateEditActivity.CODE_TEMPORARY_SAVED == eventBusBean.code) {
            //刷新缓存数据

            TemporaryTemplate temporaryTemplate = MyRoomDataBase.getInstance(this)
                    .temporaryTemplateDao()
                    .findById(mac, SaveData.getUserID(), templateId, meetingId);
            if (temporaryTemplate != null) {
                // Unlike initData, this reset does not use noStr.
                if (number > 0) {
                    mTvContent.setText(getString(R.string.text_number) + "  " + number);
                } else {
                    mTvContent.setText(templateEntity.name);
                }

                mDragView.removeAllViews();
                // onGlobalLayout recomputes the scale and draws the template's own blocks first;
                // the two calls after it then redraw with the stored copy's blocks and background.
                onGlobalLayout();
                //重置属性
                setDataView(temporaryTemplate.getBlocks());
                setBgImageData(temporaryTemplate.getPath());
            }


        }
    }

    /**
     * DragListener callbacks are required by showDragView; this screen does nothing on taps or
     * drags of items.
     */
    @Override
    public void onDownClick(MoveLayout view) {

    }

    @Override
    public void onDrag(MoveLayout mMoveLayout) {
    }

    @Override
    public void onLongClick(MoveLayout view) {
    }

    @Override
    public void onPointDrag(MoveLayout mMoveLayout) {
    }

    /**
     * Fires once the frame is laid out. Example: frame 1080 px wide, template 400 x 300 gives
     * scale 2.7 and height 2.7 * 300 + 0.5 = 810.5, stored as 810.
     */
    @Override
    public void onGlobalLayout() {
        // Removing the listener first stops later layout passes, including the one from the height
        // change here, from redrawing again.
        mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        //计算缩放比
        int width = mFrameLayout.getWidth();
        mPointScale = width * (1.0f) / mWidth;
        float height = mPointScale * mHeight + 0.5f;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
        params.height = (int) height;
        // The drag view gets the scaled frame size before any item is placed.
        mDragView.setDragSize(width, params.height);
        // Without a template only the size is set; the fetch path fills it in later.
        if (templateEntity != null) {
            setDataView(templateEntity.blocks);
            setBgImageData(templateEntity.path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The template is replaced only when its id differs from the current one; initData then
        // registers the layout listener again and redraws.
        if (requestCode == CHOOSE_TEMPLATE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                TemplateEntity templateEntity = (TemplateEntity) data.getSerializableExtra("template");
                if (templateEntity != null) {
                    if (!templateId.equals(templateEntity.id)) {
                        templateId = templateEntity.id;
                        this.templateEntity = templateEntity;
                        initData();
                    }
                }

            }
        }
    }

    /**
     * Save returns the current state; the top area leads to the full template editor.
     */
    @OnClick({R.id.mBtnSave, R.id.mDragView_top})
    void click(View view) {
        if (view.getId() == R.id.mBtnSave) {
            Intent intent = new Intent();
            // The template carries the last drawn blocks and background path, so dialog edits are
            // included in what is returned.
            templateEntity.blocks = blocks;
            templateEntity.path = path;
            intent.putExtra("template", templateEntity);
            intent.putExtra("mac", mac);
            // Slots never filled by a left-button edit are null in this list.
            intent.putExtra("stringBlocks", stringBlocks);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.mDragView_top) {
            //选择模板

            boolean isText = false;
            // Scans the current blocks for any type "0" entry; the editor is offered only when
            // text exists.
            JSONArray array = JSONArray.parseArray(blocks);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String type = jsonObject.getString("type");
                if (TextUtils.equals("0", type)) {
                    isText = true;
                }
            }
            if (isText) {
                WarningDialog dialog = new WarningDialog(this);
                dialog.setContentStr(getString(R.string.meeting_modification));
                dialog.setTitleStr(getString(R.string.tips));
                dialog.setClickListener(new WarningDialog.ClickListener() {
                    @Override
                    public boolean sure() {
                        LogUtils.d("字体数据1111:", blocks);
                        LogUtils.d("字体数据11111111:", templateEntity.blocks);
                        // The editor gets the current blocks, not the template's stored ones, so
                        // pending dialog edits carry over.
                        TemplateEditActivity.start(EditInfoGroupActivity.this, meetingId, mac, templateId, screenType, templateEntity, "", blocks, true);
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                });
                dialog.show();
            } else {
                ToastUtils.makeText(getString(R.string.no_text_not_modify));
            }

        }
    }


    /**
     * Upserts the temporary copy keyed by mac, user id, template id and meeting id; an existing
     * row only gets new blocks, while a new row copies path, id, screen type and name from the
     * template.
     */
    @Deprecated
    private void saveData() {
        TemporaryTemplateDao temporaryTemplateDao = MyRoomDataBase.getInstance(this).temporaryTemplateDao();
        TemporaryTemplate temporaryTemplate = temporaryTemplateDao.findById(mac, SaveData.getUserID(), templateId, meetingId);
        if (temporaryTemplate != null) {
            temporaryTemplate.setBlocks(blocks);
            temporaryTemplateDao.update(temporaryTemplate);
        } else {
            temporaryTemplate = new TemporaryTemplate();
            temporaryTemplate.setMac(mac);
            temporaryTemplate.setBlocks(blocks);
            temporaryTemplate.setPath(templateEntity.path);
            temporaryTemplate.setTemplateId(templateEntity.id);
            temporaryTemplate.setCreateTime(System.currentTimeMillis());
            temporaryTemplate.setScreenType(templateEntity.screenType);
            temporaryTemplate.setUserId(SaveData.getUserID());
            temporaryTemplate.setName(templateEntity.name);
            temporaryTemplate.setMeetingId(meetingId);
            temporaryTemplateDao.insertAll(temporaryTemplate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued 0x1010 messages stops a pending redraw from touching views after
        // destroy.
        if (mHandler != null) {
            mHandler.removeMessages(0x1010);
            mHandler = null;
        }
    }

    /**
     * Redraws the preview from the edited block list carried in msg.obj; the rows are not rebuilt.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            // Serializing the list turns the in-place text edits into a new JSON string, which
            // setContentData then keeps as the current blocks.
            String data = gson.toJson(msg.obj);
            LogUtils.d("字体数据修改文字后:", data);
            mDragView.removeAllViews();
            setContentData(data);
        }
    };
}
