/*
 * Holds one received short message, either decoded from a fixed-layout byte record or filled in
 * field by field through setters, and exposes its fields through getters. The byte-array
 * constructor moves a single cursor through the record in a fixed order, so every field sits at a
 * fixed offset and the record must hold at least 294 bytes. Text fields are kept as fixed-size,
 * NUL-padded byte arrays. getMsgContent and getMsgContentHex read only the first iMsgLen bytes of
 * the content buffer, so the length and format fields decide how the content is interpreted.
 */
package com.branevia.sms.common;

import com.branevia.utils.Convert;

import java.nio.charset.Charset;

public class DeliverMsg {

	// 接收短消息
	private int iGateWayID = 0; // 网关号
	/**
	 * Each array's length is exactly the number of bytes the constructor copies for that field, so
	 * resizing one shifts every later offset in the record.
	 */
	private byte szMsgID[] = new byte[23]; // 信息标识
	private int iMsgLevel = 0; // 信息级别
	private byte szServiceID[] = new byte[10 + 1]; // 业务类型
	private int iMsgFormat = 0; // 信息内容编码方式
	private byte szSrcTermID[] = new byte[21 + 1]; // 源终端MSISDN号码
	private int iIsReply = 0; // 是否状态报告
	private int iMsgLen = 0; // 信息长度
	/**
	 * Holds 161 bytes. setMsgContent throws IndexOutOfBoundsException for longer content, and the
	 * content readers clamp iMsgLen to this size.
	 */
	private byte szMsgContent[] = new byte[160 + 1]; // 信息内容
	private byte szDestTermID[] = new byte[21 + 1]; // 目的终端MSISDN号码
	private byte cTpPid = 0; // GSM协议类型
	private byte cTpUdhi = 0;// 协议头标识
	private int iSrcGWID;
	private int iFlag = 0; //网关原号码流水号

	private int iRoute = 0;
	private byte szLinkID[] = new byte[20 + 1];

	// 生成初始化对象
	public DeliverMsg() {
	}

	// 按字段顺序解析数据,整数字段经 Convert.WinToJava 转换字节序
	public DeliverMsg(byte[] szData) {

		// 数据临时存储
		int iTmpInt = 0;
		int iTmpInt1 = 0;
		int iTmpInt2 = 0;
		int iTmpInt3 = 0;

		int j = 0;
		
		// Each four-byte integer is built most significant byte first, and & 0xff stops negative
		// bytes from sign-extending; the result then passes through Convert.WinToJava. The gateway
		// ID sits at offsets 0 to 3.
		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iGateWayID = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iGateWayID = Convert.WinToJava(this.iGateWayID);

		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iSrcGWID = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iSrcGWID = Convert.WinToJava(this.iSrcGWID);

		// The message ID occupies offsets 8 to 30, and the level follows at 31 to 34.
		System.arraycopy(szData, j, szMsgID, 0, szMsgID.length);
		j += szMsgID.length;
		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iMsgLevel = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iMsgLevel = Convert.WinToJava(this.iMsgLevel);

		System.arraycopy(szData, j, szServiceID, 0, szServiceID.length);
		j += szServiceID.length;
		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iMsgFormat = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iMsgFormat = Convert.WinToJava(this.iMsgFormat);

		System.arraycopy(szData, j, szSrcTermID, 0, szSrcTermID.length);
		j += szSrcTermID.length;
		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iIsReply = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iIsReply = Convert.WinToJava(this.iIsReply);

		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iMsgLen = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iMsgLen = Convert.WinToJava(this.iMsgLen);

		// The content always takes 161 bytes, at offsets 80 to 240, whatever iMsgLen says, so the
		// destination number starts at 241.
		System.arraycopy(szData, j, szMsgContent, 0, szMsgContent.length);
		j += szMsgContent.length;

		System.arraycopy(szData, j, szDestTermID, 0, szDestTermID.length);		
		j += szDestTermID.length;

		// The two single bytes at offsets 263 and 264 are stored as read, with no integer
		// conversion.
		this.cTpPid = szData[j++];
		this.cTpUdhi = szData[j++];

		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iFlag = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iFlag = Convert.WinToJava(this.iFlag);
		
		iTmpInt = szData[j++] & 0xff;
		iTmpInt1 = szData[j++] & 0xff;
		iTmpInt2 = szData[j++] & 0xff;
		iTmpInt3 = szData[j++] & 0xff;
		this.iRoute = (iTmpInt << 24) + (iTmpInt1 << 16) + (iTmpInt2 << 8)
				+ (iTmpInt3 << 0);
		this.iRoute = Convert.WinToJava(this.iRoute);
		
		// The link ID spans offsets 273 to 293, which is the last byte the constructor reads.
		System.arraycopy(szData, j, szLinkID, 0, szLinkID.length);
		j += szMsgID.length;
		
	}

