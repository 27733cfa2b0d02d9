package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import com.galromex.enums.DataTypes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reading, building SQL for, synchronizing and comparing tables on PostgreSQL, and main */
class PostgresTableTest {
	SqlExecuter config;
	SqlExecuter pg;
	SqlExecuter pg2;
	int item;

	@BeforeEach
	void design() throws Exception {
		config = ConfigDb.fresh();
		pg = new TableInfoUtils.PostgresqlExecuter();
		pg2 = new TableInfoUtils.PostgresqlExecuter2();
		pg.execute("DROP TABLE IF EXISTS pg_item; DROP TABLE IF EXISTS pg_bad");
		pg2.execute("DROP TABLE IF EXISTS pg_item_copy");
		item = ConfigDb.item("pg_item", "master");
		ConfigDb.field(item, 9, "label", "VARCHAR", 10, null, true, "abc", 0);
	}

	@Test
	void createsReadsAndComparesATable() throws Exception {
		TableInfoUtils.synchronization("pg_item", "pg_item", config, pg, false);
		pg.execute("COMMENT ON COLUMN pg_item.memo IS 'note'");

		Table table = TableInfoUtils.getTableInfoFromDBByName("pg_item", pg, false);
		TableField name = table.getFieldMap().get("name");
		assertEquals(DataTypes.VARCHAR, name.getFieldtype_());
		assertEquals(20, name.getFieldlength());
		assertFalse(name.getIsnullable());
		assertNull(name.getDefvalue());
		assertEquals("abc", table.getFieldMap().get("label").getDefvalue());
		TableField price = table.getFieldMap().get("price");
		assertEquals(10, price.getFieldlength());
		assertEquals(2, price.getFieldprecision());
		assertEquals("1.5", price.getDefvalue());
		assertEquals("1", table.getFieldMap().get("flag").getDefvalue());
		assertEquals("$now", table.getFieldMap().get("createtime").getDefvalue());
		assertNull(table.getFieldMap().get("updatetime").getDefvalue());
		assertEquals(DataTypes.DATETIME, table.getFieldMap().get("born").getFieldtype_());
		assertEquals("note", table.getFieldMap().get("memo").getFielddesc());
		assertEquals("name", table.getIndexMap().get("pg_item_fakerpk").getFields());
		assertTrue(table.getIndexMap().get("pg_item_code").isUnique());
		assertFalse(table.getIndexMap().get("pg_item_qty").isUnique());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("pg_none", pg, false));

		Table deffer = TableInfoUtils.compareTable("pg_item", config, pg);
		assertEquals(0, deffer.getFieldMap().size() + deffer.getIndexMap().size());
	}

	@Test
	void createsUnderANewNameInAnotherDatabase() throws Exception {
		TableInfoUtils.synchronization("pg_item", "pg_item_copy", config, pg2, true);
		Table copy = TableInfoUtils.getTableInfoFromDBByName("pg_item_copy", pg2, false);
		assertEquals(50, copy.getFieldMap().get("code").getFieldlength());
		assertEquals("qty", copy.getIndexMap().get("pg_item_qty").getFields());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("pg_item", pg2, false));
	}

	@Test
	void altersATableToAChangedDesign() throws Exception {
		TableInfoUtils.synchronization("pg_item", "pg_item", config, pg, false);
		ConfigDb.changeItem(item, "pg_item");

		Table deffer = TableInfoUtils.compareTable("pg_item", config, pg);
		assertEquals("{extra=add, name=alter, obsolete=drop, pg_item_born=drop, pg_item_qty=alter, price=alter, qty=alter}",
				ConfigDb.operations(deffer));

		String sql = ConfigDb.synchronizationSql("pg_item", config, pg);
		assertTrue(sql.startsWith("ALTER TABLE \"public\".\"pg_item\" "), sql);
		assertTrue(sql.contains("ALTER  COLUMN \"name\" TYPE VARCHAR(40)"), sql);
		assertTrue(sql.contains("ALTER  COLUMN \"price\" SET DEFAULT 2.5"), sql);
		assertTrue(sql.contains("ALTER  COLUMN \"qty\"  SET NOT NULL"), sql);
		assertTrue(sql.contains("ADD COLUMN \"extra\" integer NOT NULL DEFAULT 0"), sql);
		assertTrue(sql.contains("DROP  COLUMN \"obsolete\""), sql);
		assertTrue(sql.contains("DROP INDEX \"public\".\"pg_item_qty\";\nCREATE INDEX pg_item_qty ON public.\"pg_item\" (qty,price);"), sql);
		assertTrue(sql.contains("DROP INDEX \"public\".\"pg_item_born\";"), sql);

		TableInfoUtils.synchronization("pg_item", "pg_item", config, pg, false);
		deffer = TableInfoUtils.compareTable("pg_item", config, pg);
		assertEquals(0, deffer.getFieldMap().size() + deffer.getIndexMap().size());
	}

	@Test
	void refusesANumericWithoutPrecision() throws Exception {
		int bad = ConfigDb.table("pg_bad", "", false);
		ConfigDb.field(bad, 1, "amount", "NUMERIC", 10, null, true, null, 0);
		Exception e = assertThrows(Exception.class, () -> TableInfoUtils.synchronization("pg_bad", "pg_bad", config, pg, false));
		assertEquals("amount 未设置小数位", e.getMessage());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("pg_bad", pg, false));
	}

	@Test
	void mainPrintsTheAlterBetweenTwoDatabases() throws Throwable {
		pg.execute("DROP TABLE IF EXISTS person; CREATE TABLE person (id serial PRIMARY KEY, name varchar(20), age integer)");
		pg2.execute("DROP TABLE IF EXISTS person; CREATE TABLE person (id serial PRIMARY KEY, name varchar(40), age integer, email varchar(50))");
		String text = ConfigDb.printedBy(() -> TableInfoUtils.main(new String[0]));
		assertTrue(text.contains("ALTER TABLE \"public\".\"person\" ALTER  COLUMN \"name\" TYPE VARCHAR(40),\nADD COLUMN \"email\" VARCHAR(50) ;"), text);
	}
}
