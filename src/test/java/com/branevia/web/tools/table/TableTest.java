/*
 * Runs TableManager, TableFactory, TableSQLBuilder and DesignReader against a MySQL t_order table
 * of five orders and the table designs of the test webapp. The orders design shows two rows a
 * page, so five rows give three pages, and groups rows by region with a group row of sums. Other
 * tests cover searches kept in the session, escaping, connection release after errors, count SQL
 * and aggregates.
 */
package com.branevia.web.tools.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevia.jdbc.DbConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * The web application here is src/test/resources/webapp, with its WEB-INF/table-config-ini.xml.
 */
public class TableTest {

	/**
	 * Region A holds ids 1 to 3 with amounts 5, 20 and 30, sum 55; B holds ids 4 and 5 with 40 and
	 * 7, sum 47.
	 */
	@BeforeClass
	public static void createOrders() throws Exception {
		Connection con = DbConnectionManager.getConnection();
		Statement s = con.createStatement();
		s.execute("drop table if exists t_order");
		s.execute("create table t_order (id int primary key, region varchar(10), name varchar(20), amount decimal(10,2))");
		s.execute("insert into t_order values (1,'A','apple',5),(2,'A','apricot',20),(3,'A','avocado',30),(4,'B','banana',40),(5,'B','berry',7)");
		DbConnectionManager.returnConnection(con);
	}

	/**
	 * params are name, value pairs, so an odd count fails at params[i + 1].
	 */
	static MockHttpServletRequest request(String... params) {
		MockServletContext context = new MockServletContext("file:" + TableTest.class.getResource("/webapp").getPath());
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/list.do");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	static String html(String table, String... params) throws Exception {
		return new TableManager(request(params), table).getTableHtml();
	}

	static String row(int id, String amount) {
		return "<tr class=r>\n<td >" + id + "</td>\n<td >" + amount + "</td>\n</tr>";
	}

	@Test
	public void firstPageWithSearchBarAndFirstResult() throws Exception {
		String html = html("orders");
		// 3 matches the orders over 10 selected by the first statement of the design's SQL, and 5
		// the rows of the second.
		assertTrue(html.startsWith("[big 3 of 5]"));
		assertTrue(html.contains("<b>Orders</b>"));
		assertTrue(html.contains("<option value='A'>A</option>\n<option value='B'>B</option>"));
		assertTrue(html.contains(row(1, "5.00") + "\n\n" + row(2, "20.00")));
		assertFalse(html.contains(row(3, "30.00")));
		assertTrue(html.contains("<b>1-2</b>/5条&nbsp;<b>1</b>/3页&nbsp;<a href=\"/list.do?page=2\"><b>下一页</b></a>"));
		assertFalse(html.contains("上一页"));
	}

	@Test
	public void groupRowsSumOverTheWholeGroup() throws Exception {
		String html = html("orders", "page", "2");
		// The group row for A follows its last row, id 3, on page 2 and sums the whole group, 5 +
		// 20 + 30 = 55.0 over 3 rows, not only the rows shown.
		assertTrue(html.contains(row(3, "30.00") + "\n\n<tr >\n<td colspan=2>A: 55.0 3\n</td>\n</tr>\n" + row(4, "40.00")));
		assertTrue(html.contains("<b>3-4</b>/5条&nbsp;<b>2</b>/3页&nbsp;<a href=\"/list.do?page=1\"><b>首页</b></a>"));
		assertTrue(html.contains("上一页") && html.contains("下一页"));

		html = html("orders", "page", "3");
		assertTrue(html.contains(row(5, "7.00") + "\n\n<tr >\n<td colspan=2>B: 47.0 2\n</td>\n</tr>"));
		assertTrue(html.contains("<b>5-5</b>/5条&nbsp;<b>3</b>/3页"));
		assertFalse(html.contains("下一页"));
	}

	@Test
	public void searchByListAndByText() throws Exception {
		// A list search compares the chosen region, and that option is marked selected in the
		// search bar.
		String html = html("orders", "searchby", "region", "operator_s", "=", "searchsel_region", "B");
		assertTrue(html.contains(row(4, "40.00") + "\n\n" + row(5, "7.00")));
		assertFalse(html.contains(row(1, "5.00")));
		assertTrue(html.contains("<option value='B' selected>B</option>"));

		html = html("orders", "searchby", "name", "operator_s", "like", "searchtext", "av");
		assertTrue(html.contains(row(3, "30.00")));
		assertTrue(html.contains("<b>1-1</b>/1条"));

		html = html("orders", "searchby", "name", "operator_s", "like", "searchtext", "zzz");
		assertTrue(html.contains("<tr class=r>\n<td colspan=2 align='center'>none\n</td>\n</tr>"));
	}

	@Test
	public void searchTextIsAValueAndResultSearchKeepsTheLastSearch() throws Exception {
		// No name equals it's, so the blank row text none shows; the quote appears only as &#39;,
		// in the search box and in the form's action.
		MockHttpServletRequest request = request("searchby", "name", "operator_s", "=", "searchtext", "it's");
		request.setQueryString("searchby=name&searchtext=it's");
		String html = new TableManager(request, "orders").getTableHtml();
		assertTrue(html.contains("align='center'>none"));
		assertTrue(html.contains("value='it&#39;s'") && html.contains("searchtext=it&#39;s' method='post'"));
		assertFalse(html.contains("it's"));

		request = request("searchby", "region", "operator_s", "=", "searchsel_region", "A");
		html = new TableManager(request, "orders").getTableHtml();
		// The first search is kept in the session under the key the page puts in the hidden
		// searchstring field; the next request sends that key with isresutlsearch=1 and the same
		// session.
		Matcher key = Pattern.compile("name='searchstring' value=\"(\\w+)\"").matcher(html);
		assertTrue(key.find());
		MockHttpServletRequest next = request("searchby", "name", "operator_s", "like", "searchtext", "p",
				"isresutlsearch", "1", "searchstring", key.group(1));
		next.setSession(request.getSession());
		html = new TableManager(next, "orders").getTableHtml();
		assertTrue(html.contains(row(1, "5.00") + "\n\n" + row(2, "20.00")));
		assertTrue(html.contains("<b>1-2</b>/2条"));
	}

