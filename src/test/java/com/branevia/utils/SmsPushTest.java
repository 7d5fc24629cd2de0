/*
 * Checks the hex push messages built by two SmsPush classes, which differ in a few header bytes
 * and in the case of the length digits, and the byte helpers.
 */
package com.branevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmsPushTest {

	static final String URL = "http://a.example/x";

	static final String URL_HEX = "687474703A2F2F612E6578616D706C652F78";

	@Test
	public void pushMessageOfMain() {
		String body = "01056A0045C60C03" + URL_HEX + "00080103" + "E4BDA0" + "000101";
		// body is a hex string with two digits per byte, so body.length() / 2 is its byte count,
		// written here in lower-case hex; the other class upper-cases it.
		assertEquals("0605040B8423F072060A03AE81EAAF828D" + Integer.toHexString(body.length() / 2) + "D687" + body,
				SmsPush.getPushMsg("你", URL));
	}

	@Test
	public void pushMessageOfSmsCommon() {
		String body = "01056A0045C6080C03" + URL_HEX + "000103" + "E4BDA0" + "000101";
		assertEquals("060504" + "0B8423F0" + "72060A03AE81EAAF828D" + Integer.toHexString(body.length() / 2).toUpperCase() + "D687" + body,
				com.branevia.sms.common.SmsPush.getPushMsg("你", URL));
	}

	@Test
	public void turnFuncAndByteHelpers() {
		assertEquals("0605040B8423F0DC0601AE02056A0045C60C03" + URL_HEX + "000103E4BDA0000101", SmsPush.TurnFunc("你", URL));
		assertEquals("0AFF", SmsPush.byteToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		// The int comes back least significant byte first.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, SmsPush.IntToByte(0x01020304));
		byte[] out = new byte[3];
		assertEquals(2, SmsPush.AsiicStringToHex("4F60", out));
		assertArrayEquals(new byte[] { 0x4F, 0x60, 0 }, out);
		// Text that isn't hex returns 0 and zeroes the whole buffer, clearing the 4F 60 written
		// before.
		assertEquals(0, SmsPush.AsiicStringToHex("zz", out));
		assertArrayEquals(new byte[3], out);
	}
}
