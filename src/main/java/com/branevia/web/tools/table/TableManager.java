/*
 * Builds the HTML page fragment for a named, configured data table from the current request. A
 * DesignReader loads the table's TableConfig. initConfig then builds a TableSQLBuilder from that
 * config, copies the config onto the TableFactory, and gives the factory the built SQL and
 * parameters. getTableHtml wraps the factory's table markup in head, caption or search bar, form,
 * page bar, buttons and foot, and then fills placeholders. If fillVar was called first, its values
 * replace the builder's results for that fill.
 */
package com.branevia.web.tools.table;

import com.branevia.utils.StrScript;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

public class TableManager
{
  //写入参数配置内容到此DTO对象中
  public TableConfig tableConfig = null;
  //和前台表格JS配合使用
  public TableFactory table = null;
  protected TableSQLBuilder sqlBuilder = null;
  protected HttpServletRequest request;
  /**
   * 用于保存参数，javaBean传过来的参数。如果为null则从reqest获取参数。
   */
  String[] vars = null;

  public TableManager(HttpServletRequest request, String tablename) throws Exception
  {
    table = new TableFactory(request);

    DesignReader dr = new DesignReader(request);
    tableConfig = dr.getConfig(tablename);
    this.request = request;
    initConfig();
  }

  public TableManager(HttpServletRequest request, String tablename, String sql)
    throws Exception
  {
    table = new TableFactory(request);

    DesignReader dr = new DesignReader(request);
    tableConfig = dr.getConfig(tablename);
    this.request = request;

    // The SQL is set before initConfig runs, so both the SQL builder and the property copy onto
    // the factory see the given SQL rather than the designed one.
    tableConfig.setSql(sql);
    initConfig();
  }

  public void initConfig() throws Exception
  {
    sqlBuilder = new TableSQLBuilder(request, tableConfig);
    // Copies the same-named properties from the config onto the factory; the explicit setters
    // below run afterwards, so their values win over anything copied here.
    BeanUtils.copyProperties(table, tableConfig);
    if (tableConfig.getColHeadProperties() != null) {
      table.setColHeadProperties(tableConfig.getColHeadProperties());
    }
    //把字段值对象加入
    if (tableConfig.getColBodyProperties() != null) {
      table.setColBodyProperties(tableConfig.getColBodyProperties());
    }

    table.setSql(sqlBuilder.getSQLString());
    table.setParams(sqlBuilder.getParams());
  }

  public String getTableHtml() throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    if (tableConfig.getHead() != null) {
      buffer.append(tableConfig.getHead());
    }
    // getFilters() must not return null here; when filters exist, a caption row is emitted even
    // without a caption, because it carries the search bar.
    if (tableConfig.getCaption() != null || tableConfig.getFilters().size() > 0) {
      buffer.append(getTableCaptionHtml());
    }
    if (tableConfig.getFilters().size() > 0) {
      table.setNeedScript(false);
    }
    buffer.append("\n<form name='tableForm' method='post'>\n");

    buffer.append("<DIV style='width:100%;overflow:auto'>");
    buffer.append(table.getTableHtml());
    buffer.append("\n</DIV>");

    if (tableConfig.isShowPagebar())
    {
      buffer.append("\n<TABLE width='95%' border=0><TR><TD>\n");
      buffer.append(tableConfig.getPagebarText());
      buffer.append("</td><TD  align='right'>\n");
      buffer.append(table.getPageBarHtml());
      buffer.append("\n</TD></TR></TABLE>");
    }

    if ((tableConfig.getButtonsText() != null) && (tableConfig.getButtonsText().length() > 0))
    {
      buffer.append("\n<p align=center>" + tableConfig.getButtonsText() + "</p>");
    }
    buffer.append("\n</form>");

    if (tableConfig.getFoot() != null) {
      buffer.append(tableConfig.getFoot());
    }
    String html = buffer.toString();
    if (vars != null) {
      html = StrScript.fillVar(html, vars);
    }
    else
    {
      // Writes the factory's total into the last slot of the builder's result array in place, so
      // that array must not be empty; the total is read after the factory has built its table HTML
      // above.
      sqlBuilder.getSqlRet()[(sqlBuilder.getSqlRet().length - 1)] = (table.getTotal() + "");

      html = StrScript.fillVar(html, sqlBuilder.getSqlRet());
    }

    // IF blocks are evaluated only when the marker is present, after variables are filled, so
    // conditions see the filled values; request parameters are filled last.
    if (html.indexOf("IF(") > -1) {
      html = StrScript.executeIF(html);
    }
    html = StrScript.fillParams(html, request);
    return html;
  }

  private String getTableCaptionHtml() throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n<TABLE width='95%' border=0><TBODY><TR><TD  align='left'  nowrap>");
    buffer.append("<b>" + tableConfig.getCaption() + "</b>");
    // A search bar takes precedence; the print button is shown only when there are no filters.
    if (tableConfig.getFilters().size() > 0) {
      buffer.append("\n</td><TD nowrap width='30%'>\n");
      buffer.append(sqlBuilder.getSearchBarHtml());
    } else if (tableConfig.isShowPrint()) {
      buffer.append("\n</td><TD nowrap width='2%'>\n");
      buffer.append(sqlBuilder.getPrintButton());
    }
    buffer.append("\n</TD></TR></TBODY></TABLE>");
    return buffer.toString();
  }

  public void fillVar(String[] values)
  {
    // Both SQL copies are filled, and the stored values later make getTableHtml skip the builder's
    // results and the total.
    table.setSql(StrScript.fillVar(table.getSql(), values));
    tableConfig.setSql(StrScript.fillVar(tableConfig.getSql(), values));
    vars = values;
  }
}
