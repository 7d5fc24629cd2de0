/*
 * Base class for data-access objects: createId returns the string from UUID.create(),
 * getConnection borrows a connection from DbConnectionManager, and close passes it back through
 * DbConnectionManager.returnConnection.
 */
package com.branevia.dao;

import com.branevia.jdbc.DbConnectionManager;

import java.io.Serializable;
import java.sql.Connection;

/**
 *  基类
 */
public abstract class DAO implements Serializable {

	public DAO() {
	}

	/**
	 * 创建主键id
	 * 
	 * @return 主键id的String
	 */
	public String createId() {
		return UUID.create();
	}

	public java.sql.Connection getConnection() {
		return DbConnectionManager.getConnection();
	}

	public void close(Connection con) {
		 DbConnectionManager.returnConnection(con);
	}
}
