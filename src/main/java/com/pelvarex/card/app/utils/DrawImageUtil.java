/*
 * Draws a JSON template onto a stretched copy of the input bitmap and returns that copy as the
 * image to print. Gson turns the JSON into ItemTemplateEntity items, handled in order. Text items
 * pick a typeface from the font cache, then the saved local font list, then a bundled asset. They
 * are drawn as vertical columns or as horizontal lines with left, right or centre alignment. Text
 * that would run past the edge is drawn into a temporary bitmap and squeezed into the space left.
 * Logo items stretch the given logo to their size and position. Any exception inside the loop is
 * printed and ends the drawing, returning what was drawn so far.
 */
package com.pelvarex.card.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.ui.meeting.entity.ItemTemplateEntity;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;
import com.pelvarex.card.app.utils.preferences.SharedPreferencesFont;
import com.tubang.tbcommon.utils.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:按模板json（ItemTemplateEntity 列表）在位图上绘制文字和图片
 */
public class DrawImageUtil {

    /**
     * Type codes compared with each item's type; items of any other type are skipped.
     */
    private static final int IMAGE_TYPE = 2;
    private static final int TEXT_TYPE = 0;
    /**
     * Area codes are compared as strings; "0" and any unlisted value are drawn horizontally at the
     * item's own x.
     */
    private static final String HORIZONTAL = "0";//横向
    private static final String VERTICAL = "1";//竖向
    private static final String HORIZONTAL_LEFT = "2";//横向居左
    private static final String HORIZONTAL_RIGHT = "3";//横向居右
    private static final String HORIZONTAL_CENTER = "4";//横向居中
    private static final Gson gson = new Gson();

    //颜色序号 0白 1黑 2红
    private static final int[] COLORS = new int[]{Color.WHITE, Color.BLACK, Color.RED};


    /**
     * @param context
     * @param bitmap            //需要绘制的bitmap对象
     * @param logo              //如果有图片就需要在此绘制
     * @param screenWidth       //拿到的图片宽度
     * @param screenHeight      //拿到图片的高度
     * @param jsonContentString //图片的内容字段
     * @return 真实要打印的图片
     */

