package com.branevia.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DbUtils {

	/**
	 * Runs one statement on the given connection and returns the number of rows it changed.
	 */
	public static int execute(String sql, Connection con) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			return stmt.executeUpdate(sql);
		} finally {
			stmt.close();
		}
	}
}
