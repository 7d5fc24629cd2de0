package com.branevia.sms;

import com.branevia.common.Logger;
import com.branevia.sms.common.DeliverMsg;

/**
 * A caller's receiving service, as SMServiceManager starts it from sms.&lt;name&gt;.ServiceClass:
 * it logs each message.
 */
public class LogService extends SMService {

	public void onMessage(DeliverMsg msg) {
		Logger.write("LogService " + serviceName + ": " + msg.getMsgContent());
	}
}
