/*
 * Checks how getTableInfoFromConfigDBByName turns design rows into a Table. One database is built
 * once before all tests with four designs: a plain table, a masterline table, a tree table, and a
 * master table with a two-column key. The tests only read, so they can share it. The assertions
 * fix which fields each table type keeps or gains, which defaults survive, and how the key index
 * is ordered.
 */
package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import com.galromex.enums.DataTypes;
import com.galromex.enums.TableTypes;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 从配置库读表设计 */
class ConfigDesignTest {
	static SqlExecuter config;

	@BeforeAll
	static void load() throws Exception {
		config = ConfigDb.fresh();
		int plain = ConfigDb.table("cfg_plain", "", false);
		// id and createtime are designed here, but the test expects both missing from the result.
		// stamp keeps its place, while its $now default is expected to be dropped.
		ConfigDb.field(plain, 1, "id", "INT", null, null, false, null, 0);
		ConfigDb.field(plain, 2, "name", "VARCHAR", 30, null, false, "x", 0);
		ConfigDb.field(plain, 3, "amount", "NUMERIC", 10, 2, true, null, 0);
		ConfigDb.field(plain, 4, "createtime", "DATETIME", null, null, false, "$now", 0);
		ConfigDb.field(plain, 5, "stamp", "DATETIME", null, null, true, "$now", 0);
		ConfigDb.index(plain, "cfg_plain_name", "name,amount", true);
		// A masterline table is expected to gain code and lineid, with a unique code,lineid index.
		int line = ConfigDb.table("cfg_line", "masterline", false);
		ConfigDb.field(line, 1, "qty", "INT", null, null, false, "0", 0);
		int tree = ConfigDb.table("cfg_tree", "", true);
		ConfigDb.field(tree, 1, "title", "VARCHAR", 40, null, true, null, 0);
		int pk = ConfigDb.table("cfg_pk", "master", false);
		// a has ispk 2 and b has ispk 1, so the key index is expected as b,a: ordered by ispk
		// value, not by orderid.
		ConfigDb.field(pk, 1, "a", "INT", null, null, false, null, 2);
		ConfigDb.field(pk, 2, "b", "VARCHAR", 10, null, false, null, 1);
	}

	/**
	 * Joins field names with commas in orderid order, for example name,amount,stamp.
	 */
	static String names(Table table) {
		return table.getFieldListSortedByORDINAL_POSITION().stream().map(e -> e.getKey()).collect(Collectors.joining(","));
	}

	@Test
	void readsAPlainDesign() throws Exception {
		Table table = TableInfoUtils.getTableInfoFromConfigDBByName("cfg_plain", config);
		assertEquals(TableTypes.normal, table.getTabtype());
		assertEquals("name,amount,stamp", names(table));
		TableField name = table.getFieldMap().get("name");
		assertEquals(DataTypes.VARCHAR, name.getFieldtype_());
		assertEquals(30, name.getFieldlength());
		assertFalse(name.getIsnullable());
		assertEquals("x", name.getDefvalue());
		assertEquals(2, table.getFieldMap().get("amount").getFieldprecision());
		assertNull(table.getFieldMap().get("stamp").getDefvalue(), "a $ default is the program's, not the column's");
		assertEquals(1, table.getIndexMap().size());
		assertEquals("name,amount", table.getIndexMap().get("cfg_plain_name").getFields());
		assertTrue(table.getIndexMap().get("cfg_plain_name").isUnique());
		// An unknown design name yields null, not an empty Table.
		assertNull(TableInfoUtils.getTableInfoFromConfigDBByName("no_such_design", config));
	}

	@Test
	void addsCodeAndLineidByType() throws Exception {
		Table line = TableInfoUtils.getTableInfoFromConfigDBByName("cfg_line", config);
		// code is expected with length 50 and not nullable, even though the design never lists it.
		assertEquals(50, line.getFieldMap().get("code").getFieldlength());
		assertFalse(line.getFieldMap().get("code").getIsnullable());
		assertFalse(line.getFieldMap().get("lineid").getIsnullable());
		Table.Indexs index = line.getIndexMap().get(line.getIndexNameLine());
		assertEquals("code,lineid", index.getFields());
		assertTrue(index.isUnique());

		Table master = TableInfoUtils.getTableInfoFromConfigDBByName("cfg_pk", config);
		// A master table gets code but no lineid; its code index name differs from the line
		// table's because both derive from tablen.
		assertNull(master.getFieldMap().get("lineid"));
		assertEquals("code", master.getIndexMap().get(master.getIndexNameCode()).getFields());
		assertNotEquals(master.getIndexNameCode(), line.getIndexNameCode());
	}

	@Test
	void buildsThePkIndexInIspkOrder() throws Exception {
		Table table = TableInfoUtils.getTableInfoFromConfigDBByName("cfg_pk", config);
		Table.Indexs pk = table.getIndexMap().get(table.getIndexNameFakerPk());
		assertEquals("b,a", pk.getFields());
		assertTrue(pk.isUnique());
	}

	@Test
	void addsTheTreeColumns() throws Exception {
		Table table = TableInfoUtils.getTableInfoFromConfigDBByName("cfg_tree", config);
		assertTrue(table.getTreetab());
		// Tree defaults read back as strings: -1 for parentid and 0 for leaf and expanded; a tree
		// table with no type gets no code.
		assertEquals("-1", table.getFieldMap().get("parentid").getDefvalue());
		assertEquals("0", table.getFieldMap().get("leaf").getDefvalue());
		assertEquals("0", table.getFieldMap().get("expanded").getDefvalue());
		assertTrue(table.getFieldMap().get("iconcls").getIsnullable());
		assertEquals(20, table.getFieldMap().get("iconcls").getFieldlength());
		assertNull(table.getFieldMap().get("code"));
	}
}
