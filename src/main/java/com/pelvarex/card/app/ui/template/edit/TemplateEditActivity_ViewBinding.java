/*
 * Connects TemplateEditActivity to its layout: it finds each required view by id, casts it to the
 * field's type and stores it on the activity. Clickable views get a DebouncingOnClickListener that
 * forwards to the activity's single onClick. These views are also kept in this object's own
 * fields, so unbind can detach their listeners later. unbind then clears the activity fields and
 * the listeners, and it may be called only once.
 */
package com.pelvarex.card.app.ui.template.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.weight.ControlPanelView;
import com.pelvarex.card.app.weight.drag.DragView;

public class TemplateEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null is how unbind detects a second call.
     */
    private TemplateEditActivity target;

    /**
     * Views held here only so unbind can remove their click listeners. From mTvAddBgImageView
     * onward they have no field on the activity, so these are the only references this binder
     * keeps to them.
     */
    private View mTvStepNameView;
    private View mIvBackgroundView;
    private View mLayoutTemplateContentView;
    private View mLayoutParentView;
    private View mTvchangeImageView;
    private View mTvAddBgImagesView;
    private View mTvAddBgImageView;
    private View mTvAddWordsView;
    private View mTvAddLogoView;
    private View mTvReplaceBgImageView;
    private View mTvDelBgImageView;
    private View mTvReplaceLogoView;
    private View mTvLogoDeleteView;

    /**
     * Uses the window's decor view as the root, so every id is searched across the whole activity
     * window.
     */
    public TemplateEditActivity_ViewBinding(TemplateEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is required: a missing id or a view of the wrong class throws, and the quoted
     * description names the field or method in the error message.
     */
    public TemplateEditActivity_ViewBinding(final TemplateEditActivity target, View source) {
        this.target = target;

        // Field-only bindings: the view is assigned to the activity and gets no listener.
        target.mLayoutCenter = Utils.findRequiredViewAsType(source, R.id.mLayoutCenter, "field 'mLayoutCenter'", FrameLayout.class);
        target.mLayoutCenterBg = Utils.findRequiredViewAsType(source, R.id.mLayoutCenter_bg, "field 'mLayoutCenterBg'", FrameLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.mTabLayout, "field 'mTabLayout'", TabLayout.class);
        // Views bound to both a field and onClick are looked up once, then cast separately, so the
        // field and the listener refer to the same view instance.
        View view = Utils.findRequiredView(source, R.id.mTvStepName, "field 'mTvStepName' and method 'onClick'");
        target.mTvStepName = Utils.castView(view, R.id.mTvStepName, "field 'mTvStepName'", TextView.class);
        mTvStepNameView = view;
        // All click bindings route to the activity's single onClick, which must tell the views
        // apart by id; the debouncing listener drops a repeat click that arrives before the
        // previous one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLayoutInsert = Utils.findRequiredViewAsType(source, R.id.mLayoutInsert, "field 'mLayoutInsert'", LinearLayout.class);
        target.mLayoutImageOperate = Utils.findRequiredViewAsType(source, R.id.mLayoutImageOperate, "field 'mLayoutImageOperate'", LinearLayout.class);
        target.mControlPanelView = Utils.findRequiredViewAsType(source, R.id.mControlPanelView, "field 'mControlPanelView'", ControlPanelView.class);
        target.mLayoutLogo = Utils.findRequiredViewAsType(source, R.id.mLayoutLogo, "field 'mLayoutLogo'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mIvBackground, "field 'mIvBackground' and method 'onClick'");
        target.mIvBackground = Utils.castView(view, R.id.mIvBackground, "field 'mIvBackground'", ImageView.class);
        mIvBackgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mDragView = Utils.findRequiredViewAsType(source, R.id.mDragView, "field 'mDragView'", DragView.class);
        target.mLayoutNoData = Utils.findRequiredViewAsType(source, R.id.mLayoutNoData, "field 'mLayoutNoData'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mLayoutTemplateContent, "field 'mLayoutTemplateContent' and method 'onClick'");
        target.mLayoutTemplateContent = Utils.castView(view, R.id.mLayoutTemplateContent, "field 'mLayoutTemplateContent'", FrameLayout.class);
        mLayoutTemplateContentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mLayoutParent, "field 'mLayoutParent' and method 'onClick'");
        target.mLayoutParent = Utils.castView(view, R.id.mLayoutParent, "field 'mLayoutParent'", RelativeLayout.class);
        mLayoutParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvchangeImage, "field 'mTvchangeImage' and method 'onClick'");
        target.mTvchangeImage = Utils.castView(view, R.id.mTvchangeImage, "field 'mTvchangeImage'", TextView.class);
        mTvchangeImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvAddBgImages, "field 'mTvAddBgImages' and method 'onClick'");
        target.mTvAddBgImages = Utils.castView(view, R.id.mTvAddBgImages, "field 'mTvAddBgImages'", TextView.class);
        mTvAddBgImagesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Method-only bindings: no activity field is set, and the view reference lives only in
        // this binder.
        view = Utils.findRequiredView(source, R.id.mTvAddBgImage, "method 'onClick'");
        mTvAddBgImageView= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvAddWords, "method 'onClick'");
        mTvAddWordsView= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvAddLogo, "method 'onClick'");
        mTvAddLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvReplaceBgImage, "method 'onClick'");
        mTvReplaceBgImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvDelBgImage, "method 'onClick'");
        mTvDelBgImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvReplaceLogo, "method 'onClick'");
        mTvReplaceLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvLogoDelete, "method 'onClick'");
        mTvLogoDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local and then nulling the field makes a second unbind throw
        // IllegalStateException instead of clearing twice.
        TemplateEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the views that have activity fields are nulled here; the method-only views are
        // released further down through this binder's own fields.
        target.mLayoutCenter = null;
        target.mLayoutCenterBg = null;
        target.mTabLayout = null;
        target.mTvStepName = null;
        target.mLayoutInsert = null;
        target.mLayoutImageOperate = null;
        target.mControlPanelView = null;
        target.mLayoutLogo = null;
        target.mIvBackground = null;
        target.mDragView = null;
        target.mLayoutNoData = null;
        target.mLayoutTemplateContent = null;
        target.mLayoutParent = null;
        target.mTvchangeImage = null;
        target.mTvAddBgImages = null;
        // Removing each listener releases the anonymous listener objects, which hold a reference
        // to the activity.
        mTvStepNameView.setOnClickListener(null);
        mTvStepNameView = null;
        mIvBackgroundView.setOnClickListener(null);
        mIvBackgroundView = null;
        mLayoutTemplateContentView.setOnClickListener(null);
        mLayoutTemplateContentView = null;
        mLayoutParentView.setOnClickListener(null);
        mLayoutParentView = null;
        mTvchangeImageView.setOnClickListener(null);
        mTvchangeImageView = null;
        mTvAddBgImagesView.setOnClickListener(null);
        mTvAddBgImagesView = null;
        mTvAddBgImageView.setOnClickListener(null);
        mTvAddBgImageView = null;
        mTvAddWordsView.setOnClickListener(null);
        mTvAddWordsView = null;
        mTvAddLogoView.setOnClickListener(null);
        mTvAddLogoView = null;
        mTvReplaceBgImageView.setOnClickListener(null);
        mTvReplaceBgImageView = null;
        mTvDelBgImageView.setOnClickListener(null);
        mTvDelBgImageView = null;
        mTvReplaceLogoView.setOnClickListener(null);
        mTvReplaceLogoView = null;
        mTvLogoDeleteView.setOnClickListener(null);
        mTvLogoDeleteView = null;
    }
}
