/*
 * Exercises the scheduler. main starts two cron jobs, one every second and one every two seconds
 * from second 1. After ten seconds it stops both and reschedules "job2" to fire every five
 * seconds. execute prints each firing's full job name and fire time.
 */
package com.branevia.schedule;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class TestJob implements Job
{
  public static void main(String[] arg)
  {
    ScheduleManager.startSchedule(TestJob.class,"* * * * * ?","job1",null,null);
    ScheduleManager.startSchedule(TestJob.class,"1/2 * * * * ?","job2",null,null);

    try
    {
      Thread.sleep(10000);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    ScheduleManager.stopSchedule("job1");
    ScheduleManager.stopSchedule("job2");
    ScheduleManager.startSchedule(TestJob.class,"1/5 * * * * ?","job2",null,null);
  }
  public void execute(JobExecutionContext context)
  {
    System.out.println(context.getJobDetail().getFullName()+":"+context.getFireTime());
  }
}
