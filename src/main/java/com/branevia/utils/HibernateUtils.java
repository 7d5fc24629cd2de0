/*
 * Runs HQL strings built from table, field and value arguments against a Hibernate Session the
 * caller supplies. It offers existence checks, reads of lists and single values, bulk updates in
 * their own transaction, and next-number lookups derived from a max() query. The typed checkExsit
 * overloads all pass through the string overload, and getNextInt relies on getValueString. When
 * jdbc.debug is true, checks and updates are written to the Logger before they run.
 */
package com.branevia.utils;

import com.branevia.common.Config;
import com.branevia.common.Logger;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateUtils {

	/**
	 * Read once from Config at class load, defaulting to false; it controls the logging in
	 * checkExsit and execute.
	 */
	private static boolean debug = Config.getBoolean("jdbc.debug", false);
	
	public static  boolean checkExsit(String sTable,String sField,String sValue,Session session){
		// Only the string overload passes the value through StringUtils.escapeSQL and quotes it;
		// e.g. table User, field name and value bob give "from User where name = 'bob'".
		String sql = "from "+sTable+" where "+sField+" = '"+StringUtils.escapeSQL(sValue)+"'"; 
		return checkExsit(sql, session);
	}
	
	public static  boolean checkExsit(String sTable,String sField,long lValue,Session session){
		String sql = "from "+sTable+" where "+sField+" = "+lValue; 
		return checkExsit(sql, session);
	}
	public static  boolean checkExsit(String sTable,String sField,int lValue,Session session){
		String sql = "from "+sTable+" where "+sField+" = "+lValue; 
		return checkExsit(sql, session);
	}
	
	public static boolean checkExsit(String sql,Session session){
		if(debug) Logger.write("check exist:" + sql);
		
		boolean ret = false;
		// Loads every matching row only to test the count; true when at least one row comes back.
		List list = session.createQuery(sql).list();
		
		if(list.size()>0){
			ret = true;
		}
		return ret;
	}

	public static List getListValue(String sql,Session session){
		return session.createQuery(sql).list() ;		
	}
	
	public static Object[] getFirstValue(String sql,Session session){
		// Each row must be an Object[] from a multi-column select; get(0) throws
		// IndexOutOfBoundsException when no row matches.
		return (Object[])session.createQuery(sql).setMaxResults(1).list().get(0);
	}
	
	public static String getValueString(String sql,Session session) {
		String ret = null;
		
		// setMaxResults(1) keeps uniqueResult from failing on several rows; null comes back when
		// nothing matches.
		Object object = session.createQuery(sql).setMaxResults(1).uniqueResult();
		if(object!=null){
			ret = object.toString();
		}
		return ret;
	}
	public static int getValueInt(String sql,Session session) {
		int ret = 0;
		
		Object object = session.createQuery(sql).setMaxResults(1).uniqueResult();
		if(object!=null){
			// Parsed through toString, so a decimal or a value beyond int range throws
			// NumberFormatException; no row gives 0.
			ret = Integer.parseInt(object.toString());
		}
		return ret;
	}
	public static int execute(String sql,Session session) {
		
		if(debug) Logger.write("execute:" + sql);
		int ret = 0;
		Transaction trans = session.beginTransaction();
		try {
			// Returns the number of rows the update or delete affected; any RuntimeException rolls
			// the transaction back and is rethrown.
			ret = session.createQuery(sql).executeUpdate();
			trans.commit();
		} catch (RuntimeException e) {
			trans.rollback();
			throw e;
		}
		return ret;
	}
	
	public static int getNextInt(String sTable ,String sField,Session session) {
		String sql = "select max("+sField + ") from "+sTable;
		
		// max() over no rows yields null, so numbering starts at 1; a max of 41 gives 42.
		String max = HibernateUtils.getValueString(sql,session);
	
		int ret = 1;		
		if(max!=null&&!max.equals("")){
			ret = Integer.parseInt(max)+1;
		}
		return ret;
	}
	public static int getNextInt(String sTable ,String sField,String sWhere,Session session){
		// sWhere is inserted as raw HQL text after "where".
		String sql = "select max("+sField + ") from "+sTable +" where "+sWhere;
		
		String max = HibernateUtils.getValueString(sql,session);
	
		int ret = 1;		
		if(max!=null&&!max.equals("")){
			ret = Integer.parseInt(max)+1;
		}
		return ret;
	}
}
