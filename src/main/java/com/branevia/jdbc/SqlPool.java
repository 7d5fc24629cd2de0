/*
 * Runs a background thread that takes queued SQL strings one at a time and executes them on a
 * single connection obtained for "system", pausing 10 ms between checks. Callers enqueue through
 * the static add method, and queued statements run only while the thread has been started. When an
 * exception escapes the inner loop, the connection is returned and a new one is obtained before
 * polling resumes.
 */
package com.branevia.jdbc;

import com.branevia.common.Logger;

import java.sql.Connection;
import java.util.Vector;

public class SqlPool extends Thread
{
  public static Vector sqlPool = new Vector();
  public static int cnt = 0;
  public void run()
  {
    System.out.println("启动数据库SQL队列...");
    Connection con = DbConnectionManager.getConnection("system");
    String sql = "";
    try
    {
      while (true)
      {
        try
        {
          while (true)
          {
            if (!sqlPool.isEmpty())
            {
              sql = (String) sqlPool.firstElement();
              // The statement leaves the queue before it executes, so one that throws is logged
              // and not retried.
              sqlPool.remove(sql);
              DbUtils.execute(sql, con);
              cnt++;
            }
            else
            {
              System.out.println("SQL队列空闲");
            }

            //每隔10毫秒处理队列
            sleep(10);
          }
        }
        catch (Exception ex)
        {
          Logger.write("sql队列异常" + sql, ex);
          DbConnectionManager.returnConnection(con);
          con =DbConnectionManager.getConnection("system");
        }
      }
    }
    catch(Exception e)
    {
      Logger.write("sql队列异常中止", e);
    }
    finally
    {
      DbConnectionManager.returnConnection(con);
    }
  }
  public static void add(String sql)
  {
    sqlPool.add(sql);
  }
}
