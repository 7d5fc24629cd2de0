/*
 * Starts every SMS service named in the "sms.service" config list. For each one, it creates the
 * ServiceClass instance by reflection and calls init with the service name, then start. When
 * JobClass is set, it schedules that job under the service name with optional start and end times.
 * main starts the services and then keeps the process alive by sleeping in a loop. A failure in
 * one service is printed, and the remaining services still start.
 */
package com.branevia.sms;

import com.branevia.common.Config;
import com.branevia.common.Logger;
import com.branevia.schedule.ScheduleManager;
import com.branevia.utils.DateUtils;
import org.springframework.util.MethodInvoker;

import java.util.Date;

import org.apache.commons.configuration.Configuration;

public class SMServiceManager {

	public static void main(String[] arg) {
		startService();
		while (true) {
			try {
				Thread.sleep(60000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void startService(){
		String[] srvs = Config.getStringArray("sms.service");
		for (int i = 0; i < srvs.length; i++) {
			String srv = srvs[i];
			try {
				Logger.write("start service " + srv + "...");
				Configuration config = Config.subset("sms."+srv);
				String srvClazz = config.getString("ServiceClass");
				String scheClazz = config.getString("JobClass");
				Class clazz = Class.forName(srvClazz);
				MethodInvoker invoker;
				   //生成服务类实例
				   Object srvThread = clazz.newInstance();
				   //调用init方法
				   if (srvThread != null) {
					 invoker = new MethodInvoker();
					 invoker.setTargetObject(srvThread);
					 invoker.setTargetMethod("init");
					 invoker.setArguments(new String[] {srv});
					   invoker.prepare();
					   invoker.invoke();

					   invoker = new MethodInvoker();
					   invoker.setTargetObject(srvThread);
					   invoker.setTargetMethod("start");
					   invoker.prepare();
					   invoker.invoke();
				   }

				   //启动调度任务
				   if (scheClazz != null) {
					 clazz = Class.forName(scheClazz);
					 // jobTime is passed as the cron expression; startTime and endTime are
					 // optional and are parsed only when present.
					 String jobTime = config.getString("jobTime");
					 String startTime = config.getString("startTime");
					 String endTime = config.getString("endTime");
					 Date sTime = null;
					 if (startTime != null) {
					   sTime = DateUtils.getDateTime(startTime);
					 }
					 Date eTime = null;
					 if (endTime != null) {
					   eTime = DateUtils.getDateTime(endTime);
					 }
					 // The service name is also the job name, so stopSchedule or isJobExecuting
					 // must be given that same name.
					 ScheduleManager.startSchedule(clazz, jobTime, srv,sTime,eTime);
				   }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
