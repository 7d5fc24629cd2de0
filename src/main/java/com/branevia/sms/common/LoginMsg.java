/*
 * Maps message type codes to fixed total message lengths and checks whether the stored incoming
 * type is known. The in and out fields are static and shared by every user of the class, and none
 * of them is set here. While inMsgType keeps its initial -1, isLegalHead returns false.
 */
package com.branevia.sms.common;

public class LoginMsg {
	static int inLength = -1;
	static int inVer = -1;
	static int inMsgType = -1;
	static int inSequenceID = 0;
	
	static int outLength = -1;
	static int outMsgType = -1;	
	static int outSequenceID = 0;
	
	final static int CC_LOGIN_MSG = 0x00000001;
	/**
	 * Each response code is its request code plus 0x00800000.
	 */
	final static int CC_LOGIN_MSG_RESP = 0x00800001;
	final static int CC_LOGOUT_MSG = 0x00000002;
	final static int CC_LOGOUT_MSG_RESP = 0x00800002;
	final static int CC_SUBMIT_MSG = 0x00000004;
	final static int CC_SUBMIT_MSG_RESP = 0x00800004;
	final static int CC_DELIVER_MSG = 0x00000005;
	final static int CC_DELIVER_MSG_RESP = 0x00800005;		
	final static int CC_ACTIVE_TEST = 0x00000008;
	final static int CC_ACTIVE_TEST_RESP = 0x00800008;
	
	final static int CC_HEAD_LEN = 16;
	
	public static boolean isLegalHead(){
		if (getMsgLength(inMsgType)==-1) 
			return false;
		else return true;
	}
	
	// 按消息类型返回消息长度,未知类型返回-1
	public static int getMsgLength(int MsgType)
	{
		// Lengths are fixed per type, and several are the head alone. Unknown types give -1.
		switch (MsgType)
		{
			case CC_LOGIN_MSG_RESP:
				return 24;
			case CC_LOGOUT_MSG_RESP:
				return CC_HEAD_LEN;
			case CC_LOGIN_MSG:
				return 83;
			case CC_LOGOUT_MSG:
				return CC_HEAD_LEN;
			case CC_SUBMIT_MSG:
				return 414;
			case CC_SUBMIT_MSG_RESP:
				return CC_HEAD_LEN;
			// 310 equals the 16-byte head plus the 294 bytes that the DeliverMsg byte-array
			// constructor reads.
			case CC_DELIVER_MSG:
				return 310;
			case CC_DELIVER_MSG_RESP:
				return 47;
			case CC_ACTIVE_TEST:
				return CC_HEAD_LEN;
			case CC_ACTIVE_TEST_RESP:
				return CC_HEAD_LEN;
			default:
				return -1;
		} 
	}
}
