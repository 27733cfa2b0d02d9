/*
 * Runs TableInfoUtils against MySQL-compatible tables built from designs in a configuration
 * database rebuilt before every test. Each test first drops every table name it may create, so
 * creation starts from nothing. It then writes the shared item design and three one-field designs:
 * master, masterline and tree. The tests create tables and read them back, and generate ALTER SQL
 * for a changed design. They also check that a second synchronization leaves nothing to compare,
 * and that a VARCHAR without a length is refused.
 */
package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import com.galromex.enums.DataTypes;
import com.galromex.enums.DbTypes;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reading, building SQL for, synchronizing and comparing tables on MySQL (MariaDB here) */
class MySqlTableTest {
	SqlExecuter config;
	SqlExecuter my;
	int item;

	@BeforeEach
	void design() throws Exception {
		config = ConfigDb.fresh();
		my = new TableInfoUtils.MySqlExcuter();
		// A single statement drops all six names, including my_bad, so one test's tables never
		// reach the next.
		my.execute("DROP TABLE IF EXISTS my_item, my_item_new, my_master, my_line, my_tree, my_bad");
		item = ConfigDb.item("my_item", "");
		ConfigDb.field(ConfigDb.table("my_master", "master", false), 1, "title", "VARCHAR", 20, null, false, null, 0);
		ConfigDb.field(ConfigDb.table("my_line", "masterline", false), 1, "qty", "INT", null, null, false, "0", 0);
		ConfigDb.field(ConfigDb.table("my_tree", "", true), 1, "title", "VARCHAR", 20, null, false, null, 0);
	}

	@Test
	void createsEachKindAndReadsItBack() throws Exception {
		for (String name : new String[] { "my_item", "my_master", "my_line", "my_tree" }) {
			// Design and table share each name, so every design creates its own table.
			TableInfoUtils.synchronization(name, name, config, my, false);
		}
		Table table = TableInfoUtils.getTableInfoFromDBByName("my_item", my, false);
		TableField name = table.getFieldMap().get("name");
		assertEquals(DataTypes.VARCHAR, name.getFieldtype_());
		assertEquals(20, name.getFieldlength());
		assertFalse(name.getIsnullable());
		TableField price = table.getFieldMap().get("price");
		assertEquals(10, price.getFieldlength());
		assertEquals(2, price.getFieldprecision());
		// The BIT default reads back as the string 1, and qty keeps the nullability set in the
		// design.
		assertEquals("1", table.getFieldMap().get("flag").getDefvalue());
		assertTrue(table.getFieldMap().get("qty").getIsnullable());
		assertEquals(DataTypes.TEXT, table.getFieldMap().get("memo").getFieldtype_());
		// id is not in the design, yet the read-back table has it as an identity column.
		assertTrue(table.getFieldMap().get("id").isIdentity());
		assertEquals("name", table.getIndexMap().get("my_item_fakerpk").getFields());
		assertTrue(table.getIndexMap().get("my_item_fakerpk").isUnique());
		assertFalse(table.getIndexMap().get("my_item_qty").isUnique());
		Table deffer = TableInfoUtils.compareTable("my_item", config, my);
		// Right after creation the compare finds no difference, so the operations string is {}.
		assertEquals("{}", ConfigDb.operations(deffer));

		Table master = TableInfoUtils.getTableInfoFromDBByName("my_master", my, false);
		assertEquals(50, master.getFieldMap().get("code").getFieldlength());
		assertEquals("code", master.getIndexMap().get("my_master_code").getFields());
		Table line = TableInfoUtils.getTableInfoFromDBByName("my_line", my, false);
		assertEquals("code,lineid", line.getIndexMap().get("my_line_code_lineid").getFields());
		assertTrue(line.getIndexMap().get("my_line_code_lineid").isUnique());
		Table tree = TableInfoUtils.getTableInfoFromDBByName("my_tree", my, false);
		assertTrue(tree.getFieldMap().keySet().containsAll(Arrays.asList("parentid", "leaf", "expanded", "iconcls")));
		assertEquals("-1", tree.getFieldMap().get("parentid").getDefvalue());
		assertEquals(20, tree.getFieldMap().get("iconcls").getFieldlength());
		// A table that does not exist reads as null.
		assertNull(TableInfoUtils.getTableInfoFromDBByName("my_none", my, false));
	}

