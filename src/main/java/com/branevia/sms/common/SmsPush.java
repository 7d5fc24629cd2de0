/*
 * Builds a WAP Push short message as an uppercase hex string from three pieces joined in a fixed
 * order: a user data header, a PDU header, and a body carrying the URL and subject.
 */
package com.branevia.sms.common;

public class SmsPush {

	// 生成 WAP Push 短信的16进制串
	public static String getPushMsg(String subject, String url) {
		String pushString = "";

		// 消息体
		String body = "";

		body += "01";

		body += "05";

		body += "6A";

		body += "00";

		body += "45";

		body += "C6";

		body += "08";

		body += "0C";

		body += "03";

		// url 的16进制串
		body += byteArrayToHexString(url.getBytes());

		body += "00";

		body += "01";

		body += "03";

		// 标题(UTF-8)的16进制串
		try {
			// A null subject throws inside the try, the exception is swallowed, and the title
			// bytes are left out of the body.
			body += byteArrayToHexString(subject.getBytes("UTF-8"));
		} catch (Exception e) {
		}

		body += "00";
		body += "01";
		body += "01";

		int length = body.length();

		// 消息头
		String pdu = "";

		pdu += "72";

		pdu += "06";

		pdu += "0A";

		pdu += "03";
		pdu += "AE";

		pdu += "81";
		pdu += "EAAF82";
		pdu += "8D";
		// length counts the body's bytes, two hex digits each, written in unpadded uppercase hex:
		// 40 digits give 14.
		pdu += Integer.toHexString(length / 2).toUpperCase();
		pdu += "D687";

		// 用户数据头
		String udh = "";
		udh += "06";
		udh += "05";
		udh += "04";

		udh += "0B";

		udh += "84";

		udh += "23";

		udh += "F0";

		pushString = udh + pdu + body;

		return pushString;
	}

	public static String byteArrayToHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += byteToHexString(b[i]);
		}
		return result;
	}

	public static String byteToString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Appends signed decimal values with no separator, so bytes 1 and -2 give 1-2.
			result += b[i];
		}
		return result;
	}

	public static String byteToHexString(byte b) {
		// Shifts a signed byte into the range 0 to 255 and splits it into two hex digits, so -1
		// becomes 255, which gives F and F.
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return HexCode[d1] + HexCode[d2];

	}

	private static String[] HexCode = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "A", "B", "C", "D", "E", "F" };

}
