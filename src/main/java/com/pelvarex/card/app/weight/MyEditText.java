package com.pelvarex.card.app.weight;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input whose longest text can be set from code.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** From now on at most this many characters can be typed or set. */
    public void setMaxLength(int max) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
