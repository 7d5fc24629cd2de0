package com.branevia.jdbc;

import com.branevia.common.Config;
import com.branevia.common.Logger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 数据库连接: the default connection comes from the jdbc.* settings; a named one from
 * jdbc.&lt;name&gt;.*, or from the default when the name has no url of its own.
 */
public class DbConnectionManager {

	public static Connection getConnection() {
		return getConnection(null);
	}

	public static Connection getConnection(String name) {
		String prefix = "jdbc.";
		if (name != null && Config.getString("jdbc." + name + ".url") != null) {
			prefix = "jdbc." + name + ".";
		}
		try {
			Class.forName(Config.getString(prefix + "driver"));
			return DriverManager.getConnection(Config.getString(prefix + "url"),
					Config.getString(prefix + "user"), Config.getString(prefix + "password", ""));
		} catch (Exception e) {
			Logger.write("取数据库连接失败:" + prefix, e);
			return null;
		}
	}

	public static void returnConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			Logger.write(e);
		}
	}
}
