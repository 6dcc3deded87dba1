/*
 * Compresses one buffer with MiniLZO's LZO1X-1 and can put a 2-byte compressed length in front of
 * the result. uncompress reads back a run of packets, decompresses each one and appends it to the
 * output. MInt carries each length in and out of the MiniLZO calls.
 */
package com.demo.epdutil;

/**
 * 数据压缩工具
 *
 */
class ZipLZO {
    private static final String TAG = "ZipLZO";
    private static final Boolean DBG = true;

    public ZipLZO() {}

    //压缩数据
    static byte[] compress(byte[] dataByte, boolean hasConstant) {

        int size = dataByte.length; //原文件大小
        int zipSize = 0; //压缩后的大小，初始是0
        MInt r = new MInt(); //用于获取压缩后的数据大小

        // The 512 spare bytes allow for output that grows on input that does not compress; the
        // length actually written comes back in r.v.
        byte[] zipData = new byte[size + 512]; //压缩后的数据byte保存至zipData
        int[] mWorkMem = new int[(size + 0xF000)]; //创建工作空间内存
        MiniLZO.lzo1x_1_compress(dataByte, size, zipData, r, mWorkMem); //压缩数据
        zipSize = r.v; //获取压缩后的数据大小

        if (hasConstant) {
            byte[] dataZipByte = new byte[zipSize + 2]; //新建压缩后的数据byte[]

            // Big-endian prefix holding only the low 16 bits of the compressed length, so a
            // 300-byte result is written as 01 2C.
            dataZipByte[0] = (byte) ((zipSize & 0xff00) >> 8);
            dataZipByte[1] = (byte) ((zipSize & 0xff));

            System.arraycopy(zipData, 0, dataZipByte, 2, zipSize); //数据合包

            return dataZipByte;
        } else {
            // The copy trims the oversized buffer down to the exact compressed length.
            byte[] dataZipByte = new byte[zipSize]; //新建压缩后的数据byte[]
            System.arraycopy(zipData, 0, dataZipByte, 0, zipSize); //数据合包
            return dataZipByte;
        }
    }

    //收到数据解压
    private static byte[] uncompress(byte[] zipData) {

        // packNum 0 means each packet carries its own uncompressed length in its header.
        return uncompress(zipData, 0);
    }

    //数据解压
    private static byte[] uncompress(byte[] zipData, int packNum) {

        int readPosition = 0;
        int onePackLen;
        int uncompressSize = 0;
        int packagePosition = 0;
        MInt r = new MInt(); //用于获取解压后的数据大小
        byte[] dataUncompress = null;
        byte[] oneData;
        byte[] temp;

        while (readPosition < zipData.length) {

            if (packNum == 0) {

                // With packNum 0 a packet starts with 4 header bytes, the uncompressed length and
                // then the compressed length, both big-endian; otherwise only the compressed
                // length is read.
                onePackLen = (zipData[readPosition++] & 0xff) << 8; //获取一包的解压后的包长度
                onePackLen = onePackLen | ((zipData[readPosition++] & 0xff)); //获取一包的解压后的包长度

            } else {
                onePackLen = packNum;
            }

            uncompressSize += onePackLen;
            int packageLength = (zipData[readPosition++] & 0xff) << 8; //获取一包压缩数据的长度
            packageLength = packageLength | ((zipData[readPosition++] & 0xff)); //获取一包压缩数据的长度

            oneData = new byte[packageLength];
            byte[] onePackByte = new byte[onePackLen + 1024]; //解压后一包数据大小
            System.arraycopy(zipData, readPosition, oneData, 0, packageLength); //分包
            packagePosition = readPosition + packageLength;
            // r.v goes in as the expected output size, and after the call it is the number of
            // bytes copied from onePackByte.
            r.v = onePackLen; //获取解压数据大小
            MiniLZO.lzo1x_decompress(oneData, packageLength, onePackByte, r); //解压数据
            // Each packet reallocates the result at the new running total and copies the earlier
            // output in front of the new bytes.
            temp = new byte[uncompressSize];
            if (dataUncompress != null) {
                System.arraycopy(dataUncompress, 0, temp, 0, dataUncompress.length); //存储原来解压后的数据
                System.arraycopy(onePackByte, 0, temp, dataUncompress.length, r.v); //存储刚解压后的数据
            } else {
                System.arraycopy(onePackByte, 0, temp, 0, r.v); //存储刚解压后的数据
            }
            dataUncompress = temp;

            readPosition = packagePosition; //移至下一包
        }

        return dataUncompress;
    }
}
