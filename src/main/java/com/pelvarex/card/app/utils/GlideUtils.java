package com.pelvarex.card.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tubang.tbcommon.imageloader.okhttp.GlideApp;

/**
 * Image loading in one call.
 */
public final class GlideUtils {
    private GlideUtils() {
    }

    /** Shows the image at url in the view; the placeholder shows while loading, on error and for no url. */
    public static void showImg(Context context, String url, int placeholder, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        GlideApp.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
