/*
 * Parses the two date formats the server sends and formats today's date. Both parsers answer null
 * instead of throwing on bad text.
 */
package com.jaldelio.lucky_draw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the server writes them and as the app keeps them.
 */
public class TimeHelper {

	/** 解析普通格式 "yyyy-MM-dd HH:mm:ss" 的时间，格式不符时返回null */
	public static Date getDateFromnormal(String time) {
		try {
			// Parsed in the device's default time zone, unlike the server format below, which is
			// read as UTC.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解析服务器的UTC时间 "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"，格式不符时返回null */
	public static Date convertToServerDateTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 今天的日期 "yyyy-MM-dd" */
	public static String getDayTime() {
		// Formatted in the default time zone, so the day changes at local midnight.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
