package com.branevia.utils;

public final class SmsPush{
 
	public static int AsiicStringToHex( String strSrc,byte[] byteOutput)
	{ 
		try
		{
			byte[] byteHex=new byte[strSrc.getBytes().length/2]; 
			for (int i=0;i<byteHex.length;i++)
			{
				byteHex[i] = (byte)Integer.valueOf(strSrc.substring(i*2,i*2+2),16).intValue();
			}
			System.arraycopy(byteHex,0,byteOutput,0,Math.min(byteHex.length,byteOutput.length));
			return byteHex.length;
		}
		catch (Exception e)
		{
			System.arraycopy(new byte[byteOutput.length],0,byteOutput,0,byteOutput.length);
			return 0;
		}
		
	}
	
	public static String byteToHexString(byte[] b)
	{
		 String strNew;  
		 String sb = new String("");
		 for (int i=0;i<b.length;i++)
		 {
			 strNew=Integer.toHexString(b[i]&0xff);

			 if (strNew.length()<=1)
			 {
				 strNew = new StringBuilder("0").append(strNew).toString();
			 }
			 
			 sb = new StringBuilder(sb).append(strNew).toString();
		 }

		 return sb.toUpperCase();
	}
	
	// little-endian byte order
	public static byte[] IntToByte(int WinInt)
	{
		byte[] byteResult;
		byteResult = new byte[4];
		int   i;
		try
		{
			byteResult[3]=(byte)((i=(WinInt>>24)&0xFF)&0xff);
			byteResult[2]=(byte)((i=(WinInt>>16)&0xFF)&0xff);
			byteResult[1]=(byte)((i=(WinInt>>8) &0xFF)&0xff);
			byteResult[0]=(byte)((i=(WinInt>>0 )&0xFF)&0xff);
			return byteResult;
		}
		catch(Exception e)
		{
			(new AssertionError(e.getMessage())).printStackTrace();
			e.printStackTrace();
		}
		return null;
	}
	
	// builds the hex-encoded push message: UDH header followed by the body with URL and title
	public static String getPushMsg(String strMsgTitle,String strPushUrl)
	{
		
		try
		{
			byte[] MsgContent = new byte[160];
				
			byte[] byUTF8 = new byte[strMsgTitle.getBytes("UTF-8").length];

			System.arraycopy(strMsgTitle.getBytes("UTF-8"), 0, byUTF8, 0, byUTF8.length);

			String strMsgResult = "";
			String strBody = "";
			String strPud = "";
			String strudh = "";
			String strFMTTemp = "";
			String strUnicodeResult = "";
			String strHexLen = "";
			
			strBody = new StringBuilder(strBody).append("01056A0045C60C03").append(byteToHexString(strPushUrl.getBytes())).append("00080103").append(byteToHexString(byUTF8)).append("000101").toString();
			
			strHexLen = Integer.toHexString(strBody.length() / 2);
			if (strHexLen.length()<=1)
			{
				strHexLen = new StringBuilder("0").append(strHexLen).toString();
			}
			strudh = new StringBuilder(strudh).append("0605040B8423F072060A03AE81EAAF828D").append(strHexLen).append("D687").toString();
			strMsgResult = new StringBuilder(strudh).append(strBody).toString();
			
			return strMsgResult;
			
		}
		catch (Exception e)
		{
			String strError = new String(SmsPush.class.getClass() + e.getMessage());
			System.out.println(strError);
			return null;
		}
		
	} 
	
	
	public  static String TurnFunc(String szContent,String szURL)
	{
		try
		{
			int iUTFURL = 0;
			int iUTFMsgLen = 0;
			byte[] szUtf8URL = new byte[szURL.getBytes("UTF-8").length];
			byte[] szUtf8Msg = new byte[szContent.getBytes("UTF-8").length];
			
			System.arraycopy(szURL.getBytes("UTF-8"), 0, szUtf8URL, 0, szUtf8URL.length);
			System.arraycopy(szContent.getBytes("UTF-8"), 0, szUtf8Msg, 0, szUtf8Msg.length);

			String strUrlResult = "";
			String strMsgResult = "";			
			strUrlResult = byteToHexString(szUtf8URL);
			strMsgResult =byteToHexString(szUtf8Msg);
			
			String strMidStr = "";
			strMidStr =new StringBuilder("0605040B8423F0DC0601AE02056A0045C60C03").append(strUrlResult).append("000103").append(strMsgResult).append("000101").toString();

			int iMsgLen = strMidStr.length() / 2;	
			
			return strMidStr.toUpperCase();		
		}
		catch (Exception e)
		{
			String strError = new String(SmsPush.class.getClass() + e.getMessage());
			System.out.println(strError);
			return null;
		}
		
	}

	public static void main(String[] args) throws Exception
	{
		System.out.println(getPushMsg("", "http://push.sample.example:9000/down.jsp?id=23422222222222222222"));
	}

}
