/*
 * Application class that keeps a static handle to itself, applies the saved locale at start-up and
 * on each configuration change, and starts the BLE manager. Lifecycle callbacks colour each new
 * activity's status bar, transparent for the home screen and white otherwise, and keep a weak
 * reference to the most recently created activity. That reference is cleared when its activity is
 * destroyed, and it is the only activity recreated after a configuration change.
 */
package com.pelvarex.card.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.clj.fastble.BleManager;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.utils.AppDeviceTools;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.utils.LanguageUtils;

import java.lang.ref.WeakReference;

public class TApps extends CommonApplication {
    /**
     * Latest created activity, held weakly so a destroyed activity can still be collected; null
     * before the first creation and after that activity is destroyed.
     */
    private WeakReference<Activity> weakReference;
    /**
     * Set in onCreate, so getApplication returns null until the application has been created.
     */
    private static TApps app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        LanguageUtils.updateLocale(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity instanceof HomeActivity) {
                    AppDeviceTools.setWindowStatusBarColor(activity, R.color
                        .colorTransparent);
                } else {
                    AppDeviceTools.setWindowStatusBarColor(activity, R.color
                        .colorTextWhite);
                    AppDeviceTools.setWindowStatusBarTextColor(activity, true);
                }
                // Replaced on each creation, so it follows creation order, not which activity is
                // in front.
                weakReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears it; destroying any other activity leaves the
                // reference as it is.
                if (weakReference != null && weakReference.get() == activity) {
                    weakReference.clear();
                    weakReference = null;
                }
            }
        });
        onRefreshTokenInvalid();
        BleManager.getInstance().init(this);
    }

    public Activity getCurrentActivity() {
        // the reference is dropped once that activity is destroyed
        return weakReference == null ? null : weakReference.get();
    }

    public static TApps getApplication() {
        return app;
    }

    @Override
    public void onRefreshTokenInvalid() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.updateLocale(this);
        // Runs after updateLocale so the recreated activity is built with the new locale; other
        // activities are not recreated here.
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().recreate();
        }
    }
}
