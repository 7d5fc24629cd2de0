/*
 * Offline checks of the SMS message codecs: how SMService.createMessage fills fee fields and
 * content, SubmitMsg's fixed byte layout, DeliverMsg decoding of each format, and SmsTransError
 * text. Integers on the wire are little-endian, so buffers are read through a LITTLE_ENDIAN
 * ByteBuffer.
 */
package com.branevia.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevia.sms.common.DeliverMsg;
import com.branevia.sms.common.LoginMsg;
import com.branevia.sms.common.SmsTransError;
import com.branevia.sms.common.SubmitMsg;
import com.branevia.sms.common.SubmitRespMsg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SmsCodecTest {

	/**
	 * A service with an empty onMessage. Its fields are set directly instead of being read from
	 * configuration.
	 */
	static SMService service() {
		SMService service = new SMService() {
			public void onMessage(DeliverMsg msg) {
			}
		};
		service.serviceId = "BZ";
		service.feeType = "02";
		service.serviceFlag = "";
		return service;
	}

	static String text(byte[] b) {
		// trim() also strips the trailing zero bytes that pad fixed-width fields.
		return new String(b).trim();
	}

	@Test
	public void createMessageChoosesTheFeeTerm() {
		// Three cases: with the first number set, the fee term is the second argument and the fee
		// user type is 3. When a third number is passed, it becomes the fee term, also with type
		// 3. Otherwise the fee term is the first argument and the type is 0.
		SubmitMsg m = service().createMessage("13900000001", "13800000000", null, "hi", "", 0x0F, 100);
		assertEquals("13800000000", text(m.getFeeTermID()));
		assertEquals(3, m.getFeeUserType());

		m = service().createMessage("13900000001", "10086", "13700000000", "hi", "", 0x0F, 100);
		assertEquals("13700000000", text(m.getFeeTermID()));
		assertEquals(3, m.getFeeUserType());

		m = service().createMessage("13900000001", "10086", null, "hi", "", 0x0F, 100);
		assertEquals("13900000001", text(m.getFeeTermID()));
		assertEquals(0, m.getFeeUserType());
	}

	@Test
	public void createMessageTakesTextOrHex() throws Exception {
		// Format 0x0F keeps the text as GBK bytes. Format 8 reads the content as hex, so 8 digits
		// give 4 bytes.
		SubmitMsg m = service().createMessage("139", "10086", null, "张三", "", 0x0F, 1);
		assertEquals("张三", m.getMsgContent());
		assertArrayEquals("张三".getBytes("GBK"), Arrays.copyOf(m.getMsgContentBytes(), m.getMsgLen()));
		m = service().createMessage("139", "10086", null, "4E2D6587", "", 8, 1);
		assertEquals(4, m.getMsgLen());
		assertEquals("中文", m.getMsgContent());
	}

	@Test
	public void submitWireLayout() {
		SubmitMsg m = new SubmitMsg();
		m.setGateWayID(100);
		m.setMsgFormat(15);
		m.setSrcTermID("13800000000");
		m.setDestTermID("13900000001");
		m.setMsgContent("abc".getBytes());
		// 398 is exactly enough bytes; the 397-byte buffer below must overflow.
		byte[] buf = new byte[398];
		m.readToBuffer(buf);
		ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
		// Gateway id 100 sits little-endian in bytes 1 to 4.
		assertArrayEquals(new byte[] { 100, 0, 0, 0 }, Arrays.copyOfRange(buf, 1, 5));
		assertEquals(15, b.getInt(24));
		assertEquals("13800000000", new String(buf, 74, 11));
		assertEquals("13900000001", new String(buf, 96, 11));
		// The content length, 3 for "abc", is stored just before the content at 122.
		assertEquals(3, b.getInt(118));
		assertEquals("abc", new String(buf, 122, 3));
		assertEquals(2, buf[397]);
		try {
			m.readToBuffer(new byte[397]);
			throw new AssertionError("short buffer");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// Length 4 gives 414 and 3 gives -1.
		assertEquals(414, LoginMsg.getMsgLength(4));
		assertEquals(-1, LoginMsg.getMsgLength(3));
		// 200 hex bytes are expected to be cut to 161.
		m.setMsgContentHex(String.join("", Collections.nCopies(200, "41")));
		assertEquals(161, m.getMsgLen());
		byte[] resp = new byte[31];
		// Bytes 27 and 28 read little-endian: 0x01, 0x80 gives 0x8001.
		resp[27] = 1;
		resp[28] = (byte) 0x80;
		assertEquals(0x8001, new SubmitRespMsg(resp).get_iResult());
	}

	/**
	 * Builds a 294-byte deliver buffer with the gateway id at 0, the format at 46, the length at
	 * 76 and the content from 80.
	 */
	static DeliverMsg deliver(int format, byte[] content, int len) {
		ByteBuffer b = ByteBuffer.allocate(294).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, 40000).putInt(46, format).putInt(76, len);
		b.position(80);
		b.put(content);
		return new DeliverMsg(b.array());
	}

	@Test
	public void deliverDecodesEachFormat() throws Exception {
		DeliverMsg d = deliver(8, new byte[] { 0x4E, 0x2D, 0x65, (byte) 0x87 }, 4);
		assertEquals(40000, d.getGateWayID());
		assertEquals(8, d.getMsgFormat());
		assertEquals("中文", d.getMsgContent());
		assertEquals("4E2D6587", d.getMsgContentHex());
		// Three bytes cannot form whole two-byte characters in format 8, so the expected text is
		// empty.
		assertEquals("", deliver(8, new byte[] { 0x4E, 0x2D, 0x65 }, 3).getMsgContent());
		// Format 15 keeps the spaces, while format 0 trims them.
		assertEquals(" 张 ", deliver(15, " 张 ".getBytes("GBK"), 4).getMsgContent());
		assertEquals("ab", deliver(0, " ab ".getBytes(), 4).getMsgContent());
		assertEquals("", deliver(0, new byte[0], 0).getMsgContentHex());
	}

	@Test
	public void errorStrings() {
		assertEquals("认证错密码错", SmsTransError.getErrorString(2));
		// An unknown code still yields text that carries the number.
		assertTrue(SmsTransError.getErrorString(99).contains(":99编号"));
	}
}
