/*
 * Holds the fields of one outgoing short message and serializes them into a fixed 398-byte layout.
 * Callers fill fields through the setters, which copy strings and byte arrays into preallocated
 * fixed-width arrays and cut long input. readToBuffer then lays every field out in declaration
 * order. getMsgContent turns the stored content back into text from iMsgLen and iMsgFormat, so
 * both the format and the content must be set before it gives the intended text. Array getters
 * hand out the internal arrays themselves, so writes through them show up in the next
 * readToBuffer.
 */
package com.branevia.sms.common;

import java.nio.charset.Charset;

public class SubmitMsg
{
	private byte	        btPrior ;
	private int	            iGateWayID ;
	private int	            iNeedReply ;
	private int	            iMsgLevel ;
	private byte[]          szServiceID;	
	private int	            iMsgFormat ;
	private byte[]          szFeeType;
	private byte[]          szFeeCode;
	private byte[]          szValidTime;	
	private byte[]          szAtTime;
	private byte[]          szSrcTermID;
	private byte[]          szDestTermID;
	private int	            iMsgLen ;
	private byte[]          szMsgContent;
	private byte[]          szMsgID;
	private byte	        cFeeUserType ;
	private byte[]          szFeeTerminalID;
	private byte[]          szGivenValueSgip;				
	private byte	        cAgentFlagSgip = 1;
	private int    		    iMsgTypeSgip ;			
	private byte	        cTpPid ;			
	private byte	        cTpUdhi ;			
	private int	            iFlag;			
	private int	            iRoute;			
	private byte[]          szLinkID;
	private byte[]	        szServiceFlag;
	private byte            cMorelatetoMTFlag = 2;
	
	/**
	 * These array sizes fix the width of every byte field on the wire. readToBuffer writes each
	 * array at its full length, so resizing one shifts the offset of every later field and changes
	 * the 398-byte total. No setter reallocates them, so the widths stay fixed for the object's
	 * life.
	 */
	public SubmitMsg()
	{
		btPrior = 0;
		iGateWayID = 0;
		iNeedReply = 0;
		iMsgLevel = 0;
		szServiceID = new byte[11];
		iMsgFormat = 0;
		szFeeType = new byte[3];
		szFeeCode = new byte[7];
		szValidTime = new byte[18];
		szAtTime = new byte[18];
		szSrcTermID = new byte[22];
		szDestTermID = new byte[22];
		iMsgLen = 0;
		// There are 161 bytes of content space. setMsgLen clamps iMsgLen to this width, and
		// readToBuffer writes all 161 bytes whatever iMsgLen says.
		szMsgContent = new byte[161];
		szMsgID = new byte[23];
		cFeeUserType = 0;
		szFeeTerminalID = new byte[22];
		szGivenValueSgip = new byte[6];
		cAgentFlagSgip = 1;
		iMsgTypeSgip = 0;
		cTpPid = 0;
		cTpUdhi = 0;
		iFlag = 0;
		iRoute = 0;
		szLinkID = new byte[21];
		szServiceFlag = new byte[26];
		cMorelatetoMTFlag = 2;
	}
		
