/*
 * Reads a table's live structure from MySQL, PostgreSQL or SQL Server into a Table made of
 * TableField and Table.Indexs objects. It also reads the wanted structure of the same table from
 * the configuration tables tb_table, tb_table_field and tb_table_index, then turns the two models
 * into DDL. synchronization drives the flow: read the live table, read the config table, remove
 * the id/createtime/updatetime columns that every create template adds by itself, then build
 * either a full CREATE script or, after compareTable, ALTER statements for the dialect. SQL Server
 * scripts are cut into single statements at the GO marker and run one by one, while MySQL and
 * PostgreSQL scripts carry no marker and run as one call. Every query goes through
 * SqlExecuter.executeQuery, whose rows arrive as JSON objects of string values; the nested
 * executer classes and main serve as JDBC test harnesses.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galromex.common.utils.StringUtils;
import com.galromex.enums.DataTypes;
import com.galromex.enums.DbTypes;
import com.galromex.enums.TableTypes;
import com.galromex.tableedit.Table.Indexs;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 数据库-配置库操作 转换工具
 */
public class TableInfoUtils {
	/**
	 * Marker appended after each SQL Server statement; synchronization splits the generated script
	 * on it and executes the pieces one by one, so any SQL text containing it would be cut apart.
	 */
	private static final String GO = "xx<GO>xx";
	/**
	 * Config-store queries; {tablename} is replaced by the name after quoteLiteral has doubled its
	 * quotes, so the name sits inside the single-quoted literal.
	 */
	private static String getConfigDBTableSql = "SELECT * FROM tb_table WHERE tablen = '{tablename}';";
	private static String getConfigDBFieldSql = "SELECT tf.* FROM tb_table_field tf INNER JOIN tb_table t ON t.id=tf.tableid WHERE tablen = '{tablename}';";
	private static String getConfigDBIndexSql = "SELECT ti.* FROM tb_table_index ti INNER JOIN tb_table t ON t.id=ti.tableid WHERE tablen = '{tablename}';";
	
	/**
	 * The reader takes NUMERIC_PRECISION or CHARACTER_MAXIMUM_LENGTH as the length depending on
	 * whether the type is numeric; EXTRA and COLUMN_COMMENT are copied onto the field.
	 */
	private static String mysqlColumnsInfoSql = "SELECT TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION, IS_NULLABLE,"
			+ "COLUMN_DEFAULT, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
			+ "NUMERIC_PRECISION, NUMERIC_SCALE, EXTRA,COLUMN_COMMENT FROM information_schema.`COLUMNS` WHERE TABLE_NAME = '{tablename}';";
	/**
	 * One row per column per index: rows of a multi-column index share INDEX_NAME and differ in
	 * SEQ_IN_INDEX, which starts at 1, and NON_UNIQUE is 0 for unique indexes.
	 */
	private static String mysqlIndexInfoSql = "SELECT INDEX_NAME ,SEQ_IN_INDEX,COLUMN_NAME,NON_UNIQUE FROM information_schema.STATISTICS WHERE TABLE_NAME = '{tablename}';";
	/**
	 * Always supplies an auto-increment id primary key, createtime defaulting to the current time
	 * and updatetime; {fields} must not end with a comma, and {uniqueKeys} is either empty or
	 * starts with a comma because it follows PRIMARY KEY (id).
	 */
	private static String mysqlCreateTableTemp = "CREATE TABLE `{tableName}` (" + 
			"`id` int(11) NOT NULL AUTO_INCREMENT COMMENT 'ID',{fields}," + 
			"  `createtime` datetime NOT NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建日期'," + 
			"  `updatetime` datetime COMMENT '更新日期',"+
			"PRIMARY KEY (id) {uniqueKeys}) ENGINE=InnoDB AUTO_INCREMENT=4 DEFAULT CHARSET=utf8;";
	
	/**
	 * Comments are not in this view, so they come from the separate sys.extended_properties query
	 * below.
	 */
	private static String sqlServerColumnsInfoSql = 
			"SELECT TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION, IS_NULLABLE,"
			+ "COLUMN_DEFAULT, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
			+ "NUMERIC_PRECISION, NUMERIC_SCALE FROM [information_schema].[COLUMNS] WHERE TABLE_NAME = '{tablename}';";
	/**
	 * The left join keeps columns without an extended property, and they come back with a null
	 * comment.
	 */
	private static String sqlServerColumnsCommenInfoSql =
			"SELECT a.[name] AS COLUMN_NAME, cast(g.[value] as varchar) AS COLUMN_COMMENT FROM sys.[columns] a"
			+ " left join sys.extended_properties g on (a.object_id = g.major_id AND g.minor_id = a.column_id)"
			+ " WHERE object_id = object_id('{tablename}');";
	/**
	 * Lists the table's indexes with flags; the reader uses only index_id, name, is_unique and
	 * is_primary_key, and then fetches each index's columns one position at a time.
	 */
	private static String sqlServerIndexInfoSql = 
			"select i.index_id,\n" + 
			"i.data_space_id,\n" + 
			"i.name,\n" + 
			"i.ignore_dup_key,\n" + 
			" i.is_unique,\n" + 
			" i.is_hypothetical,\n" + 
			" i.is_primary_key,\n" + 
			" i.is_unique_constraint,\n" + 
			"'is_columnstore' = case when (type = 5 or type = 6) then 1 else 0 end,\n" + 
			"'auto_created' = case when (type = 5 or type = 6) then 0 else s.auto_created end,\n" + 
			"'no_recompute' = case when (type = 5 or type = 6) then 0 else s.no_recompute end,\n" + 
			"'hash_index' = case when (type = 7) then 1 else 0 end\n" + 
			"		from sys.indexes i left join sys.stats s\n" + 
			"			on i.object_id = s.object_id and i.index_id = s.stats_id\n" + 
			"		where i.object_id = object_id(N'{tablename}') and type in (1, 2, 5, 6, 7);";
	/**
	 * Maps default-constraint names to column names, so update scripts can drop a default by its
	 * name before changing or dropping the column.
	 */
	public static String sqlserverDefaultConstant =
			"SELECT a.name as dfKey, b.name as fieldName  FROM sysobjects a LEFT JOIN syscolumns b ON a.id=b.cdefault WHERE b.id=object_id(N'{tablename}');";
	/**
	 * String.replace substitutes every match, so the table name fills both {tableName}
	 * occurrences, the filter and the OBJECT_ID call.
	 */
	public static String sqlserverIsIdentity = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.columns WHERE TABLE_NAME='{tableName}' AND "
			+ " COLUMNPROPERTY(  OBJECT_ID('{tableName}'),COLUMN_NAME,'IsIdentity')=1";
	/**
	 * index_col returns the name of the column at one position of an index, and NULL past its last
	 * column; the reader calls it with a rising {columnindex} until no name comes back.
	 */
	private static String sqlServerIndexColumnInfoSql = "select 'column_name'=index_col(N'{tablename}',{indexindex},{columnindex});";
	
	/**
	 * Adds the id identity key, createtime and updatetime by itself, which is why those three
	 * names are removed from the models before comparing.
	 */
	public static String sqlserverCreateTableTemp = "CREATE TABLE [dbo].[{tableName}] ([id] int NOT NULL IDENTITY(1,1) ,{fields}, [createtime] datetime NOT NULL DEFAULT CURRENT_TIMESTAMP ,"
			+ "  [updatetime] datetime, PRIMARY KEY ([Id]))";
	/**
	 * Used by the create path; {fields} receives a list such as "[a] ASC, [b] ASC".
	 */
	public static String sqlserverCreateUNIQUEIndexTemp = "CREATE UNIQUE INDEX [{indexName}] ON [dbo].[{tableName}]({fields}) WITH (IGNORE_DUP_KEY = ON)";
	public static String sqlserverCreateIndexTemp = "CREATE INDEX [{indexName}] ON [dbo].[{tableName}]({fields})";
	
	/**
	 * Loaded from classpath resources when the class is initialised; these use the placeholder
	 * {tableName}, unlike the {tablename} of the other dialects' query strings.
	 */
	private static String postgresColumnsInfoSql = getResourceAsString("edit-table-sqls/postgres/select-table-columns.sql");
	private static String postgresIndexInfoSql = getResourceAsString("edit-table-sqls/postgres/select-table-indexs.sql");
	/**
	 * Every occurrence of the text " bit" is removed from the loaded template;
	 * getSynchronizationSql later fills {tableName} and the quoted "{fields}" token.
	 */
	private static String postgresCreateTableTemp = getResourceAsString("edit-table-sqls/postgres/create-table.sql").replace(" bit", "");
	
