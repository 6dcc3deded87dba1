package com.pelvarex.card.app.utils;

import com.tubang.tbcommon.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into a folder on the shared client (which adds the login token). The file
 * is written under a temporary name and renamed when complete, so a failed download leaves no
 * partial file behind. The listener is called on OkHttp's worker thread.
 */
public class DownloadUtils {
    private static final DownloadUtils INSTANCE = new DownloadUtils();

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloadFailed();

        /** Percent done, 0-100 (only when the server gives the length). */
        void onDownloadProgress(int progress);
    }

    public static DownloadUtils getInstance() {
        return INSTANCE;
    }

    /** Starts the download; the returned call can cancel it (the listener then hears of a failure). */
    public Call download(String url, String dir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        Call call = CommonApplication.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(dir, fileName);
                File part = new File(dir, fileName + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onDownloadFailed();
                        return;
                    }
                    File folder = new File(dir);
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                listener.onDownloadProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        part.delete();
                        listener.onDownloadFailed();
                        return;
                    }
                } catch (IOException e) {
                    part.delete();
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess(target);
            }
        });
        return call;
    }
}