	// integers are written little-endian, byte fields at their fixed widths
	public void readToBuffer(byte[] buffer)
	{
		// buffer must hold at least 398 bytes. A shorter one throws an index-out-of-bounds
		// exception partway through, after the earlier fields are already written.
		int p = 0;
		buffer[p++] = btPrior;
		// Low byte first, so a gateway ID of 100 (0x64) goes out as 64 00 00 00.
		buffer[p++] = (byte)((iGateWayID >> 0) & 0xff );
		buffer[p++] = (byte)((iGateWayID >> 8) & 0xff );
		buffer[p++] = (byte)((iGateWayID >> 16)&0xff );
		buffer[p++] = (byte)((iGateWayID >> 24)&0xff );
		
		buffer[p++] = (byte)((iNeedReply >> 0) & 0xff );
		buffer[p++] = (byte)((iNeedReply >> 8) & 0xff );
		buffer[p++] = (byte)((iNeedReply >> 16)&0xff );
		buffer[p++] = (byte)((iNeedReply >> 24)&0xff );
		
		buffer[p++] = (byte)((iMsgLevel >> 0) & 0xff );
		buffer[p++] = (byte)((iMsgLevel >> 8) & 0xff );
		buffer[p++] = (byte)((iMsgLevel >> 16)&0xff );
		buffer[p++] = (byte)((iMsgLevel >> 24)&0xff );

		System.arraycopy(szServiceID,0,buffer,p,szServiceID.length);
		p += szServiceID.length;
		
		buffer[p++] = (byte)((iMsgFormat >> 0) & 0xff );
		buffer[p++] = (byte)((iMsgFormat >> 8) & 0xff );
		buffer[p++] = (byte)((iMsgFormat >> 16)&0xff );
		buffer[p++] = (byte)((iMsgFormat >> 24)&0xff );

		System.arraycopy(szFeeType,0,buffer,p,szFeeType.length);
		p += szFeeType.length;

		System.arraycopy(szFeeCode,0,buffer,p,szFeeCode.length);
		p += szFeeCode.length;
		
		System.arraycopy(szValidTime,0,buffer,p,szValidTime.length);
		p += szValidTime.length;

		System.arraycopy(szAtTime,0,buffer,p,szAtTime.length);
		p += szAtTime.length;
		
		System.arraycopy(szSrcTermID,0,buffer,p,szSrcTermID.length);
		p += szSrcTermID.length;
		
		System.arraycopy(szDestTermID,0,buffer,p,szDestTermID.length);
		p += szDestTermID.length;
		
		// The length sits at offset 118, ahead of the content. The content is still copied at its
		// full 161 bytes, so bytes past iMsgLen go out too, whether zeros or leftovers from longer
		// earlier content.
		buffer[p++] = (byte)((iMsgLen >> 0) & 0xff );
		buffer[p++] = (byte)((iMsgLen >> 8) & 0xff );
		buffer[p++] = (byte)((iMsgLen >> 16)&0xff );
		buffer[p++] = (byte)((iMsgLen >> 24)&0xff );

		System.arraycopy(szMsgContent,0,buffer,p,szMsgContent.length);
		p += szMsgContent.length;

		// No setter here fills szMsgID, so these 23 bytes stay zero unless a caller writes into
		// the array returned by getMsgID.
		System.arraycopy(szMsgID,0,buffer,p,szMsgID.length);
		p += szMsgID.length;
		
		buffer[p++] = cFeeUserType;
		
		System.arraycopy(szFeeTerminalID,0,buffer,p,szFeeTerminalID.length);
		p += szFeeTerminalID.length;


		System.arraycopy(szGivenValueSgip,0,buffer,p,szGivenValueSgip.length);
		p += szGivenValueSgip.length;
		
		buffer[p++] = cAgentFlagSgip;
		
		buffer[p++] = (byte)((iMsgTypeSgip >> 0) & 0xff );
		buffer[p++] = (byte)((iMsgTypeSgip >> 8) & 0xff );
		buffer[p++] = (byte)((iMsgTypeSgip >> 16)&0xff );
		buffer[p++] = (byte)((iMsgTypeSgip >> 24)&0xff );
		
		buffer[p++] = cTpPid;
		buffer[p++] = cTpUdhi;
		
		buffer[p++] = (byte)((iFlag >> 0) & 0xff );
		buffer[p++] = (byte)((iFlag >> 8) & 0xff );
		buffer[p++] = (byte)((iFlag >> 16)&0xff );
		buffer[p++] = (byte)((iFlag >> 24)&0xff );

		buffer[p++] = (byte)((iRoute >> 0) & 0xff );
		buffer[p++] = (byte)((iRoute >> 8) & 0xff );
		buffer[p++] = (byte)((iRoute >> 16)&0xff );
		buffer[p++] = (byte)((iRoute >> 24)&0xff );

		System.arraycopy(szLinkID,0,buffer,p,szLinkID.length);
		p += szLinkID.length;
		System.arraycopy(szServiceFlag, 0, buffer, p, szServiceFlag.length);
		p += szServiceFlag.length;
		// The last byte lands at offset 397, making 398 bytes in all.
		buffer[p++] = cMorelatetoMTFlag;
		return;
	}
	
	
	public void setPrior(byte prior)
	{
		this.btPrior = prior;
	}
	public void setGateWayID(int gateWayID)
	{
		this.iGateWayID = gateWayID;
	}
	public void setNeedReply(int needReply)
	{
		this.iNeedReply = needReply;
	}
	public void setMsgLevel(int msgLevel)
	{
		this.iMsgLevel = msgLevel;
	}
	/**
	 * Every String setter here follows one pattern: encode with the platform default charset, copy
	 * into the front of the fixed array, and cut at the array width. A shorter value overwrites
	 * only its own bytes, so "BZ" after "ABCDE" leaves "BZCDE". A value exactly as wide as the
	 * array leaves no zero byte after it, and null throws NullPointerException.
	 */
	public void setServiceID(String serviceID)
	{
		if(serviceID.getBytes().length > szServiceID.length)
		{
			System.arraycopy(serviceID.getBytes(),0,szServiceID,0,szServiceID.length);
		}
		else
		{
			System.arraycopy(serviceID.getBytes(),0,szServiceID,0,serviceID.getBytes().length);
		}
	}
	public void setMsgFormat(int msgFormat)
	{
		this.iMsgFormat = msgFormat;
	}
	public void setFeeType(String feeType)
	{
		if(feeType.getBytes().length > szFeeType.length)
		{
			System.arraycopy(feeType.getBytes(),0,szFeeType,0,szFeeType.length);
		}
		else
		{
			System.arraycopy(feeType.getBytes(),0,szFeeType,0,feeType.getBytes().length);
		}
	}
	public void setFeeCode(String feeCode)
	{
		if(feeCode.getBytes().length > szFeeCode.length)
		{
			System.arraycopy(feeCode.getBytes(),0,szFeeCode,0,szFeeCode.length);
		}
		else
		{
			System.arraycopy(feeCode.getBytes(),0,szFeeCode,0,feeCode.getBytes().length);
		}
	}
	public void setValidTime(String validTime)
	{
		if(validTime.getBytes().length > szValidTime.length)
		{
			System.arraycopy(validTime.getBytes(),0,szValidTime,0,szValidTime.length);
		}
		else
		{
			System.arraycopy(validTime.getBytes(),0,szValidTime,0,validTime.getBytes().length);
		}
	}
	public void setAtTime(String atTime)
	{
		if(atTime.getBytes().length > szAtTime.length)
		{
			System.arraycopy(atTime.getBytes(),0,szAtTime,0,szAtTime.length);
		}
		else
		{
			System.arraycopy(atTime.getBytes(),0,szAtTime,0,atTime.getBytes().length);
		}
	}
	public void setSrcTermID(String srcTermID)
	{
		if(srcTermID.getBytes().length > szSrcTermID.length)
		{
			System.arraycopy(srcTermID.getBytes(),0,szSrcTermID,0,szSrcTermID.length);
		}
		else
		{
			System.arraycopy(srcTermID.getBytes(),0,szSrcTermID,0,srcTermID.getBytes().length);
		}
	}
	