	/**
	 * {field} takes a full column definition built in upadateTableSqlSqlServer, and {constraint}
	 * takes "CONSTRAINT name" or an empty string.
	 */
	private static String ALTERDrop = "ALTER TABLE [dbo].[{tableName}] DROP COLUMN [{fieldName}]";
	private static String ALTERUpdate = "ALTER TABLE [dbo].[{tableName}] ALTER COLUMN {field} ";	
	private static String ALTERaddDefaultValueTemp = "ALTER TABLE [dbo].[{tableName}] ADD {constraint} DEFAULT {defaultValue} FOR [{fieldName}]";
	private static String ALTERAdd = "ALTER TABLE [dbo].[{tableName}] ADD {field} ";
	private static String dropDefaultTemp = "ALTER TABLE [dbo].[{tableName}] DROP {constraint} ";
	/**
	 * {DROP_EXISTING} is ON for changed indexes, so the existing index of that name is replaced in
	 * one statement, and OFF for new ones.
	 */
	private static String updateIndexTemp = "CREATE INDEX [{indexName}] ON [dbo].[{tableName}] ({fields}) WITH (DROP_EXISTING = {DROP_EXISTING})";
	private static String updateUNIQUEIndexTemp = "CREATE UNIQUE INDEX [{indexName}] ON [dbo].[{tableName}] ({fields}) WITH (IGNORE_DUP_KEY = ON, DROP_EXISTING = {DROP_EXISTING})";
	private static String dropIndexTemp = "DROP INDEX [{indexName}] ON [dbo].[{tableName}]";
	/**
	 * Fits a value inside a single-quoted SQL literal by doubling each single quote; MySQL also
	 * treats backslash as an escape inside literals, so for it backslashes are doubled first, e.g.
	 * O'Re\x becomes O''Re\\x.
	 */
	private static String quoteLiteral(String value, DbTypes dbType) {
		String escaped = value;
		if (DbTypes.mysql.equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
	
	/**
	 * Doubles the closing quote character so a name can sit inside `...`, "..." or [...]; with "]"
	 * the name a]b becomes a]]b.
	 */
	private static String escapeIdentifier(String name, String closingQuote) {
		return name.replace(closingQuote, closingQuote + closingQuote);
	}
	
	/**
	 * Sizes one buffer from available(), fills it with a single read and decodes the bytes as
	 * UTF-8; on IOException the trace is printed and null is returned to the static field
	 * initialisers that call this.
	 */
	private static String getResourceAsString(String fileName) {
		String s = null;
		try {
			InputStream resourceAsStream = TableInfoUtils.class.getClassLoader().getResourceAsStream(fileName);
			byte[] b = new byte[resourceAsStream.available()];
			resourceAsStream.read(b);
			s = new String(b,"utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/** 1.1获取  数据库信息
	 * @throws Exception 
	 */
	public static Table getTableInfoFromDBByName(String tableName,SqlExecuter excuter, boolean isOnlyCreate) throws Exception  {
		// mssql and sqlserver share one reader, and any other dialect yields null, which callers
		// handle like a missing table.
		DbTypes dataSourceType = excuter.getDataSourceType();
		Table table = null;
		switch (dataSourceType) {
			case mysql:
				table = getTableInfoFromDBByNamemysql(tableName, excuter, isOnlyCreate);
				break;
			case postgres:
				table = getTableInfoFromDBByNamepostgres(tableName, excuter, isOnlyCreate);
				break;
			case mssql:
			case sqlserver:
				table = getTableInfoFromDBByNamesqlserver(tableName, excuter, isOnlyCreate);
				break;
			default:
				break;
		}
		return table;
	}
	/**
	 * Returns null for an empty name or when information_schema lists no columns. With
	 * isOnlyCreate it only confirms that the table exists and returns an empty Table, skipping
	 * index and detail reads; the create path in getSynchronizationSql accepts this because it
	 * also checks for an empty field map.
	 */
	private static Table getTableInfoFromDBByNamemysql(String tableName,SqlExecuter excuter, boolean isOnlyCreate) throws Exception {
		if (StringUtils.isEmpty(tableName)) {
			return null;
		}
		JSONArray columnArray = excuter.executeQuery(mysqlColumnsInfoSql.replace("{tablename}", quoteLiteral(tableName, DbTypes.mysql)));
		if (columnArray ==null || columnArray.size()<1) {
			return null;
		}
		if (isOnlyCreate) {
			return new Table();
		}
		JSONArray indexArray= excuter.executeQuery(mysqlIndexInfoSql.replace("{tablename}", quoteLiteral(tableName, DbTypes.mysql)));
		Table table = new Table();
		table.setTablen(tableName);
		for (int i = 0; i < columnArray.size(); i++) {
			JSONObject columnSet = columnArray.getJSONObject(i);
			TableField field = new TableField();
			String name = columnSet.getString("COLUMN_NAME");
			field.setFieldname(name);
			field.setOrderid(columnSet.getIntValue("ORDINAL_POSITION"));
			// IS_NULLABLE holds the text YES or NO.
			field.setIsnullable(columnSet.getString("IS_NULLABLE").equalsIgnoreCase("yes"));
			field.setFieldtype(columnSet.getString("DATA_TYPE"));
			String defv = columnSet.getString("COLUMN_DEFAULT");
			// Defaults are turned into the neutral form the other readers share: a BIT default
			// b'1' becomes 1 and b'0' becomes 0, and a DATETIME default CURRENT_TIMESTAMP becomes
			// the token $now, which the PostgreSQL generator turns back into now().
			if (field.getFieldtype_().equals(DataTypes.BIT)) {
				if ("b'1'".equals(defv)) {
					defv = "1";
				} else if ("b'0'".equals(defv)) {
					defv = "0";
				}
			} else if (field.getFieldtype_().equals(DataTypes.DATETIME)) {
				if ("CURRENT_TIMESTAMP".equals(defv)) {
					defv = "$now";
				}
			}
			field.setDefvalue(defv);
			field.setFielddesc(columnSet.getString("COLUMN_COMMENT"));
			// Numeric types take precision as length and scale as precision, so DECIMAL(10,2)
			// gives length 10 and precision 2; other types take the character length and a null
			// precision.
			field.setFieldlength(columnSet.getIntValue(field.isNumberFieldType()? "NUMERIC_PRECISION": "CHARACTER_MAXIMUM_LENGTH"));
			field.setFieldprecision(field.isNumberFieldType()? columnSet.getIntValue("NUMERIC_SCALE"): null);
			field.setEXTRA(columnSet.getString("EXTRA"));
			// Fields are keyed by column name, and the index rows below look their columns up in
			// this map.
			table.getFieldMap().put(field.getFieldname(), field);
		}
		if (indexArray!=null && indexArray.size()>0) {
			for (int i = 0; i < indexArray.size(); i++) {
				JSONObject indexSet = indexArray.getJSONObject(i);
				String INDEX_NAME = indexSet.getString("INDEX_NAME");
				// The primary key is left out because the create templates define their own id
				// key.
				if ("PRIMARY".equals(INDEX_NAME)) {
					continue;
				}
				String COLUMN_NAME = indexSet.getString("COLUMN_NAME");
				int SEQ_IN_INDEX = indexSet.getIntValue("SEQ_IN_INDEX");
				int NON_UNIQUE = indexSet.getIntValue("NON_UNIQUE");
				// Rows of one index merge into a single Indexs; each column goes to position
				// SEQ_IN_INDEX minus one, so for an index on (a, b) the rows with sequence 1 and 2
				// fill positions 0 and 1.
				Table.Indexs index = table.getIndexMap().get(INDEX_NAME);
				if (index == null) {
					index = new Table.Indexs();
					table.getIndexMap().put(INDEX_NAME, index);
				}
				index.setName(INDEX_NAME);
				index.setUnique(NON_UNIQUE==0);
				index.getFieldsList().add(SEQ_IN_INDEX-1, table.getFieldMap().get(COLUMN_NAME));
			}
		}
		return table;
	}
	
	/**
	 * Reads the PostgreSQL table through the resource queries, using the aliases columnname,
	 * colorder, cannull, typename, defaultval, detext, length and scale for columns, and
	 * indexname, indisprimary, indisunique and indexdef for indexes. An empty name or no columns
	 * gives null, and isOnlyCreate gives an empty Table, as in the MySQL reader.
	 */
	private static Table getTableInfoFromDBByNamepostgres(String tableName, SqlExecuter excuter, boolean isOnlyCreate) throws Exception {
		if (StringUtils.isEmpty(tableName)) {
			return null;
		}
		JSONArray columnArray = excuter.executeQuery(postgresColumnsInfoSql.replace("{tableName}", quoteLiteral(tableName, DbTypes.postgres)));
		if (columnArray ==null || columnArray.size()<1) {
			return null;
		}
		if (isOnlyCreate) {
			return new Table();
		}
		JSONArray indexArray= excuter.executeQuery(postgresIndexInfoSql.replace("{tableName}", quoteLiteral(tableName, DbTypes.postgres)));
		Table table = new Table();
		table.setTablen(tableName);
		for (int i = 0; i < columnArray.size(); i++) {
			JSONObject columnSet = columnArray.getJSONObject(i);
			TableField field = new TableField();
			String name = columnSet.getString("columnname");
			field.setFieldname(name);
			field.setOrderid(columnSet.getIntValue("colorder"));
			// cannull is compared as the integer 1.
			field.setIsnullable(columnSet.getIntValue("cannull")==1);
			field.setFieldtype(columnSet.getString("typename"));
			
			String defv = columnSet.getString("defaultval");
			// A BIT default containing 1, such as '1'::"bit", becomes 1, and a timestamp default
			// containing now() or current_time becomes $now; current_timestamp also matches
			// because it contains current_time.
			if (defv != null && field.getFieldtype_().equals(DataTypes.BIT)) {
				if (defv.contains("1")) {
					defv = "1";
				} else if (defv.contains("0")) {
					defv = "0";
				}
			} else if (defv != null && field.getFieldtype_().equals(DataTypes.DATETIME)) {
				if (defv.contains("now()")||defv.contains("current_time")) {
					defv = "$now";
				}
			}
			field.setDefvalue(defv);
			field.setFielddesc(columnSet.getString("detext"));
			// Unlike MySQL, the length always comes from the single length column.
			field.setFieldlength(columnSet.getIntValue("length"));
			field.setFieldprecision(field.isNumberFieldType()? columnSet.getIntValue("scale"): null);
			table.getFieldMap().put(field.getFieldname(), field);
		}
		if (indexArray!=null && indexArray.size()>0) {
			for (int i = 0; i < indexArray.size(); i++) {
				JSONObject indexSet = indexArray.getJSONObject(i);
				String INDEX_NAME = indexSet.getString("indexname");
				// Catalog booleans arrive as the strings t and f, because every value is read with
				// getString.
				if ("t".equals(indexSet.getString("indisprimary"))) {
					continue;
				}
				String indexdef = indexSet.getString("indexdef");
				Table.Indexs index = new Table.Indexs();
				table.getIndexMap().put(INDEX_NAME, index);
				index.setName(INDEX_NAME);
				index.setUnique(indexSet.getString("indisunique").equals("t"));
				// Index columns are cut from the definition text: the part after the last opening
				// parenthesis, up to the first closing one, is split on commas and trimmed, so
				// ...USING btree (name, age) yields name and age. Each index arrives as a single
				// row, so a new Indexs is made each time.
				String[] split = indexdef.split("\\(");
				String[] fields = split[split.length-1].split("\\)")[0].split(",");
				
				for (String field : fields) {
					TableField indexField = table.getFieldMap().get(field.trim());
					index.getFieldsList().add(indexField);
				}
			}
		}
		return table;
	}
	
	
	/**
	 * After the same empty-name, no-column and isOnlyCreate checks as the other readers, it runs
	 * separate queries for column comments, indexes, each index column, default-constraint names
	 * and identity columns. Each result is merged into the field map by column name.
	 */
	private static Table getTableInfoFromDBByNamesqlserver(String tableName, SqlExecuter excuter, boolean isOnlyCreate) throws Exception {
		if (StringUtils.isEmpty(tableName)) {
			return null;
		}
		JSONArray columnArray = excuter.executeQuery(sqlServerColumnsInfoSql.replace("{tablename}", quoteLiteral(tableName, DbTypes.sqlserver)));
		if (columnArray ==null || columnArray.size()<1) {
			return null;
		}
		if (isOnlyCreate) {
			return new Table();
		}
		JSONArray columnCommenArray = excuter.executeQuery(sqlServerColumnsCommenInfoSql.replace("{tablename}", quoteLiteral(tableName, DbTypes.sqlserver)));
		JSONArray indexArray = excuter.executeQuery(sqlServerIndexInfoSql.replace("{tablename}", quoteLiteral(tableName, DbTypes.sqlserver)));
		Table table = new Table();
		table.setTablen(tableName);
		for (int i = 0; i < columnArray.size(); i++) {
			JSONObject columnSet = columnArray.getJSONObject(i);
			TableField field = new TableField();
			String name = columnSet.getString("COLUMN_NAME");
			field.setFieldname(name);
			field.setOrderid(columnSet.getIntValue("ORDINAL_POSITION"));
			field.setIsnullable(columnSet.getString("IS_NULLABLE").equalsIgnoreCase("yes"));
			String defaultvalue = columnSet.getString("COLUMN_DEFAULT");
			// SQL Server stores defaults as expressions in parentheses. (getdate()) becomes $now;
			// otherwise one pair of double parentheses, then one pair of parentheses, then one
			// pair of quotes are stripped in turn, so ((0)) becomes 0 and ('abc') becomes abc.
			if ("(getdate())".equals(defaultvalue)) {
				defaultvalue = "$now";
			} else if (defaultvalue!=null) {
				if (defaultvalue.startsWith("((")&&defaultvalue.endsWith("))")) {
					char[] ar = defaultvalue.toCharArray();
					defaultvalue = new String(Arrays.copyOfRange(ar, 2, ar.length-2));
				}
				if (defaultvalue.startsWith("(")&&defaultvalue.endsWith(")")) {
					char[] ar = defaultvalue.toCharArray();
					defaultvalue = new String(Arrays.copyOfRange(ar, 1, ar.length-1));
				}
				if (defaultvalue.startsWith("'")&&defaultvalue.endsWith("'")) {
					char[] ar = defaultvalue.toCharArray();
					defaultvalue = new String(Arrays.copyOfRange(ar, 1, ar.length-1));
				}
			}
			
			field.setDefvalue(defaultvalue);
			// A type that DataTypes cannot map makes setFieldtype throw, and the column is then
			// left out of the field map.
			try {
				field.setFieldtype(columnSet.getString("DATA_TYPE"));
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("字段类型无法识别 跳过");
				continue;
			}
			field.setFieldlength(columnSet.getIntValue(field.isNumberFieldType()? "NUMERIC_PRECISION": "CHARACTER_MAXIMUM_LENGTH"));
			field.setFieldprecision(field.isNumberFieldType()? columnSet.getIntValue("NUMERIC_SCALE"): null);
			table.getFieldMap().put(field.getFieldname(), field);
		}
		
		// Comments apply only to columns already in the map and only when not empty, so a skipped
		// column or a missing property leaves fielddesc unset.
		for (int i = 0; i < columnCommenArray.size(); i++) {
			JSONObject columnCommenSet = columnCommenArray.getJSONObject(i);
			String name = columnCommenSet.getString("COLUMN_NAME");
			String commen = columnCommenSet.getString("COLUMN_COMMENT");
			if (!StringUtils.isEmpty(commen)) {
				TableField tableField = table.getFieldMap().get(name);
				if (tableField!=null) {
					tableField.setFielddesc(commen);
				}
			}
		}
		if (indexArray!=null && indexArray.size()>0) {
			for (int i = 0; i < indexArray.size(); i++) {
				JSONObject indexSet = indexArray.getJSONObject(i);
				String INDEX_NAME = indexSet.getString("name");
				int index_id = indexSet.getIntValue("index_id");
				// The primary key is skipped because the create template defines its own.
				if (indexSet.getBooleanValue("is_primary_key")) {
					continue;
				}
				Table.Indexs index = table.getIndexMap().get(INDEX_NAME);
				if (index == null) {
					index = new Table.Indexs();
					table.getIndexMap().put(INDEX_NAME, index);
				}
				index.setName(INDEX_NAME);
				index.setUnique(indexSet.getBooleanValue("is_unique"));
				
				// Asks index_col for one position at a time, starting at 1, until the returned
				// name is empty or null; for a two-column index this runs three queries and the
				// third ends the loop. Each name is inserted at its 0-based position.
				JSONArray columnnameArr;
				JSONObject jsonObject;
				String columnname = null;
				int columnindex = 1;
				do {
					columnname = null;
					columnnameArr = excuter.executeQuery(sqlServerIndexColumnInfoSql
								.replace("{tablename}", quoteLiteral(tableName, DbTypes.sqlserver))
								.replace("{indexindex}", index_id+"")
								.replace("{columnindex}", columnindex+""));
					if (columnnameArr!=null&&columnnameArr.size()>0) {
						jsonObject = columnnameArr.getJSONObject(0);
						if (jsonObject==null) {
							break;
						}
						columnname = jsonObject.getString("column_name");
						if (!StringUtils.isEmpty(columnname)) {
							index.getFieldsList().add(columnindex-1, table.getFieldMap().get(columnname));
						}
					}
					columnindex++;
				} while (!StringUtils.isEmpty(columnname));
			}
		}
		// Records each column's default-constraint name so update scripts can drop it before
		// changing the column; createtime and updatetime are skipped because their defaults come
		// from the create template.
		JSONArray defKeyArray = excuter.executeQuery(sqlserverDefaultConstant.replace("{tablename}", quoteLiteral(tableName, DbTypes.sqlserver)));
		if(defKeyArray!=null) {
			for (int i = 0; i < defKeyArray.size(); i++) {
				JSONObject defKeyJ = defKeyArray.getJSONObject(i);
				String defKey = defKeyJ.getString("dfKey");
				String fieldName = defKeyJ.getString("fieldName");
				if (fieldName.equalsIgnoreCase("createtime") || fieldName.equalsIgnoreCase("updatetime")) {
					continue;
				}
				TableField tableField = table.getFieldMap().get(fieldName);
				if (tableField!=null) {
					tableField.setCONSTRAINT(defKey);
				}
			}
		}
		// Marks identity columns; the same quoted table literal fills both placeholders of the
		// query.
		JSONArray identityArray = excuter.executeQuery(sqlserverIsIdentity.replace("{tableName}", quoteLiteral(tableName, DbTypes.sqlserver)));
		if(identityArray!=null) {
			for(int i=0;i<identityArray.size();i++) {
				JSONObject identityJ=identityArray.getJSONObject(i);
				String fieldName=identityJ.getString("COLUMN_NAME");
				TableField tableField = table.getFieldMap().get(fieldName);
				if (tableField!=null) {
					tableField.setIdentity(true);
				}
			}
		}
		return table;
	}

	/** 1.2获取 配置库的配置信息
	 * @throws Exception 
	 */
	public static Table getTableInfoFromConfigDBByName(String tableName,SqlExecuter excuter) throws Exception {
		// The name is quoted for the config store's own dialect. The method returns null when
		// tb_table holds no row for the name.
		String tablenLiteral = quoteLiteral(tableName, excuter.getDataSourceType());
		String replace = getConfigDBTableSql.replace("{tablename}", tablenLiteral);
		System.out.println(replace);
		JSONArray tableArray = excuter.executeQuery(replace);
		if (tableArray!=null && tableArray.size()>0) {
			// Only the first matching tb_table row is used; tabtype and treetab decide which extra
			// fields and indexes are added further down.
			JSONObject tableSet = tableArray.getJSONObject(0);
			Table table = new Table();
			table.setTablen(tableName);
			table.setTabtype(tableSet.getString("tabtype"));
			table.setTreetab(tableSet.getBooleanValue("treetab"));
			JSONArray fieldArray = excuter.executeQuery(getConfigDBFieldSql.replace("{tablename}", tablenLiteral));
			HashMap<String, TableField> fields = new HashMap<String, TableField>();
			for (int i = 0; i < fieldArray.size(); i++) {
				JSONObject fieldSet = fieldArray.getJSONObject(i);
				TableField field = new TableField();
				String fieldname = fieldSet.getString("fieldname");
				// id, createtime and updatetime are skipped because the create templates add them
				// and deleteDefaultField removes them from the live table, so both sides compare
				// alike.
				if (fieldname.equals("id")||fieldname.equals("createtime")||fieldname.equals("updatetime")) {
					continue;
				}
				field.setFieldname(fieldname);
				// ispk is kept as a number: values above 0 mark primary-key members and give their
				// order within the key.
				field.setIspk(fieldSet.getIntValue("ispk"));
				field.setFieldlength(fieldSet.getIntValue("fieldlength"));
				field.setOrderid(fieldSet.getIntValue("orderid"));
				
				field.setFieldprecision(fieldSet.getIntValue("fieldprecision"));
				field.setFieldtype(fieldSet.getString("fieldtype"));
				field.setIsnullable(fieldSet.getBooleanValue("isnullable"));
				String defv = fieldSet.getString("defvalue");
				// Defaults starting with @ or $ are dropped, so a config default such as $now
				// yields no DEFAULT clause; any other text is kept as given.
				field.setDefvalue((defv!=null&&(defv.startsWith("@")||defv.startsWith("$")))? null: defv);
				
				fields.put(fieldname, field);
			}
			table.setFieldMap(fields);
			JSONArray indexArray= excuter.executeQuery(getConfigDBIndexSql.replace("{tablename}", tablenLiteral));
			if (indexArray!=null && indexArray.size()>0) {
				for (int j = 0; j < indexArray.size(); j++) {
					JSONObject indexSet = indexArray.getJSONObject(j);
					String indexname = indexSet.getString("indexname");
					// columns is a comma-separated list split without trimming, and each part is
					// looked up in the field map exactly as written.
					String columns = indexSet.getString("columns");
					boolean isunique = indexSet.getBooleanValue("isunique");
					if (StringUtils.isEmpty(columns)) {
						continue;
					}
					Indexs index = new Indexs();
					index.setName(indexname);
					index.setUnique(isunique);
					String[] split = columns.split(",");
					for (int i = 0; i < split.length; i++) {
						index.getFieldsList().add(table.getFieldMap().get(split[i]));
					}
					table.getIndexMap().put(indexname, index);
				}
			}

			//处理主键索引
			Indexs fakerpk = new Indexs();
			fakerpk.setUnique(true);
			fakerpk.setName(table.getIndexNameFakerPk());
			boolean hasFakerpk = false;
			for (Entry<String, TableField> fieldP : table.getFieldListSortedByORDINAL_POSITION()) {
				TableField field = fieldP.getValue();
				if (field.getIspk()>0) {
					hasFakerpk = true;
					fakerpk.getFieldsList().add(field);
				}
			}
			Collections.sort(fakerpk.getFieldsList(), new Comparator<TableField>() {
				@Override
				public int compare(TableField o1, TableField o2) {
					return o1.getIspk() - o2.getIspk();
				}
			});
			// The index is registered only when at least one field has ispk above 0.
			if (hasFakerpk) {
				table.getIndexMap().put(fakerpk.getName(), fakerpk);
			}
			
			// Built-in code column (VARCHAR 50, not null) and lineid column (int, not null), with
			// one unique index on code and one on (code, lineid); tabtype decides which of them
			// are added.
			TableField code = new TableField();
			code.setFieldname("code");
			code.setFieldtype("VARCHAR");
			code.setFieldlength(50);
			code.setIsnullable(false);
			TableField lineid = new TableField();
			lineid.setFieldname("lineid");
			lineid.setFieldtype("int");
			lineid.setIsnullable(false);
			Indexs indexMaster = new Indexs();
			indexMaster.getFieldsList().add(code);
			indexMaster.setUnique(true);
			indexMaster.setName(table.getIndexNameCode());
			Indexs indexMasterLineId = new Indexs();
			indexMasterLineId.getFieldsList().add(code);
			indexMasterLineId.getFieldsList().add(lineid);
			indexMasterLineId.setUnique(true);
			indexMasterLineId.setName(table.getIndexNameLine());
			// master and invoice tables get code and its unique index; masterline and invoiceline
			// tables get code, lineid and the composite unique index; other types get neither.
			// compareIndex skips these two index names when diffing.
			switch (table.getTabtype()) {
			case master:
				table.getFieldMap().put("code", code);
				table.getIndexMap().put(indexMaster.getName(), indexMaster);
				break;
			case masterline:
				table.getFieldMap().put("code", code);
				table.getFieldMap().put("lineid", lineid);
				table.getIndexMap().put(indexMasterLineId.getName(), indexMasterLineId);
				break;
			case invoice:
				table.getFieldMap().put("code", code);
				table.getIndexMap().put(indexMaster.getName(), indexMaster);
				break;
			case invoiceline:
				table.getFieldMap().put("code", code);
				table.getFieldMap().put("lineid", lineid);
				table.getIndexMap().put(indexMasterLineId.getName(), indexMasterLineId);
				break;
			default:
				break;
			}
			// Tree tables get parentid defaulting to -1, leaf and expanded defaulting to 0, and a
			// nullable iconcls of up to 20 characters.
			if (table.getTreetab()) {
				TableField parentid = new TableField();
				parentid.setFieldname("parentid");
				parentid.setFieldtype("int");
				parentid.setIsnullable(false);
				parentid.setDefvalue("-1");
				
				TableField leaf = new TableField();
				leaf.setFieldname("leaf");
				leaf.setFieldtype("int");
				leaf.setIsnullable(false);
				leaf.setDefvalue("0");
				
				TableField expanded = new TableField();
				expanded.setFieldname("expanded");
				expanded.setFieldtype("int");
				expanded.setIsnullable(false);
				expanded.setDefvalue("0");
				
				TableField iconcls = new TableField();
				iconcls.setFieldname("iconcls");
				iconcls.setFieldtype("varchar");
				iconcls.setFieldlength(20);
				iconcls.setIsnullable(true);
				
				table.getFieldMap().put("parentid", parentid);
				table.getFieldMap().put("leaf", leaf);
				table.getFieldMap().put("expanded", expanded);
				table.getFieldMap().put("iconcls", iconcls);
			}
			return table;
		
		}
		return null;
	}
	
	
	/** 2 根据 表对象 创建 创建Sql语句
	 * @throws Exception 
	 */
	public static String getSynchronizationSql(Table configTable, Table table,DbTypes dataSourceType, String newTableName, boolean isOnlyCreate) throws Exception {
		// The target name is newTableName when given, else the config name. Each dialect takes the
		// create branch when there is no live table, when only creation was asked for, or when the
		// live table has no fields. Otherwise it diffs the two models and returns ALTER SQL, or
		// null when the diff is empty; unknown dialects return null.
		String tablen = StringUtils.isEmpty(newTableName)?configTable.getTablen(): newTableName;
		switch (dataSourceType) {
			case mysql:
				if (table==null||isOnlyCreate||table.getFieldMap()==null||table.getFieldMap().size() == 0) {
					StringBuilder fieldsBuilder = new StringBuilder();
					List<Entry<String, TableField>> fieldListSortedByORDINAL_POSITION = configTable.getFieldListSortedByORDINAL_POSITION();
					for (Entry<String, TableField> fieldP : fieldListSortedByORDINAL_POSITION) {
						TableField field = fieldP.getValue();
						fieldToSqlPieceCreate(fieldsBuilder, field);
					}
					// Every field piece ends with a comma, and the last one is removed before the
					// list goes into the template.
					fieldsBuilder.deleteCharAt(fieldsBuilder.length()-1);
	
					
					StringBuilder uniqueKeysBuilder = new StringBuilder();
					Map<String, Indexs> indexMap = configTable.getIndexMap();
					if (indexMap!=null && indexMap.size()>0) {
						// The leading comma joins the key list to PRIMARY KEY (id), and the
						// trailing comma of the last key is removed; one unique index ix on code
						// gives ",UNIQUE KEY `ix` (code)".
						uniqueKeysBuilder.append(",");
						for (Entry<String, Indexs> indexP : indexMap.entrySet()) {
							Indexs indexs = indexP.getValue();
							indexToSqlPieceCreate(uniqueKeysBuilder,indexs);
						}
						uniqueKeysBuilder.deleteCharAt(uniqueKeysBuilder.length()-1);
					}
					
					String sql = mysqlCreateTableTemp
							.replace("{tableName}", escapeIdentifier(tablen, "`"))
							.replace("{fields}", fieldsBuilder.toString())
							.replace("{uniqueKeys}", uniqueKeysBuilder.toString());
					System.out.println(sql);
					return sql;
				} else if(!isOnlyCreate) {
					// compareTable marks each differing field and index with add, alter or drop; a
					// null or empty diff means there is nothing to run.
					Table deffer = compareTable(configTable, table);
					if (deffer!=null&&(deffer.getFieldMap().size()>0 || deffer.getIndexMap().size()>0)) {
						return upadateTableSqlMySql(deffer);
					}
					return null;
				}
				break;
			case postgres:
				// PostgreSQL sets column comments with separate COMMENT ON COLUMN statements, so
				// they are gathered apart and appended after the CREATE TABLE and CREATE INDEX
				// statements. The script has no GO markers and therefore runs as one execute call.
				if (table==null||isOnlyCreate||table.getFieldMap()==null||table.getFieldMap().size() == 0) {
					StringBuilder fieldsBuilder = new StringBuilder();
					StringBuilder commentBuilder = new StringBuilder();
					List<Entry<String, TableField>> fieldListSortedByORDINAL_POSITION = configTable.getFieldListSortedByORDINAL_POSITION();
					for (Entry<String, TableField> fieldP : fieldListSortedByORDINAL_POSITION) {
						TableField field = fieldP.getValue();
						fieldToSqlPieceCreatePostgres(fieldsBuilder, field);
						if (!StringUtils.isEmpty(field.fielddesc)) {
							commentBuilder.append("COMMENT ON COLUMN public.\"").append(escapeIdentifier(tablen, "\""))
							.append("\".").append(field.fieldname).append(" IS '").append(field.fielddesc).append("';\n");
						}
					}
					fieldsBuilder.deleteCharAt(fieldsBuilder.length()-1);
	
					
					StringBuilder indexs = new StringBuilder();
					Map<String, Indexs> indexMap = configTable.getIndexMap();
					if (indexMap!=null && indexMap.size()>0) {
						for (Entry<String, Indexs> indexP : indexMap.entrySet()) {
							Indexs index = indexP.getValue();
							indexs.append(createIndexSqlPostgres(tablen, index));
						}
					}
					
					// The "{fields}" token is replaced together with its surrounding quotes.
					String createTableSql = postgresCreateTableTemp
							.replace("{tableName}", escapeIdentifier(tablen, "\""))
							.replace("\"{fields}\"", fieldsBuilder.toString());
					
					return createTableSql +"\n" + indexs.toString()+"\n" +commentBuilder.toString();
				} else if(!isOnlyCreate) {
					Table deffer = compareTable(configTable, table);
					if (deffer!=null&&(deffer.getFieldMap().size()>0 || deffer.getIndexMap().size()>0)) {
						return upadateTableSqlpostgres(deffer);
					}
					return null;
				}
				break;
			case mssql:
			case sqlserver:
				// Columns use the DataTypes name directly. A positive length is added for every
				// type except INT, and NUMERIC also gets its precision with 0 as fallback, e.g.
				// [amount] NUMERIC(18,2). VARCHAR and DATETIME defaults are quoted; other defaults
				// are written as they are.
				if (table==null || isOnlyCreate || table.getFieldMap()==null||table.getFieldMap().size() == 0) {
					StringBuilder fieldsBuilder = new StringBuilder();
					for (Entry<String, TableField> fieldE : configTable.getFieldListSortedByORDINAL_POSITION()) {
						TableField field = fieldE.getValue();
						String fieldtype = field.getFieldtype_().name();
						Integer fieldlength = field.getFieldlength();
						StringBuilder sbField = new StringBuilder();
						sbField.append("[").append(field.getFieldname()).append("]").append(" ").append(fieldtype);
						if (!"INT".equals(fieldtype)&&fieldlength!=null&&fieldlength>0) {
							sbField.append("(");
							sbField.append(fieldlength);
							if ("NUMERIC".equals(fieldtype)) {
								sbField.append(",").append(field.getFieldprecision()==null?"0":field.getFieldprecision());
							}
							sbField.append(")");
						}
						sbField.append(" ");
						sbField.append(field.getIsnullable()?"":"NOT NULL ");
						String defvalue = field.getDefvalue();
						if (defvalue != null) {
							boolean isStr = "VARCHAR".equals(fieldtype)||"DATETIME".equals(fieldtype);
							sbField.append("DEFAULT ").append(isStr?"'":"").append(defvalue).append(isStr?"' ":" ");
						}
						fieldsBuilder.append(sbField.toString()).append(",");
					}
					fieldsBuilder.deleteCharAt(fieldsBuilder.length() - 1);
					String sqlCreate = sqlserverCreateTableTemp
						.replace("{tableName}", escapeIdentifier(tablen, "]"))
						.replace("{fields}", fieldsBuilder.toString());
					
					// The CREATE TABLE and each CREATE INDEX are followed by the GO marker, so
					// synchronization runs them as separate statements.
					StringBuilder sb = new StringBuilder();
					sb.append(sqlCreate).append(GO);
					
					Map<String, Indexs> indexMap = configTable.getIndexMap();
					if (indexMap!=null && indexMap.size()>0) {
						for (Entry<String, Indexs> indexP : indexMap.entrySet()) {
							Indexs indexs = indexP.getValue();
							// The comma list from getFields becomes a bracketed ascending list, so
							// a,b turns into [a] ASC, [b] ASC.
							StringBuilder fields = new StringBuilder().append("[").append(indexs.getFields().replaceAll(",", "] ASC, [")).append("] ASC");
							sb.append(
									(indexs.isUnique()? sqlserverCreateUNIQUEIndexTemp: sqlserverCreateIndexTemp)
									.replace("{indexName}", indexs.getName())
									.replace("{tableName}", escapeIdentifier(tablen, "]"))
									.replace("{fields}",fields)
							).append(System.lineSeparator()).append(GO);
						}
					}
					String sql = sb.toString();
					System.out.println(sql);
					return sql;
				} else if(!isOnlyCreate) {
					Table deffer = compareTable(configTable, table);
					if (deffer!=null&&(deffer.getFieldMap().size()>0 || deffer.getIndexMap().size()>0)) {
						return upadateTableSqlSqlServer(deffer);
					}
					return null;
				}
			break;
			default:
				break;
		}
		return null;
	}
	
	/**
	 * Builds one CREATE [UNIQUE] INDEX statement on the table in schema public, ending in a
	 * semicolon and newline so several can be concatenated; the index name and column list are
	 * written as given.
	 */
	private static String createIndexSqlPostgres(String tablen, Indexs index) {
		StringBuilder indexs = new StringBuilder();
		indexs.append("CREATE ")
		.append(index.isUnique()?"UNIQUE ":"")
		.append("INDEX ")
		.append(index.getName())
		.append(" ON public.\"").append(escapeIdentifier(tablen, "\"")).append("\"")
		.append(" (").append(index.getFields()).append(");\n");
		return indexs.toString();
	}
	
	/** 3 根据表名称 配置库的表名称 配置库执行器  执行器 是否为创建 同步 表
	 * @throws Exception 
	 */
	public static void synchronization(String tableName, String newTableName, SqlExecuter ConfigExcuter, SqlExecuter excuter,
			boolean isOnlyCreate) throws Exception {		
		// The live table is looked up under newTableName. When that is empty every reader returns
		// null, so the create branch runs and the table takes the config name. With isOnlyCreate
		// an existing table comes back as an empty Table, which also leads to the create branch.
		Table table = getTableInfoFromDBByName(newTableName, excuter, isOnlyCreate);
		Table configTable = getTableInfoFromConfigDBByName(tableName, ConfigExcuter);
		// Removes id, createtime and updatetime from the live model so the columns the templates
		// add are not diffed as drops.
		deleteDefaultField(table);
		String sql = getSynchronizationSql(configTable, table, excuter.getDataSourceType(),newTableName, isOnlyCreate);
		if (!StringUtils.isEmpty(sql)) {
			System.out.println(sql);
			// The script is split on the GO marker and the pieces are executed in order, so
			// scripts without the marker run as a single call; nothing runs when no SQL was
			// produced.
			String[] split = sql.split(GO);
			for (int i=0;i<split.length;i++) {
				excuter.execute(split[i]);
			}
			return;
		}
	}
	
	/**
	 * Removes the three columns every create template adds; a null table or field map is left
	 * alone.
	 */
	private static void deleteDefaultField(Table table) {
		if (table==null||table.getFieldMap() == null) {
			return;
		}
		table.getFieldMap().remove("id");
		table.getFieldMap().remove("createtime");
		table.getFieldMap().remove("updatetime");
	}
	
	/** 4 根据表名称 配置库的表名称 配置库执行器  执行器 比较 表 
	 * @throws Exception 
	 */
	public static Table compareTable(String tableName, SqlExecuter ConfigExcuter, SqlExecuter excuter) throws Exception {
		// Unlike synchronization, the same name is used for the live and config tables, and the
		// full live structure is always read. The result holds only the differences, or the whole
		// config model when the live table does not exist.
		Table table = getTableInfoFromDBByName(tableName, excuter, false);
		deleteDefaultField(table);
		Table configTable = getTableInfoFromConfigDBByName(tableName, ConfigExcuter);
		return compareTable(configTable, table);
	}
	
	/**
	 * A missing live table returns the config model itself, whose fields and indexes carry no
	 * operation type; otherwise a new Table named after the live one collects only the
	 * differences.
	 */
	private static Table compareTable(Table configTable, Table table) {
		if (table == null) {
			return configTable;
		}
		Table deffer = new Table();
		deffer.setTablen(table.getTablen());
		compareField(configTable, table, deffer);
		compareIndex(configTable, table, deffer);
		return deffer;
	}
	/**
	 * Index names from getIndexNameCode and getIndexNameLine are skipped on both sides. A config
	 * index absent from the live table is marked add, one that differs by Indexs.equals is marked
	 * alter, and a live index absent from the config is marked drop. The operation type is set on
	 * the existing Indexs objects, not on copies.
	 */
	private static void compareIndex(Table configTable, Table table, Table deffer) {
		Map<String, Indexs> configIndexMap = configTable.getIndexMap();
		Map<String, Indexs> IndexMap = table.getIndexMap();
		String indexNameCode = configTable.getIndexNameCode();
		String indexNameCodeLine = configTable.getIndexNameLine();
		for (Entry<String, Indexs> configIndexP : configIndexMap.entrySet()) {
			String indexName = configIndexP.getKey();
			if (indexName.equals(indexNameCode)||indexName.equals(indexNameCodeLine)) {
				continue;
			}
			Indexs configIndex = configIndexP.getValue();
			Indexs index = IndexMap.get(indexName);
			if (index == null) {
				configIndex.setOperationType("add");
				deffer.getIndexMap().put(indexName, configIndex);
			} else if (!configIndex.equals(index)) {
				configIndex.setOperationType("alter");
				deffer.getIndexMap().put(indexName, configIndex);
			}
		}
		for (Entry<String, Indexs> indexP : IndexMap.entrySet()) {
			String indexName = indexP.getKey();
			if (indexName.equals(indexNameCode)||indexName.equals(indexNameCodeLine)) {
				continue;
			}
			Indexs Index = indexP.getValue();
			Indexs configIndex = configIndexMap.get(indexName);
			if (configIndex == null) {
				Index.setOperationType("drop");
				deffer.getIndexMap().put(indexName, Index);
			} 
		}
	}
	/**
	 * Config fields missing from the live table are cloned and marked add, and live fields missing
	 * from the config are cloned and marked drop. For a field on both sides, the live
	 * default-constraint name is copied onto the config field before cloning, so an alter carries
	 * the name SQL Server needs to drop the old default. The field is marked alter only when
	 * getDeffer reports a difference, and the TableFieldDeffer is kept for the PostgreSQL
	 * generator.
	 */
	private static void compareField(Table configTable, Table table, Table deffer) {
		Map<String, TableField> configFieldMap = configTable.getFieldMap();
		Map<String, TableField> FieldMap = table.getFieldMap();
		
		for (Entry<String, TableField> configFieldP : configFieldMap.entrySet()) {
			String fieldName = configFieldP.getKey();
			TableField configField = configFieldP.getValue();
			TableField field = FieldMap.get(fieldName);
			if (field == null) {
				TableField addField = configField.clone();
				addField.setUpdateOperationType("add");
				deffer.getFieldMap().put(fieldName, addField);
			} else {
				configField.setCONSTRAINT(field.getCONSTRAINT());
				TableFieldDeffer fieldDeffer = configField.getDeffer(field);
				if (!fieldDeffer.isEqual()) {
					TableField updateField = configField.clone();
					updateField.setDeffer(fieldDeffer);
					updateField.setUpdateOperationType("alter");
					deffer.getFieldMap().put(fieldName, updateField);
				}
			}
		}
		for (Entry<String, TableField> fieldP : FieldMap.entrySet()) {
			String fieldName = fieldP.getKey();
			TableField field = fieldP.getValue();
			TableField configField = configFieldMap.get(fieldName);
			if (configField == null) {
				TableField dropField = field.clone();
				dropField.setUpdateOperationType("drop");
				deffer.getFieldMap().put(fieldName, dropField);
			}
		}
	}
	
	/**
	 * MySQL key clause with a trailing comma, e.g. UNIQUE KEY `ix` (a,b),; the caller removes the
	 * last comma.
	 */
	private static void indexToSqlPieceCreate(StringBuilder uniqueKeysBuilder, Indexs indexs) {
		if (indexs.isUnique()) {
			uniqueKeysBuilder.append("UNIQUE ");
		}
		uniqueKeysBuilder.append("KEY ");
		uniqueKeysBuilder.append("`").append(indexs.getName()).append("` (").append(indexs.getFields()).append("),");
	}
	
	/**
	 * Appends one MySQL column definition plus a trailing comma, used for CREATE TABLE and for
	 * ALTER TABLE ADD or MODIFY. NUMERIC and VARCHAR need a positive length, and NUMERIC also a
	 * positive scale, or an Exception naming the field is thrown; length 10 with precision 2 gives
	 * NUMERIC(10,2). TEXT columns never get a default, VARCHAR and DATETIME defaults are quoted,
	 * and a comment is added whenever fielddesc is not null.
	 */
	private static void fieldToSqlPieceCreate(StringBuilder fieldsBuilder, TableField field) throws Exception {
		DataTypes fieldtype = field.getFieldtype_();
		Integer fieldlength = field.getFieldlength();
		StringBuilder sbField = new StringBuilder();
		sbField.append("`").append(field.getFieldname()).append("`").append(" ").append(fieldtype.name());
		if (fieldtype.equals(DataTypes.NUMERIC) || fieldtype.equals(DataTypes.VARCHAR)) {
			if (fieldlength != null && fieldlength > 0) {
				sbField.append("(");
				sbField.append(fieldlength);
				if (fieldtype.equals(DataTypes.NUMERIC)) {
					Integer fieldprecision = field.getFieldprecision();
					if (fieldprecision != null && fieldprecision > 0) {
						sbField.append(",").append(fieldprecision);
					} else {
						throw new Exception(field.getFieldname() + " 未设置小数位");
					}
				}
				sbField.append(")");
			} else {
				throw new Exception(field.getFieldname() + " 未设置长度");
			}
		}
		sbField.append(" ");
		sbField.append(field.getIsnullable() ? "" : "NOT NULL ");
		String defvalue = field.getDefvalue();
		if (!fieldtype.equals(DataTypes.TEXT)&&defvalue != null) {
			boolean isStr = fieldtype.equals(DataTypes.VARCHAR) || fieldtype.equals(DataTypes.DATETIME);
			sbField.append("DEFAULT ").append(isStr ? "'" : "").append(defvalue).append(isStr ? "'" : "");
		}
		String fielddesc = field.getFielddesc();
		if (fielddesc != null) {
			sbField.append("COMMENT ").append("'").append(fielddesc).append("'");
		}
		fieldsBuilder.append(sbField.toString()).append(",");
	}	
	
	/**
	 * PostgreSQL column definition with a trailing comma; the type and default text come from the
	 * two helpers below, and TEXT columns get no default.
	 */
	private static void fieldToSqlPieceCreatePostgres(StringBuilder fieldsBuilder, TableField field) throws Exception {
		DataTypes fieldtype = field.getFieldtype_();
		StringBuilder sbField = new StringBuilder();
		sbField.append("\"").append(field.getFieldname()).append("\"").append(" ");
		sbField.append(fieldTypeToSqlPostgres(field));
		sbField.append(" ");
		sbField.append(field.getIsnullable() ? "" : "NOT NULL ");
		String defvalue = field.getDefvalue();
		if (!fieldtype.equals(DataTypes.TEXT)&&defvalue != null) {
			sbField.append("DEFAULT ").append(getFieldDefaultValueSqlPostgres(field));
		}
		fieldsBuilder.append(sbField.toString()).append(",");
	}
	
	/**
	 * Renders a default for PostgreSQL. BIT becomes '1'::"bit" when the value contains 1 and
	 * '0'::"bit" otherwise, the $now token becomes now() cast to TIMESTAMP (6), other DATETIME
	 * values and unquoted VARCHAR values are quoted, and all other types are written unchanged.
	 */
	private static String getFieldDefaultValueSqlPostgres(TableField field) {
		DataTypes fieldtype = field.getFieldtype_();
		StringBuilder sbField = new StringBuilder();
		String defvalue = field.getDefvalue();
		switch (fieldtype) {
			case BIT:
				if (defvalue.contains("1")) {
					sbField.append("'1'::\"bit\"");
				} else {
					sbField.append("'0'::\"bit\"");
				}
				break;
			case DATETIME:
				if (defvalue.equals("$now")) {
					sbField.append("(now()) :: TIMESTAMP (6) WITHOUT TIME ZONE");
				} else {
					sbField.append("'").append(defvalue).append("'");
				}
				break;
			case VARCHAR:
				if (!defvalue.startsWith("'")) {
					sbField.append("'").append(defvalue).append("'");
				} else {
					sbField.append(defvalue);
				}
				break;
			default:
				sbField.append(defvalue);
				break;
		}
		return sbField.toString();
	}
	/**
	 * Maps INT to integer and DATETIME to TIMESTAMP (6), uses the enum name for other types, and
	 * applies the same length and scale rules as the MySQL builder, so a VARCHAR with length 0
	 * throws.
	 */
	private static String fieldTypeToSqlPostgres(TableField field) throws Exception {
		StringBuilder sbField = new StringBuilder();
		DataTypes fieldtype = field.getFieldtype_();
		Integer fieldlength = field.getFieldlength();
		
		switch (fieldtype) {
			case INT:
				sbField.append("integer");
				break;
			case DATETIME:
				sbField.append("TIMESTAMP (6)");
				break;
			default:
				sbField.append(fieldtype.name());
				break;
		}
		if (fieldtype.equals(DataTypes.NUMERIC) || fieldtype.equals(DataTypes.VARCHAR)) {
			if (fieldlength != null && fieldlength > 0) {
				sbField.append("(");
				sbField.append(fieldlength);
				if (fieldtype.equals(DataTypes.NUMERIC)) {
					Integer fieldprecision = field.getFieldprecision();
					if (fieldprecision != null && fieldprecision > 0) {
						sbField.append(",").append(fieldprecision);
					} else {
						throw new Exception(field.getFieldname() + " 未设置小数位");
					}
				}
				sbField.append(")");
			} else {
				throw new Exception(field.getFieldname() + " 未设置长度");
			}
		}
		return sbField.toString();
	}
	
	/**
	 * Builds one ALTER TABLE for all field changes, followed by separate index statements. Added
	 * columns reuse the column builder. An altered column gets one ALTER COLUMN clause per
	 * difference its TableFieldDeffer flags: type, default and nullability. Each clause ends in a
	 * comma, and the last comma is removed before the closing semicolon.
	 */
	private static String upadateTableSqlpostgres(Table table) throws Exception {
		StringBuilder updateBuilder = new StringBuilder();
		if (table.getFieldMap().size()>0) {
			updateBuilder.append("ALTER TABLE ").append("\"public\".\"").append(escapeIdentifier(table.getTablen(), "\"")).append("\" ");
			Map<String, TableField> fieldMap = table.getFieldMap();
			for (Entry<String, TableField> entry : fieldMap.entrySet()) {
				TableField field = entry.getValue();
				String updateOperationType = field.getUpdateOperationType();
				switch (updateOperationType) {
					case "add":
						updateBuilder.append("ADD COLUMN ");
						fieldToSqlPieceCreatePostgres(updateBuilder, field);
						break;
					case "alter":
						String fieldTypeSql = fieldTypeToSqlPostgres(field);
						String head = new StringBuilder("ALTER  COLUMN \"").append(field.getFieldname()).append("\" ").toString();
						TableFieldDeffer deffer = field.getDeffer();
						if (!deffer.isTypeEQ()) {
							updateBuilder.append(head).append("TYPE ").append(fieldTypeSql).append(",\n");
						}
						if (!deffer.defaultValueEQ) {
							updateBuilder.append(head).append("SET DEFAULT ").append(getFieldDefaultValueSqlPostgres(field)).append(",\n");
						}
						if (!deffer.IsnullableEQ) {
							if (field.isnullable) {
								updateBuilder.append(head).append(" DROP NOT NULL,\n");
							} else {
								updateBuilder.append(head).append(" SET NOT NULL,\n");
							}
						}
						break;
					case "drop":
						updateBuilder.append("DROP  COLUMN \"").append(field.getFieldname()).append("\"").append(",");
						break;
	
					default:
						break;
				}
			}
			// lastIndexOf is needed because alter clauses end in a comma plus newline, so the
			// final character is not always the comma.
			updateBuilder.deleteCharAt(updateBuilder.lastIndexOf(",")).append(";\n");
		}
		
		// Index changes follow the column changes; alter drops the index in schema public and
		// recreates it under the same name.
		Map<String, Indexs> indexMap = table.getIndexMap();
		if (indexMap.size()>0) {
			for (Entry<String, Indexs> entry : indexMap.entrySet()) {
				Indexs indexs = entry.getValue();
				String operationType = indexs.getOperationType();
				switch (operationType) {
					case "add":
						updateBuilder.append(createIndexSqlPostgres(table.getTablen(), indexs));
						break;
					case "alter":
						updateBuilder.append("DROP INDEX \"public\".\"").append(indexs.getName()).append("\";\n");
						updateBuilder.append(createIndexSqlPostgres(table.getTablen(), indexs));
						break;
					case "drop":
						updateBuilder.append("DROP INDEX \"public\".\"").append(indexs.getName()).append("\";\n");
						break;
	
					default:
						break;
				}
			}
		}
		
		String sql = updateBuilder.toString();
		System.out.println(sql);
		return sql;
	}
	
	/**
	 * Builds a single MySQL ALTER TABLE in which every change is a comma-separated clause: ADD,
	 * MODIFY or DROP COLUMN for fields, and ADD, DROP, or DROP then ADD for indexes. The final
	 * trailing comma becomes a semicolon, so one new INT column c and one dropped index ix give
	 * ALTER TABLE `t` ADD COLUMN `c` INT NOT NULL ,DROP INDEX `ix`;
	 */
	private static String upadateTableSqlMySql(Table table) throws Exception {
		StringBuilder updateBuilder = new StringBuilder();
		updateBuilder.append("ALTER TABLE ").append("`").append(escapeIdentifier(table.getTablen(), "`")).append("` ");
		Map<String, TableField> fieldMap = table.getFieldMap();
		for (Entry<String, TableField> entry : fieldMap.entrySet()) {
			TableField field = entry.getValue();
			StringBuilder sbField = new StringBuilder();
			String updateOperationType = field.getUpdateOperationType();
			switch (updateOperationType) {
				case "add":
					sbField.append("ADD ");
					break;
				case "alter":
					sbField.append("MODIFY ");
					break;
				case "drop":
					sbField.append("DROP ");
					break;

				default:
					// A field without a known operation type adds no clause.
					continue;
			}
			sbField.append("COLUMN ");
			if ("drop".equals(updateOperationType)) {
				sbField.append("`").append(field.getFieldname()).append("`");
				updateBuilder.append(sbField.toString()).append(",");
			} else {
				fieldToSqlPieceCreate(sbField, field);
				updateBuilder.append(sbField.toString());
			}
		}
		
		Map<String, Indexs> indexMap = table.getIndexMap();
		if (indexMap.size()>0) {
			for (Entry<String, Indexs> entry : indexMap.entrySet()) {
				Indexs indexs = entry.getValue();
				String operationType = indexs.getOperationType();
				switch (operationType) {
					case "add":
						updateBuilder.append("ADD ")
							.append(indexs.isUnique()?"UNIQUE INDEX `":"INDEX `")
							.append(indexs.getName()).append("` (").append(indexs.getFields()).append(") ,");
						break;
					case "alter":
						updateBuilder.append("DROP INDEX `").append(indexs.getName()).append("`,");
						updateBuilder.append("ADD ")
							.append(indexs.isUnique()?"UNIQUE INDEX `":"INDEX `")
							.append(indexs.getName()).append("` (").append(indexs.getFields()).append(") ,");
						break;
					case "drop":
						updateBuilder.append("DROP INDEX `").append(indexs.getName()).append("`,");
						break;

					default:
						break;
				}
			}
		}
		String sql = updateBuilder.deleteCharAt(updateBuilder.length()-1).append(";").toString();
		System.out.println(sql);
		return sql;
	}
	
	/************************************   Update************************************/

	public static String upadateTableSqlSqlServer(Table table) {
		// Collects SQL Server statements in separate buffers and emits them in a fixed order: drop
		// default constraints, add columns, alter columns, add defaults, drop indexes, drop
		// columns, then create or replace indexes. Defaults and indexes are dropped before columns
		// because SQL Server will not drop a column that a default constraint or index still
		// references. Indexes are created last so their columns already exist. Every statement
		// ends with the GO marker so each one runs alone.
		StringBuilder updateSqlBuilder = new StringBuilder();
		String tableIdentifier = escapeIdentifier(table.getTablen(), "]");
		
		StringBuilder cadd = new StringBuilder();
		StringBuilder calter = new StringBuilder();
		StringBuilder cdrop = new StringBuilder();
		
		StringBuilder dfdrop = new StringBuilder();
		StringBuilder dfadd = new StringBuilder();
		
		StringBuilder iaddalter = new StringBuilder();
		StringBuilder idrop = new StringBuilder();
		
		
		Map<String, TableField> fieldMap = table.getFieldMap();
		for (Entry<String, TableField> entry : fieldMap.entrySet()) {
			TableField field = entry.getValue();
			
			// temp
			String sqlTemp = "";
			String updateOperationType = field.getUpdateOperationType();
			switch (updateOperationType) {
			case "add":
				sqlTemp = ALTERAdd;
				break;
			case "alter":
				sqlTemp = ALTERUpdate;
				break;
			case "drop":
				sqlTemp = ALTERDrop;
				break;
			default:
				continue;
			}
			
			
			// delete default constraint
			String constraint = field.getCONSTRAINT();
			// A field's recorded default constraint is dropped for every operation, drop included,
			// and it is re-added further down for add and alter when a default is set.
			if (constraint != null) {
				String dropDefault = dropDefaultTemp
						.replace("{tableName}", tableIdentifier)
						.replace("{constraint}", new StringBuilder("CONSTRAINT ").append(constraint).toString());
				dfdrop.append(dropDefault).append(GO);
			}
			
			// field
			String fieldtype = field.getFieldtype_().name();
			Integer fieldlength = field.getFieldlength();
			String defvalue = field.getDefvalue();

			StringBuilder sbField = new StringBuilder();
			// Follows the create path's rules: a positive length for every type but INT, NUMERIC
			// precision with 0 as fallback, and NOT NULL when the field is not nullable. The
			// default is not part of the definition and is added as a separate constraint.
			sbField.append("[").append(field.getFieldname()).append("]").append(" ").append(fieldtype);
			if (!"INT".equals(fieldtype)&&fieldlength!=null&&fieldlength>0) {
				sbField.append("(");
				sbField.append(fieldlength);
				if ("NUMERIC".equals(fieldtype)) {
					sbField.append(",").append(field.getFieldprecision()==null?"0":field.getFieldprecision());
				}
				sbField.append(")");
			}			
			sbField.append(" ");
			sbField.append(field.getIsnullable()?"":"NOT NULL ");
			
			// Only the placeholders in the chosen template take effect: the drop template uses the
			// field name, the others the full definition.
			String sqlField = sqlTemp
				.replace("{tableName}", tableIdentifier)
				.replace("{fieldName}", field.getFieldname())
				.replace("{field}", sbField.toString());
			
			switch (updateOperationType) {
				case "add":
					cadd.append(sqlField).append(GO);
					break;
				case "alter":
					calter.append(sqlField).append(GO);
					break;
				case "drop":
					cdrop.append(sqlField).append(GO);
					break;
				default:
					break;
			}
			
			// The default is re-added under its old constraint name when one was recorded, and
			// without a name the CONSTRAINT part stays empty; VARCHAR and DATETIME values are
			// quoted, so a VARCHAR default x gives DEFAULT 'x' FOR [name].
			if (!"drop".equals(updateOperationType)&&defvalue != null) {
				boolean isStr = "VARCHAR".equals(fieldtype)||"DATETIME".equals(fieldtype);
				defvalue = (isStr?"'":"") + defvalue +(isStr?"' ":" ");
				
				String addDefault = ALTERaddDefaultValueTemp
						.replace("{tableName}", tableIdentifier)
						.replace("{constraint}", constraint==null?"":new StringBuilder("CONSTRAINT ").append(constraint).toString())
						.replace("{fieldName}", field.getFieldname())
						.replace("{defaultValue}", defvalue);
				dfadd.append(addDefault).append(GO);
			}
			
		}
		
		Map<String, Indexs> indexMap = table.getIndexMap();
		if (indexMap.size()>0) {
			for (Entry<String, Indexs> entry : indexMap.entrySet()) {
				Indexs indexs = entry.getValue();
				String operationType = indexs.getOperationType();
				// For example, fields a,b become [a] ASC, [b] ASC.
				StringBuilder fields = new StringBuilder().append("[").append(indexs.getFields().replaceAll(",", "] ASC, [")).append("] ASC");
				switch (operationType) {
					case "add":
					case "alter":
						// add and alter share one template; alter sets DROP_EXISTING ON so the
						// existing index is replaced in place.
						iaddalter.append(
								(indexs.isUnique()? updateUNIQUEIndexTemp: updateIndexTemp) // temp
									.replace("{DROP_EXISTING}", 
											"alter".equals(operationType)?"ON":"OFF") // deal with update
									.replace("{indexName}", indexs.getName())
									.replace("{tableName}", tableIdentifier)
									.replace("{fields}", fields)// deal with fields
							).append(GO);
						break;
					case "drop":
						idrop.append(
							dropIndexTemp
								.replace("{indexName}", indexs.getName())
								.replace("{tableName}", tableIdentifier)
						).append(GO);
	
					default:
						break;
				}
			}
		}
		updateSqlBuilder
			.append(dfdrop)
			.append(cadd)
			.append(calter)
			.append(dfadd)
			.append(idrop)
			.append(cdrop)
			.append(iaddalter);
		
		String sql = updateSqlBuilder.toString();
		System.out.println(sql);
		return sql;
	}

	/****************** test **************************/
	
	public static void main(String[] args) throws Exception {
		// Test entry point: reads the person table over two PostgreSQL connections, removes the
		// default columns and prints the diff SQL, with the second connection's model as the
		// wanted state.
		Table person = getTableInfoFromDBByNamepostgres("person", new PostgresqlExecuter(),false);
		Table person2 = getTableInfoFromDBByNamepostgres("person", new PostgresqlExecuter2(),false);
		deleteDefaultField(person);
		deleteDefaultField(person2);
		System.out.println(JSON.toJSONString(person));
		System.out.println(JSON.toJSONString(person2));
		getSynchronizationSql(person2, person, DbTypes.postgres, null, false);
	}
	
	@SuppressWarnings("unused")
	private static void testCreateTable() throws Exception {
		MySqlExcuter excuter = new MySqlExcuter();
		SqlServerExcuter excuter2 = new SqlServerExcuter();
		Table tabInfo = TableInfoUtils.getTableInfoFromDBByNamesqlserver("Ap_acc_templet", excuter2,false);
		String synchronizationSql = getSynchronizationSql(tabInfo, null, excuter2.getDataSourceType(), null, false);
		System.out.println(synchronizationSql);
		System.out.println(JSON.toJSONString(tabInfo));
		excuter.close();
	}
	 
	/**
	 * JDBC-backed SqlExecuter for MySQL; the connection comes from the mysqldb.url, mysqldb.user
	 * and mysqldb.password system properties with built-in fallbacks and stays open until close.
	 */
	public static class MySqlExcuter implements SqlExecuter{
		private Connection con;
		public MySqlExcuter() throws Exception {
			String driverName = "com.mysql.jdbc.Driver";
			String dbURL =      System.getProperty("mysqldb.url", "jdbc:mysql://192.168.1.190:3306/extjs" + 
							   "?useUnicode=true&characterEncoding=utf-8&allowMultiQueries=true&autoReconnect=true&failOverReadOnly=false");
			String userName = System.getProperty("mysqldb.user", "root");
			String userPwd = System.getProperty("mysqldb.password", "<password>");
			
			con = null; 
			Class.forName(driverName);
			con = DriverManager.getConnection(dbURL, userName, userPwd); 
		}
		@Override
		public JSONArray executeQuery(String sql) throws Exception {

			// Try-with-resources closes the statement, and with it its ResultSet, after the rows
			// have been copied into JSON.
			try (Statement st = con.createStatement()) {
				ResultSet executeQuery = st.executeQuery(sql);

				return resultSetToJsonArry(executeQuery);
			}
		}
		@Override
		public int insertOne(String sql) throws Exception {
			// insertOne runs no SQL and returns 0.
			return 0;
		}
		@Override
		public DbTypes getDataSourceType() {
			return DbTypes.mysql;
		}
		public void close() {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public boolean execute(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				// Returns the JDBC flag telling whether the first result is a result set.
				return st.execute(sql);
			}
		}
		
	}
	/**
	 * Same as the MySQL executer but for PostgreSQL, set up from the postgresdb.* properties.
	 */
	public static class PostgresqlExecuter implements SqlExecuter{
		private Connection con;
		public PostgresqlExecuter() throws Exception {
			String driverName = "org.postgresql.Driver";
			String dbURL =      System.getProperty("postgresdb.url", "jdbc:postgresql://172.16.56.131:5432/activiti6");
			String userName = System.getProperty("postgresdb.user", "dbuser");
			String userPwd = System.getProperty("postgresdb.password", "<password>");
			
			con = null; 
			Class.forName(driverName);
			con = DriverManager.getConnection(dbURL, userName, userPwd); 
		}
		@Override
		public JSONArray executeQuery(String sql) throws Exception {

			try (Statement st = con.createStatement()) {
				ResultSet executeQuery = st.executeQuery(sql);

				return resultSetToJsonArry(executeQuery);
			}
		}
		@Override
		public int insertOne(String sql) throws Exception {
			return 0;
		}
		@Override
		public DbTypes getDataSourceType() {
			return DbTypes.postgres;
		}
		public void close() {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public boolean execute(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				return st.execute(sql);
			}
		}
		
	}
	/**
	 * Second PostgreSQL executer, set up from the postgresdb2.* properties; main uses it as the
	 * other side of a comparison.
	 */
	public static class PostgresqlExecuter2 implements SqlExecuter{
		private Connection con;
		public PostgresqlExecuter2() throws Exception {
			String driverName = "org.postgresql.Driver";
			String dbURL =      System.getProperty("postgresdb2.url", "jdbc:postgresql://172.16.56.131:5432/postgres");
			String userName = System.getProperty("postgresdb2.user", "dbuser");
			String userPwd = System.getProperty("postgresdb2.password", "<password>");
			
			con = null; 
			Class.forName(driverName);
			con = DriverManager.getConnection(dbURL, userName, userPwd); 
		}
		@Override
		public JSONArray executeQuery(String sql) throws Exception {

			try (Statement st = con.createStatement()) {
				ResultSet executeQuery = st.executeQuery(sql);

				return resultSetToJsonArry(executeQuery);
			}
		}
		@Override
		public int insertOne(String sql) throws Exception {
			return 0;
		}
		@Override
		public DbTypes getDataSourceType() {
			return DbTypes.postgres;
		}
		public void close() {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public boolean execute(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				return st.execute(sql);
			}
		}
		
	}
	/**
	 * Copies every row into a JSONObject keyed by column label with all values read as strings, so
	 * callers convert them with getIntValue or getBooleanValue; SQL NULL becomes a null value. The
	 * cursor is consumed.
	 */
	public static JSONArray resultSetToJsonArry(ResultSet rs) throws Exception,JSONException
	{
		//json数组
		JSONArray array = new JSONArray();

		//获取列数
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();

		//遍历ResultSet中的每条数据
		while (rs.next()) {
			JSONObject jsonObj = new JSONObject();

			//遍历每一列
			for (int i = 1; i <= columnCount; i++) {
				// Labels are used so that aliases such as COLUMN_NAME or dfKey become the keys the
				// readers look up.
				String columnName = metaData.getColumnLabel(i);
				String value = rs.getString(columnName);
				jsonObj.put(columnName, value);
			}
			array.add(jsonObj);
		}
		return array;
	}
	/**
	 * SQL Server executer set up from the sqlserverdb.* properties; it reports the sqlserver
	 * dialect, which getTableInfoFromDBByName handles the same as mssql.
	 */
	public static class SqlServerExcuter implements SqlExecuter{
		private Connection con;
		public SqlServerExcuter() throws Exception {
			String driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			String dbURL =      System.getProperty("sqlserverdb.url", "jdbc:sqlserver://192.168.1.9:1433;"
								+"databaseName=BillingOutput");
			String userName = System.getProperty("sqlserverdb.user", "sa");
			String userPwd = System.getProperty("sqlserverdb.password", "<password>");
			
			con = null; 
			Class.forName(driverName);
			con = DriverManager.getConnection(dbURL, userName, userPwd); 
		}
		@Override
		public JSONArray executeQuery(String sql) throws Exception {

			try (Statement st = con.createStatement()) {
				ResultSet executeQuery = st.executeQuery(sql);

				return resultSetToJsonArry(executeQuery);
			}
		}
		@Override
		public int insertOne(String sql) throws Exception {
			return 0;
		}
		@Override
		public DbTypes getDataSourceType() {
			return DbTypes.sqlserver;
		}
		public void close() {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public boolean execute(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				return st.execute(sql);
			}
		}
	}
	
}
