/*
 * Holds one static SMS service, set up from the "sender" settings when the class loads. Messages
 * are sent through it, and the setters override its fee and service fields. Incoming messages are
 * ignored because onMessage is empty. A setter changes the shared instance for every later send.
 */
package com.branevia.sms;

import com.branevia.sms.common.DeliverMsg;

public class SMSender {
	public static SMService service = new SMService() {
		public void onMessage(DeliverMsg msg) {
		};
	};
	static {
		service.init("sender");
	}
	public static void send(String destTerm,String srcTerm,String feeTerm,String msg,String linkID,int msgFormat,int gateWayID) throws Exception{
		service.sendMessage(destTerm,srcTerm,feeTerm,msg,linkID,msgFormat,gateWayID);
	}
	public static void setServiceId(String serviceId){
		service.serviceId=serviceId;
	}
	public static void setServiceFlag(String serviceFlag){
		service.serviceFlag=serviceFlag;
	}
	public static void setFeeCode(String feeCode){
		service.feeCode=feeCode;
	}
	public static void setFeeType(String feeType){
		service.feeType=feeType;
	}
}