	public void setDestTermID(String destTermID)
	{
		if(destTermID.getBytes().length > szDestTermID.length)
		{
			System.arraycopy(destTermID.getBytes(),0,szDestTermID,0,szDestTermID.length);
		}
		else
		{
			System.arraycopy(destTermID.getBytes(),0,szDestTermID,0,destTermID.getBytes().length);
		}
	}

	/**
	 * Any value outside 0..161 becomes 161, not 0, so -1 and 500 both store 161. Only iMsgLen
	 * changes; the content bytes stay untouched.
	 */
	public void setMsgLen(int length)
	{
		if(length >= 0 && length <= szMsgContent.length)
		{
			this.iMsgLen = length;
		}
		else
		{
			this.iMsgLen = szMsgContent.length;
		}
	}

	/**
	 * Copies from index 0 and sets iMsgLen to the copied count. For example, 9 GBK bytes give
	 * length 9, while a 200-byte array gives 161 with its last 39 bytes dropped. Bytes past the
	 * new length keep whatever earlier content left there.
	 */
	public void setMsgContent(byte[] content)
	{
		if(content.length > szMsgContent.length)
		{
			System.arraycopy(content,0,szMsgContent,0,szMsgContent.length);
			setMsgLen(szMsgContent.length);
		}
		else
		{
			System.arraycopy(content,0,szMsgContent,0,content.length);
			setMsgLen(content.length);
		}
	}

