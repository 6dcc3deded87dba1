/*
 * Builds a card image from a JSON template by inflating a layout, adding text and logo views to
 * its DragView, drawing that view to a bitmap and optionally laying it over a background file.
 * setContentData and the loadBitmap entry points need mContext, mScreenWidth and mScreenHeight set
 * first, because the inflated layout is sized to the screen and mPointScale comes from it. setText
 * and setLogo read mPointScale to turn design coordinates into screen pixels. The logo field is
 * shared state: a preset bitmap is used at once, otherwise Glide loads it later and keeps it for
 * any later logo item. loadBitmapFromView1 delays rendering by one second so such a late logo can
 * appear, while loadBitmap renders at once.
 */
package com.pelvarex.card.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.weight.DragImageView;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.DragView;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;
import com.tubang.tbcommon.utils.FileUtils;

import java.io.File;

public class CreateImage1 {
    public Context mContext;
    /**
     * Path of a background image file; when non-empty it is decoded in loadBitmapFromView and
     * drawn under the content.
     */
    public String mBackground;
    /**
     * When non-null before setContentData, logo items use this bitmap directly; otherwise the
     * first Glide load stores its result here.
     */
    public Bitmap logo;
    private static final String TAG = "CreateImage";
    private DragView mDragView;
    private Paint mPaint = new Paint();
    /**
     * Screen size used to lay out the inflated template layout; both must be set before
     * setContentData.
     */
    public int mScreenHeight, mScreenWidth;
    /**
     * Ratio of edit_template's laid-out width to the design width; every JSON coordinate, size and
     * font size is multiplied by it.
     */
    public float mPointScale;
    /**
     * result is only assigned when the expected width does not exceed the design width. temp1 is
     * only assigned when it exceeds it and a background is set and can be read.
     */
    private Bitmap result, temp, temp1;//temp裁切后的图片，temp1是添加背景后的图片
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * construction needs a thread with a Looper and the delayed render runs there.
     */
    Handler mHandler = new Handler();


