/*
 * Static text helpers for SQL literals, HTML, JavaScript, regex replacements, GBK re-decoding and
 * file reading.
 */
package com.branevia.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;

public class StringUtils {

	// SQL字符串中的单引号加倍
	public static String escapeSQL(String s) {
		// For example, O'Neil becomes O''Neil.
		return s == null ? null : s.replace("'", "''");
	}

	// 作为正则替换串时原样输出; null 当作空串
	public static String escapeRepl(String s) {
		return s == null ? "" : Matcher.quoteReplacement(s);
	}

	// HTML 特殊字符转义; null 当作空串
	public static String escapeHTMLTags(String s) {
		if (s == null) {
			return "";
		}
		// The & is replaced first, so the entities added after it are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// 放入JavaScript字符串时转义
	public static String escapeJScriptTags(String s) {
		if (s == null) {
			return "";
		}
		// The backslash goes first, so the backslashes added for the quotes are not doubled.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	// 按ISO-8859-1读入的请求文字重新按GBK解码; null 仍为 null
	public static String parseChinese(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Recovers the original bytes, then reads them as GBK. If the charset fails, the input
			// comes back unchanged.
			return new String(s.getBytes("ISO-8859-1"), "GBK");
		} catch (Exception e) {
			return s;
		}
	}

	// 读取文本文件(平台默认字符集)
	public static String getFileTxt(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			// Reads the whole file at once and decodes it with the platform charset.
			return new String(in.readAllBytes());
		} finally {
			in.close();
		}
	}
}
