// Stand-in for youzan Titan's TitanRecyclerView (com.youzan.titan): only what the app uses, a
// RecyclerView that can be declared in a layout.
package com.youzan.titan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class TitanRecyclerView extends RecyclerView {
    public TitanRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
