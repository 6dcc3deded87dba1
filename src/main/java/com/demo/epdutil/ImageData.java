package com.demo.epdutil;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图片获取工具
 *
 */
@SuppressWarnings("unused")
public class ImageData {

    /**
     * @param bitmap    图片
     * @param colorType 屏幕当前支持的颜色类型
     * @param cursize   每包数据的最大的长度(字节)
     * @return List<byte[] > 图片数据
     */
    public static List<byte[]> getSmartTableImageData(Bitmap bitmap, int colorType, int cursize) throws Exception {

        // Pipeline order: convert the bitmap first, then cut into cursize-byte packets that are
        // compressed one by one. Entries carry no length header, so each list entry is exactly one
        // packet.
        byte[] pictureBytes = ImageUtil.getImageBytes(bitmap, colorType);
        return ZipImageData.zipSmartTableData(pictureBytes, cursize);
    }

    /**
     * @param pictureBytes 图片字节数组
     * @param cursize      每包数据的最大的长度(字节)
     * @return List<byte[] > 图片数据
     */
    public static List<byte[]> getSmartTableImageData(byte[] pictureBytes, int cursize) throws Exception {
        // cursize must be positive; the bytes are split and compressed as given, with no
        // conversion.
        return ZipImageData.zipSmartTableData(pictureBytes, cursize);
    }

    /**
     * @param bitmap    图片
     * @param colorType 屏幕当前支持的颜色类型
     * @param cursize   每包数据的最大的长度(字节)
     * @return byte[] 图片数据
     */
    public static byte[] getCompressImageData(Bitmap bitmap, int colorType, int cursize) {

        byte[] pictureBytes = ImageUtil.getImageBytes(bitmap, colorType);
        // Output is a 3-byte big-endian original size, then each compressed packet prefixed with
        // its 2-byte compressed length.
        return ZipImageData.zipData(pictureBytes, cursize, true);
    }

    /**
     * @param bitmap    图片
     * @param colorType 屏幕当前支持的颜色类型
     * @return byte[] 图片数据
     */
    public static byte[] getImageData(Bitmap bitmap, int colorType) {

        return ImageUtil.getImageBytes(bitmap, colorType);
    }

    /**
     * @param pictureBytes 图片字节数组
     * @param cursize      每包数据的最大的长度(字节)
     * @param hasConstant  每包前是否加两字节的压缩长度
     * @return byte[] 图片数据
     */
    public static byte[] getCompressData(byte[] pictureBytes, int cursize, boolean hasConstant) {
        return ZipImageData.zipData(pictureBytes, cursize, hasConstant);
    }
}