	/**
	 * Each two hex digits make one byte, so "4F60" stores 0x4F and 0x60 with length 2. Like
	 * setMsgContent it keeps at most 161 bytes. Null or empty input sets the length to 0 and leaves
	 * the old content bytes in place.
	 */
	public void setMsgContentHex(String hex)
	{
		if(hex == null || hex.length() == 0)
		{
			setMsgLen(0);
		}
		else
		{
			// The length is taken from the digit count before any parsing. More than 322 digits
			// clamps it to 161 and the loop stops at j = 161. A non-hex pair makes
			// Integer.parseInt throw NumberFormatException after iMsgLen has already changed.
			setMsgLen(hex.length()/2);
			int j = 0;
			for(int i = 0 ; i < hex.length() && j < szMsgContent.length;i = i + 2)
			{
				szMsgContent[j] = (byte)Integer.parseInt(hex.substring(i,i+2),16);
				j++;
			}
		}
	}
	
	public void setMsgID()
	{
		
	}
	public void setFeeUserType(byte feeUserType)
	{
		this.cFeeUserType = feeUserType;
	}
	public void setFeeTermID(String feeTermID)
	{
		if(feeTermID.getBytes().length > szFeeTerminalID.length)
		{
			System.arraycopy(feeTermID.getBytes(),0,szFeeTerminalID,0,szFeeTerminalID.length);
		}
		else
		{
			System.arraycopy(feeTermID.getBytes(),0,szFeeTerminalID,0,feeTermID.getBytes().length);
		}
	}
	public void setGivenValueSgip(String givenValue)
	{
		if(givenValue.getBytes().length > szGivenValueSgip.length)
		{
			System.arraycopy(givenValue.getBytes(),0,szGivenValueSgip,0,szGivenValueSgip.length);
		}
		else
		{
			System.arraycopy(givenValue.getBytes(),0,szGivenValueSgip,0,givenValue.getBytes().length);
		}
	}
	public void setAgentFlagSgip(byte agentFlag)
	{
		this.cAgentFlagSgip = agentFlag;
	}
	public void setMsgTypeSgip(int msgType)
	{
		this.iMsgTypeSgip = msgType;
	}
	public void setTpPid(byte tpPid)
	{
		this.cTpPid = tpPid;
	}
	public void setMorelatetoMTFlag(byte moreLateToMTFlag)
	{
		this.cMorelatetoMTFlag = moreLateToMTFlag;
	}
	public void setTpUdhi(byte tpUdhi)
	{
		this.cTpUdhi = tpUdhi;
	}
	
	public void setLinkID(String linkID)
	{
		if(linkID.getBytes().length > szLinkID.length)
		{
			System.arraycopy(linkID.getBytes(),0,szLinkID,0,szLinkID.length);
		}
		else
		{
			System.arraycopy(linkID.getBytes(),0,szLinkID,0,linkID.getBytes().length);
		}
	}
	
	/**
	 * Same cut-and-overwrite rule as setLinkID, but with raw bytes, so no charset encoding takes
	 * place.
	 */
	public void setLinkIDByte(byte[] bytestr)
	{
		if(bytestr.length > szLinkID.length)
		{
			System.arraycopy(bytestr,0,szLinkID,0,szLinkID.length);
		}
		else
		{
			System.arraycopy(bytestr,0,szLinkID,0,bytestr.length);
		}
	}
		
