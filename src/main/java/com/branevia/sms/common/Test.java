/*
 * Runs a manual round trip against a service center whose host and port come from Config. main
 * first opens an SmsTrans session with type argument 1 and submits one GBK text message. It then
 * opens a second session with type argument 2 and prints delivered messages until nextDeliver
 * returns nonzero. In both sessions init comes before any other SmsTrans call. getTextFrom
 * downloads a URL as one string, and getMsg hex-decodes such a download through
 * Convert.hexStringToByteArray.
 */
package com.branevia.sms.common;

import com.branevia.common.Config;
import com.branevia.utils.Convert;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Test {

	/**
	 * Config is read once per Test instance, when the fields initialize.
	 */
	String Host  = Config.getString("sms.ServiceCenter.Host");
    int    Port     = Config.getInt("sms.ServiceCenter.Port");
    int    iGateWayID = 100;
    int    iRegCode = 7777;
    int    iPassword  = 7777;
    int    iVer       = 1;
    
	public static void main(String[] argv)
	{
		Test t1 = new Test();
		t1.submit();
		t1.receive();
	}

	public void submit()
	{
		int err = 0;
		SmsTrans T1 = new SmsTrans(); 
        System.out.println("start  sendMessage...");
        try
        {
            // Any nonzero return from init counts as failure and ends the method before a message
            // is built.
            err = T1.init(Host, Port, iRegCode, iPassword, 1, "测试发送", iVer);
            if(err != 0)
            {
                System.out.println("Error1:" + err);
                return;
            }
            else
            {
            	SubmitMsg submit = new SubmitMsg();
            	submit.setGateWayID(iGateWayID);
                submit.setNeedReply(0);
                submit.setMsgLevel(0);
                submit.setServiceID("BZ");
                // Format 15 is GB text, as getMsgContent decodes it.
                submit.setMsgFormat(15);
                // GBK gives 9 bytes here, two per Chinese character and one for '!', so
                // setMsgContent stores iMsgLen 9.
                submit.setMsgContent("张三你好!".getBytes("GBK"));
                submit.setFeeType("01");
                submit.setFeeCode("0");
                submit.setFeeUserType((byte)0x33);
                // This replaces the default of 1 that the SubmitMsg constructor sets.
                submit.setAgentFlagSgip((byte)0x30);
                submit.setSrcTermID("13800000000");
                submit.setDestTermID("13800000000");
                submit.setFeeTermID("2911");    
            	
                System.out.println("\n开始: " + new Date());
                err = T1.client_submit_msg(submit);
                // Only negative results count as errors here, unlike init, where any nonzero value
                // does.
                if(err < 0)
                {
                    System.out.println("sendMessage error:" + err);
                }
            }
            T1.close();
            System.out.println("\n结束: " + new Date());
        }
        catch(Exception e)
        {
            T1.close();
            e.printStackTrace();
        }
        
	}
    
	public void receive()
	{
		int err = 0;
		SmsTrans T1 = new SmsTrans(); 
        System.out.println("start  receive...");
        try
        {
            err = T1.init(Host, Port, iRegCode, iPassword, 2, "测试接收", iVer);
            if(err != 0)
            {
                System.out.println("Error1:" + err);
                return;
            }
            else
            {
            	// Loops until nextDeliver returns nonzero. Each zero return reads the submit
            	// response and then the delivered message. A null delivery only prints "received
            	// none" and does not end the loop.
            	while(true)
	            {
	            	err = T1.nextDeliver();
	                if(err == 0)
	                {
	                	T1.get_submit_msg_resp();
	                	DeliverMsg De1 = T1.get_deliver_msg();
	                	if(De1 != null)
	                	{
	                		System.out.println("\n---------message-------------\n");
	                		System.out.println("iGateWayID:" + De1.getGateWayID());
	                		System.out.println("szMsgID   :" + new String(De1.getMsgID()));
	                		System.out.println("iMsgLevel :" + De1.getMsgLevel());
	                		System.out.println("szServiceID:" + new String(De1.getServiceID()));
	                		System.out.println("iMsgFormat :" + De1.getMsgFormat());
	                		System.out.println("szSrcTermID:" + new String(De1.getSrcTermID()));
	                		System.out.println("iIsReply:" + De1.getIsReply());
	                		System.out.println("iMsgLen:" + De1.getMsgLen());
	                		System.out.println("szMsgContent:" + De1.getMsgContent());
	                		System.out.println("szDestTermID:" + new String(De1.getDestTermID()));
	                	}
	                	else
	                	{
	                		System.out.println("received none");
	                	}
	                }
	                else
	                {
	                    System.out.println("receive error:" + err);
	                    break;
	                }
	            }
            }
            T1.close();
        }
        catch(Exception e)
        {
            T1.close();
            e.printStackTrace();
        }
	}
    
	private byte[]  getMsg(String url) throws Exception{
		String s =getTextFrom("http://203.0.113.10/cgi-bin/down.exe?action=SI畅捷美图,"+url+",14,0");
		
		return Convert.hexStringToByteArray(s);
	}
	
	 public String getTextFrom(String url) throws Exception{
        String sLine = "";
        String sText = "";
        URL l_url = new URL(url);
        HttpURLConnection l_connection = (HttpURLConnection) l_url.openConnection();
        l_connection.connect();
        InputStream l_urlStream = l_connection.getInputStream();
        BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream));
        try {
            // Lines are joined with their line breaks dropped and decoded with the platform
            // default charset. The finally block closes the reader and disconnects even when
            // reading throws.
            while ((sLine = l_reader.readLine()) != null) {
                sText += sLine;
            }
        } finally {
            l_reader.close();
            l_connection.disconnect();
        }
        return sText;
    }
}
