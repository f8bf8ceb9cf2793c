/*
 * Static conversions between strings and binary values. They build a name-based UUID from a URL,
 * turn hex text into bytes and Base64 into unsigned byte values, and reverse the order of
 * two-character pairs. They also pack separate byte values into a big-endian float, int or short.
 */
package com.zenmelia.yimei.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.UUID;

public class FormatStringUtil {

	public static String urlToUUID(String url) {

		// nameUUIDFromBytes gives an MD5-based UUID, so the same URL bytes always map to the same
		// string; getBytes uses the platform default charset.
		return UUID.nameUUIDFromBytes(url.getBytes()).toString();

	}

	public static byte[] TranStringToByte(String ori) {
		int j = 0;
		// Two hex digits make one byte, so an odd final character is ignored: "1a2" gives the
		// single byte 0x1a.
		byte[] Bytes = new byte[ori.length() / 2];
		for (int i = 0; i < ori.length() / 2; i++) {
			byte temp = uniteBytes(ori.substring(j, j + 1), ori.substring(j + 1, j + 2));
			j = j + 2;
			Bytes[i] = temp;
		}
		return Bytes;
	}

	private static byte uniteBytes(String src0, String src1) {
		// Each digit is decoded on its own, the high one is shifted left four bits and ORed with
		// the low one: "a" and "f" give 0xaf. A non-hex digit makes Byte.decode throw
		// NumberFormatException.
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		return (byte) (b0 | b1);
	}

	public static int[] Base64ToIntArray(String ori) {
		byte[] Bytes = Base64.decode(ori, Base64.DEFAULT);
		int[] ReturnInt = new int[Bytes.length];
		for (int i = 0; i < Bytes.length; i++) {
			// Negative bytes are raised by 256, so every value lies in 0..255; for example, byte
			// -1 becomes 255.
			if (Bytes[i] < 0) {
				ReturnInt[i] = Bytes[i] + 256;
			} else {
				ReturnInt[i] = Bytes[i];
			}

		}
		return ReturnInt;
	}

	public static String ReverseStr(String ori) {
		String Temp = "";
		// Reverses whole pairs, not characters: "a1b2c3" becomes "c3b2a1". With odd length the
		// last character is dropped, so "abc" gives "ab".
		int lengh = ori.length() / 2;
		if (ori.length() == 0) {
			return ori;
		}
		for (int j = lengh; j > 0; j--) {

			Temp += ori.substring(j * 2 - 2, j * 2);

		}
		return Temp;

	}

	public static float byteToFloat(int b1, int b2, int b3, int b4) {
		byte[] v = new byte[4];
		v[0] = (byte) b1;
		v[1] = (byte) b2;
		v[2] = (byte) b3;
		v[3] = (byte) b4;
		// ByteBuffer is big-endian by default, so b1 is the most significant byte.
		ByteBuffer bb = ByteBuffer.wrap(v);
		FloatBuffer fb = bb.asFloatBuffer();
		return fb.get();
	}

	public static int byteToInt(int b1, int b2, int b3, int b4) {
		byte[] v = new byte[4];
		v[0] = (byte) b1;
		v[1] = (byte) b2;
		v[2] = (byte) b3;
		v[3] = (byte) b4;
		ByteBuffer bb = ByteBuffer.wrap(v);
		IntBuffer ib = bb.asIntBuffer();
		return ib.get();
	}

	public static short byteToShort(int b1, int b2) {
		byte v[] = new byte[4];
		v[0] = (byte) b1;
		v[1] = (byte) b2;
		// Only the first two bytes are read, with b1 as the high byte.
		ByteBuffer bb = ByteBuffer.wrap(v);
		ShortBuffer sb = bb.asShortBuffer();
		return sb.get();
	}
}
