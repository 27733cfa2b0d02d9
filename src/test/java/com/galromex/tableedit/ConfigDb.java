package com.galromex.tableedit;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** 测试用配置库：重建库并装入 schema，以参数写入设计数据 */
class ConfigDb {
	static ExtObjectCopyUtils.MySqlExcuter fresh() throws Exception {
		ExtObjectCopyUtils.MySqlExcuter excuter = new ExtObjectCopyUtils.MySqlExcuter();
		String db = excuter.executeQuery("SELECT DATABASE() AS db").getJSONObject(0).getString("db");
		try (InputStream in = ConfigDb.class.getClassLoader().getResourceAsStream("configdb/schema.sql")) {
			excuter.execute("DROP DATABASE " + db + "; CREATE DATABASE " + db + "; USE " + db + ";\n"
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return excuter;
	}

	static int insert(String table, Object... namesAndValues) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			names.append(i > 0 ? "," : "").append(namesAndValues[i]);
			marks.append(i > 0 ? ",?" : "?");
		}
		try (Connection con = DriverManager.getConnection(System.getProperty("configdb.url"),
				System.getProperty("configdb.user"), System.getProperty("configdb.password", ""));
				PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")",
						Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 1; i < namesAndValues.length; i += 2) {
				ps.setObject(i / 2 + 1, namesAndValues[i]);
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		}
	}

	static void run(String sql, Object... params) throws Exception {
		try (Connection con = DriverManager.getConnection(System.getProperty("configdb.url"),
				System.getProperty("configdb.user"), System.getProperty("configdb.password", ""));
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	static int table(String tablen, String tabtype, boolean treetab) throws Exception {
		return insert("tb_table", "prodid", 1, "tablen", tablen, "tabtype", tabtype, "treetab", treetab);
	}

	static void field(int tableid, int orderid, String fieldname, String fieldtype, Integer fieldlength, Integer fieldprecision,
			boolean isnullable, String defvalue, int ispk) throws Exception {
		insert("tb_table_field", "tableid", tableid, "orderid", orderid, "fieldname", fieldname, "fieldtype", fieldtype,
				"fieldlength", fieldlength, "fieldprecision", fieldprecision, "isnullable", isnullable, "defvalue", defvalue, "ispk", ispk);
	}

	static void index(int tableid, String indexname, String columns, boolean isunique) throws Exception {
		insert("tb_table_index", "tableid", tableid, "indexname", indexname, "columns", columns, "isunique", isunique);
	}
}
