/*
 * Lenient parsing of strings into numbers and booleans. Each parse method returns 0 or false when
 * the input is null, empty or fails to parse, instead of throwing. An equality check treats an
 * empty left side as unequal.
 */
package com.zenmelia.yimei.util;

import android.text.TextUtils;

public class StrParseUtil {

	public static float parseFloat(String string) {
		float f = 0;
		if (!TextUtils.isEmpty(string)) {
			try {
				f = Float.parseFloat(string);
			} catch (NumberFormatException e) {
			}
		}
		return f;
	}

	public static int parseInt(String string) {
		int i = 0;
		if (!TextUtils.isEmpty(string)) {
			try {
				i = Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		}
		return i;
	}

	public static double parseDouble(String string) {
		double d = 0f;
		if (!TextUtils.isEmpty(string)) {
			try {
				d = Double.parseDouble(string);
			} catch (NumberFormatException e) {
			}
		}
		return d;
	}
	
	public static long parseLong(String string) {
		long d = 0;
		if (!TextUtils.isEmpty(string)) {
			try {
				d = Long.parseLong(string);
			} catch (NumberFormatException e) {
			}
		}
		return d;
	}

	public static boolean parseBoolean(String string) {
		boolean d = false;
		// Boolean.parseBoolean does not throw; any text other than "true", ignoring case, gives
		// false.
		if (!TextUtils.isEmpty(string)) {
			try {
				d = Boolean.parseBoolean(string);
			} catch (NumberFormatException e) {
			}
		}
		return d;
	}

	public static boolean equal(String compare, String obj) {
		// A null or empty compare returns false even when obj matches, so equal("", "") is false.
		if (TextUtils.isEmpty(compare))
			return false;
		return compare.equals(obj);
	}
}
