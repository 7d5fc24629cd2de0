/*
 * Wraps the default Quartz scheduler to start, stop and query cron jobs by name, all in the fixed
 * group "jobs". Starting a job first unschedules any trigger with the same name, so calling it
 * again replaces the schedule. The trigger takes the job's name and group, which lets stopSchedule
 * find it by name alone. Errors are logged and never thrown to the caller.
 */
package com.branevia.schedule;

import com.branevia.common.Logger;

import java.util.Date;
import java.util.Iterator;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleManager
{
  public final static String groupName = "jobs";

  public static void startSchedule(Class jobClazz, String timeStr, String jobName, Date startTime, Date endTime)
  {
    Logger.write("start schedule:\t" + jobName + "\t" + timeStr);
    try
    {
      Scheduler schedule = StdSchedulerFactory.getDefaultScheduler();
      // Clears any earlier trigger of this name, so rescheduling an existing job name replaces its
      // timing.
      schedule.unscheduleJob(jobName, groupName);
      JobDetail job = new JobDetail(jobName, groupName, jobClazz);
      CronTrigger trigger = new CronTrigger(job.getName(),
                                            job.getGroup(),
                                            job.getName(),
                                            job.getGroup(),
                                            startTime,
                                            endTime,
                                            timeStr);
      schedule.scheduleJob(job, trigger);
      // start is called on every scheduling call, so the first job scheduled also starts the
      // shared scheduler.
      schedule.start();
      Logger.write("启动计划任务（" + jobClazz.getName() + "）成功");
    }
    catch (Exception e)
    {
      Logger.write("启动计划任务（" + jobClazz.getName() + "）失败:", e);
    }
  }

  /**
   * Passes no start or end bound to the trigger.
   */
  public static void startSchedule(Class jobClazz, String timeStr, String jobName)
  {
    startSchedule(jobClazz, timeStr, jobName, null, null);
  }

  public static void stopSchedule(String jobName)
  {
    Logger.write("stop schedule:\t" + jobName);
    try
    {
      Scheduler schedule = StdSchedulerFactory.getDefaultScheduler();
      schedule.unscheduleJob(jobName, groupName);
      Logger.write("停止计划任务（" + jobName + "）成功");
    }
    catch (Exception e)
    {
      Logger.write("停止计划任务（" + jobName + "）失败:", e);
    }
  }


  public static boolean isJobExecuting(String jobName )
  {
    try
    {
      Scheduler schedule = StdSchedulerFactory.getDefaultScheduler();
      Iterator ite = schedule.getCurrentlyExecutingJobs().iterator();
      while(ite.hasNext())
      {
        JobExecutionContext job = (JobExecutionContext)ite.next();
        // Names are compared ignoring case, so "Job1" matches a running job named "job1"; a
        // scheduler error is logged and reported as false.
        if(jobName.equalsIgnoreCase(job.getJobDetail().getName()))
          return true;
      }
    }
    catch (Exception e)
    {
      Logger.write(e);
    }
    return false;
  }
}
