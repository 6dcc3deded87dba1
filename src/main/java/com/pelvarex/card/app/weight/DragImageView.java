/*
 * Adds no behaviour to AppCompatImageView. Its three constructors pass straight to the parent, so
 * the view can be built in code or inflated from XML with attributes and a style.
 */
package com.pelvarex.card.app.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture (logo) of a template item.
 */
public class DragImageView extends AppCompatImageView {

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
