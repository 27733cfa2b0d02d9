package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import sqlserver.SqlServerStandIn;

/** Reading, building SQL for, synchronizing and comparing tables on SQL Server, through its stand-in */
class SqlServerTableTest {
	SqlExecuter config;
	SqlExecuter ms;
	int item;

	@BeforeEach
	void design() throws Exception {
		config = ConfigDb.fresh();
		ms = new SqlServerStandIn();
		item = ConfigDb.item("ms_item", "master");
		ConfigDb.field(item, 9, "label", "VARCHAR", 10, null, true, "abc", 0);
	}

	@Test
	void createsReadsAndComparesATable() throws Exception {
		TableInfoUtils.synchronization("ms_item", "ms_item", config, ms, false);
		Table table = TableInfoUtils.getTableInfoFromDBByName("ms_item", ms, false);
		TableField name = table.getFieldMap().get("name");
		assertEquals("VARCHAR", name.getFieldtype());
		assertEquals(20, name.getFieldlength());
		assertFalse(name.getIsnullable());
		assertEquals("abc", table.getFieldMap().get("label").getDefvalue());
		assertEquals("1.5", table.getFieldMap().get("price").getDefvalue());
		assertEquals(2, table.getFieldMap().get("price").getFieldprecision());
		assertNotNull(table.getFieldMap().get("price").getCONSTRAINT());
		assertTrue(table.getFieldMap().get("id").isIdentity());
		assertEquals("name", table.getIndexMap().get("ms_item_fakerpk").getFields());
		assertEquals("code", table.getIndexMap().get("ms_item_code").getFields());
		assertFalse(table.getIndexMap().get("ms_item_qty").isUnique());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("ms_none", ms, false));
		assertEquals("{}", ConfigDb.operations(TableInfoUtils.compareTable("ms_item", config, ms)));
	}

	@Test
	void readsATableWithColumnsOfAnUnknownType() throws Exception {
		ms.execute("CREATE TABLE [dbo].[ms_big] ([id] bigint NOT NULL IDENTITY(1,1), [total] bigint NOT NULL DEFAULT 0, [name] varchar(20) NOT NULL)");
		assertEquals("[name]", TableInfoUtils.getTableInfoFromDBByName("ms_big", ms, false).getFieldMap().keySet().toString());
	}

	@Test
	void altersATableToAChangedDesign() throws Exception {
		TableInfoUtils.synchronization("ms_item", "ms_item", config, ms, false);
		String priceDefault = TableInfoUtils.getTableInfoFromDBByName("ms_item", ms, false).getFieldMap().get("price").getCONSTRAINT();
		ConfigDb.changeItem(item, "ms_item");

		Table deffer = TableInfoUtils.compareTable("ms_item", config, ms);
		assertEquals("{extra=add, ms_item_born=drop, ms_item_qty=alter, name=alter, obsolete=drop, price=alter, qty=alter}",
				ConfigDb.operations(deffer));
		String sql = TableInfoUtils.upadateTableSqlSqlServer(deffer);
		assertTrue(sql.startsWith("ALTER TABLE [dbo].[ms_item] DROP CONSTRAINT "), sql);
		assertTrue(sql.contains("ALTER TABLE [dbo].[ms_item] DROP CONSTRAINT " + priceDefault + " "), sql);
		assertTrue(sql.contains("ALTER TABLE [dbo].[ms_item] ADD [extra] INT NOT NULL "), sql);
		assertTrue(sql.contains("ALTER TABLE [dbo].[ms_item] ALTER COLUMN [name] VARCHAR(40) NOT NULL "), sql);
		assertTrue(sql.contains("ALTER TABLE [dbo].[ms_item] ADD CONSTRAINT " + priceDefault + " DEFAULT 2.5  FOR [price]"), sql);
		assertTrue(sql.contains("DROP INDEX [ms_item_born] ON [dbo].[ms_item]"), sql);
		assertTrue(sql.contains("ALTER TABLE [dbo].[ms_item] DROP COLUMN [obsolete]"), sql);
		assertTrue(sql.endsWith("CREATE INDEX [ms_item_qty] ON [dbo].[ms_item] ([qty] ASC, [price] ASC) WITH (DROP_EXISTING = ON)xx<GO>xx"), sql);

		TableInfoUtils.synchronization("ms_item", "ms_item", config, ms, false);
		assertEquals("{}", ConfigDb.operations(TableInfoUtils.compareTable("ms_item", config, ms)));
		assertEquals(40, TableInfoUtils.getTableInfoFromDBByName("ms_item", ms, false).getFieldMap().get("name").getFieldlength());
	}
}