    /**
     * 调用此方法（直接绘制DragView）
     *
     * @param width             设计稿宽度
     * @param height            设计稿高度
     * @param contentData       内容
     * @param expectImageWidth  期望出图的宽度
     * @param simpleCallback
     */
    public void loadBitmapFromView1(int width, int height, String contentData, int expectImageWidth, SimpleCallback simpleCallback) {
        // Views are built at once, but rendering waits 1000 ms so a logo added by the Glide
        // callback in setLogo is usually in the DragView by then; the callback gets whatever the
        // DragView holds at that moment.
        setContentData(contentData, width, height);//直接绘制出DragView
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null callback nothing is rendered at all, though the views were still
                // built.
                if (simpleCallback!=null){
                    Bitmap bitmap = loadBitmapFromView(mDragView, width, height, expectImageWidth);
                    simpleCallback.callback(bitmap);
                }
            }
        }, 1000);
    }

    /**
     * 调用此方法直接返回Bitmap
     *
     * @param width             设计稿宽度
     * @param height            设计稿高度
     * @param contentData       内容
     * @param expectImageWidth  期望出图的宽度
     */
    public Bitmap loadBitmap(int width, int height, String contentData, int expectImageWidth) {
        // Renders with no delay, so a logo still being loaded by Glide is missing from the result;
        // only a logo bitmap preset in the logo field shows.
        setContentData(contentData, width, height);//直接绘制出DragView
        return loadBitmapFromView(mDragView, width, height, expectImageWidth);
    }

    /**
     * 返回Bitmap的方法
     *
     * @param view
     * @param width             对应json中的宽
     * @param height            对应json中的高,保证比例和设计稿一样
     * @param expectImageWidth  期望宽度不大于设计稿宽度时，先从左上角按比例裁切再缩放；否则直接缩放
     * @return
     */
    public Bitmap loadBitmapFromView(View view, int width, int height, int expectImageWidth) {
        // Measuring with EXACTLY specs forces the view to the design width and height, and the
        // second layout applies the measured size before drawing.
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int w = view.getWidth();
        int h = view.getHeight();
        // w and h come from the layout above; a zero size makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(c);
        // tp and result hold the same ratio. Example: expectImageWidth 200 and width 400 give 0.5,
        // so with height 300 a 200 by 150 region is cut from the top-left and scaled back to 400
        // by 300.
        float tp = expectImageWidth * 1.0f / width;//期望宽度与设计稿宽度的比例
        float result = expectImageWidth * 1.0f / width;//如果小于1就是缩放比列，然后在用原图去乘
        Bitmap scaled;
        if (tp <= 1) {
            // The cut fits inside bmp because the ratio is at most 1 and bmp is width by height.
            temp = Bitmap.createBitmap(bmp, 0, 0, expectImageWidth, (int) (height * result), null, false);
            // The scaled crop is also kept in the result field.
            this.result = scaled = Bitmap.createScaledBitmap(temp, width, height, true);
        } else {
            // When the expected width is larger, the design-size drawing is used as is; the output
            // stays width by height and is not enlarged.
            scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
        }

        if (!TextUtils.isEmpty(mBackground)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mBackground);
            // Returning here gives the content without a background.
            if (bitmap == null) {
                // a missing or unreadable background file is left out
                return scaled;
            }
            // The output is always design-size; temp1 keeps it only on the uncropped path.
            Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (tp > 1) {
                temp1 = combined;
            }
            Canvas canvas = new Canvas(combined);
            // The background is stretched to the design size when its size differs, e.g. 800 by
            // 600 becomes 400 by 300, and its aspect ratio is not kept. It is drawn first so the
            // content's transparent pixels show it.
            boolean sameSize = width == bitmap.getWidth() && height == bitmap.getHeight();
            if (!sameSize) {
                canvas.drawBitmap(scaleBitmap(bitmap, width, height), 0, 0, mPaint);
                canvas.drawBitmap(scaled, 0, 0, mPaint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                canvas.drawBitmap(scaled, 0, 0, mPaint);
            }
            return combined;
        }

        return scaled;
    }

    /**
     * Stretches to the target size without keeping aspect ratio; a null source passes through as
     * null.
     */
    private Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight) {
        if (source == null) {
            return null;
        }

        return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
    }

    /**
     * @param jsonOb            //模板内容的json数组
     * @param width             //设计稿的宽高
     * @param height
     */
    public void setContentData(String jsonOb, int width, int height) {
        // A fresh layout and DragView are inflated on every call, so items from an earlier
        // template do not carry over.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View imageChild = inflater.inflate(R.layout.device_refresh_layout, null, false);

        View editTemplate = imageChild.findViewById(R.id.edit_template);
        mDragView = imageChild.findViewById(R.id.mDragView);
        int widthPx = mScreenWidth;//这个是机器的
        int heightPx = mScreenHeight;
        // Laying out at screen size gives edit_template a real width to base the scale on.
        imageChild.layout(0, 0, widthPx, heightPx);
        imageChild.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY));
        imageChild.layout(0, 0, imageChild.getMeasuredWidth(), imageChild.getMeasuredHeight());

        int screenWidth = editTemplate.getWidth();
        // Example: edit_template 720 px wide and design width 360 give mPointScale 2, so a design
        // height of 240 becomes 480.
        mPointScale = 1.0f * screenWidth / width;
        int screenHeight = (int) (mPointScale * height);


        // The cast needs the DragView's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight;
        mDragView.setLayoutParams(params);
        mDragView.setDragSize(screenWidth, screenHeight);

        // Items are handled in array order; type "0" adds text, "2" adds a logo, and any other
        // type is skipped.
        JSONArray items = JSONArray.parseArray(jsonOb);//json解析
        for (int i = 0; i < items.size(); i++) {
            JSONObject object = items.getJSONObject(i);
            String type = object.getString("type");
            if (TextUtils.equals(type, "0")) {
                setText(object);
            } else if (TextUtils.equals(type, "2")) {
                setLogo(object);
            }
        }
    }

    private void setText(JSONObject object) {
        DragEntity entity = new DragEntity();
        // x, y and fontSize must be present: a missing key makes getInteger return null, and
        // unboxing it throws.
        int top = (int) (object.getInteger("y") * mPointScale);
        int left = (int) (object.getInteger("x") * mPointScale);
        String text = object.getString("text");
        int fontSize = object.getInteger("fontSize");
        // Color index defaults to 1; the key "textColoe" is checked first and wins if both keys
        // exist.
        int color = 1;
        if (object.containsKey("textColoe")) {
            color = object.getInteger("textColoe");
        } else if (object.containsKey("textColor")) {
            color = object.getInteger("textColor");
        }
        // The stored size is fontSize divided by DragEntity.TYPEFACE_SCALE, truncated to an int.
        entity.sizeValue = (int) (fontSize / DragEntity.TYPEFACE_SCALE);
        entity.colorIndex = color;
        entity.isCheck = false;
        entity.text = text;
        entity.type = DragEntity.TYPE_TEXT;
        View imageChild = LayoutInflater.from(mContext).inflate(R.layout.layout_template_text, null);
        DragTextView tv = (DragTextView) imageChild;
        // Pixel size is fontSize times mPointScale, capped at 300. Example: fontSize 40 at scale 2
        // gives 80 px, fontSize 200 at scale 2 gives 300.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(fontSize * mPointScale, 300.0f));
        // Only indexes 0, 1 and 2 map to resource colors; other values keep the layout's text
        // color and leave colorValue unset, though colorIndex still holds the raw value.
        if (color == 0) {
            color = ContextCompat.getColor(mContext, R.color.colorTextWhite);//白
            tv.setTextColor(color);
            entity.colorValue = color;
        } else if (color == 1) {
            color = ContextCompat.getColor(mContext, R.color.colorBlack);//黑
            tv.setTextColor(color);
            entity.colorValue = color;
        } else if (color == 2) {
            color = ContextCompat.getColor(mContext, R.color.colorEC2121);//红
            tv.setTextColor(color);
            entity.colorValue = color;
        }
        if (object.containsKey("font")) {
            String font = object.getString("font");//字体名称
            // The substrings "-I" and "-B" in the font name mark italic and bold.
            if (font.contains("-I")) {
                entity.italicsIndex = 1;
            }
            if (font.contains("-B")) {
                entity.thicknessIndex = 1;
            }
            File fontFile = FileUtils.getFontCachePath(mContext, font);
            // The typeface is applied only when the font is already in the cache; otherwise the
            // layout's default stays.
            if (fontFile.exists()) {
                Typeface typeface = Typeface.createFromFile(fontFile);
                //设置字体描边
                tv.setStrokeWidth(1);
                tv.setTypeface(typeface, Typeface.NORMAL);
                entity.typefaceName = font;
            }
        }
        if (object.containsKey("area")) {
            int area = object.getInteger("area");
            entity.alignIndex = area;
            /*
             * area （排列与对齐方式
             * 0、-1：横向
             * 1：竖向
             * 2：居左
             * 3：居右
             * 4：居中
             * */
            if (area == 0 || area == -1) {
                //横向
                entity.alignIndex = 0;
                // For area 0, -1 and 1 no gravity is set here; alignIndex keeps the raw area
                // except that -1 becomes 0.
                tv.isHorizontalText(true);
            } else if (area == 1) {
                //竖向
                tv.isHorizontalText(false);
            } else if (area == 2) {
                //居左
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else if (area == 3) {
                //居右
                tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else if (area == 4) {
                //居中
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(Gravity.CENTER);
            }
        } else {
            tv.setGravity(Gravity.CENTER);
            entity.alignIndex = 0;
        }

        // The text view is placed at the scaled left and top.
        mDragView.showDragView(imageChild, entity, left, top, null);
    }

    private void setLogo(JSONObject object) {
        String url = object.getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Logo width, height and position are scaled to screen pixels like text positions.
        int width = (int) (object.getInteger("w") * mPointScale);
        int height = (int) (object.getInteger("h") * mPointScale);
        int top = (int) (object.getInteger("y") * mPointScale);
        int left = (int) (object.getInteger("x") * mPointScale);

        if (logo != null) {
            // Synchronous path: the preset bitmap is stretched with FIT_XY into the scaled width
            // and height.
            View imageChild = LayoutInflater.from(mContext).inflate(R.layout.layout_template_image, null);
            DragImageView iv = (DragImageView) imageChild;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            iv.setLayoutParams(params);
            iv.setImageBitmap(logo);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            DragEntity entity = new DragEntity();
            entity.type = DragEntity.TYPE_LOGO;
            entity.isCheck = false;
            mDragView.showDragView(imageChild, entity, left, top, null);
            return;
        }

        // Asynchronous path: the image is decoded at the scaled size and added only when Glide
        // delivers it, after setContentData has returned; left and top are captured for that
        // moment.
        GlideApp.with(mContext)
                .asBitmap()
                .load(SaveData.getTemplateIconPath(url))
                .override(width, height)
                .apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Storing the result means later logo items and later setContentData calls
                        // take the synchronous path with this bitmap, whatever their url.
                        logo = resource;
                        View imageChild = LayoutInflater.from(mContext).inflate(R.layout.layout_template_image, null);

                        DragImageView iv = (DragImageView) imageChild;
                        // Here the view takes the delivered bitmap's own size rather than the
                        // scaled width and height.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resource.getWidth(),
                                resource.getHeight());
                        iv.setLayoutParams(params);
                        iv.setImageBitmap(logo);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        DragEntity entity = new DragEntity();
                        entity.type = DragEntity.TYPE_LOGO;
                        entity.isCheck = false;
                        mDragView.showDragView(imageChild, entity, left, top, null);

                    }
                });
    }



}
