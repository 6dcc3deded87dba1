package com.demo.epdutil;

import android.graphics.Bitmap;

/**
 * 图片转换工具: turns a bitmap into the two bit planes of a black/white/red e-paper panel.
 *
 * <p>Each pixel takes the nearest of black, white and red by squared RGB distance (alpha is
 * ignored, so a transparent pixel counts as black). The result is w*h/4 bytes: the black/white
 * plane (w*h/8 bytes, bit set = white) followed by the red plane (w*h/8 bytes). Pixels go row by
 * row from the top left, eight to a byte, most significant bit first.
 *
 * <p>colorType tells how the panel reads its red plane: 0 means a set bit is red; 2 means the
 * red plane is active low (a clear bit is red), as on the panels driven with colorType 2.
 */
public class ImageUtil {
    public static final int COLOR_RED_LOW = 2;

    public static byte[] getImageBytes(Bitmap bitmap, int colorType) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int plane = size / 8;
        byte[] data = new byte[plane * 2];
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean redLow = colorType == COLOR_RED_LOW;
        if (redLow) {
            for (int i = plane; i < plane * 2; i++) data[i] = (byte) 0xFF;
        }
        for (int i = 0; i < plane * 8; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int black = r * r + g * g + b * b;
            int white = (255 - r) * (255 - r) + (255 - g) * (255 - g) + (255 - b) * (255 - b);
            int red = (255 - r) * (255 - r) + g * g + b * b;
            int bit = 0x80 >> (i & 7);
            if (red < black && red < white) {
                if (redLow) data[plane + (i >> 3)] &= (byte) ~bit;
                else data[plane + (i >> 3)] |= (byte) bit;
            } else if (white <= black) {
                data[i >> 3] |= (byte) bit;
            }
        }
        return data;
    }
}
