/*
 * Command-line tool that reads the table and column catalog of a SQL Server, Oracle or MySQL
 * database and writes an XML entitygroup document. It has one entity element per table, one field
 * element per mapped column and one key element per primary-key column. main validates the
 * arguments, stores the target package in the static pkg, then calls the generator for the chosen
 * database. Each generator opens one connection from DbConnectionManager, builds the whole JDOM
 * tree in memory, and drops any table without a primary key. It writes the file only after every
 * table has been read.
 */
package com.branevia.dao.tools;

import com.branevia.jdbc.DbConnectionManager;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Schema2XML {
	/**
	 * Written into every entity's package attribute; main overwrites it with args[0] before
	 * dispatching, so a generator called directly uses whatever value was last stored.
	 */
	static String pkg = "com.branevia.dao";

	public Schema2XML() {
	}

	public static void main(String[] args) throws Exception {
		// Needs at least three arguments: package, output file, and database kind (mssql, oracle
		// or mysql, any case). For mysql, args[3] is read as the schema name and must be given.
		if (args.length < 3
				|| !(args[2].equalsIgnoreCase("mssql")
						|| args[2].equalsIgnoreCase("oracle") || args[2]
						.equalsIgnoreCase("mysql"))
				|| (args[2].equalsIgnoreCase("mysql") && args.length < 4)) {
			help();
			return;
		}
		pkg = args[0];
		String fDao = args[1];
		System.out.println("package:" + pkg);
		// Dispatch compares case-insensitively; for example, arguments "com.x out.xml MySQL shop"
		// lead to getMysqlDaoXml("out.xml", "shop").
		if (args[2].equalsIgnoreCase("mssql"))
			getSQLDaoXml(fDao);
		else if (args[2].equalsIgnoreCase("oracle"))
			getOracleDaoXml(fDao);
		else if (args[2].equalsIgnoreCase("mysql"))
			getMysqlDaoXml(fDao, args[3]);
		System.out.println("已经成功生成dao配置文件：" + fDao);
	}

	public static void help() {
		System.out.println("参数不正确\n" + "Schema2XML.main(package,outputFile,mssql|oracle|mysql schema)");
	}

	/**
	 * SQL Server variant. stmt walks the table list while stmt2 runs the per-table column query;
	 * two statements are needed because re-executing a JDBC Statement closes its open ResultSet,
	 * which would end the outer loop.
	 */
	public static void getSQLDaoXml(String filename) throws Exception {
		Document doc = new Document();
		Element root = new Element("entitygroup");

		doc.setRootElement(root);
		Element entity, key, field;
		Connection conn = DbConnectionManager.getConnection();
		
		String sql = "select table_name from information_schema.tables where table_type='BASE TABLE'";
		Statement stmt = conn.createStatement();
		Statement stmt2 = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next()) {
			String table = rs.getString(1);
			// 过滤system表
			if ("dtproperties".equals(table)) {
				continue;
			}

			System.out.print("read table:" + table + "...  ");
			
			
			entity = new Element("entity");
			entity.setAttribute("package", pkg);
			entity.setAttribute("name", table);
			entity.setAttribute("desc", "表：" + table);
			entity.setAttribute("allowadd", "true");
			entity.setAttribute("allowdel", "true");
			entity.setAttribute("allowupdate", "true");
			// The entity is attached before its columns are read so fields can be added directly;
			// it is detached again later if no key column turns up.
			root.addContent(entity);

			// For each column of the table, this returns IsIdentity, IsPrimary, type name,
			// nullability and the description from sysproperties ('' when absent). IsPrimary is 1
			// when the column belongs to an index whose name matches an object of xtype 'PK'. The
			// table name is spliced into the literal.
			String sql2 = "SELECT \n"
					+ "d.name as table_name,\n"
					+ "a.name as column_name,\n"
					+ "COLUMNPROPERTY( a.id,a.name,'IsIdentity') as IsIdentity,\n"
					+ "(case when (SELECT count(*)\n"
					+ "FROM sysobjects\n"
					+ "WHERE (name in\n"
					+ "(SELECT name\n"
					+ "FROM sysindexes\n"
					+ "WHERE (id = a.id) AND (indid in\n"
					+ "(SELECT indid\n"
					+ "FROM sysindexkeys\n"
					+ "WHERE (id = a.id) AND (colid in\n"
					+ "(SELECT colid\n"
					+ "FROM syscolumns\n"
					+ "WHERE (id = a.id) AND (name = a.name))))))) AND\n"
					+ "(xtype = 'PK'))>0 then 1 else 0 end) as IsPrimary,\n"
					+ "b.name as data_type,\n"
					+ "a.length as length,\n"
					+ "a.isnullable as isNullable,\n"
					+ "isnull(g.[value],'') AS comment\n"
					+ "FROM syscolumns a left join systypes b \n"
					+ "on a.xtype=b.xusertype\n"
					+ "inner join sysobjects d \n"
					+ "on a.id=d.id and d.xtype='U' and d.name<>'dtproperties'\n"
					+ "left join sysproperties g\n"
					+ "on a.id=g.id AND a.colid = g.smallid \n"
					+ "  where d.name='" + table + "'";

			
		  ResultSet rs2=stmt2.executeQuery(sql2);
		  // Keys are held back here so they are appended after all field elements of the entity.
		  ArrayList keylist=new ArrayList();
		  while(rs2.next()){
		     field=new Element("field");
		     field.setAttribute("name",rs2.getString("column_name"));
		     String type=rs2.getString("data_type");
		     
		     // Type mapping: character, text and uniqueidentifier map to string; float, decimal
		     // and names ending in money map to double; names ending in int, plus numeric, map to
		     // int; names ending in time map to string; bit maps to boolean. endsWith is
		     // case-sensitive, so "smallint" gives int, "smallmoney" double and "datetime" string.
		     if(type.equalsIgnoreCase("char")||
		        type.equalsIgnoreCase("nvarchar")||
		        type.equalsIgnoreCase("varchar")||
		        type.equalsIgnoreCase("ntext")||
		        type.equalsIgnoreCase("text")||
		        type.equalsIgnoreCase("uniqueidentifier")
		        ) {
		     	field.setAttribute("type","string");
		     } else if(type.equalsIgnoreCase("float")||
		     	       type.equalsIgnoreCase("decimal")||
		     	       type.endsWith("money")) {	
		     	       field.setAttribute("type","double");
		     } else if(type.endsWith("int")||
		     	       type.equalsIgnoreCase("numeric")) {
		     	field.setAttribute("type", "int");
		     } else if(type.endsWith("time")) {
		     	field.setAttribute("type", "string");
		     } else if (type.equalsIgnoreCase("bit")){
		     	field.setAttribute("type", "boolean");
		     } else if (type.endsWith("binary")||type.equalsIgnoreCase("image")) {
		        field.setAttribute("type", "string");
		        System.out.println("注意:"+table+"."+rs2.getString("column_name")+"  "+type+"被转换为String，请手动将其更正为byte[]");
		     } else {
		     	System.out.println("不支持的数据格式,已忽略字段::"+table+"."+rs2.getString("column_name")+"  "+type);
		     	// This skips the column before its field is added and before the primary-key
		     	// check, so an unsupported primary-key column produces no key element either.
		     	continue;
		     }
                     // In this variant every mapped column gets length "20"; the queried length
                     // column is not read.
                     field.setAttribute("length","20");
		     if (rs2.getInt("isNullable")==1)
		        field.setAttribute("isnull","YES");
		     else 
		        field.setAttribute("isnull","NO");

		     field.setAttribute("desc",rs2.getString("comment"));
		     entity.addContent(field);
		     if (rs2.getInt("isPrimary")==1) {
			key=new Element("key");
			key.setAttribute("name",rs2.getString("column_name"));
			// An identity primary-key column is marked sequence="true"; the Oracle and MySQL
			// variants always write "false".
			if (rs2.getInt("IsIdentity")==1) {
	                    key.setAttribute("sequence","true");
	                } else {
	                    key.setAttribute("sequence","false");
	                }
	                keylist.add(key);
		     }
		  }
		  for (int i = 0; i < keylist.size(); i++){
		     key=(Element)keylist.get(i);
		     entity.addContent(key);
		  }
		  // A table with no recognised primary-key column is removed from the document, and the
		  // console line for it ends in the failure message.
		  if (keylist.size()==0) {
		    root.removeContent(entity);
		    System.out.println("失败:没有设置主键");
		  }
		  else
		    System.out.println("OK");

		  rs2.close();
		}

		// Indents with four spaces, adds new lines, and encodes the output as gb2312.
		XMLOutputter outp=new XMLOutputter("    ",true,"gb2312");
		FileOutputStream out=new FileOutputStream(filename);
		outp.output(doc, out);
		out.close();
		stmt2.close();
		rs.close();
		stmt.close();
		conn.close();

	}

	/**
	 * get oracle entitygroup xml
	 * 
	 * @param filename
	 *            filename to output
	 */
	public static void getOracleDaoXml(String filename) throws Exception {
		Document doc = new Document();
		Element root = new Element("entitygroup");

		doc.setRootElement(root);
		Element entity, field, key;
		Connection conn = DbConnectionManager.getConnection();
		
		String sql = "select tname from tab";
		Statement stmt = conn.createStatement();
		Statement stmt2 = conn.createStatement();
		Statement stmt3 = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next()) {
			String table = rs.getString(1);
			System.out.print("read table:" + table + "...  ");

			entity = new Element("entity");
			entity.setAttribute("package", pkg);
			entity.setAttribute("name", table);
			entity.setAttribute("desc", "表：" + table);
			entity.setAttribute("allowadd", "true");
			entity.setAttribute("allowdel", "true");
			entity.setAttribute("allowupdate", "true");
			root.addContent(entity);

			String sql2 = "select a.*,b.comments from user_tab_columns a,user_col_comments b where a.table_name=b.table_name and a.column_name=b.column_name and a. table_name='"
					+ table + "'";
			ResultSet rs2 = stmt2.executeQuery(sql2);

			while (rs2.next()) {
				field = new Element("field");
				field.setAttribute("name", rs2.getString("column_name"));
				String type = rs2.getString("data_type");
				String nullable = null;

				// Unlike the SQL Server variant, unmatched types fall through to string with a
				// console notice instead of being dropped.
				if (type.equalsIgnoreCase("char")
						|| type.equalsIgnoreCase("varchar")
						|| type.equalsIgnoreCase("varchar2")
						|| type.equalsIgnoreCase("long")
						|| type.equalsIgnoreCase("string")
						|| type.equalsIgnoreCase("character")
						|| type.equalsIgnoreCase("nchar")) {
					field.setAttribute("type", "string");
				} else if (type.equalsIgnoreCase("dec")
						|| type.equalsIgnoreCase("decimal")
						|| type.toLowerCase().endsWith("float")) {
					field.setAttribute("type", "double");
				} else if (type.endsWith("int")
						|| type.equalsIgnoreCase("number")
						|| type.equalsIgnoreCase("numeric")) {
					// Numeric types use the column's data_scale: NUMBER(10,0) gives scale "0" and
					// maps to int, NUMBER(10,2) maps to double, and a null scale also maps to
					// double.
					if ("0".equals(rs2.getString("data_scale"))) {
						field.setAttribute("type", "int");
					} else {
						field.setAttribute("type", "double");
					}
				} else if (type.equalsIgnoreCase("date")) {
					// Only this variant emits a date type; the MySQL variant maps date to string.
					field.setAttribute("type", "date");
				} else if (type.equalsIgnoreCase("boolean")) {
					field.setAttribute("type", "boolean");
				} else {
					System.out.println("不支持的数据格式,被转换为String::" + table
							+ "." + rs2.getString("column_name") + "  " + type);
					field.setAttribute("type", "string");
				}
				field.setAttribute("length", rs2.getString("data_length"));
				nullable = rs2.getString("nullable");
				// nullable holds "Y" or "N"; anything not starting with Y becomes NO.
				if (nullable.startsWith("Y"))
					field.setAttribute("isnull", "YES");
				else
					field.setAttribute("isnull", "NO");
				// The same variable is reused for the column comment, and a missing comment
				// becomes an empty desc.
				nullable = rs2.getString("comments");
				if (nullable == null) {
					nullable = "";
				}
				field.setAttribute("desc", nullable);
				entity.addContent(field);
			}

			String sql3 = "select distinct COLUMN_NAME from user_constraints a,user_cons_columns b where a.constraint_type='P' and a.CONSTRAINT_NAME=b.CONSTRAINT_NAME and b. table_name='"
					+ table + "'";
			ResultSet rs3 = stmt3.executeQuery(sql3);
			int c = 0;

			while (rs3.next()) {
				key = new Element("key");
				key.setAttribute("name", rs3.getString(1));
				key.setAttribute("sequence", "false");
				entity.addContent(key);
				c++;
			}

			// c counts key rows; zero means no primary key, so the entity is removed just as in
			// the SQL Server variant.
			if (c == 0) {
				root.removeContent(entity);
				System.out.println("失败:没有设置主键");
			} else
				System.out.println("OK");

			rs3.close();
			rs2.close();
		}

		XMLOutputter outp = new XMLOutputter("    ", true, "gb2312");
		FileOutputStream out = new FileOutputStream(filename);
		outp.output(doc, out);
		out.close();
                stmt2.close();
                stmt3.close();
		rs.close();
		stmt.close();
		conn.close();
	}

	/**
	 * MySQL variant. schema limits both the table list and the column query. The table and schema
	 * names are spliced into those queries, while the key query binds schema as a parameter.
	 */
	public static void getMysqlDaoXml(String filename, String schema)
			throws Exception {
		Document doc = new Document();
		Element root = new Element("entitygroup");

		doc.setRootElement(root);
		Element entity, field, key;
		Connection conn = DbConnectionManager.getConnection();

		String sql = "select TABLE_NAME from information_schema.tables where TABLE_SCHEMA='"
				+ schema + "'";
		Statement stmt = conn.createStatement();
		Statement stmt2 = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next()) {
			String table = rs.getString(1);
			System.out.print("read table:" + table + "...  ");

			entity = new Element("entity");
			entity.setAttribute("package", pkg);
			entity.setAttribute("name", table);
			entity.setAttribute("desc", "表：" + table);
			entity.setAttribute("allowadd", "true");
			entity.setAttribute("allowdel", "true");
			entity.setAttribute("allowupdate", "true");
			root.addContent(entity);

			String sql2 = "select COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,IS_NULLABLE,COLUMN_COMMENT,NUMERIC_SCALE from information_schema.columns where TABLE_NAME='"
					+ table + "' and TABLE_SCHEMA='" + schema + "'";
			ResultSet rs2 = stmt2.executeQuery(sql2);

			while (rs2.next()) {
				field = new Element("field");
				field.setAttribute("name", rs2.getString("COLUMN_NAME"));
				String type = rs2.getString("DATA_TYPE");
				String nullable = null;

				if (type.equalsIgnoreCase("char")
						|| type.equalsIgnoreCase("varchar")
						|| type.equalsIgnoreCase("varchar2")
						|| type.equalsIgnoreCase("text")
						|| type.equalsIgnoreCase("string")
						|| type.equalsIgnoreCase("character")
						|| type.equalsIgnoreCase("nchar")) {
					field.setAttribute("type", "string");
				} else if (type.equalsIgnoreCase("dec")
						|| type.equalsIgnoreCase("decimal")
						|| type.endsWith("float") || type.endsWith("double")) {
					field.setAttribute("type", "double");
				} else if (type.endsWith("int")
						|| type.equalsIgnoreCase("number")
						|| type.equalsIgnoreCase("numeric")) {
					// Integer types report NUMERIC_SCALE 0, so "bigint" maps to int. Other numeric
					// or number columns map to int only when the scale is exactly "0".
					if ("0".equals(rs2.getString("NUMERIC_SCALE"))) {
						field.setAttribute("type", "int");
					} else {
						field.setAttribute("type", "double");
					}
				} else if (type.equalsIgnoreCase("date")
						|| type.equalsIgnoreCase("datetime")) {
					field.setAttribute("type", "string");
				} else if (type.equalsIgnoreCase("boolean")) {
					field.setAttribute("type", "boolean");
				} else {
					System.out.println("不支持的数据格式,被转换为String::" + table
							+ "." + rs2.getString("column_name") + "  " + type);
					field.setAttribute("type", "string");
				}
				// CHARACTER_MAXIMUM_LENGTH is null for non-character columns. For example, an int
				// column gets length "0" and varchar(50) gets "50".
				if (rs2.getString("CHARACTER_MAXIMUM_LENGTH") != null) {
					field.setAttribute("length", rs2
							.getString("CHARACTER_MAXIMUM_LENGTH"));
				} else {
					field.setAttribute("length", "0");
				}
				nullable = rs2.getString("IS_NULLABLE");
				// IS_NULLABLE holds YES or NO.
				if (nullable.startsWith("YES"))
					field.setAttribute("isnull", "YES");
				else
					field.setAttribute("isnull", "NO");
				nullable = rs2.getString("COLUMN_COMMENT");
				if (nullable == null) {
					nullable = "";
				}
				field.setAttribute("desc", nullable);
				entity.addContent(field);
			}

			// MySQL names every primary-key constraint PRIMARY, so this finds the key columns by
			// that name, in the given schema.
			String sql3 = "select  distinct COLUMN_NAME from information_schema.key_column_usage where CONSTRAINT_NAME='PRIMARY' and TABLE_NAME ='"
					+ table + "' and TABLE_SCHEMA=?";
			// A new PreparedStatement is created for each table and closed at the end of that
			// table's iteration.
			PreparedStatement ps3 = conn.prepareStatement(sql3);
			ps3.setString(1, schema);
			ResultSet rs3 = ps3.executeQuery();
			int c = 0;

			while (rs3.next()) {
				key = new Element("key");
				key.setAttribute("name", rs3.getString(1));
				key.setAttribute("sequence", "false");
				entity.addContent(key);
				c++;
			}

			if (c == 0) {
				root.removeContent(entity);
				System.out.println("失败:没有设置主键");
			} else
				System.out.println("OK");

			rs3.close();
			ps3.close();
			rs2.close();
		}

		// The document is written only after all tables are processed, so a failure partway
		// through leaves no output file.
		XMLOutputter outp = new XMLOutputter("    ", true, "gb2312");
		FileOutputStream out = new FileOutputStream(filename);
		outp.output(doc, out);
		out.close();
                stmt2.close();
		rs.close();
		stmt.close();
		conn.close();
	}
}
