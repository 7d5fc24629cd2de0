/*
 * Base class for SMS services: it loads per-service settings, holds one SmsTrans connection, sends
 * messages and polls for incoming ones. Started as a thread, run calls runReceive, which loops on
 * nextDeliver and passes each delivered message to the subclass's onMessage. If that loop ends on
 * an exception, run waits a minute and enters it again. Sending and receiving each reconnect once
 * through init on failure. init has to be called first because it creates the transport.
 */
package com.branevia.sms;

import com.branevia.common.Config;
import com.branevia.common.Logger;
import com.branevia.sms.common.DeliverMsg;
import com.branevia.sms.common.SmsTrans;
import com.branevia.sms.common.SubmitMsg;
import com.branevia.utils.Convert;

import java.nio.charset.Charset;

import org.apache.commons.configuration.Configuration;

/**
 * 短信服务例程
 */
public abstract class SMService extends Thread {
	/**
	 * Host, port and version are read when the instance is constructed, and init does not reload
	 * them.
	 */
	protected String host = Config.getString("sms.ServiceCenter.Host");
	protected int port = Config.getInt("sms.ServiceCenter.Port");
	protected int version = Config.getInt("sms.ServiceCenter.Version");
	protected int serviceCode = 0;
	protected int password = 0;
	protected int direction = 2;
	protected String comment = null;
	public String serviceId = null;
	public String feeType=null;
	public String feeCode="0";
	public byte feeUserType=0;//FeeUserType
	public byte morelatetoMTFlag=0; //MorelatetoMTFlag
	public int needReply = 0;
	public int msgLevel = 0;
	public String serviceFlag = null;
	SmsTrans transport;
	protected String serviceName;
	public SMService() {
	}

	/**
	 * Reads the sms.<serviceName> settings and builds a new transport, closing the previous one. It
	 * is also called again to reconnect after a failed send or receive, and an init error is only
	 * logged.
	 */
	public void init(String serviceName) {
		this.serviceName = serviceName;
		Configuration config = Config.subset("sms." + serviceName);
		serviceCode = config.getInt("ServiceCode");
		password = config.getInt("Password");
		comment = config.getString("Comment");
		// A missing key takes the default given here; ServiceCode and Password have no default.
		serviceId = config.getString("ServiceId","BZ");
		feeType = config.getString("FeeType","02");
		feeCode = config.getString("FeeCode","0");
		feeUserType = config.getByte("FeeUserType",(byte)0x0);
		needReply = config.getInt("NeedReply",0);
		msgLevel = config.getInt("MsgLevel",0);
		serviceFlag = config.getString("ServiceFlag","");
		// Closing the old transport before replacing it keeps a reconnect from leaving the
		// previous connection open.
		if (transport != null)
			transport.close();
		transport = new SmsTrans();

		int err = transport.init(host, port, serviceCode, password, direction,
								 comment, version);
		// A nonzero result is only logged, and the new transport stays in place for the next
		// retry.
		if (err != 0) {
			Logger.write(this.getClass().getName() +
						 "初始化出错.错误号:" + err);
		}
		else {
			Logger.write("短信服务(" +comment + ") 初始化成功.");
		}

	}

	public void run() {
		try {
			while (true) {
				runReceive();
				sleep(60000);
			}
		}
		catch (Exception e) {
			Logger.write("短信接收服务(" + comment + ")异常中止！", e);
		}
	}

	public abstract void onMessage(DeliverMsg msg);

	protected void logSend(SubmitMsg submitMsg){
		Logger.write("发送短信:" +
					 new String(submitMsg.getSrcTermID()).trim() + "->" +
					 new String(submitMsg.getDestTermID()).trim() + " " +
					 submitMsg.getMsgContent());
	}

	protected void logReceive(DeliverMsg deliverMsg){
		Logger.write("收到短信:" +
					 new String(deliverMsg.getDestTermID()).trim() + "<-" +
					 new String(deliverMsg.getSrcTermID()).trim() + " " +
					 deliverMsg.getMsgContent());
	}

