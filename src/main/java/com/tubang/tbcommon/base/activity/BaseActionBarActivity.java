/*
 * Builds a vertical LinearLayout root, inflates the subclass layout into it, binds views,
 * registers with EventBus if asked, then calls initView and initData in that order.
 * createActionBar inserts the title bar at index 0 of the same root, so it sits above the content.
 * requestHttpData collects subscriptions when autoDispose is true, and onDestroy disposes them
 * along with the loading dialog, the EventBus registration and the binding. getProvider builds
 * each service provider by reflection on the shared OkHttpClient and caches it per screen.
 */
package com.tubang.tbcommon.base.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.R;
import com.tubang.tbcommon.base.view.CommonActionBar;
import com.tubang.tbcommon.base.view.LoadDialogController;
import com.tubang.tbcommon.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.tubang.tbcommon.net.BaseResultObserver;

/**
 * Base screen: puts the content layout under an optional title bar, binds the views, then runs
 * initView and initData. Requests run on io and answer on the main thread; they end with the
 * screen.
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {
    /**
     * Created first in onCreate, so onDestroy can always call dismissLoadDialog on it.
     */
    public LoadDialogController mUIController;
    private LinearLayout rootLayout;
    private CommonActionBar actionBar;
    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One provider instance per class, kept only for this screen instance.
     */
    private final Map<Class<?>, Object> providers = new HashMap<>();
    /**
     * Built lazily by showState on its first call; until then it is null, which showContentView
     * checks.
     */
    private LinearLayout stateView;
    private ProgressBar stateProgress;
    private TextView stateText;

    public abstract int setContentLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    /**
     * Screens that subscribe to EventBus events answer true.
     */
    protected boolean registerEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUIController = new LoadDialogController(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Attaching the content to rootLayout here is what lets createActionBar later insert the
        // bar before it at index 0.
        LayoutInflater.from(this).inflate(setContentLayoutId(), rootLayout, true);
        setContentView(rootLayout);
        // Binding runs after setContentView so that the bound views can be found.
        unbinder = ButterKnife.bind(this);
        // The isRegistered check keeps EventBus from rejecting a second registration of the same
        // subscriber.
        if (registerEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(savedInstanceState);
        initData();
    }

    public CommonActionBar createActionBar() {
        if (actionBar == null) {
            actionBar = new CommonActionBar(this, rootLayout);
        }
        return actionBar;
    }

    public void showToast(String text) {
        ToastUtils.makeText(text);
    }

    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> observer, boolean autoDispose) {
        // doOnSubscribe hands over the Disposable at subscribe time; with autoDispose false it is
        // not collected, so onDestroy's clear does not stop that request.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (autoDispose) {
                        disposables.add(d);
                    }
                })
                .subscribe(observer);
    }

    public <T> void requestHttpData(String tag, Observable<T> observable, BaseResultObserver<T> observer) {
        requestHttpData(tag, observable, observer, true);
    }

    public void showLoadDialog() {
        mUIController.showLoadDialog();
    }

    public void dismissLoadDialog() {
        mUIController.dismissLoadDialog();
    }

    public int getColorRes(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * The content's state shown over it (touches go through): loading, an error text, or
     * nothing (showContentView).
     */
    private void showState(boolean loading, String text) {
        // The overlay is added last to android.R.id.content, so it draws over the whole root,
        // including the title bar.
        if (stateView == null) {
            stateView = new LinearLayout(this);
            stateView.setOrientation(LinearLayout.VERTICAL);
            stateView.setGravity(Gravity.CENTER);
            stateView.setClickable(false);
            stateProgress = new ProgressBar(this);
            stateText = new TextView(this);
            stateView.addView(stateProgress);
            stateView.addView(stateText);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Loading shows the spinner and text; an error hides the spinner. A null message leaves
        // the text empty.
        stateProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        stateText.setText(text);
        stateView.setVisibility(View.VISIBLE);
    }

    public void showLoadView() {
        showState(true, getString(R.string.tb_loading));
    }

    public void showErrorView() {
        showErrorView(null);
    }

    public void showErrorView(String msg) {
        showState(false, msg);
    }

    public void showContentView() {
        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a task that makes its own requests.
     */
    public void requestHttpData(Consumer<Object> task) {
        // The task receives this activity. A checked exception from accept is wrapped in a
        // RuntimeException, so callers need not declare it.
        try {
            task.accept(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <P> P getProvider(Class<P> providerClass) {
        // getConstructor finds only public constructors, so a provider needs a public one that
        // takes an OkHttpClient. A second getProvider(X.class) returns the cached instance.
        Object provider = providers.get(providerClass);
        if (provider == null) {
            try {
                provider = providerClass.getConstructor(okhttp3.OkHttpClient.class)
                        .newInstance(CommonApplication.getOkHttpClient());
            } catch (ReflectiveOperationException e) {
                // A missing constructor or a failed instantiation surfaces as an unchecked
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
            providers.put(providerClass, provider);
        }
        return (P) provider;
    }

    @Override
    protected void onDestroy() {
        mUIController.dismissLoadDialog();
        // clear disposes every collected request, so those observers get no calls after this
        // point.
        disposables.clear();
        // The unregister step is checked by isRegistered rather than registerEventBus, so it also
        // covers a subclass that registered itself.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            // Nulling it prevents a second unbind.
            unbinder = null;
        }
        super.onDestroy();
    }
}
