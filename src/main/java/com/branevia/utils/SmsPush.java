/*
 * Builds hex-encoded push payloads from a title or content text and a URL, with helpers that
 * convert between bytes and hex. getPushMsg and TurnFunc both place the hex of the URL and the
 * text between fixed hex segments. getPushMsg also prefixes a header whose length field is
 * computed from its body. IntToByte gives a four-byte little-endian form of an int.
 */
package com.branevia.utils;

public final class SmsPush{
 
	public static int AsiicStringToHex( String strSrc,byte[] byteOutput)
	{ 
		try
		{
			// The output length is half the input's byte count, so a trailing odd digit is
			// ignored; "4A6" gives one byte, 0x4A.
			byte[] byteHex=new byte[strSrc.getBytes().length/2]; 
			for (int i=0;i<byteHex.length;i++)
			{
				byteHex[i] = (byte)Integer.valueOf(strSrc.substring(i*2,i*2+2),16).intValue();
			}
			// Copies at most byteOutput.length bytes, but returns the full decoded length, which
			// may be larger.
			System.arraycopy(byteHex,0,byteOutput,0,Math.min(byteHex.length,byteOutput.length));
			return byteHex.length;
		}
		catch (Exception e)
		{
			// Any parse failure, such as a non-hex digit, zero-fills the output and returns 0.
			System.arraycopy(new byte[byteOutput.length],0,byteOutput,0,byteOutput.length);
			return 0;
		}
		
	}
	
	public static String byteToHexString(byte[] b)
	{
		 String strNew;  
		 String sb = "";
		 for (int i=0;i<b.length;i++)
		 {
			 // Masking with 0xff keeps negative bytes to two digits, so (byte)-1 gives "ff";
			 // single digits get a leading zero, so 10 gives "0a".
			 strNew=Integer.toHexString(b[i]&0xff);

			 if (strNew.length()<=1)
			 {
				 strNew = "0" + strNew;
			 }
			 
			 sb += strNew;
		 }

		 return sb.toUpperCase();
	}
	
	// little-endian byte order
	public static byte[] IntToByte(int WinInt)
	{
		byte[] byteResult;
		byteResult = new byte[4];
		try
		{
			// e.g. 0x12345678 gives the bytes 78 56 34 12.
			byteResult[3]=(byte)(WinInt>>24);
			byteResult[2]=(byte)(WinInt>>16);
			byteResult[1]=(byte)(WinInt>>8);
			byteResult[0]=(byte)WinInt;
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
			byte[] byUTF8 = strMsgTitle.getBytes("UTF-8");

			// URL bytes use the platform default charset, while the title is encoded as UTF-8.
			String strBody = "01056A0045C60C03" + byteToHexString(strPushUrl.getBytes()) + "00080103" + byteToHexString(byUTF8) + "000101";
			
			// Two hex characters make one byte, so the length is bytes in hex, padded to two
			// digits; a 26-byte body gives "1a", while 256 bytes or more give three digits, left
			// unpadded.
			String strHexLen = Integer.toHexString(strBody.length() / 2);
			if (strHexLen.length()<=1)
			{
				strHexLen = "0" + strHexLen;
			}
			String strudh = "0605040B8423F072060A03AE81EAAF828D" + strHexLen + "D687";
			
			return strudh + strBody;
			
		}
		catch (Exception e)
		{
			System.out.println(SmsPush.class.getClass() + e.getMessage());
			return null;
		}
		
	} 
	
	
	public  static String TurnFunc(String szContent,String szURL)
	{
		try
		{
			String strUrlResult = byteToHexString(szURL.getBytes("UTF-8"));
			String strMsgResult = byteToHexString(szContent.getBytes("UTF-8"));
			
			// Unlike getPushMsg, no length field is computed here, and both the URL and the
			// content are UTF-8.
			String strMidStr = "0605040B8423F0DC0601AE02056A0045C60C03" + strUrlResult + "000103" + strMsgResult + "000101";
			
			return strMidStr.toUpperCase();		
		}
		catch (Exception e)
		{
			System.out.println(SmsPush.class.getClass() + e.getMessage());
			return null;
		}
		
	}

	public static void main(String[] args) throws Exception
	{
		System.out.println(getPushMsg("", "http://push.sample.example:9000/down.jsp?id=23422222222222222222"));
	}

}
