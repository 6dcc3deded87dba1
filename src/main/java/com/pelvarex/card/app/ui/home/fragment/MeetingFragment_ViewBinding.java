/*
 * Binds MeetingFragment to its inflated layout in the Butter Knife style. The constructor looks up
 * the list, the count label and the refresh layout, and stores them in the fragment's fields. It
 * also gives the three header views debounced click listeners that all call handle. unbind
 * reverses this once: it clears the fragment's fields and removes the listeners.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

public class MeetingFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as cleared.
     */
    private MeetingFragment target;
    private View mMettingGroupView;
    private View mMettingTemplateView;
    private View mStartMettingView;

    public MeetingFragment_ViewBinding(MeetingFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or has a different
        // type, naming the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvMeetingCount = Utils.findRequiredViewAsType(source, R.id.mTvMeetingCount, "field 'mTvMeetingCount'", TextView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", BaseSwipeRefreshLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.mMettingGroup, "method 'handle'");
        mMettingGroupView = view;
        // DebouncingOnClickListener passes the click on to handle while dropping rapid repeat
        // taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mMettingTemplate, "method 'handle'");
        mMettingTemplateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mStartMetting, "method 'handle'");
        mStartMettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MeetingFragment target = this.target;
        // A second unbind call fails here instead of clearing already-null references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTvMeetingCount = null;
        target.mSwipeRefreshLayout = null;

        // Removing the listeners drops their references to the fragment before the view fields are
        // cleared.
        mMettingGroupView.setOnClickListener(null);
        mMettingGroupView = null;
        mMettingTemplateView.setOnClickListener(null);
        mMettingTemplateView = null;
        mStartMettingView.setOnClickListener(null);
        mStartMettingView = null;
    }
}
