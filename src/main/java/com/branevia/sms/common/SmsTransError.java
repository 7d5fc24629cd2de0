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

	public static String getErrorString(int i)
	{
		switch (i)
		{
		case 0:
			return new String("正确");

		case 1:
			return new String("非法网关id");
			
		case 2:
			return new String("认证错密码错");

		case 3:
			return new String("版本太高");
			
		case 4:
			return new String("非法短信长度");
			
		case 5:
			return new String("非法资费代码");
			
		case 6:
			return new String("非法短信长度");
			
		case 7:
			return new String("非法业务类型");
			
		case 8:
			return new String("短信发送太快");
			
		case 10:
			return new String("非法ICP编号");

		case 11:
			return new String("非法信息格式");

		case 12:
			return new String("非法资费类别");
			
		case 13:
			return new String("非法存活有效期");
			
		case 14:
			return new String("非法定时发送时间");
			
		case 15:
			return new String("非法源号码");
			
		case 16:
			return new String("非法目的号码");
			
		case 20:
			return new String("连接短信网关失败");
			
		case 21:
			return new String("登录失败");
			
		case 22:
			return new String("接收结果数据包失败");
			
		case 40:
			return new String("命令字错");
			
		default:
			return new String("警告!没有对应此:" + i + "编号的错误说明!");

		}
	}

}
