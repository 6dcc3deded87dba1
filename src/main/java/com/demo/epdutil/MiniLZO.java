package com.demo.epdutil;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.lzo_uintp;

/**
 * LZO1X-1 in the MiniLZO calling style, handed on to lzo-java (org.anarres.lzo). The packets are
 * raw LZO1X blocks without any header.
 */
class MiniLZO {
    /** Compresses in[0..inLen) into out; the compressed length is left in outLen.v. */
    static int lzo1x_1_compress(byte[] in, int inLen, byte[] out, MInt outLen, int[] workMem) {
        lzo_uintp len = new lzo_uintp(out.length);
        int r = new LzoCompressor1x_1().compress(in, 0, inLen, out, 0, len);
        outLen.v = len.value;
        return r;
    }

    /** Decompresses in[0..inLen) into out; the decompressed length is left in outLen.v. */
    static int lzo1x_decompress(byte[] in, int inLen, byte[] out, MInt outLen) {
        lzo_uintp len = new lzo_uintp(out.length);
        int r = LzoDecompressor1x_safe.decompress(in, 0, inLen, out, 0, len, null);
        outLen.v = len.value;
        return r;
    }
}