    public static Bitmap getDrawImage(Context context, Bitmap bitmap, Bitmap logo, int screenWidth, int screenHeight, String jsonContentString) {
        // The input bitmap is not drawn on; a new stretched copy is. This runs before the try, so
        // a failure here reaches the caller.
        Bitmap bm = scaleBitmap(bitmap, screenWidth, screenHeight);
        Canvas canvas = new Canvas(bm);
        LogUtils.d("字体颜色刷图", jsonContentString);
        try {
            //将数据转换为对象
            List<ItemTemplateEntity> items = gson.fromJson(jsonContentString, new TypeToken<List<ItemTemplateEntity>>() {
            }.getType());
            // Unboxing a null type throws; the catch below then stops all remaining items.
            for (Iterator<ItemTemplateEntity> iterator = items.iterator(); iterator.hasNext(); ) {
                ItemTemplateEntity entity = iterator.next();
                Integer type = entity.getType();
                if (type == TEXT_TYPE) {
                    String text = entity.getText();
                    if (StringUtils.isEmpty(text)) continue;
                    String fontName = entity.getFont();
                    int fontSize = entity.getFontSize();
                    String area = entity.getArea();//区域
                    // Right margin used only by right alignment.
                    int areaDistance = entity.areaDistance;
                    LogUtils.e("刷图", "横排靠右距离" + areaDistance + "");
                    int textColor;
                    // Example: textColor 2 gives Color.RED, while 0xFF00FF00 is used as is.
                    if (entity.getTextColor() == 0 || entity.getTextColor() == 1 || entity.getTextColor() == 2) {
                        textColor = COLORS[entity.getTextColor()];
                    } else {
                        textColor = entity.getTextColor();
                    }
                    LogUtils.d("字体颜色刷图输出", textColor + "");
                    double x = entity.getX();
                    double y = entity.getY();
                    TextPaint paint = new TextPaint();

                    // Font lookup order: a cached file named after the font, then a path from the
                    // saved local list, then the bundled "02.ttf".
                    File fontFile = FileUtils.getFontCachePath(context, fontName);
                    Typeface typeface = null;
                    if (!fontFile.exists()) {
                        LogUtils.e("服务字体没有取到对应数据", "尝试从本地字体列表获取");
                        List<TemplateEditTypefaceEntity.FontListEntity> localfontList = SharedPreferencesFont.getEntityList(context);
                        String fontNameLocal = "";
                        // The loop does not break, so the last entry with a matching name wins.
                        for (TemplateEditTypefaceEntity.FontListEntity font : localfontList) {
                            if (font.fontName.equals(fontName)) {
                                fontNameLocal = font.fontPath;
                            }
                        }
                        LogUtils.e("服务字体没有取到对应数据", "获取到对应本地字体的路径是:" + fontNameLocal);
                        if (TextUtils.isEmpty(fontNameLocal)) {
                            typeface = Typeface.createFromAsset(context.getAssets(), "02.ttf");
                        } else {
                            File localMentFileFont = FileUtils.getFontCachePathLocal(context, fontNameLocal);
                            typeface = Typeface.createFromFile(localMentFileFont);
                        }
                    } else {
                        typeface = Typeface.createFromFile(fontFile);
                    }
                    paint.setTypeface(typeface);
                    paint.setTextSize(fontSize);
                    paint.setColor(textColor);
                    // Text is drawn without anti-aliasing.
                    paint.setAntiAlias(false);

                    // baseline is the baseline offset from the top of a line, and fullHeight is
                    // the full top-to-bottom height used for overflow bitmaps. Lines and characters
                    // still advance by fontSize, not by these metrics.
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    double baseline = Math.abs(fm.ascent);
                    double descent = Math.abs(fm.descent);
                    double fullHeight = Math.abs(fm.top) + Math.abs(fm.bottom);
                    // A null area throws here and ends drawing through the catch. In vertical mode
                    // each text line becomes a column at x plus i times fontSize, with characters
                    // stacked fontSize apart.
                    if (area.equals(VERTICAL)) {//竖向排列
                        // Splits on \n or \r\n; a lone \r does not start a new line.
                        String[] charArr = text.split("\\n|\\r\\n");
                        for (int i = 0, lineCount = charArr.length; i < lineCount; i++) {
                            String oneRowText = charArr[i];//输入每行字符串
                            int len = oneRowText.length();
                            // Example: fontSize 20, 5 characters and descent 5 give 105; with y 50
                            // and screenHeight 120 only 70 px remain, so the column is drawn into
                            // a 20 by 105 bitmap and squeezed into 20 by 70.
                            double columnHeight = descent + fontSize * len;

                            if (columnHeight > screenHeight - y) {// 文字超出图片剩余高度，先画到临时位图再缩放绘制
                                Bitmap b = Bitmap.createBitmap(fontSize, (int) Math.round(columnHeight),
                                        Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(b);
                                for (int j = 0; j < len; j++) {
                                    String temp = String.valueOf(oneRowText.charAt(j));
                                    // Centres each character in a cell fontSize wide.
                                    double x1 = (fontSize - paint.measureText(temp)) / 2;
                                    c.drawText(temp, (float) x1, (int) (baseline + j * fontSize), paint);
                                }
                                c.save();
                                Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                                double x2 = x + i * fontSize;
                                RectF dst = new RectF((float) x2, (float) y, (float) (x2 + fontSize), (float) screenHeight);
                                canvas.drawBitmap(b, src, dst, null);
                            } else {
                                for (int j = 0; j < len; j++) {
                                    String temp = String.valueOf(oneRowText.charAt(j));
                                    double x1 = (fontSize - paint.measureText(temp)) / 2;
                                    canvas.drawText(temp, (float) (x + x1 + i * fontSize), (float) (y + baseline + j * fontSize),
                                            paint);
                                }
                            }
                        }

                    } else {// 横向排列
                        String[] charArr = text.split("\\n|\\r\\n");

                        for (int i = 0, lineCount = charArr.length; i < lineCount; i++) {
                            String oneRowText = charArr[i];
                            float lineWidth = paint.measureText(oneRowText);
                            // x is recomputed per line for aligned areas; for other areas it stays
                            // the item's x.
                            switch (area) {
                                case HORIZONTAL_LEFT://左对齐
                                    x = 0;
                                    break;
                                case HORIZONTAL_RIGHT://靠右对齐
                                    LogUtils.e("刷图", "进入横排靠右");
                                    // Example: screenWidth 400, lineWidth 150 and areaDistance 10
                                    // give x 240; a negative result is clamped to 0.
                                    x = Math.max(screenWidth - lineWidth - areaDistance, 0);//确保有值
                                    break;
                                case HORIZONTAL_CENTER://居中
                                    // Example: screenWidth 400 and lineWidth 150 give x 125.
                                    x = Math.max((screenWidth - lineWidth) / 2, 0);
                                    break;

                            }
                            // Example: x 300, lineWidth 150 and screenWidth 400 overflow, so the
                            // 150 px line is squeezed into the 100 px from 300 to 400.
                            if (lineWidth + x > screenWidth) {// 文字超出图片宽度，先画到临时位图再缩放到剩余宽度
                                Bitmap b = Bitmap.createBitmap((int) (Math.round(lineWidth)), (int) Math.round(fullHeight),
                                        Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(b);
                                c.drawColor(Color.TRANSPARENT);
                                c.drawText(oneRowText, 0, (float) baseline, paint);
                                c.save();
                                Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                                // The overflow bitmap has the line's natural width and fullHeight height.
                                // It is squeezed into the space from x to screenWidth, keeping the
                                // vertical step of fontSize.
                                RectF dst = new RectF((float) x, (float) (y + i * fontSize), screenWidth,
                                        (float) (y + i * fontSize + fullHeight));
                                canvas.drawBitmap(b, src, dst, null);
                            } else {
                                // Each line's baseline sits at y plus the ascent, and lines
                                // advance by fontSize.
                                canvas.drawText(oneRowText, (float) x, (float) (y + baseline + i * fontSize), paint);
                            }

                        }
                    }
                } else if (type == IMAGE_TYPE) {// 绘制logo
                    // Logo items are drawn only when a logo bitmap is given; w and h are used as
                    // pixels of the output, unscaled.
                    if (logo != null) {
                        double x = entity.getX();
                        double y = entity.getY();
                        double w = entity.w;
                        double h = entity.h;
                        Matrix matrix = new Matrix();
                        // The translation puts the stretched logo's top-left corner at x, y.
                        matrix.setTranslate((float) x, (float) y);
                        Bitmap newMap = scaleBitmap(logo, (int) w, (int) h);
                        canvas.drawBitmap(newMap, matrix, null);
                    }
                }
            }
        } catch (Exception e) {
            // Items drawn before the failure remain in the returned bitmap.
            e.printStackTrace();
        } finally {
            canvas.save();
        }

        return bm;
    }

    /**
     * 处理位图的缩放
     *
     * @param bitmap
     * @param width  缩放到的新的宽
     * @param height 缩放到的新的高
     * @return 缩放后的位图
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Scales x and y independently, so aspect ratio is not kept. Example: 100 by 50 to 200 by
        // 200 uses scaleX 2 and scaleY 4.
        Bitmap newbm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbm);
        Matrix matrix = new Matrix();
        float scaleX = width * 1f / bitmap.getWidth();
        float scaleY = height * 1f / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.save();
        return newbm;
    }

    private static Bitmap copyBitmap(Bitmap bitmap, int width, int height) {

        // Draws the source unscaled at the origin; a larger source is cut off and a smaller one
        // leaves the rest transparent.
        Bitmap newbm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbm);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        return newbm;
    }


}
