/*
 * Parses date-time text in the fixed pattern below.
 */
package com.branevia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	// "yyyy-MM-dd HH:mm:ss" 转为日期
	public static Date getDateTime(String dateTime) throws ParseException {
		// Builds a fresh formatter on each call, so concurrent callers share no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
	}
}
