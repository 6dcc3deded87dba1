/*
 * Gives home-screen tabs a fixed setup order and forwards dialogs, colours, toasts, requests and
 * providers to the host activity, which must be a BaseActionBarActivity. onCreate copies the
 * host's dialog controller and, if asked, registers with the default EventBus. onCreateView
 * inflates and binds, then runs initView and initData. onDestroyView unbinds and onDestroy
 * unregisters. The dialog helpers work only after onCreate has run.
 */
package com.pelvarex.card.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tubang.tbcommon.base.activity.BaseActionBarActivity;
import com.tubang.tbcommon.base.view.LoadDialogController;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * A tab of the home screen: inflates its layout, binds it, runs initView and initData. Requests,
 * the load dialog and providers are the host screen's.
 */
public abstract class MyBaseFragment extends Fragment {
    /**
     * Null until onCreate, then the host's own controller, so the dialog shown is the host's.
     */
    public LoadDialogController mUIController;
    private Unbinder unbinder;

    public abstract int setContentLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    protected boolean registerEventBus() {
        return false;
    }

    /**
     * requireActivity throws while detached, and the cast fails if the host is not a
     * BaseActionBarActivity.
     */
    private BaseActionBarActivity host() {
        return (BaseActionBarActivity) requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUIController = host().mUIController;
        // The isRegistered check avoids the exception EventBus raises when the same object
        // registers twice.
        if (registerEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setContentLayoutId(), container, false);
        // Binding comes first so initView and initData can use the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView(savedInstanceState);
        // Runs again each time the view is recreated, so data loading repeats then too.
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showLoadDialog() {
        mUIController.showLoadDialog();
    }

    public void dismissLoadDialog() {
        mUIController.dismissLoadDialog();
    }

    /** Hides the host's loading or error state over the content. */
    public void showContentView() {
        host().showContentView();
    }

    public int getColorRes(int colorRes) {
        return host().getColorRes(colorRes);
    }

    public void showToast(String text) {
        ToastUtils.makeText(text);
    }

    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> observer, boolean autoDispose) {
        host().requestHttpData(tag, observable, observer, autoDispose);
    }

    public void requestHttpData(Consumer<Object> task) {
        host().requestHttpData(task);
    }

    public <P> P getProvider(Class<P> providerClass) {
        return host().getProvider(providerClass);
    }
}
