package com.branevia.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志: each line goes to standard output with the time in front.
 */
public class Logger {

	public static void write(String msg) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg);
	}

	public static void write(String msg, Throwable e) {
		write(msg);
		e.printStackTrace(System.out);
	}

	public static void write(Throwable e) {
		write(String.valueOf(e), e);
	}
}
