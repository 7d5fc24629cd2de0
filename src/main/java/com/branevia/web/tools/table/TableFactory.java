/*
 * Builds a paged HTML table from a parameterised SQL query and renders a matching pager bar. The
 * caller sets the columns, SQL, parameters and page, and can add a group field with a footer
 * template. getTableHtml runs executeQuery, skips the records before the page, renders up to
 * pageSize rows and keeps per-group aggregates in sumFields, then returns the connection.
 * Per-render state lives in fields: con/st/rs, total, num, startNum and groupValue. Call
 * getTableHtml before getPageBarHtml, because the pager reads the total left by the body render.
 */
package com.branevia.web.tools.table;

import com.branevia.common.Config;
import com.branevia.common.Logger;
import com.branevia.jdbc.DbConnectionManager;
import com.branevia.utils.StringUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public final class TableFactory {

	/**
	 * Number of records placed side by side in one HTML row; the header and each row repeat the
	 * whole column set this many times.
	 */
	private int col = 1;

	private Collection columns = new ArrayList();

	private String properties = "";

	private String rowProperties = "";

	private String groupField = null;

	private String groupRowProperties = "";

	private String groupRowText = null;

	/**
	 * "@" marks that no group has been seen yet, so no footer is emitted before the first group.
	 */
	private String groupValue = "@";

	/**
	 * Maps each field named inside parentheses in groupRowText to its running Sum; getSumFields
	 * fills it, and every group change resets each entry.
	 */
	Hashtable sumFields = new Hashtable();

	/**
	 * Request URI plus every parameter except page, ending in "?" or "&" so that "page=N" can be
	 * appended directly.
	 */
	private String url = "";

	private int page = 1;

	private int pageSize = 100;

	/**
	 * One-based index of the first record on the current page, e.g. page 3 with pageSize 100 gives
	 * 201.
	 */
	private int startNum = 1;

	/**
	 * 共有多少页
	 */
	private int pageCount;

	/**
	 * Set from the count query, then reused as the running record position while rows are scanned.
	 */
	private int total;

	/**
	 * Records rendered on the current page; it is also substituted for [#] in templates.
	 */
	private int num;

	/**
	 * 一次连续读取多页数据以减少频繁读取dabaBase服务器的次数
	 */
	private int pageCache = 1;

	/**
	 * 指定数据库名字
	 */
	private String database;

	/**
	 * 该表格所指定的数据库类型，默认是"mssql"
	 */
	private String dbtype = "mssql";

	private String sql;

	/**
	 * sql中?的值
	 */
	private List params = new ArrayList();

	private String blankRowText = "没有任何记录";

	String countSql = null;

	Connection con = null;

	ResultSet rs = null;

	PreparedStatement st = null;

	HttpServletRequest request;

	boolean debug = Config.getBoolean("table.debug", true);

	String javascript = Config.getString("table.javascript", "/js/datatable.js");

	private boolean needScript = true;

	/**
	 * Aggregates for one field within the current group; avg is rounded to two decimals when the
	 * main loop recomputes it.
	 */
	class Sum {

		double max;
		double min;
		double sum;
		double avg;
		int count;
	}

	public TableFactory() {
	}

	/**
	 * A page parameter that does not parse is swallowed by the empty catch and leaves page at 1;
	 * values below 1 are clamped to 1.
	 */
	public TableFactory(HttpServletRequest request) {
		this.request = request;
		setPage(1);
		try {
			if (request.getParameter("page") != null) {
				this.setPage(Integer.parseInt(request.getParameter("page")));
			}
			if (this.page < 1) {
				this.setPage(1);
			}
		} catch (Exception e) {
		}
		url = request.getRequestURI();
		Enumeration enu = request.getParameterNames();
		StringBuffer buffer = new StringBuffer();
		buffer.append("?");
		try {
			request.setCharacterEncoding("GBK");
			while (enu.hasMoreElements()) {
				String parm = enu.nextElement().toString();
				// page is left out so that the pager links can append their own page value; e.g.
				// /list.jsp?page=2&type=a yields "/list.jsp?type=a&".
				if (!parm.equalsIgnoreCase("page")) {
					String pv = request.getParameter(parm);
					buffer.append(URLEncoder.encode(StringUtils.parseChinese(parm), "GBK"));
					buffer.append("=" + URLEncoder.encode(StringUtils.parseChinese(pv), "GBK"));
					buffer.append("&");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.url += buffer.toString();
	}

	public TableFactory(String sql, int page) throws Exception {
		setSql(sql);
		setPage(page);
	}

	/**
	 * Removes only the first column whose head equals colHead; the break right after remove stops
	 * the iterator before it can throw ConcurrentModificationException.
	 */
	public void removeColumn(String colHead) {
		if (columns.isEmpty()) {
			return;
		}
		Column col = null;
		Iterator ite = this.columns.iterator();
		while (ite.hasNext()) {
			col = (Column) ite.next();
			if (colHead.equals(col.getHead())) {
				this.columns.remove(col);
				break;
			}
		}
	}

	public void addColumn(Column col) {
		this.getColumns().add(col);
	}

	public void addColumn(String title, String data) {
		this.getColumns().add(new Column(title, data));
	}

	public void addColumn(String title, String data, String width) {
		this.getColumns().add(new Column(title, data, width));
	}

	public void addColumn(String title, String data, String width, String align) {
		this.getColumns().add(new Column(title, data, width, align));
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	/**
	 * Appends to the properties of the columns already added, so call it after the addColumn
	 * calls; the same applies to setColBodyProperties.
	 */
	public void setColHeadProperties(String properties) {
		Iterator cols = this.getColumns().iterator();
		while (cols.hasNext()) {
			Column col = (Column) cols.next();
			col.setHeadProperties(col.getHeadProperties() + " " + properties);
		}
	}

	public void setColBodyProperties(String properties) {
		Iterator cols = this.getColumns().iterator();
		while (cols.hasNext()) {
			Column col = (Column) cols.next();
			col.setBodyProperties(col.getBodyProperties() + " " + properties);
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setParams(List params) {
		this.params = params;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getRowProperties() {
		return rowProperties;
	}

	public void setRowProperties(String rowProperties) {
		this.rowProperties = rowProperties;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public String getGroupRowProperties() {
		return groupRowProperties;
	}

	public void setGroupRowProperties(String groupRowProperties) {
		this.groupRowProperties = groupRowProperties;
	}

	public String getGroupRowText() {
		return groupRowText;
	}

	public void setGroupRowText(String groupRowText) {
		this.groupRowText = groupRowText;
	}

	public Collection getColumns() {
		return columns;
	}

	public void setColumns(Collection columns) {
		this.columns = columns;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTableHtml() throws Exception {
		StringBuffer buffer = new StringBuffer();
		// The body is rendered before the head because rendering sets num, which the head checks
		// before it offers sort links.
		String body = this.getTableBodyHtml();
		buffer.append("\n<TABLE width='100%' border=0>"
			+ "<TBODY><TR><TD id='clearStart' align='center'>");
		buffer.append("\n<table id='DataTable'" + this.getProperties() + ">");
		buffer.append("\n<tbody>");
		buffer.append("\n");
		buffer.append(this.getTableHeadHtml());
		buffer.append("\n");
		buffer.append(body);
		buffer.append("\n</tbody></table>\n");
		buffer.append("\n</TD></TR></TBODY></TABLE>");

		if (this.needScript) {
			buffer.append("\n<script language='javascript' src='"
				+ this.javascript + "'></script>");
		}

		return buffer.toString();
	}

	protected String getTableHeadHtml() throws Exception {
		StringBuffer html = new StringBuffer();
		html.append("\n<tr id='ignore'>");
		int i = 0;
		// The sort index i keeps counting across the col repetitions, so each repeated header cell
		// gets its own index.
		for (int k = 0; k < col; k++) {
			Iterator cols = this.getColumns().iterator();
			while (cols.hasNext()) {
				Column col = (Column) cols.next();
				// A sort handler is attached only when the column allows sorting, no grouping is
				// active and the page has at least one row.
				if (col.isAllowSort() && this.groupField == null && this.num > 0) {
					html.append("\n<td style='cursor:hand' onclick='Sort(" + (i)
						+ ")'" + col.getHeadProperties() + ">" + col.getHead() + "</td>");
				} else {
					html.append("\n<td " + col.getHeadProperties() + ">" + col.getHead() + "</td>");
				}
				i++;
			}
		}
		html.append("\n</tr>");
		return html.toString();
	}

	public String getTableBodyHtml() throws Exception {
		StringBuffer buffer = new StringBuffer();
		try {
			/*connect and execute query*/
			this.executeQuery();
			this.startNum = this.pageSize * (page - 1) + 1;

			this.getSumFields();
			buffer = new StringBuffer();
			// Holds the count-query total, because total is reset below and reused as the scan
			// position.
			int totalBak = this.total;
			total = 0;
			num = 0;
			// Advances past the records of earlier pages while still feeding the group aggregates,
			// so a group that starts before this page has footer totals that include those rows.
			while (total < this.startNum - 1 && rs.next()) {
				total++;
				if (groupField != null) {
					boolean newgroup = false;
					String gf = rs.getString(groupField);
					if (!groupValue.equalsIgnoreCase(gf)) {
						newgroup = true;
						groupValue = gf;
					}
					Iterator it = this.sumFields.keySet().iterator();
					while (it.hasNext()) {
						String field = (String) it.next();
						double val = rs.getDouble(field);
						Sum sm = (Sum) this.sumFields.get(field);
						if (newgroup) {
							sm.sum = 0;
							sm.max = val;
							sm.min = val;
							sm.avg = val;
							sm.count = 0;
						}
						sm.sum += val;
						if (val > sm.max) {
							sm.max = val;
						}
						if (val < sm.min) {
							sm.min = val;
						}
						sm.count++;
					}
				}
			}
			// getRowHtml may advance rs itself when col > 1, which also raises num and total, so
			// this loop can consume more than one record per pass.
			while (num < this.pageSize && rs.next()) {
				total++;
				num++;
				if (groupField != null) {
					boolean newgroup = false;
					String gf = rs.getString(groupField);
					if (!groupValue.equalsIgnoreCase(gf)) {
						newgroup = true;
						// The footer for the previous group is written before the new group's
						// values reset sumFields, so it shows that group's totals; the "@" check
						// skips it on the very first group.
						if (groupRowText != null && !groupValue.equals("@")) {
							buffer.append(this.getGroupRowHtml(rs));
						}
						groupValue = gf;
					}
					Iterator it = this.sumFields.keySet().iterator();
					while (it.hasNext()) {
						String field = (String) it.next();
						double val = rs.getDouble(field);

						Sum sm = (Sum) this.sumFields.get(field);
						if (newgroup) {
							sm.sum = 0;
							sm.max = val;
							sm.min = val;
							sm.avg = val;
							sm.count = 0;
						}
						sm.sum += val;
						if (val > sm.max) {
							sm.max = val;
						}
						if (val < sm.min) {
							sm.min = val;
						}
						sm.count++;
						// The average is rounded through DecimalFormat and parsed back, e.g. sum
						// 10 over count 3 gives 3.333… then "3.33" then 3.33.
						sm.avg = sm.sum / sm.count;
						DecimalFormat format =
							new DecimalFormat("#0.00");
						sm.avg = Double.parseDouble(format.format(sm.avg));
					}
				}

				buffer.append(this.getRowHtml(rs));
				buffer.append("\n");
			}

			if (countSql == null) {
				while (rs.next()) {
					total++;
				}
			} else {
				// Restores the count-query total, since the scan stops at pageSize records and at
				// the TOP or rownum limit.
				total = totalBak;
			}

			if (num == 0) {
				buffer.append(this.getBlankRowHtml());
				buffer.append("\n");
			}

			// The last footer is written only when the data ends on this page, e.g. total 250:
			// page 3 (startNum 201) gives 49 < 100 and writes it, page 2 (startNum 101) gives 149
			// and does not.
			if (groupField != null && total - startNum < this.pageSize) {
				buffer.append(this.getGroupRowHtml(rs));
			}
		} finally {
			/*release resources*/
			this.releaseAll();
		}
		return buffer.toString();
	}

	public String getPageBarHtml() {
		StringBuffer buffer = new StringBuffer();
		startNum = pageSize * (page - 1) + 1;
		if (total == 0) {
			startNum = 0;
		}
		// Ceiling of total / pageSize, e.g. 250 rows at 100 per page gives (250 - 50) / 100 + 1 =
		// 3; zero rows is then raised to one page.
		this.setPageCount((total - total % pageSize) / pageSize
			+ (total % pageSize > 0 ? 1 : 0));
		if (this.pageCount == 0) {
			this.setPageCount(1);
		}
		// On the last page the range ends at total instead of a full page, e.g. "201-250/250";
		// with no rows it reads "0-0/0".
		buffer.append("<b>" + startNum + "-"
			+ (page == pageCount ? total : startNum + pageSize - 1)
			+ "</b>/" + total + "条&nbsp;<b>"
			+ page + "</b>/" + pageCount + "页&nbsp;");
		if (page > 1) {
			buffer.append("<a href=\"" + this.getUrl() + "page=1"
				+ "\"><b>首页</b></a>&nbsp;<a href=\"" + this.getUrl() + "page="
				+ (page - 1) + "\"><b>上一页</b></a>&nbsp;");
		}
		if (page < pageCount) {
			buffer.append("<a href=\"" + this.getUrl() + "page=" + (page + 1)
				+ "\"><b>下一页</b></a>&nbsp;");
		}
		// The last-page link is offered only when there are 100 pages or fewer.
		if (pageCount <= 100 && page < pageCount) {
			buffer.append("<a href=\"" + this.getUrl() + "page=" + pageCount
				+ "\"><b>末页</b></a>&nbsp;");
		}
		// The URL is passed through escapeJScriptTags because it is embedded in an inline
		// JavaScript string.
		if (pageCount > 2) {
			buffer.append("到第<input class='input' size=2 maxlength=5 onchange=\"location.href='"
				+ StringUtils.escapeJScriptTags(this.getUrl())
				+ "page='+this.value;\">页");
		}
		return buffer.toString();
	}

	/**
	 * Each aggregate method reruns the full query on its own connection and iterates every fetched
	 * row; for mssql and oracle with pageCache > 0, the fetch is capped at pageSize * (page +
	 * pageCache - 1) rows. The sum is rounded to two decimals.
	 */
	public double getSUM(String field) throws Exception {
		double ret = 0;
		try {
			this.executeQuery();
			while (rs.next()) {
				ret += rs.getDouble(field);
			}
		} finally {
			this.releaseAll();
		}
		java.text.DecimalFormat fmt = new java.text.DecimalFormat("#0.00");
		ret = Double.parseDouble(fmt.format(ret));
		return ret;
	}

	/**
	 * Returns 0 when the query yields no rows; getMIN does the same.
	 */
	public double getMAX(String field) throws Exception {
		double ret = 0;
		try {
			this.executeQuery();
			if (rs.next()) {
				ret = rs.getDouble(field);
			}
			while (rs.next()) {
				if (rs.getDouble(field) > ret) {
					ret = rs.getDouble(field);
				}
			}
		} finally {
			this.releaseAll();
		}
		return ret;
	}

	public double getMIN(String field) throws Exception {
		double ret = 0;
		try {
			this.executeQuery();
			if (rs.next()) {
				ret = rs.getDouble(field);
			}
			while (rs.next()) {
				if (rs.getDouble(field) < ret) {
					ret = rs.getDouble(field);
				}
			}
		} finally {
			this.releaseAll();
		}
		return ret;
	}

	/**
	 * Not rounded; with no rows it evaluates 0.0 / 0, which is NaN.
	 */
	public double getAVG(String field) throws Exception {
		double ret = 0;
		int cnt = 0;
		try {
			this.executeQuery();
			while (rs.next()) {
				ret += rs.getDouble(field);
				cnt++;
			}
		} finally {
			this.releaseAll();
		}
		return ret / cnt;
	}

	/**
	 * The first pass uses the current record and each later pass of the col passes advances rs; if
	 * the data runs out, the row ends with fewer cells. Row properties are evaluated against the
	 * first record only.
	 */
	private String getRowHtml(ResultSet rs) throws Exception {
		StringBuffer html = new StringBuffer();
		String p = executeString(rs, rowProperties);
		html.append("\n<tr " + p + ">");
		int i = 0;
		do {
			Iterator cols = this.getColumns().iterator();
			if (i > 0) {
				if (!rs.next()) {
					break;
				}
				this.num++;
				this.total++;
			}
			while (cols.hasNext()) {
				Column col = (Column) cols.next();
				html.append(this.getColHtml(rs, col));
			}
			i++;
		} while (i < col);
		html.append("\n</tr>");
		return html.toString();
	}

	private String getGroupRowHtml(ResultSet rs) throws Exception {
		StringBuffer html = new StringBuffer();
		// Aggregate calls are expanded first; then [@] becomes the group value, passed through
		// escapeRepl before it is used as a replaceAll replacement.
		String v = executeFunctions(groupRowText).replaceAll("\\[@\\]", StringUtils.escapeRepl(groupValue));
		html.append("\n<tr " + this.groupRowProperties + ">");
		html.append("\n<td colspan=" + this.columns.size() * col + ">");
		html.append(v);
		html.append("\n</td>");
		html.append("\n</tr>");
		return html.toString();
	}

	private String getBlankRowHtml() throws Exception {
		StringBuffer html = new StringBuffer();
		// With a null result set, every [field] macro in the row properties becomes empty.
		String p = executeString(null, rowProperties);
		html.append("\n<tr " + p + ">");
		html.append("\n<td colspan=" + this.columns.size() + " align='center'>");
		html.append(this.blankRowText);
		html.append("\n</td>");
		html.append("\n</tr>");
		return html.toString();
	}

	private String getColHtml(ResultSet rs, Column col) throws Exception {
		String html = "";
		String v = executeString(rs, col.getBody());
		// An empty value becomes &nbsp; to keep the cell visible; e.g. with length 10, a
		// 15-character value keeps its first 10 characters plus the more suffix.
		if (v == null || v.equalsIgnoreCase("")) {
			v = "&nbsp;";
		} else {
			if (col.getLength() > 0 && v.length() > col.getLength()) {
				v = v.substring(0, col.getLength());
				if (col.getMore() != null) {
					v += col.getMore();
				}
			}
		}
		String p = executeString(rs, col.getBodyProperties());
		html = "\n<td " + p + ">" + v + "</td>";
		return html;
	}

	private String executeString(ResultSet rs, String dataTmpt) throws Exception {
		String field = "id";
		if (dataTmpt == null || dataTmpt.equals("")) {
			return "";
		}
		// [#] and [$] are replaced first because the [\w]+ pattern below does not match them; they
		// give the position on the page and the running record position.
		dataTmpt = dataTmpt.replaceAll("\\[\\#\\]", String.valueOf(this.num));
		dataTmpt = dataTmpt.replaceAll("\\[\\$\\]", String.valueOf(this.total));
		Pattern p = Pattern.compile("\\[[\\w]+\\]");
		Matcher m = p.matcher(dataTmpt);
		// The matcher scans the template as it was before the loop, and each replaceAll swaps
		// every occurrence of that field at once. A repeated macro therefore only triggers a
		// second lookup. Values are HTML-escaped, and a field missing from the result set makes
		// getString throw.
		while (m.find()) {
			String macro = m.group();
			field = macro.substring(1, macro.length() - 1);
			String sData = rs == null ? null : rs.getString(field);
			if (sData != null) { //特殊字符处理
				sData = StringUtils.escapeRepl(StringUtils.escapeHTMLTags(sData));
			} else {
				sData = "";
			}
			dataTmpt = dataTmpt.replaceAll("\\[" + field + "\\]", sData);
		}
		return dataTmpt;
	}

	private String executeFunctions(String dataTmpt) throws Exception {
		int loc, endp;
		// The template is returned unchanged when there is no group text or no aggregate fields.
		if (groupRowText == null || sumFields.size() == 0) {
			return dataTmpt;
		}
		// Each function name is expanded in its own pass, from the first "(" after it to the next
		// ")". SUM rounds to two decimals, SUMINT truncates toward zero, and the rest print the
		// raw Sum value. Every argument must be a key that getSumFields registered from the same
		// text.
		loc = dataTmpt.indexOf("SUM(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 4);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 4, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf(Double.parseDouble(new DecimalFormat("#0.00").format(((Sum) this.sumFields.get(p)).sum)));
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("SUM(");
		}
		loc = dataTmpt.indexOf("SUMINT(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 7);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 7, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf((int) ((Sum) this.sumFields.get(p)).sum);
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("SUMINT(");
		}
		loc = dataTmpt.indexOf("MAX(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 4);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 4, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf(((Sum) this.sumFields.get(p)).max);
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("MAX(");
		}
		loc = dataTmpt.indexOf("MIN(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 4);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 4, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf(((Sum) this.sumFields.get(p)).min);
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("MIN(");
		}
		loc = dataTmpt.indexOf("AVG(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 4);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 4, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf(((Sum) this.sumFields.get(p)).avg);
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("AVG(");
		}
		loc = dataTmpt.indexOf("COUNT(");
		while (loc > -1) {
			endp = dataTmpt.indexOf(')', loc + 6);
			String s1 = dataTmpt.substring(0, loc);
			String p = dataTmpt.substring(loc + 6, endp);
			String s2 = dataTmpt.substring(endp + 1);
			String v = String.valueOf(((Sum) this.sumFields.get(p)).count);
			dataTmpt = s1 + v + s2;
			loc = dataTmpt.indexOf("COUNT(");
		}

		return dataTmpt;
	}

	/**
	 * 标签的数据库连接和查询信息，
	 * 我们将其集中放置在一个方法中
	 */
	private boolean executeQuery() throws Exception {
		// The connection stays in con, and st/rs stay open, until releaseAll; callers must pair
		// each executeQuery with releaseAll.
		con = DbConnectionManager.getConnection(database);
		String sql = this.sql;
		boolean success = true;
		//先查询总纪录数
		countSql = getCountSql(sql);
		// The count query binds the same parameter list by position as the data query.
		st = prepare(countSql);
		rs = st.executeQuery();
		if (rs.next()) {
			total = rs.getInt(1);
		}
		rs.close();
		st.close();
		//取小于等于n条记录
		if (this.getPageCache() > 0) {
			// Enough rows to reach the end of the cached pages, e.g. page 3, size 100, cache 1
			// gives 300, of which the first 200 are skipped; cache 2 gives 400.
			int n = this.pageSize * (this.page + this.getPageCache() - 1);
			// mssql gets TOP n after SELECT (after SELECT DISTINCT when present) unless " top "
			// already appears; oracle is wrapped with rownum < n + 1; any other dbtype runs the
			// SQL without a limit.
			if ("mssql".equalsIgnoreCase(dbtype)) {
				//如果没有写TOP
				if (sql.toLowerCase().indexOf(" top ") == -1) {
					if (sql.toLowerCase().startsWith("select distinct")) {
						sql = sql.replaceFirst("(?i)^select distinct", "select distinct top " + n);
					} else {
						sql = sql.replaceFirst("(?i)^select", "select top " + n);
					}
				}
			} else if ("oracle".equalsIgnoreCase(dbtype)) {
				//先排序和筛选,再取前n条
				sql = "select * from (" + sql + ") where rownum<" + (n + 1);
			}
		}
		if (debug) {
			Logger.write("Table result:" + sql);
		}
		// rs is left open for the caller to iterate.
		st = prepare(sql);
		rs = st.executeQuery();
		return success;
	}

	/**
	 * Binds every element of params in list order to placeholders 1, 2, and so on.
	 */
	private PreparedStatement prepare(String sql) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/**
	 * 关闭结果集、连接等资源
	 */
	private void releaseAll() throws Exception {
		// Failures are printed and rethrown, so a close error reaches the caller.
		try {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
			if (con != null) {
				DbConnectionManager.returnConnection(con);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 在group脚本中寻找合计字段，
	 * 将会在每页生成合计
	 */
	private void getSumFields() {
		// Each "(" in groupRowText starts a field name that runs to the next ")"; f records the
		// names already seen so that repeats keep one Sum, e.g. "SUM(amount) MAX(amount)
		// COUNT(id)" registers amount and id.
		if (groupField == null || groupRowText == null) {
			return;
		}
		String field = "id";
		String f = "";
		int loc = groupRowText.indexOf("(");
		while (loc > 0) {
			field = groupRowText.substring(loc + 1, groupRowText.indexOf(")", loc + 1));
			if (f.indexOf("[" + field + "]") == -1) {
				this.sumFields.put(field, new Sum());
			}
			f += "[" + field + "]";
			loc = groupRowText.indexOf("(", loc + 1);
		}
	}

	public String getUrl() {
		return url;
	}

	public int getPageCache() {
		return pageCache;
	}

	/**
	 * A value of 0 or less turns off the TOP and rownum limit in executeQuery.
	 */
	public void setPageCache(int pageCache) {
		this.pageCache = pageCache;
	}

	protected static String getCountSql(String sql) throws Exception {
		String s = sql.trim();
		String lowerSql = s.toLowerCase();
		// Rejects text that does not start with select or has no from.
		if (lowerSql.indexOf("select") != 0 || lowerSql.indexOf("from") < 0) {
			throw new Exception("表格不支持的SQL语句:" + sql);
		}
		//去掉排序子句(order by ...)
		int orderByIndex = lowerSql.indexOf("order by");
		if (orderByIndex != -1) {
			s = s.substring(0, orderByIndex);
		}
		String ret = "select count(0) from(" + s + ") Tb_";
		return ret;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Values above 1 put that many records side by side in each row and widen group footers to
	 * match.
	 */
	public void setCol(int col) {
		this.col = col;
	}

	public boolean isNeedScript() {
		return needScript;
	}

	public void setNeedScript(boolean needScript) {
		this.needScript = needScript;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getBlankRowText() {
		return blankRowText;
	}

	public void setBlankRowText(String blankRowText) {
		this.blankRowText = blankRowText;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
}
