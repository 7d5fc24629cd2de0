/*
 * End-to-end SMS tests against an SmsCenter started on the configured port. Messages submitted by
 * SMSender come back as delivers on another SmsTrans session or on a running SMService thread. The
 * steps also check that SMServiceManager starts the configured services and jobs, and that an
 * active test empties a send-only session.
 */
package com.branevia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevia.common.Config;
import com.branevia.sms.common.DeliverMsg;
import com.branevia.sms.common.SmsTrans;
import com.branevia.sms.common.SubmitMsg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.quartz.CronTrigger;
import org.quartz.impl.StdSchedulerFactory;

import smscenter.SmsCenter;

/**
 * Through the SMS centre stand-in on the configured port. The steps run in order: SmsTrans keeps
 * the message head in static fields, so two sessions must not read at the same moment.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {

	static SmsCenter center;

	@BeforeClass
	public static void startCenter() throws Exception {
		// Config.getInt throws when sms.ServiceCenter.Port is missing, so the port must be
		// configured.
		center = new SmsCenter(Config.getInt("sms.ServiceCenter.Port"));
		center.setDaemon(true);
		center.start();
		// SMSender's static service must already exist, built from configuration when the class
		// loads.
		assertNotNull(SMSender.service);
	}

	@AfterClass
	public static void stopCenter() throws Exception {
		// Removes the job that test3 schedules, so it stops firing after the class ends.
		StdSchedulerFactory.getDefaultScheduler().unscheduleJob("receiver", "jobs");
		center.close();
	}

	static SmsTrans receiver() {
		SmsTrans trans = new SmsTrans();
		// init returns 0 on success. The fifth argument is 2 here and 1 for the send-only session
		// in test4.
		assertEquals(0, trans.init("127.0.0.1", center.getPort(), 100, 7777, 2, "test", 1));
		return trans;
	}

	@Test
	public void test1SenderSubmitsToTheCentre() throws Exception {
		SmsTrans trans = receiver();
		SMSender.send("13900000001", "13800000000", null, "你好 sender", "", 0x0F, 100);
		// 0 means a deliver arrived: the centre hands the submitted message back to the receiving
		// session.
		assertEquals(0, trans.nextDeliver());
		DeliverMsg msg = trans.get_deliver_msg();
		assertEquals("你好 sender", msg.getMsgContent());
		assertEquals("13900000001", new String(msg.getSrcTermID()).trim());
		assertEquals("13800000000", new String(msg.getDestTermID()).trim());
		trans.close();
	}

	@Test
	public void test2ServiceThreadHandsDeliversToOnMessage() throws Exception {
		final BlockingQueue received = new LinkedBlockingQueue();
		SMService service = new SMService() {
			public void onMessage(DeliverMsg msg) {
				received.add(msg.getMsgContent());
			}
		};
		service.init("receiver");
		service.setDaemon(true);
		service.start();
		// Format 8, so the content is taken as hex.
		SMSender.send("13900000002", "13800000000", null, "4F60597D", "", 8, 100);
		assertEquals("你好", received.poll(10, TimeUnit.SECONDS));
		// Closes the connection under the running service. The next message still arriving means
		// the service thread is expected to reconnect.
		service.transport.close();
		SMSender.send("13900000002", "13800000000", null, "again", "", 0x0F, 100);
		assertEquals("again", received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void test3ManagerStartsServicesAndTheirJobs() throws Exception {
		SMServiceManager.startService();
		boolean started = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The manager is expected to have started a LogService thread from configuration.
			started |= t instanceof LogService && t.isAlive();
		}
		assertTrue(started);
		// The job named receiver in group jobs is expected on a 10-second cron, running TestJob.
		CronTrigger trigger = (CronTrigger) StdSchedulerFactory.getDefaultScheduler().getTrigger("receiver", "jobs");
		assertEquals("0/10 * * * * ?", trigger.getCronExpression());
		assertEquals("com.branevia.schedule.TestJob",
				StdSchedulerFactory.getDefaultScheduler().getJobDetail("receiver", "jobs").getJobClass().getName());
	}

	@Test
	public void test4ActiveTestDrainsASendOnlyConnection() throws Exception {
		SmsTrans sender = new SmsTrans();
		assertEquals(0, sender.init("127.0.0.1", center.getPort(), 100, 7777, 1, "test", 1));
		SubmitMsg submit = SMSender.service.createMessage("13900000003", "13800000000", null, "drain", "", 0x0F, 100);
		assertEquals(0, sender.client_submit_msg(submit));
		// Gives the centre time to send back data that this send-only session never reads.
		Thread.sleep(500);
		Thread activeTest = new Thread(sender);
		activeTest.start();
		// The active test run on its own thread must finish within 3 s, and the session must still
		// submit afterwards.
		activeTest.join(3000);
		assertFalse(activeTest.isAlive());
		assertEquals(0, sender.client_submit_msg(submit));
		sender.close();
	}
}
