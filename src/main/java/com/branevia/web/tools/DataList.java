/*
 * Builds the HTML for a drop-down list, either a plain select or an aero:inputselect tag. The
 * source is a map of value to label, or the rows of a query whose first column is the value and
 * second the label. Each constructor builds the plain select at once; getListHtml and
 * getAeroListHtml rebuild from the same source and overwrite listHtml, choosing the map whenever
 * listdata is non-null. A database connection is taken from DbConnectionManager for each build and
 * returned in a finally block.
 */
package com.branevia.web.tools;

import com.branevia.jdbc.DbConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class DataList {
  String value;
  String table;
  String valueCol;
  String labelCol;
  String properties;
  String sql;
  /**
   * Keys become option values via toString; values must be Strings, since they are cast.
   */
  HashMap listdata;
  String listHtml = "";

  public DataList(String strValue, String tableName, String valueColName,
                  String labelColName, String strProperties) {
    value = strValue;
    table = tableName;
    valueCol = valueColName;
    labelCol = labelColName;
    properties = strProperties;
    getListHtmlBySql();
  }

  public DataList(String strValue, String SQL, String strProperties) {
    value = strValue;
    sql = SQL;
    properties = strProperties;
    getListHtmlBySql();
  }

  public DataList(String strValue, HashMap listdata, String strProperties) {
    value = strValue;
    this.listdata = listdata;
    properties = strProperties;
    getListHtmlByHashMap();
  }

  public String getListHtml() {
    if (listdata != null) {
      getListHtmlByHashMap();
    }
    else {
      getListHtmlBySql();
    }
    return listHtml;
  }

  public String getAeroListHtml() {
    if (listdata != null) {
      getAeroListHtmlByHashMap();
    }
    else {
      getAeroListHtmlBySql();
    }
    return listHtml;
  }

  private void getListHtmlByHashMap() {
    StringBuffer html = new StringBuffer();
    html.append("<select " + properties + ">");
    // HashMap iteration order is not defined, so option order may differ from insertion order.
    Iterator it = listdata.keySet().iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      String val = obj.toString();
      String lbl = (String) listdata.get(obj);
      html.append("<option value='");
      html.append(val);
      html.append("'");
      // Case-insensitive, so value "ab" selects the key "AB"; every matching key is marked.
      if (value != null && val.equalsIgnoreCase(value)) {
        html.append(" selected");
      }
      html.append(">");
      html.append(lbl);
      html.append("</option>\n");
    }
    html.append("</select>");
    listHtml = html.toString();
  }

  private void getAeroListHtmlByHashMap() {
    StringBuffer html = new StringBuffer();
    // Unlike the select form, the current value goes into the text attribute instead of marking an
    // option.
    html.append("<aero:inputselect text='" + value + "' " + properties + ">");
    Iterator it = listdata.keySet().iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      String val = obj.toString();
      String lbl = (String) listdata.get(obj);
      html.append("<aero:option value='");
      html.append(val);
      html.append("' text='");
      html.append(lbl);
      html.append("'/>\n");
    }
    html.append("</aero:inputselect>");
    listHtml = html.toString();
  }

  private void getListHtmlBySql() {
    StringBuffer html = new StringBuffer();
    Connection con = DbConnectionManager.getConnection();
    Statement stmt = null;
    ResultSet rs = null;
    html.append("<select " + properties + ">");
    // Only the first build with a null sql composes the query and stores it; for example valueCol
    // id, labelCol name and table dept give "select id,name from dept order by name", and later
    // builds reuse it.
    if (sql == null)
      sql = "select " + valueCol + "," + labelCol + " from " + table +
          " order by " + labelCol;
    try {
      stmt = con.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        String val = rs.getString(1);
        String lbl = rs.getString(2);
        html.append("\n<option value='" + val + "'");
        if (value != null && value.equalsIgnoreCase(val))
          html.append(" selected");
        html.append(">" + lbl + "</option>");
      }
      stmt.close();
      rs.close();
    }
    catch (Exception e) {
      // On failure the options already appended stay and the select is still closed, so a partial
      // list is returned.
      System.out.println("构造列表失败:\n" + sql);
      e.printStackTrace();
    }
    finally {
      // Runs on success and failure alike, so the connection goes back to the manager.
      DbConnectionManager.returnConnection(con);
    }
    html.append("\n</select>");
    listHtml = html.toString();
  }

  private void getAeroListHtmlBySql() {
    StringBuffer html = new StringBuffer();
    Connection con = DbConnectionManager.getConnection();
    Statement stmt = null;
    ResultSet rs = null;
    html.append("<aero:inputselect text='" + value + "' " + properties + ">");
    if (sql == null)
      sql = "select " + valueCol + "," + labelCol + " from " + table +
          " order by " + labelCol;
    try {
      stmt = con.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        String val = rs.getString(1);
        String lbl = rs.getString(2);
        html.append("\n<aero:option value='" + val + "'");
        html.append(" text='" + lbl + "'/>");
      }
      stmt.close();
      rs.close();
    }
    catch (Exception e) {
      System.out.println("构造列表失败:\n" + sql);
      e.printStackTrace();
    }
    finally {
      DbConnectionManager.returnConnection(con);
    }
    html.append("\n</aero:inputselect>");
    listHtml = html.toString();
  }

}
