package cn.lorvaria.thunderfighterassist.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	/**
	 * A "yyyy-MM-dd HH:mm:ss" time as a friendly text: 刚刚, n分钟前, n小时前, 昨天, 前天, n天前,
	 * or the date itself when it is older; a text that is no such time comes back as it is.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException e) {
			return sdate;
		}
		// A time in the future gives a negative count and so 刚刚.
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Hours are rounded down: 90 minutes gives 1小时前.
			return minutes / 60 + "小时前";
		}
		// Days are whole: 1439 minutes is still 23小时前, 1440 is 昨天, and 11 days or more show the
		// date.
		long days = minutes / (24 * 60);
		if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}
}
