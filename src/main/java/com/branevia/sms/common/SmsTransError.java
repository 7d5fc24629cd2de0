/*
 * Turns the numeric result codes carried in the gateway's login and submit replies into Chinese
 * text for error output. Each listed constant has its own case, though codes 4 and 6 map to the
 * same text. Any code without a constant, such as 9 or 17, falls to the default branch, which
 * returns a warning string that embeds the number.
 */
package com.branevia.sms.common;

public class SmsTransError
{
	static final int RESULT_SUCCESS = 0;

	static final int RESULT_ERR_GATEWAYID = 1;
	static final int RESULT_ERR_PASSWORD = 2;
	static final int RESULT_ERR_VERSION = 3;

	static final int RESULT_ERR_MSG_LEN = 4;
	static final int RESULT_ERR_FEE_CODE = 5;
	static final int RESULT_ERR_OVER_LEN = 6;
	static final int RESULT_ERR_SERVICEID = 7;
	static final int RESULT_ERR_OVER_SPEED = 8;
	static final int RESULT_ERR_ICP = 10;
	static final int RESULT_ERR_MSG_FORMAT = 11;
	static final int RESULT_ERR_FEE_TYPE = 12;	
	static final int RESULT_ERR_VALIDTIME = 13;
	static final int RESULT_ERR_AT_TIME = 14;
	static final int RESULT_ERR_SRC = 15;
	static final int RESULT_ERR_DEST = 16;

	static final int RESULT_ERR_REMOTE_GATE = 20;
	static final int RESULT_ERR_LOGIN = 21;
	static final int RESULT_ERR_RESULT = 22;

	static final int RESULT_ERR_COMMANDID = 40;

	/**
	 * The constants are package-private, so code outside this package can only pass raw numbers
	 * here. In this package the callers pass the result field of a login or submit reply.
	 */
	public static String getErrorString(int i)
	{
		switch (i)
		{
		case RESULT_SUCCESS:
			return "正确";

		case RESULT_ERR_GATEWAYID:
			return "非法网关id";
			
		case RESULT_ERR_PASSWORD:
			return "认证错密码错";

		case RESULT_ERR_VERSION:
			return "版本太高";
			
		case RESULT_ERR_MSG_LEN:
			return "非法短信长度";
			
		case RESULT_ERR_FEE_CODE:
			return "非法资费代码";
			
		case RESULT_ERR_OVER_LEN:
			return "非法短信长度";
			
		case RESULT_ERR_SERVICEID:
			return "非法业务类型";
			
		case RESULT_ERR_OVER_SPEED:
			return "短信发送太快";
			
		case RESULT_ERR_ICP:
			return "非法ICP编号";

		case RESULT_ERR_MSG_FORMAT:
			return "非法信息格式";

		case RESULT_ERR_FEE_TYPE:
			return "非法资费类别";
			
		case RESULT_ERR_VALIDTIME:
			return "非法存活有效期";
			
		case RESULT_ERR_AT_TIME:
			return "非法定时发送时间";
			
		case RESULT_ERR_SRC:
			return "非法源号码";
			
		case RESULT_ERR_DEST:
			return "非法目的号码";
			
		case RESULT_ERR_REMOTE_GATE:
			return "连接短信网关失败";
			
		case RESULT_ERR_LOGIN:
			return "登录失败";
			
		case RESULT_ERR_RESULT:
			return "接收结果数据包失败";
			
		case RESULT_ERR_COMMANDID:
			return "命令字错";
			
		default:
			return "警告!没有对应此:" + i + "编号的错误说明!";

		}
	}

}
