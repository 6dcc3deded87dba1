/*
 * The second constructor looks up each required view once in the source tree, writes it into the
 * activity's fields and routes nine clickable views to handle(); unbind() reverses all of it.
 * Every clickable view is also kept in this class's own fields, because five of them (mBtnChange,
 * mAddDevice, mAddDeviceNfc, mBtnImportInfoGroup, mTvFileImport) have no activity field, and
 * unbind needs them all to drop their listeners.
 */
package com.pelvarex.card.app.ui.meeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.weight.MyEditText;

/**
 * Wires the activity's views and click handlers to the layout. unbind() undoes it. The activity's
 * {@code @OnClick} also lists four bare numbers; they name no view that handle() answers, so they
 * are not wired.
 */
public class StartMeetingActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null here marks the bindings as already cleared.
     */
    private StartMeetingActivity target;
    /**
     * Each of these nine fields holds a view with a click listener, kept so unbind can set that
     * listener back to null.
     */
    private View mBtnStep1NextView;
    private View mBtnChooseTemplateView;
    private View mBtnStep2NextView;
    private View mBtnStep3NextView;
    private View mBtnChangeView;
    private View mAddDeviceView;
    private View mAddDeviceNfcView;
    private View mBtnImportInfoGroupView;
    private View mTvFileImportView;

    @androidx.annotation.UiThread
    public StartMeetingActivity_ViewBinding(StartMeetingActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's layout is
        // in reach.
        this(target, target.getWindow().getDecorView());
    }

    @androidx.annotation.UiThread
    public StartMeetingActivity_ViewBinding(final StartMeetingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not a MyEditText; the
        // quoted text names the field in that error.
        target.mMettingName = Utils.findRequiredViewAsType(source, R.id.mMettingName, "field 'mMettingName'", MyEditText.class);
        // This view is both an activity field and a click target, so it is stored twice: on the
        // activity for its own use and here for unbind.
        view = Utils.findRequiredView(source, R.id.mBtnStep1Next, "field 'mBtnStep1Next' and method 'handle'");
        target.mBtnStep1Next = view;
        mBtnStep1NextView = view;
        // butterknife's debouncing listener drops a click that arrives before the re-enable it
        // posts has run; that flag is shared by all debounced views, so a quick tap on a second
        // button is dropped too.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        // Looked up without a type, so these step containers and lines stay plain View fields.
        target.mMettingStep1View = Utils.findRequiredView(source, R.id.mMettingStep1View, "field 'mMettingStep1View'");
        target.mMettingSte2View = Utils.findRequiredView(source, R.id.mMettingSte2View, "field 'mMettingSte2View'");
        target.mMettingSte3View = Utils.findRequiredView(source, R.id.mMettingStep3View, "field 'mMettingSte3View'");
        target.mLine2Left = Utils.findRequiredView(source, R.id.mLine2Left, "field 'mLine2Left'");
        target.mLine2Right = Utils.findRequiredView(source, R.id.mLine2Right, "field 'mLine2Right'");
        target.mTvStep2 = Utils.findRequiredViewAsType(source, R.id.mTvStep2, "field 'mTvStep2'", TextView.class);
        target.mTvStep2Text = Utils.findRequiredViewAsType(source, R.id.mTvStep2Text, "field 'mTvStep2Text'", TextView.class);
        target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.mDeviceList, "field 'mDeviceList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.mBtnChooseTemplate, "field 'mBtnChooseTemplate' and method 'handle'");
        target.mBtnChooseTemplate = view;
        mBtnChooseTemplateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        target.mChoosedTemplate = Utils.findRequiredView(source, R.id.mChoosedTemplate, "field 'mChoosedTemplate'");
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.mTvTitle, "field 'mTvTitle'", TextView.class);
        target.mTvSize = Utils.findRequiredViewAsType(source, R.id.mTvSize, "field 'mTvSize'", TextView.class);
        target.mImg = Utils.findRequiredViewAsType(source, R.id.mImg, "field 'mImg'", ImageView.class);
        target.mLine3Left = Utils.findRequiredView(source, R.id.mLine3Left, "field 'mLine3Left'");
        target.mLine3Right = Utils.findRequiredView(source, R.id.mLine3Right, "field 'mLine3Right'");
        target.mTvStep3 = Utils.findRequiredViewAsType(source, R.id.mTvStep3, "field 'mTvStep3'", TextView.class);
        target.mTvStep3Text = Utils.findRequiredViewAsType(source, R.id.mTvStep3Text, "field 'mTvStep3Text'", TextView.class);
        target.mLine4Left = Utils.findRequiredView(source, R.id.mLine4Left, "field 'mLine4Left'");
        target.mTvStep4 = Utils.findRequiredViewAsType(source, R.id.mTvStep4, "field 'mTvStep4'", TextView.class);
        target.mTvStep4Text = Utils.findRequiredViewAsType(source, R.id.mTvStep4Text, "field 'mTvStep4Text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.mBtnStep2Next, "field 'mBtnStep2Next' and method 'handle'");
        target.mBtnStep2Next = view;
        mBtnStep2NextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mBtnStep3Next, "field 'mBtnStep3Next' and method 'handle'");
        target.mBtnStep3Next = view;
        mBtnStep3NextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        target.mInfoGroupList = Utils.findRequiredViewAsType(source, R.id.mInfoGroupList, "field 'mInfoGroupList'", RecyclerView.class);
        // mBtnChange has no activity field; the binding holds it only to clear its listener in
        // unbind.
        view = Utils.findRequiredView(source, R.id.mBtnChange, "method 'handle'");
        mBtnChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        // The add-device, NFC add, info-group import and file import buttons follow the same
        // pattern, and handle() receives the clicked view as its argument.
        view = Utils.findRequiredView(source, R.id.mAddDevice, "method 'handle'");
        mAddDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mAddDeviceNfc, "method 'handle'");
        mAddDeviceNfcView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mBtnImportInfoGroup, "method 'handle'");
        mBtnImportInfoGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mTvFileImport, "method 'handle'");
        mTvFileImportView = view;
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
        StartMeetingActivity target = this.target;
        // A second call throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields drops its references to the views; any use of them
        // after this finds null.
        target.mMettingName = null;
        target.mBtnStep1Next = null;
        target.mMettingStep1View = null;
        target.mMettingSte2View = null;
        target.mMettingSte3View = null;
        target.mLine2Left = null;
        target.mLine2Right = null;
        target.mTvStep2 = null;
        target.mTvStep2Text = null;
        target.mDeviceList = null;
        target.mBtnChooseTemplate = null;
        target.mChoosedTemplate = null;
        target.mTvTitle = null;
        target.mTvSize = null;
        target.mImg = null;
        target.mLine3Left = null;
        target.mLine3Right = null;
        target.mTvStep3 = null;
        target.mTvStep3Text = null;
        target.mLine4Left = null;
        target.mTvStep4 = null;
        target.mTvStep4Text = null;
        target.mBtnStep2Next = null;
        target.mBtnStep3Next = null;
        target.mInfoGroupList = null;

        // Listeners are removed from the kept views before the references are dropped, so those
        // views no longer call into the activity.
        mBtnStep1NextView.setOnClickListener(null);
        mBtnStep1NextView = null;
        mBtnChooseTemplateView.setOnClickListener(null);
        mBtnChooseTemplateView = null;
        mBtnStep2NextView.setOnClickListener(null);
        mBtnStep2NextView = null;
        mBtnStep3NextView.setOnClickListener(null);
        mBtnStep3NextView = null;
        mBtnChangeView.setOnClickListener(null);
        mBtnChangeView = null;
        mAddDeviceView.setOnClickListener(null);
        mAddDeviceView = null;
        mAddDeviceNfcView.setOnClickListener(null);
        mAddDeviceNfcView = null;
        mBtnImportInfoGroupView.setOnClickListener(null);
        mBtnImportInfoGroupView = null;
        mTvFileImportView.setOnClickListener(null);
        mTvFileImportView = null;
    }
}
