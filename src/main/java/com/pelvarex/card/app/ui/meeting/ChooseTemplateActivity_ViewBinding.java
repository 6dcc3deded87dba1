/*
 * Binds the activity's views and click handlers from a root view and releases them in unbind. The
 * constructor looks up each required view by id and stores the list, counter, filter layout and
 * size label on the activity. It routes clicks on the size label and the submit button to handle
 * through debouncing listeners. unbind clears those fields and detaches both listeners.
 */
package com.pelvarex.card.app.ui.meeting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class ChooseTemplateActivity_ViewBinding implements Unbinder {
    private ChooseTemplateActivity target;

    private View mTvAllSizeView;
    private View mBtnSubmitView;

    @androidx.annotation.UiThread
    public ChooseTemplateActivity_ViewBinding(ChooseTemplateActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @androidx.annotation.UiThread
    public ChooseTemplateActivity_ViewBinding(final ChooseTemplateActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvChooseNum = Utils.findRequiredViewAsType(source, R.id.mTvChooseNum, "field 'mTvChooseNum'", TextView.class);
        target.mLayoutSizeFilter = Utils.findRequiredView(source, R.id.mLayoutSizeFilter, "field 'mLayoutSizeFilter'");
        // The size label is both a field and a click source, so one lookup serves both, and the
        // view is kept so unbind can detach its listener.
        View view = Utils.findRequiredView(source, R.id.mTvAllSize, "field 'mTvAllSize' and method 'handle'");
        target.mTvAllSize = Utils.castView(view, R.id.mTvAllSize, "field 'mTvAllSize'", TextView.class);
        mTvAllSizeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mBtnSubmit, "method 'handle'");
        mBtnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseTemplateActivity target = this.target;
        // target also serves as the bound flag: it is nulled first, so a second unbind throws
        // instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTvChooseNum = null;
        target.mLayoutSizeFilter = null;
        target.mTvAllSize = null;

        mTvAllSizeView.setOnClickListener(null);
        mTvAllSizeView = null;
        mBtnSubmitView.setOnClickListener(null);
        mBtnSubmitView = null;
    }
}