	@Test
	public void listValuesFromTheDatabaseAreEscaped() throws Exception {
		TableConfig config = new TableConfig();
		config.setSql("select 'x<y' region");
		Filter filter = new Filter();
		filter.setField("region");
		filter.setType("datalist");
		config.getFilters().add(filter);
		// Values read for a datalist filter are HTML-escaped in both the option value and its
		// text.
		assertTrue(new TableSQLBuilder(request(), config).getSearchBarHtml().contains("<option value='x&lt;y'>x&lt;y</option>"));
	}

	/**
	 * Reads the server's count of open connections from the second column of Threads_connected,
	 * taking and returning one pooled connection itself.
	 */
	static int connections() throws Exception {
		Connection con = DbConnectionManager.getConnection();
		ResultSet rs = con.createStatement().executeQuery("show status like 'Threads_connected'");
		rs.next();
		int n = rs.getInt(2);
		DbConnectionManager.returnConnection(con);
		return n;
	}

	@Test
	public void emptyResultsAndErrorsReleaseTheConnection() throws Exception {
		TableFactory table = new TableFactory("select id, amount from t_order where id < 0", 1);
		table.setDbtype("mysql");
		table.setRowProperties("id='r[id]'");
		table.addColumn("Id", "[id]");
		// With no rows, [id] in the row properties becomes empty and the aggregates are 0.
		assertTrue(table.getTableHtml().contains("<tr id='r'>\n<td colspan=1 align='center'>没有任何记录"));
		assertEquals(0.0, table.getMAX("amount"), 0);
		assertEquals(0.0, table.getMIN("amount"), 0);

		int before = connections();
		table = new TableFactory("select id from t_order", 1);
		table.setDbtype("mysql");
		table.addColumn("Id", "[nosuch]");
		for (int i = 0; i < 3; i++) {
			try {
				table.getTableHtml();
				fail("unknown field");
			} catch (Exception e) {
			}
		}
		// Polls up to 20 times 50 ms for the count to fall back, then requires that none of the
		// three failed renderings kept a connection.
		for (int i = 0; i < 20 && connections() > before; i++) {
			Thread.sleep(50);
		}
		assertEquals(before, connections());
	}

	@Test
	public void procedureCallRunsBeforeTheQuery() throws Exception {
		Connection con = DbConnectionManager.getConnection();
		Statement s = con.createStatement();
		s.execute("drop table if exists t_mark");
		s.execute("create table t_mark (id int primary key, amount int)");
		s.execute("insert into t_mark values (1, 0)");
		s.execute("drop procedure if exists mark_order");
		s.execute("create procedure mark_order() update t_mark set amount = amount + 1");
		DbConnectionManager.returnConnection(con);
		// The marked design is expected to call mark_order before its select, so the amount,
		// inserted as 0, reads 1.
		assertTrue(html("marked").contains(row(1, "1")));
	}

	@Test
	public void countSqlOnlyForSelects() throws Exception {
		// The order by clause is dropped and the query wrapped as a derived table named Tb_; a
		// statement that isn't a select throws.
		assertEquals("select count(0) from(select id from t_order ) Tb_", TableFactory.getCountSql("select id from t_order order by id"));
		try {
			TableFactory.getCountSql("update t_order set amount=0");
			fail("not a select");
		} catch (Exception e) {
		}
		TableFactory table = new TableFactory("select id, amount from t_order order by id", 1);
		table.setDbtype("mysql");
		table.addColumn("Id", "[id]");
		assertTrue(table.getTableHtml().contains("<tr >\n<td >1</td>"));
		// Though a page holds one row, the total and aggregates span all five: 5 + 20 + 30 + 40 +
		// 7 = 102, max 40, min 5, average 102 / 5 = 20.4.
		assertEquals(5, table.getTotal());
		assertEquals(102.0, table.getSUM("amount"), 0.001);
		assertEquals(40.0, table.getMAX("amount"), 0.001);
		assertEquals(5.0, table.getMIN("amount"), 0.001);
		assertEquals(20.4, table.getAVG("amount"), 0.001);
	}

	@Test
	public void designReaderFallsBackToCommon() throws Exception {
		DesignReader reader = new DesignReader(request());
		// ORDERS finds the design other tests call orders, so names match regardless of case;
		// plain takes page size, blank text, row properties and page bar from the common defaults.
		TableConfig orders = reader.getConfig("ORDERS");
		assertEquals(2, orders.getPageSize());
		assertEquals("none", orders.getBlankRowText());
		assertEquals("select id from t_order where amount > 10;select id, region, name, amount from t_order order by region, id", orders.getSql());
		assertEquals(2, orders.getFilters().size());
		TableConfig plain = reader.getConfig("plain");
		assertEquals(10, plain.getPageSize());
		assertEquals("nothing", plain.getBlankRowText());
		assertEquals("class=r", plain.getRowProperties());
		assertTrue(plain.isShowPagebar());
		try {
			reader.getConfig("missing");
			fail("no such table");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("'missing' not found"));
		}
	}
}
