/*
 * Loads the bundled asset data.json and parses it with Gson into one DeviceCardEntity. The asset
 * is copied into memory in 4096-byte chunks until read returns -1, then turned into text. Any
 * failure in opening, reading or parsing prints the stack trace and makes the method return null,
 * so callers must handle null.
 */
package com.pelvarex.card.app.utils.preferences.util;

import android.content.Context;

import com.google.gson.Gson;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetJsonDataUtil {
    public static final String APPID = "YOUR_APP_ID";
    public static final String ORGID = "230000000000";
    public static final String NETWORKAREACODE = "3";


    /**
     * 获取assets本地json文件内容
     */
    public static DeviceCardEntity getJson(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = context.getAssets().open("data.json");
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            // new String(byte[]) decodes with the platform default charset.
            String result = new String(byteArrayOutputStream.toByteArray());
            return new Gson().fromJson(result, DeviceCardEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not parsing succeeded; an error while closing is
            // ignored and doesn't change the return value.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
            }
        }

        return null;
    }
}
