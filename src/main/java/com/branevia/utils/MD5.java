/*
 * Hashes text with MD5 and formats the digest as hex.
 */
package com.branevia.utils;

import java.security.MessageDigest;

public class MD5 {

	// 字符串的MD5摘要, 32位小写16进制
	public String getMD5(String src) throws Exception {
		// getBytes() uses the platform default charset.
		byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes());
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing with 0x100 always gives three hex digits, and substring(1) keeps the last
			// two. For 0x0A this gives "10a", then "0a".
			buffer.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return buffer.toString();
	}
}
