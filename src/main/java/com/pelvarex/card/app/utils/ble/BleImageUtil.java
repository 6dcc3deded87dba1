/*
 * Static helpers that turn Android bitmaps into packed bit-plane or nibble byte buffers by
 * matching each pixel to the nearest of a few reference RGB colours. They also mirror or rotate
 * bitmaps, keep or mark exactly-black and exactly-white pixels, pad arrays to a multiple of four,
 * and split a buffer into LZ4-compressed chunks. The Bitmap entry points read all pixels with
 * getPixels into one ARGB int array and pass it to a pixel2byte* routine, which fills the caller's
 * array. The only shared state is the static camera field, which roatePicture replaces on every
 * call.
 */
package com.pelvarex.card.app.utils.ble;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

public class BleImageUtil {

	/**
	 * Holds the Camera built by the latest roatePicture call; every call assigns a new one, so
	 * concurrent callers share and overwrite this field.
	 */
	public static Camera camera;

	/**
	 * Returns null for a null bitmap; otherwise output is two bit-planes of size/8 bytes each,
	 * filled by pixel2byte.
	 */
	public static byte[] get565ImageData3BitPatternFour(Bitmap b) {

		if (b == null)
			return null;

		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();
		// size/4 bytes is two planes of one bit per pixel; e.g. 16x8 = 128 pixels gives 32 bytes,
		// 16 per plane.
		byte[] data = new byte[size / 4];

		int[] pixColor = new int[size];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		// size/8 is the offset of the second plane inside data.
		pixel2byte(width, height, data, size / 8, pixColor);

		return data;
	}

