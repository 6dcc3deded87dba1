/*
 * Implements the image picker's presenter so that its messages show as toasts. tip shows the
 * picker's text as given, and overMaxCountTip puts the limit into a fixed message.
 */
package com.pelvarex.card.app.webview.image;

import android.content.Context;

import com.tubang.tbcommon.utils.ToastUtils;
import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * What the image picker tells the user, as toasts.
 */
public class ImagePickerPresenter implements IPickerPresenter {

    @Override
    public void tip(Context context, String msg) {
        ToastUtils.makeText(msg);
    }

    @Override
    public void overMaxCountTip(Context context, int maxCount) {
        ToastUtils.makeText("最多选择" + maxCount + "个文件");
    }
}
