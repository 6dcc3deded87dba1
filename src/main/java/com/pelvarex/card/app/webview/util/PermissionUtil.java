/*
 * Wraps RxPermissions. requestPermission drops the permissions that are already granted and
 * reports success at once when none remain. Otherwise it asks for the rest and turns all the
 * answers into one callback. Never-ask-again denials win over plain denials, and stream errors go
 * to the RxErrorHandler.
 */
package com.pelvarex.card.app.webview.util;

import android.Manifest;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Runtime permissions for the screens: asks only for what is not granted yet and reports success,
 * a plain denial, or a denial with "never ask again".
 */
public class PermissionUtil {

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public static void requestPermission(final RequestPermission requestPermission, RxPermissions rxPermissions,
                                         RxErrorHandler errorHandler, String... permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needRequest.add(permission);
            }
        }
        // An empty permissions list also ends here and reports success without asking.
        if (needRequest.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
            return;
        }
        // requestEach emits one Permission per name, and buffer(size) gathers them into one list,
        // so the outcome is decided once over all the answers.
        rxPermissions.requestEach(needRequest.toArray(new String[0]))
                .buffer(needRequest.size())
                .subscribe(answers -> {
                    List<String> denied = new ArrayList<>();
                    List<String> neverAsk = new ArrayList<>();
                    for (Permission p : answers) {
                        // A denied permission whose rationale flag is false goes to neverAsk. For
                        // example, camera denied once and storage marked never-ask gives the
                        // never-ask callback with storage only.
                        if (!p.granted) {
                            (p.shouldShowRequestPermissionRationale ? denied : neverAsk).add(p.name);
                        }
                    }
                    if (!neverAsk.isEmpty()) {
                        requestPermission.onRequestPermissionFailureWithAskNeverAgain(neverAsk);
                    } else if (!denied.isEmpty()) {
                        requestPermission.onRequestPermissionFailure(denied);
                    } else {
                        requestPermission.onRequestPermissionSuccess();
                    }
                }, t -> errorHandler.getHandlerFactory().handleError(t));
    }

    /** The phone-call permission. */
    public static void callPhone(RequestPermission requestPermission, RxPermissions rxPermissions, RxErrorHandler errorHandler) {
        requestPermission(requestPermission, rxPermissions, errorHandler, Manifest.permission.CALL_PHONE);
    }
}