	@Test
	void createsUnderANewNameOnlyCreate() throws Exception {
		// Design my_item becomes table my_item_new with true passed; afterwards my_item is
		// expected to be absent.
		TableInfoUtils.synchronization("my_item", "my_item_new", config, my, true);
		Table table = TableInfoUtils.getTableInfoFromDBByName("my_item_new", my, false);
		assertEquals("qty", table.getIndexMap().get("my_item_qty").getFields());
		// Read with true, the same table shows an empty field map rather than null.
		assertEquals(0, TableInfoUtils.getTableInfoFromDBByName("my_item_new", my, true).getFieldMap().size());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("my_item", my, false));
	}

	@Test
	void altersATableToAChangedDesign() throws Exception {
		TableInfoUtils.synchronization("my_item", "my_item", config, my, false);
		ConfigDb.changeItem(item, "my_item");

		// Seven entries, one for each edit in changeItem; TreeMap order puts extra first.
		Table deffer = TableInfoUtils.compareTable("my_item", config, my);
		assertEquals("{extra=add, my_item_born=drop, my_item_qty=alter, name=alter, obsolete=drop, price=alter, qty=alter}",
				ConfigDb.operations(deffer));
		// SQL for the existing table with id, createtime and updatetime removed, built the same
		// way synchronization builds it.
		String sql = ConfigDb.synchronizationSql("my_item", config, my);
		assertTrue(sql.startsWith("ALTER TABLE `my_item` "), sql);
		// Each MODIFY carries the full new definition; name has no default, which leaves a space
		// before the comma.
		assertTrue(sql.contains("MODIFY COLUMN `name` VARCHAR(40) NOT NULL ,"), sql);
		assertTrue(sql.contains("MODIFY COLUMN `price` NUMERIC(10,2) NOT NULL DEFAULT 2.5,"), sql);
		assertTrue(sql.contains("MODIFY COLUMN `qty` INT NOT NULL DEFAULT 0,"), sql);
		assertTrue(sql.contains("ADD COLUMN `extra` INT NOT NULL DEFAULT 0,"), sql);
		assertTrue(sql.contains("DROP COLUMN `obsolete`,"), sql);
		// An index change is a drop followed by an add of the same name with the new columns
		// qty,price.
		assertTrue(sql.contains("DROP INDEX `my_item_qty`,ADD INDEX `my_item_qty` (qty,price) ,"), sql);
		assertTrue(sql.contains("DROP INDEX `my_item_born`"), sql);

		// Running the sync for real and comparing again must give {}, so the ALTER brings the
		// table fully to the design.
		TableInfoUtils.synchronization("my_item", "my_item", config, my, false);
		assertEquals("{}", ConfigDb.operations(TableInfoUtils.compareTable("my_item", config, my)));
	}

	@Test
	void comparesANumericWithoutPrecision() throws Exception {
		// Two identical in-memory tables, each with a FLOAT rate of length 10 and no precision;
		// with no difference the SQL is null, not an empty ALTER.
		Table[] tables = { new Table(), new Table() };
		for (Table table : tables) {
			TableField rate = new TableField();
			rate.setFieldname("rate");
			rate.setFieldtype("FLOAT");
			rate.setFieldlength(10);
			table.setTablen("my_rate");
			table.getFieldMap().put("rate", rate);
		}
		assertNull(TableInfoUtils.getSynchronizationSql(tables[0], tables[1], DbTypes.mysql, null, false));
	}

	@Test
	void refusesAVarcharWithoutLength() throws Exception {
		// title is a VARCHAR with a null length; synchronization throws with the field name in the
		// message and creates no table.
		ConfigDb.field(ConfigDb.table("my_bad", "", false), 1, "title", "VARCHAR", null, null, false, null, 0);
		Exception e = assertThrows(Exception.class, () -> TableInfoUtils.synchronization("my_bad", "my_bad", config, my, false));
		assertEquals("title 未设置长度", e.getMessage());
		assertNull(TableInfoUtils.getTableInfoFromDBByName("my_bad", my, false));
	}
}
