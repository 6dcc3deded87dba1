/*
 * Cuts a byte array into packets of packageLength bytes and LZO-compresses each one through
 * ZipLZO.compress. zipSmartTableData returns the packets as a list with no length prefix. zipData
 * joins them into one array, optionally with 2-byte lengths, after a 3-byte header.
 */
package com.demo.epdutil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片数据分包压缩
 *
 */
class ZipImageData {

    //压缩数据
    static List<byte[]> zipSmartTableData(byte[] pictureByte, int packageLength) throws Exception {

        int pictureSize = pictureByte.length; //原文件大小

        // Ceiling division: 10 bytes with packageLength 4 give 9/4+1 = 3 packets. Empty input
        // gives -1/4+1 = 1 packet of zero bytes, and packageLength must be positive.
        int packageQuantity = (pictureSize - 1) / packageLength + 1; //图像分包总数
        List<byte[]> resList = new ArrayList<>();

        for (int i = 0, oldPos = 0; i < packageQuantity; i++) { //分包压缩

            // Overwriting packageLength is harmless because it happens only on the final pass;
            // with 10 and 4 the last packet is 10 - 2*4 = 2 bytes.
            if (i == packageQuantity - 1) packageLength = pictureSize - i * packageLength; //最后一包长度

            byte[] zipByte = new byte[packageLength]; //压缩的数据单独放至byte[]
            byte[] temp; //临时使用
            System.arraycopy(pictureByte, oldPos, zipByte, 0, packageLength); //原始数据分包
            oldPos += packageLength;
            // Entries carry no length prefix, so a packet's size is known only from its array
            // length.
            temp = ZipLZO.compress(zipByte, false);
            resList.add(temp);
        }

        return resList;
    }

    //压缩数据
    static byte[] zipData(byte[] pictureByte, int packageLength, boolean hasConstant) {

        int pictureSize = pictureByte.length; //原文件大小

        int packageQuantity = (pictureSize - 1) / packageLength + 1; //图像分包总数

        // A compressed packet takes at most its length plus the 512 spare bytes of
        // ZipLZO.compress, plus its 2-byte header.
        int zipSize = pictureSize + packageQuantity * (512 + 2); //压缩后的数据保存在byte[]内
        byte[] zipData = new byte[zipSize];

        int newPos = 0;
        for (int i = 0, oldPos = 0; i < packageQuantity; i++) { //分包压缩

            if (i == packageQuantity - 1) packageLength = pictureSize - i * packageLength; //最后一包长度

            byte[] zipByte = new byte[packageLength]; //压缩的数据单独放至byte[]
            byte[] temp; //临时使用
            System.arraycopy(pictureByte, oldPos, zipByte, 0, packageLength); //原始数据分包
            oldPos += packageLength;
            temp = ZipLZO.compress(zipByte, hasConstant);
            // newPos marks the used end of the oversized buffer, so only that many bytes are
            // copied out below.
            System.arraycopy(temp, 0, zipData, newPos, temp.length); //合包
            newPos += temp.length;
        }

        byte[] dataZipByte = new byte[newPos + 3]; //新建压缩后的数据byte[]

        // The header is the uncompressed size, big-endian, keeping only the low 24 bits, so 70000
        // becomes 01 11 70.
        dataZipByte[0] = (byte) ((pictureSize & 0x00ff0000) >> 16);
        dataZipByte[1] = (byte) ((pictureSize & 0x0000ff00) >> 8);
        dataZipByte[2] = (byte) ((pictureSize & 0x000000ff));

        System.arraycopy(zipData, 0, dataZipByte, 3, newPos); //数据合包

        return dataZipByte;
    }
}
