/*
 * Builds the SQL for a configured table listing from an HTTP request and renders that listing's
 * search form. The constructor reads the search parameters and expands the configured SQL. It runs
 * any leading semicolon-separated statements, keeps the last statement as the base query, and
 * collects option values for each datalist filter. getSQLString wraps the base query and appends
 * the condition from getQueryCause; its ? placeholders are filled, in order, from the list
 * returned by getParams. getSearchBarHtml renders the form and saves the current condition with
 * its values in the session, so a later "search in results" request can prepend it.
 */
package com.branevia.web.tools.table;

import com.branevia.common.Config;
import com.branevia.common.Logger;
import com.branevia.dao.UUID;
import com.branevia.jdbc.DbConnectionManager;
import com.branevia.utils.StrScript;
import com.branevia.utils.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TableSQLBuilder
{
	protected HttpServletRequest request;
	/**
	 * Configured SQL at first; initBuiler replaces it with the last statement after expansion and
	 * splitting, which is the base query that getSQLString wraps.
	 */
	protected String iniSQL;
	protected String filterSQL;
	protected TableConfig tableConfig;
	/**
	 * True when isresutlsearch is present with any value other than "0"; getQueryCause then
	 * prepends the condition saved under searchString.
	 */
	protected boolean isResultSearch;
	/**
	 * operator_n serves date, ldate and number filters; operator_s serves string and datalist
	 * filters.
	 */
	protected String operator_n;
	protected String operator_s;
	protected String searchText;
	protected String searchSel;
	protected String searchBy;
	/**
	 * A session key written by getSearchBarHtml, not SQL text.
	 */
	protected String searchString;
	protected Filter[] filters;
	/**
	 * One slot per semicolon-separated statement; the last slot, and any slots after a count of
	 * "0", stay null.
	 */
	private String[] sqlRet = null;
	/**
	 * Maps each datalist filter's field to a semicolon-joined option string, either configured or
	 * read from the database.
	 */
	protected HashMap dataListHP;
	/**
	 * 查询条件中?的值,依次对应
	 */
	protected ArrayList params = new ArrayList();

	protected static final String COL_DATE_TYPE = "date";
	protected static final String COL_LDATE_TYPE = "ldate";
	protected static final String COL_INT_TYPE = "number";
	protected static final String COL_STRING_TYPE = "string";
	protected static final String COL_LIST_TYPE = "datalist";

	String javascript = Config.getString("table.javascript",
			"/js/datatable.js");
	/**
	 * When true, each leading statement and its result are written to the log.
	 */
	boolean debug = Config.getBoolean("table.debug", true);

	public TableSQLBuilder(HttpServletRequest request, TableConfig dataTable) throws Exception
	{
		// The constructor runs initBuiler, which queries the database, so construction fails on
		// connection or SQL errors.
		this.tableConfig = dataTable;
		this.request = request;
		this.initBuiler();
	}

	/**
	 * 初始化从request中获取查询条件,：searchby=' 字段名'&operator_n (=)&searchtext=条件&searchsel_字段名=条件&operator_s=like（=)
	 */
	protected void initBuiler() throws Exception
	{
		iniSQL = tableConfig.getSql();
		if (request.getSession().getAttribute("filtersql") != null)
		{
			this.filterSQL = request.getSession().getAttribute("filtersql")
					.toString();
		}
		// Copied to an array so that every loop in this class walks the filters in the same order.
		this.filters = (Filter[]) tableConfig.getFilters().toArray(
				new Filter[0]);

		if (this.request.getParameter("isresutlsearch") != null
				&& this.request.getParameter("isresutlsearch").equals("0") == false)
		{
			isResultSearch = true;
		}
		else
			isResultSearch = false;

		operator_n = request.getParameter("operator_n");
		operator_s = request.getParameter("operator_s");
		searchText = request.getParameter("searchtext");
		searchBy = request.getParameter("searchby");
		// Reads searchsel_<field> for the chosen field; with searchby absent this reads
		// "searchsel_null".
		searchSel = request.getParameter("searchsel_" + searchBy);

		searchString = request.getParameter("searchstring");

		this.dataListHP = new HashMap(this.filters.length);
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			con = DbConnectionManager.getConnection(this.tableConfig
					.getDatabase());
			stmt = con.createStatement();

			String sql = iniSQL;
			// Request parameters are filled in first, then executeIF runs on the filled text, then
			// every $[ID] gets the one value from a single UUID.create call.
			sql = StrScript.fillParams(sql, this.request);
			sql = StrScript.executeIF(sql);
			sql = sql.replaceAll("\\$\\[ID\\]", UUID.create()).trim();

			// The split is made at every semicolon in the text; only the last piece becomes the
			// base query.
			String sqls[] = sql.split(";");
			int sqlCount = sqls.length;
			sqlRet = new String[sqlCount];

			if (sqlCount > 1)
			{
				// Leading statements run only on a first load with neither searchby nor page;
				// searching and paging reuse just the last statement.
				if (this.searchBy == null
						&& this.request.getParameter("page") == null)
				{
					for (int i = 0; i < sqlCount - 1; i++)
					{
						String sq = sqls[i].trim();

						if (debug)
						{
							Logger.write("Table execute:" + sq);
						}

						// The checks are lowercase and case-sensitive, so a statement beginning
						// "SELECT" falls through to the prepareCall branch.
						if (sq.startsWith("select"))
						{
							// A select is rewritten by getCountSql and its first column is stored;
							// a count of "0" stops the loop, so later leading statements are
							// skipped.
							sq = TableFactory.getCountSql(sq);
							rs = stmt.executeQuery(sq);
							if (rs.next())
							{
								this.getSqlRet()[i] = rs.getString(1);
							}
							if ("0".equals(this.getSqlRet()[i]))
							{
								break;
							}

						}
						else if (sq.startsWith("insert")
								|| sq.startsWith("update")
								|| sq.startsWith("delete"))
						{
							// Stores the affected-row count as text, e.g. "3".
							this.getSqlRet()[i] = stmt.executeUpdate(sq) + "";
						}
						else
						{
							// execute returns true when the first result is a result set, so this
							// slot holds "true" or "false".
							this.getSqlRet()[i] = con.prepareCall(sq).execute()
									+ "";
						}

						if (debug)
						{
							Logger.write("影响的记录数:" + this.getSqlRet()[i]);
						}
					}
				}

				// The last statement becomes the base query whether or not the leading ones ran.
				sql = sqls[sqlCount - 1].trim();
			}

			this.iniSQL = sql;

			for (int i = 0; i < this.filters.length; i++)
			{
				// getSearchBarHtml calls toString on each datalist filter's entry, so every
				// datalist filter must get an entry here.
				if (this.filters[i].getType().equalsIgnoreCase(COL_LIST_TYPE))
				{
					// With no configured data, the options are the distinct values of the field
					// over the base query, with its order-by tail cut off.
					if (this.filters[i].getData() == null
							|| this.filters[i].getData().equals(""))
					{
						String tSQLString = this.iniSQL;
						String tOrderByStr = " ";
						int orderByIndex = tSQLString.toLowerCase().indexOf(
								"order by");
						if (orderByIndex != -1)
						{
							tOrderByStr = tSQLString.substring(orderByIndex,
									tSQLString.length());
							tSQLString = tSQLString.substring(0,
									orderByIndex);
						}

						// E.g. field status over "select * from t order by id" gives "Select
						// distinct status from( select * from t ) AeroTable_  order by status".
						String tSQL = "Select distinct "
								+ this.filters[i].getField() + " from"
								+ "( "
								+ tSQLString
								+ ") AeroTable_  order by "
								+ this.filters[i].getField();

						StringBuffer tBuffer = new StringBuffer();
						rs = stmt.executeQuery(tSQL);
						while (rs.next())
						{
							String s = rs.getString(1);
							if (s != null)
							{
								tBuffer.append(s).append(";");
							}
							else
							{
								// A null value becomes the option NULL, which getQueryCause turns
								// into an "is null" test.
								tBuffer.append("NULL").append(";");
							}
						}

						String tStr = "";
						// Drops the trailing ';'; with no rows the string stays empty and later
						// splits into one empty option.
						if (tBuffer.length() > 0)
						{
							tStr = tBuffer.substring(0,
									tBuffer.length() - 1);
						}

						this.dataListHP.put(this.filters[i].getField(), tStr);
					}
					else
					{
						// Configured data is used as given and may hold label:value pairs, as the
						// form builder reads them.
						this.dataListHP.put(this.filters[i].getField(),
								this.filters[i].getData());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rethrown after printing so construction fails; the finally block still releases the
			// resources.
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
				if (con != null)
				{
					// Handed back to DbConnectionManager rather than closed.
					DbConnectionManager.returnConnection(con);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取有效的SQL条件语句。
	 * 
	 * @return String
	 */
	protected String getQueryCause() throws Exception
	{
		String retQueryCause = "";
		// Cleared on each call so the values match only the condition returned; calling this again
		// rebuilds the same list.
		params.clear();
		String tSearchBy = this.searchBy;
		String tSearchOper = null;
		String tSearchText = null;
		Filter pro = null;

		// getSQLString calls this only for a non-null searchby, but an empty one still reaches
		// here and throws.
		if (tSearchBy == null || tSearchBy.equals(""))
		{
			throw new Exception("tSearchBy 非法");
		}
		else
		{
			tSearchBy = tSearchBy.trim();
			// searchby must equal a configured field, ignoring case, before it is concatenated
			// into SQL; any other value throws.
			for (int i = 0; i < this.filters.length; i++)
			{
				if (filters[i].getField().equalsIgnoreCase(tSearchBy))
				{
					pro = this.filters[i];
					break;
				}
			}
			if (pro == null)
				throw new Exception("filter 无效");

			// A filter of any other type leaves operator and text null, which throws below.
			if (pro.getType().equalsIgnoreCase(COL_DATE_TYPE)
					|| pro.getType().equalsIgnoreCase(COL_INT_TYPE)
					|| pro.getType().equalsIgnoreCase(COL_LDATE_TYPE))
			{

				tSearchOper = this.operator_n;
				tSearchText = this.searchText;
			}
			else if (pro.getType().equalsIgnoreCase(COL_STRING_TYPE))
			{
				tSearchOper = this.operator_s;
				tSearchText = this.searchText;
			}
			else if (pro.getType().equalsIgnoreCase(COL_LIST_TYPE))
			{
				tSearchOper = this.operator_s;
				tSearchText = this.searchSel;
			}

		}

		if (tSearchOper == null || tSearchText == null)
		{
			throw new Exception("searchOper或者searchText: 为空");
		}

		// "NULL" in any case ignores the operator and adds no parameter; this test comes before
		// the operator check.
		if (tSearchText.equalsIgnoreCase("NULL"))
		{
			retQueryCause = " and " + tSearchBy + " is null ";
		}
		else if (tSearchText.equals(""))
		{
			// Empty text adds no condition of its own, but a saved result-search condition is
			// still prepended below.
			retQueryCause = "";
		}
		else
		{
			tSearchOper = tSearchOper.trim();
			tSearchText = tSearchText.trim();
			// Compared lowercased, so "LIKE" passes and is written into the SQL as typed.
			if (!Arrays.asList("=", "!=", "<", ">", "<=", ">=", "like").contains(tSearchOper.toLowerCase()))
			{
				throw new Exception("searchOper 无效:" + tSearchOper);
			}

			/**
			 * 当searchby的字段类型为日期时间，但输入框为"2005-01-01"这样的，将其认为是在"2005-01-01
			 * 00:00:00"到"2005-01-01 23:59:59"这个时间段内。
			 */
			if (pro.getType().equalsIgnoreCase(COL_LDATE_TYPE))
			{
				// A 10-character value such as "2005-01-01" is a whole day: "<" and ">=" compare
				// with 00:00:00, while "<=" and ">" compare with 23:59:59.
				if (tSearchText.length() == 10)
				{
					if (tSearchOper.equalsIgnoreCase("<"))
					{
						retQueryCause = " and " + tSearchBy + " " + tSearchOper
								+ " ?";
						params.add(tSearchText + " 00:00:00");
					}
					else if (tSearchOper.equalsIgnoreCase("<="))
					{
						retQueryCause = " and " + tSearchBy + " " + tSearchOper
								+ " ?";
						params.add(tSearchText + " 23:59:59");
					}
					else if (tSearchOper.equalsIgnoreCase("="))
					{
						// Values are added in placeholder order: the 23:59:59 bound for <= comes
						// first, then the 00:00:00 bound for >=.
						retQueryCause = " and " + tSearchBy + " <= ? and "
								+ tSearchBy + " >= ?";
						params.add(tSearchText + " 23:59:59");
						params.add(tSearchText + " 00:00:00");
					}
					else if (tSearchOper.equalsIgnoreCase(">"))
					{
						retQueryCause = " and " + tSearchBy + " " + tSearchOper
								+ " ?";
						params.add(tSearchText + " 23:59:59");
					}
					else if (tSearchOper.equalsIgnoreCase(">="))
					{
						retQueryCause += " and " + tSearchBy + " " + tSearchOper
								+ " ?";
						params.add(tSearchText + " 00:00:00");
					}
					else if (tSearchOper.equalsIgnoreCase("!="))
					{
						// "!=" keeps rows outside the day, before its start or after its end.
						retQueryCause += " and (" + tSearchBy + " < ? or "
								+ tSearchBy + " > ?)";
						params.add(tSearchText + " 00:00:00");
						params.add(tSearchText + " 23:59:59");
					}

				}
				else
				{
					// Other lengths, e.g. "2005-01-01 08:30:00", are passed as one value.
					retQueryCause = " and " + tSearchBy + " " + tSearchOper + " ?";
					params.add(tSearchText);
				}
			}
			else if (pro.getType().equalsIgnoreCase(COL_INT_TYPE)
					|| pro.getType().equalsIgnoreCase(COL_DATE_TYPE))
			{
				retQueryCause = " and " + tSearchBy + " " + tSearchOper + " ?";
				params.add(tSearchText);
			}
			else if (pro.getType().equalsIgnoreCase(COL_STRING_TYPE)
					|| pro.getType().equalsIgnoreCase(COL_LIST_TYPE))
			{
				if (tSearchOper.equalsIgnoreCase("like"))
				{
					retQueryCause = " and " + tSearchBy + " " + tSearchOper
							+ " ?";
					// The text is wrapped for a substring match: "abc" becomes "%abc%".
					params.add("%" + tSearchText + "%");
				}
				else
				{
					retQueryCause = " and " + tSearchBy + " " + tSearchOper
							+ " ?";
					params.add(tSearchText);
				}
			}
		}

		// 在结果中查询:searchstring 是上次查询存在session中的条件的键,不是SQL
		if (isResultSearch && this.searchString != null)
		{
			// The entry holds the condition at index 0 and its values after it. Prepending both
			// keeps placeholders and values aligned: saved [" and a = ?", "5"] plus " and b like
			// ?" with "%x%" gives values ["5", "%x%"].
			List saved = (List) request.getSession().getAttribute(
					"searchstring_" + this.searchString);
			// For an unknown key no saved condition is added.
			if (saved != null)
			{
				retQueryCause = saved.get(0) + retQueryCause;
				params.addAll(0, saved.subList(1, saved.size()));
			}
		}

		return retQueryCause;
	}

	/**
	 * 获取SQL
	 * 
	 * @return String
	 */
	public String getSQLString() throws Exception
	{
		String retSQL = "";

		// Without searchby the base query is returned unchanged and no request attribute is set.
		if (searchBy == null)
		{
			retSQL = this.iniSQL;
		}
		else
		{
			String sql = this.iniSQL;
			String OrderByStr = " ";
			// The first "order by" is found ignoring case; it and everything after it are set
			// aside and re-appended after the conditions.
			int orderByIndex = sql.toLowerCase().indexOf("order by");
			if (orderByIndex != -1)
			{
				OrderByStr = sql.substring(orderByIndex, sql.length());
				sql = sql.substring(0, orderByIndex);
			}

			// Wrapping adds "Where 1=1" so each condition can begin with " and "; SQL already
			// containing AeroTable_ is not wrapped, and the conditions are appended to it
			// directly.
			if (sql.indexOf("AeroTable_") == -1)
			{
				sql = "Select * from (" + sql + ") AeroTable_ Where 1=1 ";
			}

			String tTemp = this.getQueryCause();
			if (tTemp.equalsIgnoreCase("") == false)
			{
				sql += tTemp;
			}

			retSQL = sql + " " + OrderByStr;
			// The final SQL is also exposed to the page as the request attribute "sql".
			request.setAttribute("sql", retSQL);
		}

		return retSQL;
	}

	/**
	 * 定向查询界面
	 * 
	 * @return String
	 */
	public String getSearchBarHtml() throws Exception
	{
		String url = request.getRequestURI();

		// This local params hides the field of the same name; the field is read below through
		// this.params.
		String params = request.getQueryString();
		params = StringUtils.parseChinese(params);

		if (params != null)
		{
			// 将page参数改名为page0
			params = params.replaceAll("page=", "page0=");
			url += "?" + params;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("<form name='searchform' action='" + StringUtils.escapeHTMLTags(url)
				+ "' method='post'>\n");
		// 先选字段名
		buffer.append("<span>\n");
		buffer
				.append("筛选:<select size='1' name='searchby' onchange='AeroListSearch_OnSelChange()'>\n ");
		// One option per filter, with the field as its value and the label as its text; the
		// current searchby is preselected.
		for (int i = 0; i < this.filters.length; i++)
		{
			Filter filter = this.filters[i];
			buffer.append("<option value='" + filter.getField() + "'");
			if (filter.getField().equals(this.searchBy))
			{
				buffer.append(" selected");
			}
			buffer.append(">");
			buffer.append(filter.getLabel());
			buffer.append("</option>\n");
		}
		buffer.append("</select>\n");
		buffer.append("</span>\n");

		// 数字类型或者时间类型的操作符
		buffer.append("<span id='span_operator_n'>\n");
		buffer.append("<select name='operator_n' size='1'>\n");
		buffer.append("<option value='='");
		if ("=".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">等于</option>\n");
		buffer.append("<option value='!='");
		if ("!=".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">不等于</option>\n");
		buffer.append("<option value='<'");
		if ("<".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">小于</option>\n");
		buffer.append("<option value='>'");
		if (">".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">大于</option>\n");
		buffer.append("<option value='<='");
		if ("<=".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">小于或等于</option>\n");
		buffer.append("<option value='>='");
		if (">=".equals(operator_n))
		{
			buffer.append(" selected");
		}
		buffer.append(">大于或等于</option>\n");
		buffer.append("</select>\n");
		buffer.append("</span>");

		// 字符串型的操作符
		buffer.append("<span id='span_operator_s'  style='display:none'>\n");
		buffer.append("<select size='1' name='operator_s'>\n");
		buffer.append("<option value='='");
		if ("=".equals(operator_s))
		{
			buffer.append(" selected");
		}
		buffer.append(">等于</option>\n");
		buffer.append("<option value='like'");
		if ("like".equals(operator_s))
		{
			buffer.append(" selected");
		}
		buffer.append(">包含</option>\n");
		buffer.append("</select>\n");
		buffer.append("</span>\n");

		// 文字输入框
		buffer.append("<span ID='span_searchtext'>\n");
		buffer
				.append("<input  class='input' type='text' name='searchtext' size=12 value='");
		if (this.searchText != null)
		{
			buffer.append(StringUtils.escapeHTMLTags(this.searchText));
		}
		buffer.append("'>\n");
		buffer.append("</span>\n");

		for (int i = 0; i < filters.length; i++)
		{
			if (filters[i].getType().equalsIgnoreCase(COL_LIST_TYPE))
			{
				// Each datalist filter gets its own hidden span and a select named
				// searchsel_<field>, which initBuiler reads back.
				buffer.append("<span id='span_searchsel_"
						+ filters[i].getField() + "' style='display:none'>\n");

				String[] tArray = this.dataListHP.get(filters[i]
						.getField()).toString().split(";");
				buffer.append("<select size='1' name='searchsel_"
						+ filters[i].getField() + "'>");
				buffer.append("\n");

				// 添加空选项
				buffer.append("<option value=''></option>");
				buffer.append("\n");
				String v = "";

				for (int j = 0; j < tArray.length; j++)
				{
					// In "Open:1" the text before the first colon is shown and the text after it
					// is submitted; preselection compares the submitted value, ignoring case.
					if (tArray[j].indexOf(":") > -1)
					{// :分割显示/选中值

						v = tArray[j].substring(tArray[j].indexOf(":") + 1,
								tArray[j].length());

						buffer.append("<option value='" + StringUtils.escapeHTMLTags(v) + "'");
						if (searchSel != null && searchSel.equalsIgnoreCase(v))
						{
							buffer.append(" selected");
						}
						buffer.append(">"
								+ StringUtils.escapeHTMLTags(tArray[j].substring(0, tArray[j].indexOf(":")))
								+ "</option>");
					}
					else
					{// 显示/选中值

						buffer.append("<option value='" + StringUtils.escapeHTMLTags(tArray[j]) + "'");
						if (searchSel != null
								&& searchSel.equalsIgnoreCase(tArray[j]))
						{
							buffer.append(" selected");
						}
						buffer.append(">" + StringUtils.escapeHTMLTags(tArray[j]) + "</option>");
					}
					buffer.append("\n");
				}
				buffer.append("</select>");
				buffer.append("\n</span>\n");
			}
		}

		// 日期型
		buffer.append("<span  id='span_seltime' style='display:none'>");
		buffer.append("\n");
		buffer
				.append("<input class='input' type='button' value='...' name='xz' onclick='document.all.searchform.searchtext.value=AeroListSearch_getDate()' >\n");
		buffer.append("</span>\n");

		buffer.append("<span>\n");
		buffer
				.append("<input  class='input' type='button' value='查询' name='cx' onclick='AeroListSearch_CX()' >\n");
		buffer.append("<input  class='input' type='button' value='");
		// An asterisk marks the button when this request is itself a result search.
		if (isResultSearch)
		{
			buffer.append("*");
		}
		buffer.append("在结果中查询' name='jgcx' onclick='AeroListSearch_JGCX()'>\n");

		if (tableConfig.isShowPrint())
		{
			buffer
					.append("<input  class='input' type='button' value='打印' name='dy' onclick='AeroList_DoPrint()'>\n");
			buffer
					.append("<input  class='input' type='button' value='导出' name='sc' onclick='AeroList_DoExport()'>\n");

			buffer.append("<input  type='hidden' value='' name='tabletext'>\n");
			buffer
					.append("<iframe name='tablecontent' id='tablecontent' style='display:none' src='about:blank'></iframe>\n");
		}

		buffer.append("</span>\n");
		buffer
				.append("<input type='hidden' name='isresutlsearch' value='0'>\n");

		try
		{
			// Each rendering with searchby stores a new session entry, and the form carries only
			// its key; if getQueryCause throws, the searchstring field is left out.
			if (searchBy != null)
			{
				// 条件和它的值存在session中,表单只带它的键
				String key = UUID.create();
				ArrayList saved = new ArrayList();
				saved.add(this.getQueryCause());
				saved.addAll(this.params);
				request.getSession().setAttribute("searchstring_" + key, saved);
				buffer.append("<input type='hidden' name='searchstring' value=\""
						+ key + "\">\n");
			}
			else
				buffer
						.append("<input type='hidden' name='searchstring' value=''>\n");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		buffer.append("<input type='hidden' name='page' value='1'>\n");
		buffer.append("</form>\n");

		buffer.append("<script language='javascript' src='" + javascript
				+ "'></script>\n");

		buffer.append("<script>\n");

		// The generated script addresses the form through document.all.
		buffer.append("var AeroListSearchForm=document.all.searchform;\n");
		buffer.append("var sText='';\n");
		buffer.append("AeroListSearch_OnSelChange();\n");

		// 按sText显示或隐藏各下拉列表
		buffer.append("function AeroListHiddenAll()\n");
		buffer.append("{\n");
		// AeroListHiddenAll shows a filter's span when sText contains that field name, and hides
		// it otherwise.
		for (int i = 0; i < this.filters.length; i++)
		{
			if (filters[i].getType().equalsIgnoreCase(COL_LIST_TYPE))
			{
				buffer.append("if(sText.search('" + this.filters[i].getField()
						+ "')!=-1)\n");
				buffer.append("document.all.span_searchsel_"
						+ this.filters[i].getField() + ".style.display='';\n");
				buffer.append("else\n");
				buffer.append("document.all.span_searchsel_"
						+ this.filters[i].getField()
						+ ".style.display='none';\n");
			}
		}
		buffer.append("}\n");

		// 获取字段类型
		buffer.append("function AeroListSearch_GetSqlColType(s)\n");
		buffer.append("{\n");
		// Maps a field name to its filter type; an unknown name returns undefined.
		for (int i = 0; i < this.filters.length; i++)
		{
			buffer.append("if(s=='" + this.filters[i].getField() + "')\n");
			buffer.append("return '" + this.filters[i].getType() + "';\n");
		}
		buffer.append("}\n");

		buffer.append("</script>\n");

		return buffer.toString();
	}

	/**
	 * 获取打印等部分html。
	 * 
	 * @return String
	 */
	public String getPrintButton()
	{
		// A separate form, also named searchform, holding only the print and export controls.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<form name='searchform' method='post'>\n");
		buffer
				.append("<input  class='input' type='button' value='打印' name='dy' onclick='AeroList_DoPrint()'>\n");
		buffer
				.append("<input  class='input' type='button' value='导出' name='sc' onclick='AeroList_DoExport()'>\n");

		buffer.append("<input  type='hidden' value='' name='tabletext'>\n");
		buffer
				.append("<iframe name='tablecontent' id='tablecontent' style='display:none' src='about:blank'></iframe>\n");
		buffer.append("</form>\n");

		return buffer.toString();
	}

	/**
	 * 获取执行的结果（如更新或者删除操作的时候）。
	 * 
	 * @return String[]
	 */
	public String[] getSqlRet()
	{
		// Returns the array itself, not a copy.
		return sqlRet;
	}

	public List getParams()
	{
		// Values from the last getQueryCause call, in ? order; call getSQLString first so they
		// match its SQL.
		return params;
	}
}
