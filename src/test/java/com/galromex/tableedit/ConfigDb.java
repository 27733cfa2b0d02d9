/*
 * Gives the tests a rebuilt configuration database plus short helpers that write design rows, read
 * rows back and describe compare results. fresh drops and recreates the executer's current
 * database from configdb/schema.sql, so it runs before any insert or query in a test. insert,
 * query and the design helpers each open their own JDBC connection from the configdb system
 * properties, and they see the executer's writes only through the shared database. item writes a
 * design, and changeItem edits it in seven ways that the MySQL test expects compareTable to
 * report.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.JSONArray;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.TreeMap;
import org.junit.jupiter.api.function.Executable;

/** 测试用配置库：重建库并装入 schema，以参数写入设计数据 */
class ConfigDb {
	static ExtObjectCopyUtils.MySqlExcuter fresh() throws Exception {
		ExtObjectCopyUtils.MySqlExcuter excuter = new ExtObjectCopyUtils.MySqlExcuter();
		// The name comes from the server, so the same database is dropped and recreated; the
		// script follows USE in the same call.
		String db = excuter.executeQuery("SELECT DATABASE() AS db").getJSONObject(0).getString("db");
		try (InputStream in = ConfigDb.class.getClassLoader().getResourceAsStream("configdb/schema.sql")) {
			excuter.execute("DROP DATABASE " + db + "; CREATE DATABASE " + db + "; USE " + db + ";\n"
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return excuter;
	}

	/**
	 * Names and values alternate. For ("tb_object", "prodid", 1, "objname", "x") the statement is
	 * INSERT INTO tb_object (prodid,objname) VALUES (?,?). Returns the first generated key, so the
	 * table needs a generated id.
	 */
	static int insert(String table, Object... namesAndValues) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			names.append(i > 0 ? "," : "").append(namesAndValues[i]);
			marks.append(i > 0 ? ",?" : "?");
		}
		String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 1; i < namesAndValues.length; i += 2) {
				// The value at odd index i binds to parameter i/2+1, so 1, 3, 5 map to 1, 2, 3;
				// null values are bound through setObject as given.
				ps.setObject(i / 2 + 1, namesAndValues[i]);
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		}
	}

	/** 以参数执行 sql；查询时返回其行 */
	static JSONArray query(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			// execute is true only when a result set came back, so UPDATE and DELETE return null
			// while SELECT returns its rows.
			return ps.execute() ? TableInfoUtils.resultSetToJsonArry(ps.getResultSet()) : null;
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("configdb.url"), System.getProperty("configdb.user"),
				System.getProperty("configdb.password", ""));
	}

	static int table(String tablen, String tabtype, boolean treetab) throws Exception {
		// treetab is written as a boolean value; the design test expects an empty tabtype to read
		// back as normal.
		return insert("tb_table", "prodid", 1, "tablen", tablen, "tabtype", tabtype, "treetab", treetab);
	}

	static void field(int tableid, int orderid, String fieldname, String fieldtype, Integer fieldlength, Integer fieldprecision,
			boolean isnullable, String defvalue, int ispk) throws Exception {
		// Null lengths, precisions and defaults are written as SQL NULL. An ispk above zero marks
		// a key column, and its value sets that column's place in the key.
		insert("tb_table_field", "tableid", tableid, "orderid", orderid, "fieldname", fieldname, "fieldtype", fieldtype,
				"fieldlength", fieldlength, "fieldprecision", fieldprecision, "isnullable", isnullable, "defvalue", defvalue, "ispk", ispk);
	}

	static void index(int tableid, String indexname, String columns, boolean isunique) throws Exception {
		insert("tb_table_index", "tableid", tableid, "indexname", indexname, "columns", columns, "isunique", isunique);
	}

	/** 各库共用的设计：name 为 ispk，qty、born 上各有索引 */
	static int item(String tablen, String tabtype) throws Exception {
		// Seven fields with orderid 1 to 7, covering every base type, and name as the only key
		// column; obsolete is the field changeItem deletes.
		int item = table(tablen, tabtype, false);
		field(item, 1, "name", "VARCHAR", 20, null, false, null, 1);
		field(item, 2, "price", "NUMERIC", 10, 2, false, "1.5", 0);
		field(item, 3, "qty", "INT", null, null, true, "0", 0);
		field(item, 4, "flag", "BIT", null, null, false, "1", 0);
		field(item, 5, "born", "DATETIME", null, null, false, null, 0);
		field(item, 6, "memo", "TEXT", null, null, true, null, 0);
		field(item, 7, "obsolete", "VARCHAR", 10, null, false, null, 0);
		// Index names depend on tablen, and changeItem finds them again by the same names.
		index(item, tablen + "_qty", "qty", false);
		index(item, tablen + "_born", "born", false);
		return item;
	}

	/** 更长的 name，price 改默认值，qty 改为非空，删 obsolete，加 extra，改 qty 索引，删 born 索引 */
	static void changeItem(int item, String tablen) throws Exception {
		// Each edit maps to one expected operation. The name length change (20 to 40), the price
		// default change (1.5 to 2.5) and qty becoming not null are alters; obsolete is a drop;
		// extra is an add.
		query("UPDATE tb_table_field SET fieldlength = 40 WHERE tableid = ? AND fieldname = 'name'", item);
		query("UPDATE tb_table_field SET defvalue = '2.5' WHERE tableid = ? AND fieldname = 'price'", item);
		query("UPDATE tb_table_field SET isnullable = 0 WHERE tableid = ? AND fieldname = 'qty'", item);
		query("DELETE FROM tb_table_field WHERE tableid = ? AND fieldname = 'obsolete'", item);
		field(item, 8, "extra", "INT", null, null, false, "0", 0);
		// The qty index gains price as a second column, which is an alter, and the born index is
		// removed, which is a drop. Both rows are matched by indexname alone, across all tables.
		query("UPDATE tb_table_index SET columns = 'qty,price' WHERE indexname = ?", tablen + "_qty");
		query("DELETE FROM tb_table_index WHERE indexname = ?", tablen + "_born");
	}

	/** compareTable 结果中字段名到操作的对照 */
	static String operations(Table deffer) {
		// TreeMap sorts by name so the string is stable, for example {extra=add, name=alter}; a
		// field and an index sharing a name would collapse into one entry.
		TreeMap<String, String> operations = new TreeMap<String, String>();
		deffer.getFieldMap().forEach((name, field) -> operations.put(name, field.getUpdateOperationType()));
		deffer.getIndexMap().forEach((name, index) -> operations.put(name, index.getOperationType()));
		return operations.toString();
	}

	/** 同 synchronization：对已有表的 sql */
	static String synchronizationSql(String tablen, SqlExecuter config, SqlExecuter live) throws Exception {
		Table table = TableInfoUtils.getTableInfoFromDBByName(tablen, live, false);
		// Removes id, createtime and updatetime from the live read before diffing, so those
		// columns take no part in it.
		table.getFieldMap().keySet().removeAll(Arrays.asList("id", "createtime", "updatetime"));
		// Passes the design first, the live table second, the live executer's database kind, and
		// tablen as the target name.
		return TableInfoUtils.getSynchronizationSql(TableInfoUtils.getTableInfoFromConfigDBByName(tablen, config), table,
				live.getDataSourceType(), tablen, false);
	}

	/** main 打印的内容 */
	static String printedBy(Executable main) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// autoflush is on and the charset is UTF-8, so the bytes decode back below with the same
		// charset.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.execute();
		} finally {
			// Restored in finally so that a throwing main still hands System.out back to the rest
			// of the run.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}
}
