/*
 * Static helpers that format a millisecond timestamp or a date string with a caller-given pattern,
 * and describe how long ago a Date was as a Chinese relative phrase. Each call builds its own
 * SimpleDateFormat in the China locale, so calls share no formatter state.
 */
package com.zenmelia.yimei.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 时间转换
	 * 
	 * @param cl时间
	 *            ,fomate准换格式
	 * */
	public static String format(long cl, String fomate) {
		String time = "";
		// Negative timestamps and empty patterns return an empty string instead of throwing.
		if (cl < 0 || TextUtils.isEmpty(fomate)) {
			return time;
		}
		SimpleDateFormat formatDate = new SimpleDateFormat(fomate, Locale.CHINA);
		Date dt = new Date(cl);
		time = formatDate.format(dt);
		return time;
	}

	/**
	 * 时间转换
	 * 
	 * @param cl时间
	 *            ,fomate准换格式
	 * */
	public static String format(String cl, String fomate) {
		String time = "";
		if (TextUtils.isEmpty(cl) || TextUtils.isEmpty(fomate)) {
			return time;
		}
		SimpleDateFormat formatDate = new SimpleDateFormat(fomate, Locale.CHINA);
		try {
			// The input must already match the pattern, and it is parsed and re-formatted with
			// that same pattern; on a parse failure the empty result is returned.
			Date dt = formatDate.parse(cl);
			time = formatDate.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	public static String getTimeLong(Date creat) {
		Date nowData = new Date();
		long timelong = nowData.getTime() - creat.getTime();
		String timeStr = "";
		// Picks the largest whole unit, using 365-day years: a 90-minute gap gives 0 years, then 0
		// days, then 1 hour. A creat in the future makes the gap negative, so every unit is below
		// one and the just-now text is returned.
		int yeas = (int) (timelong / (365L * 24 * 60 * 60 * 1000));
		if (yeas > 0) {
			timeStr = yeas + "年前";
		} else {
			int days = (int) (timelong / (24 * 60 * 60 * 1000));
			if (days > 0) {
				timeStr = days + "天前";
			} else {
				int hous = (int) (timelong / (60 * 60 * 1000));
				if (hous > 0) {
					timeStr = hous + "小时前";
				} else {
					int mints = (int) (timelong / (60 * 1000));
					if (mints > 0) {
						timeStr = mints + "分钟前";
					} else {
						timeStr = "刚刚";
					}
				}

			}

		}
		return timeStr;
	}
}