	/**
	 * Writes one bit per pixel into two planes, the first starting at data[0] and the second at
	 * data[arrayLen], eight pixels per byte with the first pixel in the top bit.
	 */
	public static void pixel2byte(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		byte mask = (byte) 0X01;
		byte red = 0;
		byte black = 0;
		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			// Columns run right to left, so each row comes out mirrored horizontally.
			for (int j2 = width - 1; j2 >= 0; j2--) {

				int color = pixColor[h * width + j2];

				// The alpha byte is masked away, so transparency has no effect on the colour
				// chosen.
				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				// These are squared RGB distances to (0,0,0), (255,255,255), (0,0,255) and
				// (255,255,0) in that order; the smallest picks the bits: (255,255,255) sets both
				// planes, (0,0,0) sets none, (0,0,255) only the second, (255,255,0) only the
				// first.
				int redDiv = redV * redV + greenV * greenV + blueV * blueV;
				int blackDiv = (redV - 0xff) * (redV - 0xff) + (greenV - 0xff) * (greenV - 0xff)
						+ (blueV - 0xff) * (blueV - 0xff);
				int whiteDiv = redV * redV + greenV * greenV + (blueV - 0xff) * (blueV - 0xff);
				int yellow_div3 = (redV - 0xff) * (redV - 0xff) + (greenV - 0xff) * (greenV - 0xff)
						+ blueV * blueV;
				int v = redDiv;

				v = Math.min(blackDiv, v);
				
				v = Math.min(whiteDiv, v);

				v = Math.min(yellow_div3, v);

				// Ties go to the first check that matches: pure red (255,0,0) gives 65025 for both
				// (0,0,0) and (255,255,0), and since v equals redDiv the pixel sets no bit.
				if (v == blackDiv) {

					red |= (mask << write);
					black |= (mask << write);

				} else if (v != redDiv) {
					if (v == whiteDiv) {
						black |= (mask << write);

					} else {
						red |= (mask << write);
					}
				}

				// write counts down from bit 7; after the eighth pixel both bytes are stored and
				// reset, so a pixel count not divisible by 8 leaves its last pixels unwritten.
				--write;
				if (write < 0) {

					write = 7;

					data[j] = red;
					data[j + arrayLen] = black;

					red = 0;
					black = 0;

					j++;
				}

			}
		}

	}

	/**
	 * Packs two pixels per byte as 4-bit codes from getRGB, reading pixels in plain row-major
	 * order with no mirroring and no null check.
	 */
	public static byte[] get565ImageData3BitPattern(Bitmap b) {

		int width = b.getWidth();
		int height = b.getHeight();
		Log.d("进入", "进入图片长款:" + width + height);

		int size = b.getWidth() * b.getHeight();
		byte[] data = new byte[size / 2];

		int[] pixColor = new int[size];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		// i steps by two, so each output byte covers pixColor[i] and pixColor[i + 1].
		for (int i = 0, j = 0; i < size; i += 2) {

			int color_high = pixColor[i];
			int color_low = pixColor[i + 1];

			color_high = getRGB(color_high);
			color_low = getRGB(color_low);

			// The first pixel goes in the high nibble; codes 0..6 fit in four bits, e.g. codes 1
			// and 6 give 0x16.
			byte b1 = (byte) (color_high << 4 | color_low);

			data[j++] = b1;

		}

		return data;
	}

	/**
	 * Returns the code of the nearest of seven reference colours by squared RGB distance: 0 for
	 * (0,0,0), 1 for (255,255,255), 2 for (0,255,0), 3 for (0,0,255), 4 for (255,0,0), 5 for
	 * (255,255,0), 6 for (255,128,0). For example, (200,100,0) is 3809 from (255,128,0) but 13025
	 * from (255,0,0), so it gets 6.
	 */
	private static byte getRGB(int color) {

		int rC = (color & 0x00ff0000) >> 16;
		int gC = (color & 0x0000ff00) >> 8;
		int bC = (color & 0x000000ff);

		int green_div = rC * rC + gC * gC + bC * bC;

		int white_div = (rC - 0xff) * (rC - 0xff) + (gC - 0xff) * (gC - 0xff) + (bC - 0xff)
				* (bC - 0xff);

		int yellow_div = rC * rC + (gC - 0xff) * (gC - 0xff) + bC * bC;

		int blue_div = rC * rC + gC * gC + (bC - 0xff) * (bC - 0xff);

		int yellow_div1 = (rC - 0xff) * (rC - 0xff) + (gC - 0xff) * (gC - 0xff);
		yellow_div1 += bC * bC;

		int yellow_div2 = (rC - 0xff) * (rC - 0xff) + (gC) * (gC) + (bC) * (bC);

		int yellow_div3 = (rC - 0xff) * (rC - 0xff) + (gC - 128) * (gC - 128) + (bC) * (bC);

		// squared distance to each palette colour
		int[] all_div = { white_div, green_div, yellow_div2, yellow_div, blue_div, yellow_div1,
				yellow_div3 };

		int v = all_div[0];

		for (int i = 0; i < all_div.length; i++) {
			int v2 = all_div[i];
			v = Math.min(v2, v);
		}

		// Ties resolve in this if-chain order, codes 0 to 6, not in the array order used to find
		// the minimum.
		if (v == green_div) {
			return 0;
		} else if (v == white_div) {
			return 1;
		} else if (v == yellow_div) {
			return 2;
		} else if (v == blue_div) {
			return 3;
		} else if (v == yellow_div2) {
			return 4;
		} else if (v == yellow_div1) {
			return 5;
		} else if (v == yellow_div3) {
			return 6;
		} else {

			return 0;
		}

	}

	/**
	 * Produces three bit-planes (first, second, third) of size/8 bytes each, walking rows top to
	 * bottom with columns mirrored, eight pixels per byte with the first in the top bit.
	 */
	public static byte[] getImageBytes8Color(Bitmap b) {
		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();
		// size is rounded down to whole bytes before tripling, so j_offset0 is exactly one plane
		// length; e.g. 100 pixels give 12 bytes per plane and 36 in total.
		int arraySize = size / 8 * 3;

		byte[] data = new byte[arraySize];

		int[] pixColor = new int[size];
		int j_offset0 = arraySize / 3;
		int j_offset1 = j_offset0 * 2;

		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		byte mask = (byte) 0X01;
		byte red = 0;
		byte green = 0;
		byte blue = 0;

		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			for (int j2 = width - 1; j2 >= 0; j2--) {

				int color = pixColor[h * width + j2];

				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				int red_black_div = redV * redV + greenV * greenV + blueV * blueV;

				int black_div = (redV - 0xff) * (redV - 0xff) + (greenV - 0xff) * (greenV - 0xff)
						+ (blueV - 0xff) * (blueV - 0xff);
				int white_div = redV * redV + greenV * greenV + (blueV - 0xff) * (blueV - 0xff);

				int red_green_div = (redV - 0xff) * (redV - 0xff) + (greenV) * (greenV) + (blueV)
						* (blueV);
				int gh_div = redV * redV + (greenV - 0xff) * (greenV - 0xff) + blueV * blueV;

				int rgbooo_div = (redV - 0xff) * (redV - 0xff) + (greenV - 0xff) * (greenV - 0xff)
						+ (blueV) * (blueV);

				int red_div3 = (redV - 163) * (redV - 163) + (greenV - 73) * (greenV - 73)
						+ (blueV - 164) * (blueV - 164);

				int red_div4 = (redV - 153) * (redV - 153) + (greenV - 217) * (greenV - 217)
						+ (blueV - 234) * (blueV - 234);

				int v = red_black_div;

				// The nearest of eight reference colours sets plane bits as follows: (0,0,0) all
				// three; (255,255,255) none; (255,0,0) first and second; (0,255,0) first and
				// third; (0,0,255) second and third; (153,217,234) third only; (255,255,0) first
				// only; (163,73,164) second only.
				int[] po = { red_black_div, white_div, red_green_div, rgbooo_div, gh_div,
						black_div, red_div3, red_div4 };

				for (int i = 0; i < po.length; i++) {
					int c = po[i];
					v = Math.min(v, c);
				}

				// On ties the branch order decides, (0,0,0) first and (255,255,255) second,
				// regardless of the array order.
				if (v == red_black_div) { // black
					red |= (mask << write);
					green |= (mask << write);
					blue |= (mask << write);
				} else if (v != black_div) { // white sets no bit
					if (v == red_green_div) { // red
						red |= (mask << write);
						green |= (mask << write);
					} else if (v == gh_div) { // green
						red |= (mask << write);
						blue |= (mask << write);
					} else if (v == white_div) { // blue
						green |= (mask << write);
						blue |= (mask << write);
					} else if (v == red_div4) {
						blue |= (mask << write);
					} else if (v == rgbooo_div) { // yellow
						red |= (mask << write);
					} else if (v == red_div3) {
						green |= (mask << write);
					}
				}

				--write;

				// Once a byte fills, it is written at the same index j in all three planes, so
				// plane k holds byte j at j + k * j_offset0.
				if (write < 0) {

					write = 7;

					if (j == 48000) {
						System.out.println(h);
						System.out.println(j2);
					}

					data[j] = red;
					data[j + j_offset0] = green;
					data[j + j_offset1] = blue;

					red = 0;
					green = 0;
					blue = 0;

					j++;
				}

			}

		}

		return data;
	}

	/**
	 * Returns null for a null bitmap; otherwise two planes of width*height/8 bytes each, filled by
	 * pixel2byteRW.
	 */
	public static byte[] getNormalBytesRW(Bitmap b) {
		if (b == null)
			return null;

		int width = b.getWidth();
		int height = b.getHeight();

		int arrayLen = width * height / 4;
		byte[] data = new byte[arrayLen];

		int[] pixColor = new int[width * height];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		pixel2byteRW(width, height, data, width * height / 8, pixColor);

		return data;
	}

	/**
	 * Same two-plane layout as pixel2byte, but columns run left to right. Nearest (255,255,255)
	 * sets the first plane, nearest (255,0,0) sets the second, and nearest (0,0,0) sets neither.
	 */
	public static void pixel2byteRW(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		byte mask = (byte) 0X01;
		byte red = 0;
		byte black = 0;
		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];

				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				int red_white = (redV - 0xff) * (redV - 0xff) + (greenV - 0xff) * (greenV - 0xff)
						+ (blueV - 0xff) * (blueV - 0xff);

				int red_black = redV * redV + greenV * greenV + blueV * blueV;
				int red_red = blueV * blueV + (redV - 0xff) * (redV - 0xff) + greenV * greenV;

				int res = Math.min(red_black, red_white);
				res = Math.min(red_red, res);

				// Pure red (255,0,0) is 0 from (255,0,0), 65025 from (0,0,0) and 130050 from
				// white, so only its second-plane bit is set; a tie with white would go to white
				// because it is checked first.
				if (res == red_white) {

					red |= (mask << write);

				} else if (res == red_red) {
					black |= (mask << write);
				}

				--write;
				if (write < 0) {
					write = 7;

					data[j] = red;
					data[j + arrayLen] = black;

					red = 0;
					black = 0;

					j++;
				}

			}
		}
	}

	/**
	 * Returns null for a null bitmap; otherwise two planes of size/8 bytes each, filled by
	 * pixel2byteBW.
	 */
	public static byte[] getNormalBytesBW(Bitmap b) {
		if (b == null)
			return null;

		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();
		byte[] data = new byte[size / 4];

		int[] pixColor = new int[size];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		pixel2byteBW(width, height, data, size / 8, pixColor);

		return data;
	}

	/**
	 * Left-to-right two-plane packing against three references: (0,0,255) sets the first plane,
	 * (0,0,0) sets the second, and (255,0,0) sets neither. The int shift is narrowed back to byte
	 * by the compound assignment.
	 */
	public static void pixel2byteBW(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		int mask = 0X01;
		byte green = 0;
		byte red = 0;
		int write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];

				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				int rg_white = redV * redV + greenV * greenV;
				int rgb_white = rg_white + (blueV - 0xff) * (blueV - 0xff);

				int b_black = blueV * blueV;
				int g_red = greenV * greenV + (redV - 0xff) * (redV - 0xff);
				b_black = b_black + g_red;

				int rg_black = rg_white + blueV * blueV;

				// For (255,255,255), the distance is 130050 to both (255,0,0) and (0,0,255) and
				// 195075 to (0,0,0); rgb_white is tested first, so the pixel sets a first-plane
				// bit.
				int res = Math.min(b_black, rgb_white);
				res = Math.min(rg_black, res);

				if (res == rgb_white) {

					red |= mask << write;

				} else if (res == rg_black) {

					green |= mask << write;
				}

				--write;
				if (write < 0) {
					write = 7;

					data[j] = red;
					data[j + arrayLen] = green;

					red = 0;
					green = 0;

					j += 1;

				}

			}
		}
	}

	/**
	 * Builds a 180-degree rotation about the Y axis when doX is true, otherwise about the X axis,
	 * and applies it with filtering. Returns a new bitmap, or null if createBitmap rejects the
	 * arguments.
	 */
	public static Bitmap roatePicture(boolean doX, Bitmap bitmap) {

		camera = new Camera();
		// save and restore bracket the rotation so the Camera is back in its initial state after
		// its matrix has been copied out.
		camera.save();// 保存状态

		Matrix matrix = new Matrix();
		if (doX)
			camera.rotateY(180);
		else
			camera.rotateX(180);// 根据参数设置沿y轴或x轴旋转180度
		camera.getMatrix(matrix);// 把旋转应用到matrix
		camera.restore();// 恢复状态
		// 定义位图处理时使用的矩阵数据
		matrix.preTranslate(bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
		matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
		// 利用矩阵位图进行矩阵处理，生成新的位图
		try {
			bitmap =
					Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
							true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/**
	 * Mirrors the bitmap left to right; createBitmap shifts the negatively scaled result back to
	 * the origin.
	 */
	public static Bitmap getFlipBitmap(Bitmap b) {

		Matrix m = new Matrix();
		m.postScale(-1, 1);

		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
	}

	/**
	 * Rotates by the given degrees without filtering; createBitmap sizes the result to the rotated
	 * bounds, so angles that are not multiples of 90 give a larger bitmap.
	 */
	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
		return b;
	}

	/**
	 * Splits sourBytes into chunks of pagMaxSize bytes, the last one possibly shorter, and
	 * LZ4-compresses each chunk on its own, keeping source order. A pagMaxSize of zero throws
	 * ArithmeticException.
	 */
	public static List<byte[]> zipSmartTableData(byte[] sourBytes, int pagMaxSize) throws Exception {
		int count = sourBytes.length;

		// This is the ceiling of count/pagMaxSize: 1000 bytes at 300 per chunk gives 999/300 + 1 =
		// 4 chunks. An empty array still gives 1, because -1/pagMaxSize truncates to 0.
		int numm = (count - 1) / pagMaxSize + 1;
		List<byte[]> list = new ArrayList<byte[]>();
		int num = 0;
		for (int i = 0; i < numm; i++) {
			if (i == (numm - 1)) {
				// The last chunk takes the remainder, e.g. 1000 - 300*3 = 100 bytes; for an empty
				// input it is 0 bytes.
				pagMaxSize = count - pagMaxSize * i;
			}
			byte[] b1 = new byte[pagMaxSize];
			System.arraycopy(sourBytes, num, b1, 0, pagMaxSize);
			num = num + pagMaxSize;
			list.add(compressData(b1));
		}
		return list;
	}

	/**
	 * Compresses with the high-compression LZ4 block compressor from the pure-Java instance. The
	 * raw block stores no original length, so a decompressor must learn it from elsewhere.
	 */
	public static byte[] compressData(byte[] sourceBytes) {
		LZ4Factory factory = LZ4Factory.safeInstance();
		int decompressedLength = sourceBytes.length;
		LZ4Compressor compress = factory.highCompressor();
		// The buffer is sized for the worst case, then only the compressedLength bytes actually
		// written are copied into the result.
		int maxCompressedLength = compress.maxCompressedLength(decompressedLength);
		byte[] compressed = new byte[maxCompressedLength];
		// compress data
		int compressedLength = compress.compress(sourceBytes, 0, decompressedLength, compressed, 0, maxCompressedLength);
		byte[] result = new byte[compressedLength];
		System.arraycopy(compressed, 0, result, 0, compressedLength);
		return result;
	}

	/**
	 * Returns null for a null bitmap; otherwise it fills a size/4 buffer through pixel2byteFor185.
	 */
	private static byte[] getNormalBytes(Bitmap b) {

		if (b == null)
			return null;

		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();
		byte[] data = new byte[size / 4];

		int[] pixColor = new int[size];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		pixel2byteFor185(width, height, data, size / 8, pixColor);

		return data;
	}

	/**
	 * Uses squared distances weighted 3, 4 and 2 for red, green and blue. Only a pixel nearest
	 * (0,0,0) sets a first-plane bit; nearest (255,255,255) or (255,0,0) leaves it clear.
	 */
	public static void pixel2byteFor185(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		byte mask = (byte) 0X01;
		byte black = 0;
		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];

				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				// noBlack_div is the shared green and blue part; adding the red term gives the
				// distance to (0,0,0), and adding the (red-255) term gives the distance to
				// (255,0,0).
				int noBlack_div = greenV * 4 * greenV + blueV * 2 * blueV;
				int redDiv = noBlack_div + redV * 3 * redV;
				int blackDiv = (greenV - 0xff) * 4 * (greenV - 0xff) + (blueV - 0xff) * 2
						* (blueV - 0xff) + (redV - 0xff) * 3 * (redV - 0xff);
				int noRed_div = noBlack_div + (redV - 0xff) * 3 * (redV - 0xff);
				int v = Math.min(blackDiv, redDiv);
				v = Math.min(noRed_div, v);
				if (v == redDiv) {

					black |= (mask << write);

				}

				--write;
				if (write < 0) {

					write = 7;

					data[j] = black;
					// The second plane is written with zero for every byte, so only the first
					// plane carries pixel data.
					data[j + arrayLen] = 0;

					black = 0;

					j++;
				}

			}
		}

	}

	/**
	 * Returns null for a null bitmap; otherwise it sizes the buffer as size/4 and fills it through
	 * pixel2byteForLN.
	 */
	private static byte[] getNormalBytesLn(Bitmap b) {

		if (b == null)
			return null;

		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();
		byte[] data = new byte[size / 4];

		int[] pixColor = new int[size];
		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		pixel2byteForLN(width, height, data, size / 8, pixColor);

		return data;
	}

	/**
	 * Same weighted classification as pixel2byteFor185. After every eight pixels it writes the bit
	 * byte at j, then zero, the row and the column at j+arrayLen onward, and advances j by 3. The
	 * row and column are cast to byte, keeping only their low 8 bits.
	 */
	private static void pixel2byteForLN(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		byte mask = (byte) 0X01;
		byte black = 0;
		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {
			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];
				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);
				int noBlack_div = greenV * 4 * greenV + blueV * 2 * blueV;
				int redDiv = noBlack_div + redV * 3 * redV;
				int blackDiv = (greenV - 0xff) * 4 * (greenV - 0xff) + (blueV - 0xff) * 2
						* (blueV - 0xff) + (redV - 0xff) * 3 * (redV - 0xff);
				int noRed_div = noBlack_div + (redV - 0xff) * 3 * (redV - 0xff);
				int v = Math.min(blackDiv, redDiv);
				v = Math.min(noRed_div, v);
				if (v == redDiv) {

					black |= (mask << write);

				}
				--write;
				if (write < 0) {

					write = 7;

					data[j] = black;
					data[j + arrayLen] = 0;
					data[j + 1 + arrayLen] = (byte) h;
					data[j + 2 + arrayLen] = (byte) j2;

					j = j + 3;

					black = 0;

				}
			}
		}

	}

	/**
	 * Weighted three-way match: nearest (0,0,0) sets the first byte's bit and nearest (255,0,0)
	 * sets the second's. Each record writes the two bytes, then the low 8 bits of the row and
	 * column, and advances j by 3 + arrayLen.
	 */
	private static void pixel2byteLnRed(int width, int height, byte[] data, int arrayLen, int[] pixColor) {
		byte mask = (byte) 0X01;
		byte black = 0;
		byte red = 0;
		byte write = 7;
		int j = 0;
		for (int h = 0; h < height; h++) {
			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];
				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);
				int noBlack_div = greenV * 4 * greenV + blueV * 2 * blueV;
				int redDiv = noBlack_div + redV * 3 * redV;
				int blackDiv = (greenV - 0xff) * 4 * (greenV - 0xff) + (blueV - 0xff) * 2
						* (blueV - 0xff) + (redV - 0xff) * 3 * (redV - 0xff);
				int yellow_div = noBlack_div + (redV - 0xff) * 3 * (redV - 0xff);

				int v = Math.min(blackDiv, redDiv);
				v = Math.min(yellow_div, v);
				if (v == redDiv) {

					black |= (mask << write);

				} else if (v == yellow_div) {
					red |= (mask << write);

				}
				--write;
				if (write < 0) {

					write = 7;

					data[j] = black;
					data[j + arrayLen] = red;
					data[j + 1 + arrayLen] = (byte) h;
					data[j + 2 + arrayLen] = (byte) j2;

					j = j + 3 + arrayLen;

					black = 0;
					red = 0;

				}
			}
		}

	}

	/**
	 * Weighted match where only the pixel nearest (0,0,0) sets a bit. Each record is the bit byte,
	 * then the low 8 bits of row and column, and arrayLen is used as the stride between records.
	 */
	private static void pixel2byteDW(int width, int height, byte[] data, int arrayLen, int[] pixColor) {

		byte mask = (byte) 0X01;
		byte black = 0;
		byte write = 7;
		int j = 0;

		for (int h = 0; h < height; h++) {

			for (int j2 = 0; j2 < width; j2++) {

				int color = pixColor[h * width + j2];

				int redV = (color & 0x00ff0000) >> 16;
				int greenV = (color & 0x0000ff00) >> 8;
				int blueV = (color & 0x000000ff);

				int noBlack_div = greenV * 4 * greenV + blueV * 2 * blueV;

				int redDiv = noBlack_div + redV * 3 * redV;
				int blackDiv = (greenV - 0xff) * 4 * (greenV - 0xff) + (blueV - 0xff) * 2
						* (blueV - 0xff) + (redV - 0xff) * 3 * (redV - 0xff);

				int noRed_div = noBlack_div + (redV - 0xff) * 3 * (redV - 0xff);

				int v = Math.min(blackDiv, redDiv);
				v = Math.min(noRed_div, v);

				if (v == redDiv) {
					black |= (mask << write);

				}

				--write;
				if (write < 0) {

					write = 7;

					data[j] = black;
					data[j + 1] = (byte) h;
					data[j + 2] = (byte) j2;

					j = j + arrayLen;

					black = 0;

				}
			}
		}

	}

	/**
	 * 获取位图中黑色和白色的像素点
	 * 
	 * @param bitmap
	 *            位图
	 * @return 位图中黑色和白色的像素点
	 * 
	 */
	public static ArrayList<Point> getBlackWhitePixels(Bitmap bitmap) {

		ArrayList<Point> arrayPoint = new ArrayList<Point>();

		// Walks column by column, so points come out sorted by x, then y. Only exact RGB (0,0,0)
		// or (255,255,255) match, whatever the alpha.
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {

				int pixel = bitmap.getPixel(i, j);

				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);

				/** 是黑色的像素点 * */
				if (red == 0 && green == 0 && blue == 0) {
					arrayPoint.add(new Point(i, j));
				}

				/** 是白色的像素点 * */
				else if (red == 255 && green == 255 && blue == 255) {
					arrayPoint.add(new Point(i, j));
				}

			}
		}

		return arrayPoint;

	}

	/**
	 * 获取位图中黑色和白色像素点的坐标
	 */
	public static ArrayList<Pair<Integer, Integer>> getBlackWhitePixelPositions(Bitmap bitmap) {

		ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
		// Same column-major walk and exact-match test as getBlackWhitePixels, returning (x, y)
		// pairs instead of Points.
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixel = bitmap.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				/** 黑色的像素点 * */
				if (red == 0 && green == 0 && blue == 0) {
					list.add(new Pair<Integer, Integer>(i, j));
				} else if (red == 255 && green == 255 && blue == 255) {/** 白色的像素点 * */
					list.add(new Pair<Integer, Integer>(i, j));
				}
			}
		}

		return list;

	}

	/**
	 * 创建黑白图片：黑色和白色的像素点变为黑色，其他像素点变为白色
	 */

	public static Bitmap createBlackWhiteBitmap(Bitmap bitmap) {
		// The output is a new ARGB_8888 bitmap of the same size; the source bitmap is only read.
		Bitmap returnBitmap =
				Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixel = bitmap.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				/** 黑色的像素点 * */
				if (red == 0 && green == 0 && blue == 0) {
					returnBitmap.setPixel(i, j, 0xff000000);
				}
				/** 白色的像素点 * */
				else if (red == 255 && green == 255 && blue == 255) {
					// Exact white also becomes opaque black, the same as exact black, so the
					// output marks matches rather than keeping their colour.
					returnBitmap.setPixel(i, j, 0xff000000);
				} else {
					returnBitmap.setPixel(i, j, 0xffffffff);
				}

			}
		}
		return returnBitmap;
	}

	/**
	 * 获取黑白图片
	 * 
	 * 只保留黑色和白色的像素点
	 * 
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap createBlackWhitePixelBitmap(Bitmap bitmap) {

		// Only exact black or white pixels are written into the new bitmap; no other pixel is set.
		Bitmap returnBitmap =
				Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixel = bitmap.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				/** 黑色的像素点 * */
				if (red == 0 && green == 0 && blue == 0) {
					// The source pixel is copied whole, alpha included.
					returnBitmap.setPixel(i, j, pixel);
				} else if (red == 255 && green == 255 && blue == 255) {/** 白色的像素点 * */
					returnBitmap.setPixel(i, j, pixel);
				}

			}
		}

		return returnBitmap;
	}

	/**
	 * 转换成byte1bit的模式， 1是黑色和白色的像素点
	 */
	public byte[] convertBitmapToByteArray(Bitmap bitmap) {

		// Instance method giving one byte per pixel in row-major order (index y*width + x): 1 for
		// exact black or white, 0 otherwise.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		byte[] returnBytes = new byte[width * height];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int pixel = bitmap.getPixel(j, i);

				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);

				/** 黑色的像素点 * */
				if (red == 0 && green == 0 && blue == 0) {
					returnBytes[i * width + j] = 1;
				}
				/** 白色的像素点 * */
				else if (red == 255 && green == 255 && blue == 255) {
					returnBytes[i * width + j] = 1;
				}
				/** 其他颜色的像素点 * */
				else {
					returnBytes[i * width + j] = (byte) 0x00;
				}

			}
		}
		return returnBytes;
	}

	/**
	 * 填充字节数组，使其字节数可被4整除
	 */

	public static byte[] padByteArray(byte[] sourceBytes) {
		// Always returns a new array whose length is rounded up to a multiple of 4 with zero
		// bytes, e.g. 10 bytes become 12; 12 bytes are copied unchanged.
		int length = sourceBytes.length;

		int offset = 4;

		if (length % offset != 0) {
			// 求余数
			int over = length % offset;
			offset = offset - over;
		} else {
			offset = 0;
		}

		byte[] padedBytes = new byte[length + offset];

		// 数组复制
		System.arraycopy(sourceBytes, 0, padedBytes, 0, length);

		int endIndex = padedBytes.length;

		for (int i = length; i < endIndex; i++) {
			padedBytes[i] = 0;
		}

		return padedBytes;
	}

	/**
	 * Instance method that applies the same round-up-to-4 padding to each array and returns new
	 * arrays in the original list order.
	 */
	public List<byte[]> padByteArrayList(List<byte[]> sourceBytesList) {

		List<byte[]> padedBytesList = new ArrayList<byte[]>();

		for (byte[] sourceBytes : sourceBytesList) {

			int length = sourceBytes.length;

			int offset = 4;

			if (length % offset != 0) {
				// 求余数
				int over = length % offset;
				offset = offset - over;
			} else {
				offset = 0;
			}

			byte[] padedBytes = new byte[length + offset];

			// 数组复制
			System.arraycopy(sourceBytes, 0, padedBytes, 0, length);

			int endIndex = padedBytes.length;

			for (int i = length; i < endIndex; i++) {
				padedBytes[i] = 0;
			}

			padedBytesList.add(padedBytes);
		}

		return padedBytesList;

	}

	/**
	 * Rotates the image 90 degrees counter-clockwise, then packs four 2-bit colour codes from
	 * getE5Color1 into each byte. There is no null check.
	 */
	public static byte[] getImageBytesE51(Bitmap b) {


		Log.e("最新e5专题算法","000011111111000222220");



		int width = b.getWidth();
		int height = b.getHeight();

		int size = b.getWidth() * b.getHeight();

		byte[] data = new byte[size/4];

		int[] pixColor = new int[size];

		b.getPixels(pixColor, 0, width, 0, 0, width, height);

		// Pixel (x, y) moves to row width-1-x and column y of an image whose rows are height
		// pixels long; the source top-right pixel becomes index 0.
		int[] pixColorRotate = new int[width * height];

		for (int i = 0; i < width * height; i++) {
			int x = i % width;
			int y = i / width;

			pixColorRotate[(width - 1 - x) * height + y] = pixColor[i];

		}

		// i steps by four, and each group of four consecutive rotated pixels becomes one byte, so
		// the output is size/4 bytes.
		for(int i=0, j=0;i<size;i+=4){

			int color_1 = pixColorRotate[i];
			int color_2 = pixColorRotate[i+1];
			int color_3 = pixColorRotate[i+2];
			int color_4 = pixColorRotate[i+3];

			color_1 = getE5Color1(color_1);
			color_2 = getE5Color1(color_2);
			color_3 = getE5Color1(color_3);
			color_4 = getE5Color1(color_4);

			// The first pixel fills the top two bits; codes 1, 0, 3 and 2 give binary 01 00 11 10,
			// which is 0x4E.
			byte dx = (byte) (color_1<<6|color_2<<4|color_3<<2|(color_4));

			data[j++] = dx;

		}


		return data;
	}
	/**
	 * Returns 0 for nearest (0,0,0), 1 for (255,255,255), 2 for (255,255,0) and 3 for (255,0,0),
	 * by squared RGB distance. For example, (255,128,0) is 16129 from (255,255,0) and 16384 from
	 * (255,0,0), so it gets 2.
	 */
	private static byte getE5Color1(int color){

		int rC = (color & 0x00ff0000) >> 16;
		int gC = (color & 0x0000ff00) >> 8;
		int bC = (color & 0x000000ff);

		int green_div = rC*rC+gC*gC+bC*bC;

		int red_div = (rC-0xff)*(rC-0xff)+gC*gC+bC*bC;
		int white_div = (rC-0xff)*(rC-0xff)+(gC-0xff)*(gC-0xff)+(bC-0xff)*(bC-0xff);

		int yellow_div = (rC-0xff)*(rC-0xff)+(gC-0xff)*(gC-0xff)+bC*bC;

		int[] all_div = {white_div,green_div,red_div,yellow_div};
		int v = all_div[0];
		for(int i=0;i<all_div.length;i++){
			int v2 = all_div[i];
			v = Math.min(v2, v);
		}

		// Ties resolve in this order: (0,0,0), then white, then (255,0,0), then (255,255,0).
		if(v==green_div){
			return 0;

		}else if(v==white_div){

			return 1;
		}else if(v==red_div){
			return 3;

		}else if(v==yellow_div){

			return 2;
		}else {

			return 0;
		}

	}

}
