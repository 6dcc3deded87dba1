package com.pelvarex.card.app.ui.meeting.mvp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvarex.card.app.utils.DownloadUtils;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fonts of template blocks: finds the ones missing from the font cache and downloads a font
 * file from the server's font folder into it.
 */
public class TemplatePresenter {
    /** Where the server keeps its font files, under the base URL. */
    public static final String FONT_PATH = "file/fonts/zh/";

    private final TemplateView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    public TemplatePresenter(TemplateView view) {
        this.view = view;
    }

    /** Tells the view which fonts of the text blocks (type 0) are not cached yet, each once. */
    public void checkFont(String blocks) {
        List<String> missing = new ArrayList<>();
        if (!TextUtils.isEmpty(blocks)) {
            JSONArray array = JSONArray.parseArray(blocks);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (!TextUtils.equals(object.getString("type"), "0")) {
                    continue;
                }
                String font = object.getString("font");
                if (TextUtils.isEmpty(font) || missing.contains(font)) {
                    continue;
                }
                if (!FileUtils.getFontCachePath(view.getContexts(), font).exists()) {
                    missing.add(font);
                }
            }
        }
        view.checkFontSuccess(missing);
    }

    /** Downloads one font file into the font cache; the view hears of the end on the main thread. */
    public void downloadFont(String fontName, int type) {
        String url = UrlConstants.getBaseUrl() + FONT_PATH + fontName;
        String dir = FileUtils.getFontCachePath(view.getContexts()).getAbsolutePath();
        DownloadUtils.getInstance().download(url, dir, fontName, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                report(url, type, file);
            }

            @Override
            public void onDownloadFailed() {
                report(url, type, null);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
    }

    private void report(String url, int type, File file) {
        main.post(() -> {
            if (!destroyed) view.onDownload(url, type, file);
        });
    }

    /** The view is gone: a download still running no longer reports to it. */
    public void destory() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }
}