	// 设置发送内容
	public void setMsgContent(String sContent) {

		// getBytes uses the platform default charset. The new bytes overwrite only the start of
		// the buffer, so older bytes past iMsgLen stay in place, but the content readers ignore
		// them.
		byte[] szContent = sContent.getBytes();

		// 拷贝数组
		System.arraycopy(szContent, 0, szMsgContent, 0, szContent.length);
		iMsgLen = szContent.length;

		return;

	}

	// 设置源终端
	public void setSrcTermID(String sSrcTerm) {

		byte[] szSrcTerm = sSrcTerm.getBytes();
		// No length field is updated here. A value longer than 22 bytes throws, and a shorter one
		// leaves earlier bytes after it.
		System.arraycopy(szSrcTerm, 0, szSrcTermID, 0, szSrcTerm.length);
	}

	// 设置目的终端
	public void setDestTermID(String sDestTerm) {

		byte[] szDestTerm = sDestTerm.getBytes();
		System.arraycopy(szDestTerm, 0, szDestTermID, 0, szDestTerm.length);
	}

	// 设置业务ID
	public void setServiceID(String sServiceID) {

		byte szServiceID[] = sServiceID.getBytes();
		System.arraycopy(szServiceID, 0, this.szServiceID, 0, szServiceID.length);
	}

	public void setLinkID(String sLinkID) {

		byte szLinkID[] = sLinkID.getBytes();
		System.arraycopy(szLinkID, 0, this.szLinkID, 0, szLinkID.length);
	}

	// 设置网关ID号
	public void setGateWayID(int iGatewayID) {

		this.iGateWayID = iGatewayID;

	}

	// 得到网关ID号
	public int getGateWayID() {

		return this.iGateWayID;

	}

	// 得到消息流水号
	public byte[] getMsgID() {
		// Returns the internal array, not a copy, so a caller's writes change this message; the
		// other array getters behave the same way.
		return szMsgID;
	}

	// 得到级别
	public int getMsgLevel() {
		return iMsgLevel;
	}

	// 得到业务ID号
	public byte[] getServiceID() {

		return this.szServiceID;

	}

	// 得到信息编码
	public int getMsgFormat() {
		return iMsgFormat;
	}

	// 得到源终端MSISDN号码
	public byte[] getSrcTermID() {
		return szSrcTermID;
	}

	// 是否状态报告
	public int getIsReply() {
		return iIsReply;
	}

	// 得到信息长度
	public int getMsgLen() {
		return iMsgLen;
	}

	// 得到信息内容(字节)
	public byte[] getMsgContentBytes() {
		return szMsgContent;
	}

	// 返回信息内容的16进制字符串
	public String getMsgContentHex() {
		StringBuffer strBuffer = new StringBuffer();
		// Clamps to the buffer size, so an iMsgLen of 200 still emits only 161 bytes.
		int iLen = Math.min(this.getMsgLen(), szMsgContent.length);

		for (int i = 0; i < iLen; i++) {
			strBuffer.append(new String(Convert.byteToHex(szMsgContent[i])));
		}

		return strBuffer.toString();
	}

	// 得到信息内容(字符)
	public String getMsgContent() {

		int Len;
		char char_MsgContent[] = null;

		Len = Math.min(getMsgLen(), szMsgContent.length);
		if (Len <= 0)
			return "";

		// Format 8 decodes big-endian two-byte characters, so bytes 0x4E and 0x2D become char
		// 0x4E2D. An iMsgLen of 200 clamps to 161, which is odd, so this branch returns an empty
		// string.
		if (this.iMsgFormat == 8) {
			if (Len % 2 != 0) {
				System.err
						.println("Error:interApiDeliver(int MsgFormat) Length of UCS2 format sm is :"
								+ Len);
				return "";
			}
			char_MsgContent = new char[Len / 2];

			for (int i = 0, j = 0; i < Len; i += 2, j++)
				char_MsgContent[j] = (char) (((szMsgContent[i] & 0xff) << 8) + (szMsgContent[i + 1] & 0xff));

			return new String(char_MsgContent);
		} else if (this.iMsgFormat == 15) {
			// Format 15 is GB text and keeps the bytes untrimmed.
			return new String(szMsgContent, 0, Len, Charset.forName("GBK"));
		} else {
			// Other formats decode with the platform default charset and then trim, which drops
			// the NUL padding and spaces at either end.
			return new String(szMsgContent, 0, Len).trim();
		}

	}

	// 得到目的终端MSISDN号码
	public byte[] getDestTermID() {
		return szDestTermID;
	}

	// 得到GSM协议类型
	public byte getTpPid() {
		return cTpPid;
	}

	public byte getTpUdhi() {
		return cTpUdhi;
	}

	public int getSrcGWID() {
		return iSrcGWID;
	}

	public void setFlag(int iFlag) {
		this.iFlag = iFlag;
	}

	public int getFlag() {
		return iFlag;
	}
	
	public void setRoute(int iRoute){
		this.iRoute = iRoute;
	}

	public int getRoute(){
		return iRoute;
	}	
	public byte[] getLinkID() {
		return this.szLinkID;
	}
}