	protected final void runReceive(){
		Logger.write("启动短信接收服务(" + comment + ").");
		try {
			while (true) {
				// On a failed read, the service reconnects and tries once more. A second failure
				// sleeps a minute and loops again, so the loop does not stop because of read
				// failures.
				if (transport.nextDeliver() != 0) {
					Logger.write("Fail to receive message,retry...");
					init(this.serviceName);
					if (transport.nextDeliver() != 0) {
						Logger.write("Fail to receive message,abort! waiting for one minute to retry...");
						sleep(60000);
						continue;
					}
				}
				transport.get_submit_msg_resp();
				DeliverMsg deliver = transport.get_deliver_msg();
				// A null deliver message is skipped without calling onMessage.
				if (deliver != null) {
					logReceive(deliver);
					onMessage(deliver);
				}
			}
		}
		catch (Exception e) {
			// Any exception closes the transport and returns, so run sleeps a minute and enters
			// this loop again.
			transport.close();
			Logger.write("短信接收服务(" + comment +
						 ")出现异常.", e);
		}
	}

	public final void sendMessage(String destTerm,String srcTerm,String feeTerm,String msg,String linkID,int msgFormat,int gateWayID) throws Exception{
		SubmitMsg submit = createMessage(destTerm,srcTerm,feeTerm,msg,linkID,msgFormat,gateWayID);
		sendMessage(submit);
	}

	public final void sendMessage(SubmitMsg submit) throws Exception{
		int ret = transport.client_submit_msg(submit);
		// A negative result counts as failure: reconnect once and retry. A second negative result
		// is logged and not thrown, so the caller sees no exception and only a non-negative result
		// is logged as sent.
		if (ret < 0) {
			Logger.write("Fail to send message,retry...");
			init(this.serviceName);
			ret = transport.client_submit_msg(submit);
			if (ret < 0) {
				Logger.write("Fail to send message,abort!");
			}
		}
		if (ret >= 0) {
			//发送成功
			logSend(submit);

		}
	}
	public SubmitMsg createMessage(String destTerm,String srcTerm,String feeTerm,String msg,String linkID,int msgFormat,int gateWayID){
		SubmitMsg submit = new SubmitMsg();
		submit.setGateWayID(gateWayID);
		submit.setSrcTermID(srcTerm);
		submit.setServiceFlag(serviceFlag);
		submit.setServiceID(serviceId);
		submit.setFeeType(feeType);
		submit.setFeeCode(feeCode);
		submit.setFeeUserType(feeUserType);
		// An 11-digit source starting with "13" becomes the fee terminal when none was given. For
		// example, srcTerm "13800000000" with feeTerm null sets that number as the fee terminal
		// and fee user type 3. Without a feeTerm, the destination is used and the configured fee
		// user type stays.
		if(srcTerm.length() ==11 && srcTerm.startsWith("13") && feeTerm==null){
			feeTerm=srcTerm;
		}
		if(feeTerm!=null){
			submit.setFeeTermID(feeTerm);
			submit.setFeeUserType((byte)0x3);			
		}else{
			submit.setFeeTermID(destTerm);
		}
		submit.setAgentFlagSgip((byte)0x0);
		submit.setNeedReply(needReply);
		submit.setMsgLevel(msgLevel);
		submit.setMorelatetoMTFlag(morelatetoMTFlag);
		submit.setLinkID(linkID);
		submit.setMsgFormat(msgFormat);
		// Format 0x0F sends msg as GB text. Any other format expects msg as a hex string.
		if (msgFormat == 0x0F) {
			submit.setMsgContent(msg.getBytes(Charset.forName("GBK")));
		} else {
			submit.setMsgContent( Convert.hexStringToByteArray(msg));
		}
		submit.setDestTermID(destTerm);
		return submit;
	}
}
