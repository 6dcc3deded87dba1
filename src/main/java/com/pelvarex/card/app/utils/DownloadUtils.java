package com.pelvarex.card.app.utils;

import androidx.annotation.NonNull;

import com.tubang.tbcommon.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder with the app's HTTP client. The listener is called on OkHttp's
 * thread: progress in percent, then success with the file, or failure (an HTTP error, an I/O
 * error or a cancelled call). A failed download leaves no file behind.
 */
public class DownloadUtils {
    private static final DownloadUtils INSTANCE = new DownloadUtils();

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloadProgress(int progress);

        void onDownloadFailed();
    }

    public static DownloadUtils getInstance() {
        return INSTANCE;
    }

    public Call download(String url, String dir, String fileName, OnDownloadListener listener) {
        Call call = CommonApplication.getOkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                File folder = new File(dir);
                File file = new File(folder, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onDownloadFailed();
                        return;
                    }
                    if (!folder.exists()) folder.mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) listener.onDownloadProgress((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
        return call;
    }
}
