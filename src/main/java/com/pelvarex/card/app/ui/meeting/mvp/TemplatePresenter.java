package com.pelvarex.card.app.ui.meeting.mvp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fonts of template blocks: finds the ones missing from the font cache and downloads a font
 * file from the server's font folder into it.
 */
public class TemplatePresenter {
    /** Where the server keeps its font files, under the base URL. */
    public static final String FONT_PATH = "file/fonts/zh/";
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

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
        File target = FileUtils.getFontCachePath(view.getContexts(), fontName);
        IO.execute(() -> {
            File result = null;
            File part = new File(target.getPath() + ".part");
            Request request = new Request.Builder().url(url).build();
            try (Response response = CommonApplication.getOkHttpClient().newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (part.renameTo(target)) {
                        result = target;
                    }
                }
            } catch (IOException ignore) {
                // result stays null: the download failed
            } finally {
                part.delete();
            }
            File file = result;
            main.post(() -> {
                if (!destroyed) view.onDownload(url, type, file);
            });
        });
    }

    /** The view is gone: a download still running no longer reports to it. */
    public void destory() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }
}
