/*
 * Rebuilds the configuration database from the bundled configdb/schema.sql and writes a small
 * design into it over JDBC: a table with fields and an index, an object, a service and a window
 * tree. It then drives TableInfoUtils and ExtObjectCopyUtils against that design. On each live
 * database, example_item is dropped, then created from the design and compared. After the design
 * is changed, each database is compared again, synchronized and compared once more. Finally the
 * window and object are copied, and the window is exported and re-imported under product 2. Every
 * result goes to standard output through print.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galromex.tableedit.ExtObjectCopyUtils;
import com.galromex.tableedit.SqlExecuter;
import com.galromex.tableedit.Table;
import com.galromex.tableedit.TableInfoUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sqlserver.SqlServerStandIn;

/**
 * How a caller uses the library: a fresh configuration database with a small design; a table made from
 * the design, compared and altered in PostgreSQL, MariaDB and the SQL Server stand-in; a window and an
 * object copied, and the window exported and imported under product 2. The settings (README) say
 * where the databases are.
 */
public class TableEditExample {
	/**
	 * Shared by insert and run, so it must be open before either is called; main opens it right
	 * after the schema reload.
	 */
	private static Connection configConnection;

	public static void main(String[] args) throws Exception {
		ExtObjectCopyUtils.MySqlExcuter config = new ExtObjectCopyUtils.MySqlExcuter();
		// Asks the server for the executer's current database so that this same name is dropped
		// and recreated, with the schema script run after USE.
		String db = config.executeQuery("SELECT DATABASE() AS db").getJSONObject(0).getString("db");
		// The DROP, CREATE and USE prefix and the whole schema file go out as one string holding
		// several semicolon-separated statements.
		try (InputStream in = TableEditExample.class.getClassLoader().getResourceAsStream("configdb/schema.sql")) {
			config.execute("DROP DATABASE " + db + "; CREATE DATABASE " + db + "; USE " + db + ";\n"
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		configConnection = DriverManager.getConnection(System.getProperty("configdb.url"), System.getProperty("configdb.user"),
				System.getProperty("configdb.password"));

		// Each insert returns a generated key that is passed into the child rows (fields, index,
		// object sub, layouts, element, action, service call), so the rows link up without fixed
		// ids.
		int table = insert("tb_table", "prodid", 1, "tablen", "example_item", "tabtype", "master");
		// name is a key column (ispk 1); price below has length 10, precision 2 and a default of
		// 1.5.
		insert("tb_table_field", "tableid", table, "orderid", 1, "fieldname", "name", "fieldtype", "VARCHAR", "fieldlength", 20,
				"isnullable", false, "ispk", 1);
		insert("tb_table_field", "tableid", table, "orderid", 2, "fieldname", "price", "fieldtype", "NUMERIC", "fieldlength", 10,
				"fieldprecision", 2, "isnullable", false, "defvalue", "1.5");
		insert("tb_table_index", "tableid", table, "indexname", "example_item_price", "columns", "price");
		int object = insert("tb_object", "prodid", 1, "objname", "item");
		int sub = insert("tb_object_sub", "objid", object, "subobjname", "main", "tableid", table);
		insert("tb_object_listener", "subobjid", sub);
		int addr = insert("tb_service_addr", "prodid", 1, "addrrname", "shop");
		int service = insert("tb_service", "addrid", addr, "servicename", "price");
		int window = insert("tb_window", "prodid", 1, "windowname", "items", "windowtitle", "Items", "objid", object);
		int root = insert("tb_window_layout", "windowid", window, "containername", "root");
		// form nests under root through parentid, giving the window a two-level layout.
		int form = insert("tb_window_layout", "windowid", window, "containername", "form", "parentid", root);
		int button = insert("tb_window_element", "containerid", form, "elementname", "save");
		int action = insert("tb_window_element_action", "elementid", button, "eventtype", "click");
		// The service call ties the click action to the shop address and its price service.
		insert("tb_window_element_action_service", "actionid", action, "addrid", addr, "serviceid", service);

		TableInfoUtils.PostgresqlExecuter postgres = new TableInfoUtils.PostgresqlExecuter();
		// Dropping first means the first synchronization on each database meets no existing table.
		postgres.execute("DROP TABLE IF EXISTS example_item");
		TableInfoUtils.MySqlExcuter mysql = new TableInfoUtils.MySqlExcuter();
		mysql.execute("DROP TABLE IF EXISTS example_item");
		// The same loop order is used for every database: synchronize from the design, read the
		// table back, then compare.
		SqlExecuter[] databases = { postgres, mysql, new SqlServerStandIn() };
		for (SqlExecuter live : databases) {
			TableInfoUtils.synchronization("example_item", "example_item", config, live, false);
			print(live.getDataSourceType() + ": created", TableInfoUtils.getTableInfoFromDBByName("example_item", live, false));
			print(live.getDataSourceType() + ": compared", TableInfoUtils.compareTable("example_item", config, live));
		}
		// Widens name from 20 to 40, then adds a stock column, so the next compare has a changed
		// field and a new field to report.
		run("UPDATE tb_table_field SET fieldlength = ? WHERE tableid = ? AND fieldname = ?", 40, table, "name");
		insert("tb_table_field", "tableid", table, "orderid", 3, "fieldname", "stock", "fieldtype", "INT", "isnullable", false,
				"defvalue", "0");
		for (SqlExecuter live : databases) {
			// Three prints per database: the differences before syncing, then the compare after
			// the sync.
			print(live.getDataSourceType() + ": design changed", TableInfoUtils.compareTable("example_item", config, live));
			TableInfoUtils.synchronization("example_item", "example_item", config, live, false);
			print(live.getDataSourceType() + ": altered", TableInfoUtils.compareTable("example_item", config, live));
		}
		// Copies run against the configuration database only, and the source ids are passed as
		// strings.
		ExtObjectCopyUtils.copyWindow("items2", "Items 2", String.valueOf(window), config);
		print("copied window", config.executeQuery("SELECT id, windowname, windowtitle FROM tb_window"));
		ExtObjectCopyUtils.copyObject("item2", String.valueOf(object), config);
		print("copied object", config.executeQuery("SELECT id, prodid, objname FROM tb_object"));
		JSONObject all = ExtObjectCopyUtils.getAllWindowData(String.valueOf(window), config);
		print("exported window", all);
		// Imports the exported tree as window items under product 2; the printed window list then
		// holds the new rows next to the originals.
		ExtObjectCopyUtils.insertAllWindowData(all, config, "items", "2");
		print("imported under product 2", config.executeQuery("SELECT id, prodid, windowname, objid FROM tb_window"));

		configConnection.close();
	}

	/**
	 * A Table is flattened to its field and index maps as JSON; a String prints as it is, and
	 * anything else prints as JSON.
	 */
	private static void print(String step, Object result) {
		if (result instanceof Table) {
			Table table = (Table) result;
			// Turns the Table into a two-line string so that the line below prints it unchanged.
			result = "fields " + JSON.toJSONString(table.getFieldMap()) + "\n  indexes " + JSON.toJSONString(table.getIndexMap());
		}
		System.out.println("== " + step + "\n  " + (result instanceof String ? result : JSON.toJSONString(result)));
	}

	/**
	 * Arguments alternate column name and value, so the count must be even. Even indexes build the
	 * column list and one ? per column. For ("tb_object", "prodid", 1, "objname", "item") the SQL
	 * is INSERT INTO tb_object (prodid,objname) VALUES (?,?), with 1 and item bound to parameters
	 * 1 and 2.
	 */
	private static int insert(String table, Object... namesAndValues) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			names.append(i > 0 ? "," : "").append(namesAndValues[i]);
			marks.append(i > 0 ? ",?" : "?");
		}
		PreparedStatement ps = configConnection.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")",
				Statement.RETURN_GENERATED_KEYS);
		for (int i = 1; i < namesAndValues.length; i += 2) {
			// The value at odd index i goes to parameter i/2+1, so indexes 1, 3, 5 map to
			// parameters 1, 2, 3.
			ps.setObject(i / 2 + 1, namesAndValues[i]);
		}
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		// Only the first generated key column is read, so the target table needs a generated id.
		keys.next();
		return keys.getInt(1);
	}

	/**
	 * Binds params to placeholders 1..n in order; it is used for updates, so no result is read.
	 */
	private static void run(String sql, Object... params) throws Exception {
		PreparedStatement ps = configConnection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		ps.executeUpdate();
	}
}
