package com.pelvarex.card.app.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a template item. Laid across (the usual TextView) or, for vertical text, one
 * column per line with the characters stacked downward, each cell as wide and high as the text
 * size, as the badge draws it.
 */
public class DragTextView extends AppCompatTextView {
    private boolean horizontal = true;
    private String text = "";

    public DragTextView(Context context) {
        super(context);
    }

    public DragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text, laid out in the current direction. */
    public void setTexts(String text) {
        this.text = text == null ? "" : text;
        setText(this.text);
    }

    /** The text of vertical text: laid out in columns. */
    public void setTextData(String text) {
        this.text = text == null ? "" : text;
        setText(this.text);
        requestLayout();
        invalidate();
    }

    public String getTexts() {
        return text;
    }

    public void isHorizontalText(boolean horizontal) {
        this.horizontal = horizontal;
        requestLayout();
        invalidate();
    }

    public boolean isHorizontalText() {
        return horizontal;
    }

    private String[] lines() {
        return text.split("\\n|\\r\\n", -1);
    }

    /** Width of the text box (without a width set by setWidths). */
    public float getWidths() {
        String[] lines = lines();
        if (!horizontal) {
            return lines.length * getTextSize();
        }
        float max = 0;
        for (String line : lines) {
            max = Math.max(max, getPaint().measureText(line));
        }
        return max + getCompoundPaddingLeft() + getCompoundPaddingRight();
    }

    /** Height of the text box. */
    public float getHeights() {
        String[] lines = lines();
        if (!horizontal) {
            int max = 0;
            for (String line : lines) {
                max = Math.max(max, line.length());
            }
            return max * getTextSize();
        }
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float lineHeight = fm.bottom - fm.top;
        if (lineHeight <= 0) {
            lineHeight = getTextSize();
        }
        return lines.length * lineHeight + getCompoundPaddingTop() + getCompoundPaddingBottom();
    }

    /** Makes the view this wide (the text keeps its gravity inside it). */
    public void setWidths(int width) {
        if (horizontal) {
            setWidth(width);
        }
        requestLayout();
    }

    /** Outline width of the glyphs; 0 draws them filled only. */
    public void setStrokeWidth(float width) {
        TextPaint paint = getPaint();
        paint.setStrokeWidth(width);
        paint.setStyle(width > 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        invalidate();
    }

    /** A colour given as ARGB int. */
    public void setTextColors(int color) {
        setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (horizontal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension((int) Math.ceil(getWidths()), (int) Math.ceil(getHeights()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (horizontal) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float size = getTextSize();
        float baseline = -paint.getFontMetrics().ascent;
        String[] lines = lines();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                float x = i * size + (size - paint.measureText(c)) / 2;
                canvas.drawText(c, x, baseline + j * size, paint);
            }
        }
    }
}
