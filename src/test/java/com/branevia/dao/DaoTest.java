/*
 * Integration tests run against a MariaDB or MySQL server reached through DbConnectionManager's
 * default jdbc.* settings. createTables builds fixed fixtures once per class. The tests then
 * exercise DAO's id and connection helpers, SqlPool's background queue on a named connection,
 * Schema2XML's schema export, and DataList's HTML built from a table, a query or a map. The
 * helpers sql and count each open a fresh default connection and close it through
 * returnConnection.
 */
package com.branevia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branevia.dao.tools.Schema2XML;
import com.branevia.jdbc.DbConnectionManager;
import com.branevia.jdbc.SqlPool;
import com.branevia.web.tools.DataList;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void sql(String... statements) throws Exception {
		Connection con = DbConnectionManager.getConnection();
		Statement s = con.createStatement();
		for (String sql : statements) {
			s.execute(sql);
		}
		DbConnectionManager.returnConnection(con);
	}

	/**
	 * Reads column one of the first row, so the query must return at least one row.
	 */
	static int count(String sql) throws Exception {
		Connection con = DbConnectionManager.getConnection();
		ResultSet rs = con.createStatement().executeQuery(sql);
		rs.next();
		int n = rs.getInt(1);
		DbConnectionManager.returnConnection(con);
		return n;
	}

	@BeforeClass
	public static void createTables() throws Exception {
		// Dropping the tables first lets reruns start clean. The rows are inserted as Beta then
		// Alpha, so the expected Alpha-first option order shows DataList sorting by name. t_nokey
		// has no primary key.
		sql("drop table if exists t_list", "drop table if exists t_queue", "drop table if exists t_nokey",
				"create table t_list (code varchar(10) not null primary key, name varchar(20) comment 'label', price decimal(8,2), n int, d datetime)",
				"insert into t_list values ('1','Beta',1,1,null),('2','Alpha',2,2,null)",
				"create table t_queue (id int)", "create table t_nokey (a int)");
	}

	@Test
	public void daoIdsAndConnections() throws Exception {
		// An empty anonymous subclass is enough to reach the inherited helpers.
		DAO dao = new DAO() {
		};
		String id = dao.createId();
		// Expects 32 lowercase hex digits, the shape UUID.create produces.
		assertTrue(id.matches("[0-9a-f]{32}"));
		assertNotEquals(id, dao.createId());
		Connection con = dao.getConnection();
		assertTrue(con.isValid(2));
		dao.close(con);
		assertTrue(con.isClosed());
	}

	@Test
	public void sqlPoolRunsQueuedStatementsOnTheSystemConnection() throws Exception {
		// A separate database, so rows that land there prove the pool used the "system" connection
		// rather than the default one.
		sql("create database if not exists test_system", "drop table if exists test_system.t_queue",
				"create table test_system.t_queue (id int)");
		// Config consults system properties before config.properties, so DbConnectionManager finds
		// jdbc.system.url here. No password is set, which leaves it at the empty default.
		System.setProperty("jdbc.system.driver", "org.mariadb.jdbc.Driver");
		System.setProperty("jdbc.system.url", "jdbc:mariadb://127.0.0.1:3306/test_system");
		System.setProperty("jdbc.system.user", "root");
		try {
			SqlPool pool = new SqlPool();
			pool.setDaemon(true);
			pool.start();
			SqlPool.add("insert into t_queue values (1)");
			// A failing statement placed between two good ones. The test expects the pool to carry
			// on with the third.
			SqlPool.add("insert into no_such_table values (1)");
			SqlPool.add("insert into t_queue values (2)");
			// Waits at most 50 × 100 ms, that is 5 s, for both inserts.
			for (int i = 0; i < 50 && count("select count(*) from test_system.t_queue") < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, count("select count(*) from test_system.t_queue"));
			assertEquals(0, count("select count(*) from t_queue"));
			assertTrue(SqlPool.sqlPool.isEmpty());
		} finally {
			// Removing only the url is enough: without jdbc.system.url, DbConnectionManager falls
			// back to the default jdbc.* settings for that name.
			System.clearProperty("jdbc.system.url");
		}
	}

	@Test
	public void schemaOfMysqlAsXml() throws Exception {
		// A same-named table in another database. The check below that its key "other" is absent
		// shows only the named database is read.
		sql("create database if not exists test_other", "drop table if exists test_other.t_list",
				"create table test_other.t_list (other int primary key)");
		File out = new File(tmp.getRoot(), "dao.xml");
		// Arguments are the package, the output path, the database type (given in capitals here
		// and lowercase below) and the database name.
		Schema2XML.main(new String[] { "com.acme.dao", out.getPath(), "MYSQL", "test" });
		String xml = new String(Files.readAllBytes(out.toPath()), "GB2312");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"gb2312\"?>"));
		assertTrue(xml.contains("<entity package=\"com.acme.dao\" name=\"t_list\" desc=\"表：t_list\" allowadd=\"true\" allowdel=\"true\" allowupdate=\"true\">"));
		assertTrue(xml.contains("<field name=\"code\" type=\"string\" length=\"10\" isnull=\"NO\" desc=\"\" />"));
		assertTrue(xml.contains("<field name=\"name\" type=\"string\" length=\"20\" isnull=\"YES\" desc=\"label\" />"));
		// The decimal maps to double and the int to int, and neither reports a length. The
		// datetime column comes out as string.
		assertTrue(xml.contains("<field name=\"price\" type=\"double\" length=\"0\" isnull=\"YES\""));
		assertTrue(xml.contains("<field name=\"n\" type=\"int\" length=\"0\""));
		assertTrue(xml.contains("<field name=\"d\" type=\"string\""));
		assertTrue(xml.contains("<key name=\"code\" sequence=\"false\" />"));
		assertFalse(xml.contains("<key name=\"other\""));
		// A table with no primary key is expected to be left out.
		assertFalse(xml.contains("t_nokey"));

		File none = new File(tmp.getRoot(), "none.xml");
		// An unsupported type, and mysql with no database name, are each expected to write no
		// file.
		Schema2XML.main(new String[] { "com.acme.dao", none.getPath(), "db2" });
		Schema2XML.main(new String[] { "com.acme.dao", none.getPath(), "mysql" });
		assertFalse(none.exists());
	}

	@Test
	public void dataListFromTableSqlAndMap() throws Exception {
		// Builds from table t_list, with code as the value and name as the text, and marks the
		// option whose value equals "2".
		assertEquals("<select name='c'>\n<option value='2' selected>Alpha</option>\n<option value='1'>Beta</option>\n</select>",
				new DataList("2", "t_list", "code", "name", "name='c'").getListHtml());
		assertEquals("<aero:inputselect text='1' name='c'>\n<aero:option value='1' text='Beta'/>\n</aero:inputselect>",
				new DataList("1", "select code, name from t_list where code='1'", "name='c'").getAeroListHtml());
		LinkedHashMap map = new LinkedHashMap();
		map.put("m", "Male");
		map.put("f", "Female");
		// "F" selects key "f", so matching ignores case. The map form puts no newline after the
		// opening tag, unlike the table form.
		assertEquals("<select name='s'><option value='m'>Male</option>\n<option value='f' selected>Female</option>\n</select>",
				new DataList("F", map, "name='s'").getListHtml());
		assertEquals("<aero:inputselect text='F' name='s'><aero:option value='m' text='Male'/>\n<aero:option value='f' text='Female'/>\n</aero:inputselect>",
				new DataList("F", map, "name='s'").getAeroListHtml());
	}
}
