/*
 * Parses a submit response from a buffer of at least 31 bytes: a 4-byte gateway ID, a 23-byte
 * message ID and a 4-byte result. Each int is assembled first byte highest and then passed through
 * Convert.WinToJava. Only the result is exposed.
 */
package com.branevia.sms.common;

import com.branevia.utils.Convert;

public class SubmitRespMsg
{
	private int	iGateWayID;

	private byte[] szMsgID;

	private int	iResult;
	public SubmitRespMsg(byte[] buffer)
	{
		iGateWayID = 0;
		szMsgID = new byte[23];
		iResult = 0;
		int p = 0;
		int byte1 = 0;
		int byte2 = 0;
		int byte3 = 0;
		int byte4 = 0;
		byte1 = buffer[p++] & 0xff;
		byte2 = buffer[p++] & 0xff;
		byte3 = buffer[p++] & 0xff;
		byte4 = buffer[p++] & 0xff;
		iGateWayID = (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0);
		iGateWayID = Convert.WinToJava(iGateWayID);
		
		System.arraycopy(buffer,p,szMsgID ,0,szMsgID.length);
		p += szMsgID.length;
		
		byte1 = buffer[p++] & 0xff;
		byte2 = buffer[p++] & 0xff;
		byte3 = buffer[p++] & 0xff;
		byte4 = buffer[p++] & 0xff;
		iResult = (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0);
		iResult = Convert.WinToJava(iResult);
								
	}
	public int get_iResult()
	{
		return iResult;
	}
}
