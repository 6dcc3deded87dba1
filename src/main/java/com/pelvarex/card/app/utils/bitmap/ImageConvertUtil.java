/*
 * Converts a bitmap into a packed four-colour buffer. Each pixel is mapped to the nearest of
 * black, white, yellow and red by squared RGB distance, stored as a 2-bit code (0 black, 1 white,
 * 2 yellow, 3 red), four pixels per byte, row by row.
 */
package com.pelvarex.card.app.utils.bitmap;

import android.graphics.Bitmap;

public class ImageConvertUtil {
    public static byte[] getBWRYData(Bitmap bMap) {

        int width = bMap.getWidth();
        int height = bMap.getHeight();
        int[] pixels = new int[width * height];
        bMap.getPixels(pixels, 0, width, 0, 0, width, height);
        //每个像素用2位表示，这样1个字节表示4个像素
        // Each row starts a new byte; a width that is not a multiple of 4 leaves the row's last
        // byte partly filled.
        byte[] datas = new byte[((width + 3) >> 2) * height];
        int dataIndex = 0;
        // Example: width 5 and height 2 give ((5+3)>>2) = 2 bytes per row and 4 bytes in all,
        // which dataIndex fills in row order.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j += 4) {
                byte data = 0;
                for (int k = 0; k < 4 && j + k < width; k++) {
                    int pixel = pixels[i * width + j + k];
                    byte d = getNearestColor(pixel);
                    // The group's first pixel goes in the top two bits: white, red, black, yellow
                    // pack as 01 11 00 10 = 0x72.
                    data |= d << ((3 - k) << 1);
                }
                datas[dataIndex++] = data;
            }
        }
        return datas;
    }

    /**
     * Alpha is ignored. On a tie, the earlier check wins, in the order black, white, yellow, red.
     */
    private static byte getNearestColor(int color) {
        int r = ((color >> 16) & 0xFF);
        int g = ((color >> 8) & 0xFF);
        int b = ((color) & 0xFF);
        int rb = r * r + g * g + b * b;
        int rw = (r - 0xFF) * (r - 0xFF) + (g - 0xFF) * (g - 0xFF) + (b - 0xFF) * (b - 0xFF);
        int ry = (r - 0xFF) * (r - 0xFF) + (g - 0xFF) * (g - 0xFF) + b * b;
        int rr = (r - 0xFF) * (r - 0xFF) + g * g + b * b;
        int min = getMinValue(new int[]{rb, rw, ry, rr});
        if (min == rb) return 0x00;
        if (min == rw) return 0x01;
        if (min == ry) return 0x02;
        return  0x03;
    }

    /**
     * Expects at least one value, since value[0] is read first.
     */
    private static int getMinValue(int[] value) {
        int min = value[0];
        for (int i = 1; i < value.length; i++) {
            if (value[i] < min) min = value[i];

        }
        return min;
    }
}
