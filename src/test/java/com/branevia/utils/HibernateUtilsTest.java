/*
 * Runs HibernateUtils queries over a session the test itself owns, against a MariaDB test
 * database. The Item table is recreated when the factory is built and emptied before each test.
 * Each row is committed in its own transaction before it is queried.
 */
package com.branevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HibernateUtilsTest {

	/**
	 * Built once for the class. hbm2ddl "create" drops and recreates the Item table at build time,
	 * and addClass loads the Item mapping found beside the class.
	 */
	static SessionFactory factory = new Configuration()
			.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
			.setProperty("hibernate.connection.url", "jdbc:mariadb://127.0.0.1:3306/test")
			.setProperty("hibernate.connection.username", "root")
			.setProperty("hibernate.connection.password", "")
			.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
			.setProperty("hibernate.hbm2ddl.auto", "create")
			.addClass(Item.class).buildSessionFactory();

	Session session;

	@Before
	public void open() {
		session = factory.openSession();
		// Starts each test from an empty table, using the test's own session.
		HibernateUtils.execute("delete from Item", session);
	}

	@After
	public void close() {
		session.close();
	}

	/**
	 * Commits per row so the queries that follow see the data.
	 */
	void add(int id, String name) {
		session.beginTransaction();
		session.save(new Item(id, name));
		session.getTransaction().commit();
	}

	@Test
	public void queriesOverTheCallersSession() {
		// With no rows the next id is 1, and a max over nothing is null.
		assertEquals(1, HibernateUtils.getNextInt("Item", "id", session));
		assertNull(HibernateUtils.getValueString("select max(name) from Item", session));
		// A name with an apostrophe, to check how values are quoted.
		add(1, "O'Neil");
		add(5, "b");
		assertTrue(HibernateUtils.checkExsit("Item", "name", "O'Neil", session));
		assertFalse(HibernateUtils.checkExsit("Item", "name", "c", session));
		// The id check accepts both an Integer and a Long.
		assertTrue(HibernateUtils.checkExsit("Item", "id", 5, session));
		assertFalse(HibernateUtils.checkExsit("Item", "id", 6L, session));
		assertEquals(2, HibernateUtils.getListValue("from Item", session).size());
		Object[] first = HibernateUtils.getFirstValue("select id, name from Item order by id", session);
		assertEquals("O'Neil", first[1]);
		assertEquals("b", HibernateUtils.getValueString("select name from Item where id=5", session));
		assertEquals(2, HibernateUtils.getValueInt("select count(*) from Item", session));
		assertEquals(1, HibernateUtils.execute("update Item set name='z' where id=5", session));
		// The max id is 5, so the next is 6. With the where clause only row 1 matches, giving 2,
		// and the caller writes the quote in that clause already doubled.
		assertEquals(6, HibernateUtils.getNextInt("Item", "id", session));
		assertEquals(2, HibernateUtils.getNextInt("Item", "id", "name='O''Neil'", session));
	}
}
