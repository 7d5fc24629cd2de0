/*
 * Tests ScheduleManager against Quartz's default scheduler: starting a cron job, seeing it run,
 * stopping it, rejecting a bad cron expression, and the jobs TestJob.main leaves behind. Jobs are
 * looked up by name in ScheduleManager.groupName.
 */
package com.branevia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleManagerTest {

	/**
	 * Static because Quartz creates each SlowJob itself, so a run can only report through shared
	 * state.
	 */
	static AtomicInteger runs = new AtomicInteger();

	public static class SlowJob implements Job {
		public void execute(JobExecutionContext context) {
			runs.incrementAndGet();
			try {
				// Each run lasts 1.5 s while the cron fires every second, which leaves a run in
				// progress for isJobExecuting to see.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
		}
	}

	@Test
	public void startSeeRunningAndStop() throws Exception {
		ScheduleManager.startSchedule(SlowJob.class, "* * * * * ?", "slow");
		boolean seen = false;
		for (int i = 0; i < 50 && !seen; i++) {
			// The job was started as "slow" but is queried as "SLOW", so the lookup is expected to
			// ignore case.
			seen = ScheduleManager.isJobExecuting("SLOW");
			Thread.sleep(100);
		}
		assertTrue(seen);
		assertFalse(ScheduleManager.isJobExecuting("other"));
		ScheduleManager.stopSchedule("slow");
		// Waits past the end of any run already in progress before taking the count. Two more
		// seconds with no change then show no new firings.
		Thread.sleep(1600);
		int after = runs.get();
		Thread.sleep(2000);
		assertEquals(after, runs.get());
	}

	@Test
	public void badCronSchedulesNothing() throws Exception {
		ScheduleManager.startSchedule(SlowJob.class, "every minute", "bad");
		// An invalid cron expression must leave no trigger registered under the name.
		assertNull(StdSchedulerFactory.getDefaultScheduler().getTrigger("bad", ScheduleManager.groupName));
	}

	@Test
	public void testJobMainLeavesJob2EveryFiveSeconds() throws Exception {
		// Expected to leave job1 unscheduled and job2 firing every five seconds.
		TestJob.main(new String[0]);
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		assertNull(scheduler.getTrigger("job1", ScheduleManager.groupName));
		assertEquals("1/5 * * * * ?", ((CronTrigger) scheduler.getTrigger("job2", ScheduleManager.groupName)).getCronExpression());
		ScheduleManager.stopSchedule("job2");
	}
}
