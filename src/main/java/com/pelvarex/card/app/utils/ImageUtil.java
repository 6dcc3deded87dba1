package com.pelvarex.card.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvarex.card.app.data.SaveData;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;

/**
 * Images of the app's screens.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Shows a template's preview (the previewImage of its first type-1 block, a file on the
     * server) in the view; with none the view is left empty.
     */
    public static void setPreviewImage(Context context, ImageView view, String blocks) {
        String path = TextUtils.isEmpty(blocks) ? "" : StringUtil.getPreviewPath(blocks);
        if (TextUtils.isEmpty(path)) {
            view.setImageDrawable(null);
            return;
        }
        GlideApp.with(context).load(SaveData.getTemplateIconPath(path)).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }
}