	public void setServiceFlag(String serviceFlag)
	{
		if(serviceFlag.getBytes().length > szServiceFlag.length)
		{
			System.arraycopy(serviceFlag.getBytes(), 0, szServiceFlag, 0, szServiceFlag.length);
		}
		else
		{
			System.arraycopy(serviceFlag.getBytes(), 0, szServiceFlag, 0, serviceFlag.getBytes().length);
		}
	}
	
	public byte getPrior()
	{
		return btPrior;
	}
	
	public int getGateWayID()
	{
		return iGateWayID;
	}
	public int getNeedReply()
	{
		return iNeedReply;
	}
	public int getMsgLevel()
	{
		return iMsgLevel;
	}
	public byte[] getServiceID()
	{
		return szServiceID;
	}
	public int getMsgFormat()
	{
		return iMsgFormat;
	}
	public byte[] getFeeType()
	{
		return szFeeType;
	}
	public byte[] getFeeCode()
	{
		return szFeeCode;
	}
	public byte[] getValidTime()
	{
		return szValidTime;
	}
	public byte[] getAtTime()
	{
		return szAtTime;
	}
	
	public byte[] getSrcTermID()
	{
		return szSrcTermID;
	}
	public byte[] getDestTermID()
	{
		return szDestTermID;
	}

	public int getMsgLen()
	{
		return iMsgLen;
	}


	public byte[] getMsgContentBytes()
	{
		return szMsgContent;
	}
	/**
	 * Decodes only the first iMsgLen bytes, chosen by iMsgFormat. A length of zero or less returns
	 * an empty string before the format is checked.
	 */
	public String getMsgContent()
	{
		int Len = getMsgLen();
		if (Len <= 0)
			return "";
		if(getMsgFormat() == 8)
		{
			// UCS2 needs two bytes per character, so an odd length is reported on standard error
			// and yields an empty string.
			if(Len % 2 != 0)
			{
				System.err.println("Error:getMsgContent() Length of UCS2 format sm is :" + Len);
				return "";
			}
			char[] char_MsgContent = new char[Len/2];
			for(int i = 0, j = 0; i < Len; i+=2,j++)
			{
				
				// Each byte is masked with 0xff because Java bytes are signed. The first byte of a
				// pair is the high one, so 0x4F, 0x60 becomes U+4F60.
				int iConvert = szMsgContent[i];
				iConvert &= 0xff;
				iConvert <<= 8;
				
				int jConvert = szMsgContent[i + 1];
				jConvert &= 0xff;
				char_MsgContent[j] = (char)(iConvert + jConvert);
			}
			// trim drops leading and trailing characters at or below U+0020, which includes zero
			// padding decoded as U+0000.
			return new String(char_MsgContent).trim();
		}
		else if(getMsgFormat() == 15)
		{
			// Format 15 is GB text; every other non-8 format decodes with the platform default charset.
			return new String(szMsgContent,0,Len,Charset.forName("GBK"));
		}
		else
			return new String(szMsgContent,0,Len);
	}
	public byte[] getMsgID()
	{
		return szMsgID;
	}
	public byte getFeeUserType()
	{
		return cFeeUserType;
	}

	public byte[] getFeeTermID()
	{
		return szFeeTerminalID;
	}

	public byte[] getGivenValueSgip()
	{
		return szGivenValueSgip;
	}

	public byte getAgentFlagSgip()
	{
		return cAgentFlagSgip;
	}

	public int getMsgTypeSgip()
	{
		return iMsgTypeSgip;
	}

	public byte getTpPid()
	{
		return cTpPid;
	}

	public byte getMorelatetoMTFlag()
	{
		return cMorelatetoMTFlag;
	}

	public byte getTpUdhi()
	{
		return cTpUdhi;
	}
	public void setFlag(int iFlag)
	{
		this.iFlag = iFlag;
	}
	
	public int getFlag()
	{
		return iFlag ;
	}
	
	public void setRoute(int iRoute)
	{
		this.iRoute = iRoute;
	}
	
	public int getRoute()
	{
		return iRoute ;
	}
	
	public byte[] getLinkID()
	{
		return szLinkID;
	}
	
	public byte[] getServiceFlag()
    {
    	return szServiceFlag;
    }
}
