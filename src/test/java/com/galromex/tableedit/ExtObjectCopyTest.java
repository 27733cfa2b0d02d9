/*
 * Exercises ExtObjectCopyUtils on a configuration database rebuilt before every test, since copies
 * and imports add rows that would change later counts. The fixture builds one product-1 window
 * over one object, table, service and message transform. The window has a three-level layout
 * chain, an element with input fields, and an action with a listener and a service call. Two
 * templates are joined by a transform detail. Each test reads new rows back through row, which
 * asserts exactly one match, then checks that the source rows are unchanged where that matters.
 */
package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reading, copying, exporting and importing windows and objects in the configuration database, and main */
class ExtObjectCopyTest {
	SqlExecuter config;
	/**
	 * Ids of fixture rows that tests look up again; each is a generated key from this test's fresh
	 * database.
	 */
	int window, object, table, addr, service, trans, srcDetail, destDetail;

	@BeforeEach
	void data() throws Exception {
		config = ConfigDb.fresh();
		table = ConfigDb.insert("tb_table", "prodid", 1, "tablen", "ec_table");
		ConfigDb.insert("tb_table_field", "tableid", table, "fieldname", "f1");
		ConfigDb.insert("tb_table_index", "tableid", table, "indexname", "ec_idx", "columns", "f1");
		// The apostrophe in ob'j checks that such names survive both copying and the
		// duplicate-name check.
		object = ConfigDb.insert("tb_object", "prodid", 1, "objname", "ob'j");
		int sub = ConfigDb.insert("tb_object_sub", "objid", object, "subobjname", "main", "tableid", table);
		ConfigDb.insert("tb_object_element", "subobjid", sub, "elementname", "e1");
		// Two listeners on one sub, so a copy has to repeat both of them.
		ConfigDb.insert("tb_object_listener", "subobjid", sub);
		ConfigDb.insert("tb_object_listener", "subobjid", sub);
		ConfigDb.insert("tb_object_sub_datatrans", "subobjid", sub);
		addr = ConfigDb.insert("tb_service_addr", "prodid", 1, "addrrname", "addr");
		service = ConfigDb.insert("tb_service", "addrid", addr, "servicename", "svc");
		// The src and dest templates each get one detail; the transform links the templates, and
		// its detail points at both detail rows.
		int src = ConfigDb.insert("tb_message_template", "prodid", 1, "templatename", "src");
		srcDetail = ConfigDb.insert("tb_message_template_detail", "templateid", src, "parampath", "a");
		int dest = ConfigDb.insert("tb_message_template", "prodid", 1, "templatename", "dest");
		destDetail = ConfigDb.insert("tb_message_template_detail", "templateid", dest, "parampath", "b");
		trans = ConfigDb.insert("tb_message_template_trans", "srctemplateid", src, "desttemplateid", dest);
		ConfigDb.insert("tb_message_template_trans_detail", "messagetransid", trans, "srcparamid", srcDetail, "destparamid", destDetail);
		window = ConfigDb.insert("tb_window", "prodid", 1, "windowname", "win", "windowtitle", "Win", "objid", object);
		int root = ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "root");
		// root, then inner, then deep: three levels, so a copy has to remap parentid through more
		// than one level.
		int inner = ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "inner", "parentid", root);
		ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "deep", "parentid", inner);
		// The grid hangs on root and the element on inner, so copied children must follow the
		// matching new containers.
		ConfigDb.insert("tb_window_layout_grid", "containerid", root);
		int element = ConfigDb.insert("tb_window_element", "containerid", inner, "elementname", "btn");
		ConfigDb.insert("tb_window_inputfields", "elementid", element);
		int action = ConfigDb.insert("tb_window_element_action", "elementid", element, "eventtype", "click");
		ConfigDb.insert("tb_window_element_listener", "actionid", action, "listentime", "before");
		// The service call points at the address, the service and the transform, and an export has
		// to carry all three.
		ConfigDb.insert("tb_window_element_action_service", "actionid", action, "addrid", addr, "serviceid", service,
				"messagetransid", trans);
	}

	/**
	 * Builds SELECT * FROM from WHERE where, binds params in order, and fails the test unless
	 * exactly one row matches; from may be a join.
	 */
	static JSONObject row(String from, String where, Object... params) throws Exception {
		JSONArray rows = ConfigDb.query("SELECT * FROM " + from + " WHERE " + where, params);
		assertEquals(1, rows.size(), from + " WHERE " + where);
		return rows.getJSONObject(0);
	}

	@Test
	void readsAWindowTree() throws Exception {
		// The tree nests by child table name: window, then tb_window_layout, tb_window_element,
		// tb_window_element_action, and finally the listener and service rows.
		JSONArray tree = ExtObjectCopyUtils.getWindowTreeTabData(String.valueOf(window), config);
		JSONObject win = tree.getJSONObject(0);
		assertEquals("win", win.getString("windowname"));
		JSONArray layouts = win.getJSONArray("tb_window_layout");
		assertEquals(3, layouts.size());
		// The test relies on layouts coming back in insertion order: index 0 is root, with the
		// grid, and index 1 is inner, with the element.
		assertEquals(1, layouts.getJSONObject(0).getJSONArray("tb_window_layout_grid").size());
		JSONObject action = layouts.getJSONObject(1).getJSONArray("tb_window_element").getJSONObject(0)
				.getJSONArray("tb_window_element_action").getJSONObject(0);
		assertEquals("before", action.getJSONArray("tb_window_element_listener").getJSONObject(0).getString("listentime"));
		assertEquals(String.valueOf(service), action.getJSONArray("tb_window_element_action_service").getJSONObject(0).getString("serviceid"));
	}

	@Test
	void copiesAWindowWithNestedContainers() throws Exception {
		// The new name contains an apostrophe, and the copy is expected to keep product 1 from the
		// source.
		ExtObjectCopyUtils.copyWindow("it's new", "New", String.valueOf(window), config);
		JSONObject copy = row("tb_window", "windowname = ?", "it's new");
		assertEquals("New", copy.getString("windowtitle"));
		assertEquals("1", copy.getString("prodid"));
		JSONObject root = row("tb_window_layout", "windowid = ? AND containername = 'root'", copy.get("id"));
		// A copied root keeps parentid -1, while inner's parentid must be the new root's id, not
		// the old one.
		assertEquals("-1", root.getString("parentid"));
		JSONObject inner = row("tb_window_layout", "windowid = ? AND parentid = ?", copy.get("id"), root.get("id"));
		// deep is found through the new inner id, which shows that the second level of parentid
		// was remapped too.
		row("tb_window_layout", "containername = 'deep' AND parentid = ?", inner.get("id"));
		row("tb_window_layout_grid", "containerid = ?", root.get("id"));
		JSONObject element = row("tb_window_element", "containerid = ?", inner.get("id"));
		row("tb_window_inputfields", "elementid = ?", element.get("id"));
		JSONObject action = row("tb_window_element_action", "elementid = ?", element.get("id"));
		row("tb_window_element_listener", "actionid = ?", action.get("id"));
		row("tb_window_element_action_service", "actionid = ? AND serviceid = ?", action.get("id"), service);
		// The source window still has its three layouts after the copy.
		assertEquals(3, ConfigDb.query("SELECT * FROM tb_window_layout WHERE windowid = ?", window).size());

		// A second copy under the same name is rejected with this exact message.
		Exception e = assertThrows(Exception.class, () -> ExtObjectCopyUtils.copyWindow("it's new", "x", String.valueOf(window), config));
		assertEquals("窗口名称重复！", e.getMessage());
	}

	@Test
	void copiesAnObject() throws Exception {
		// ob'j already exists, so the copy is rejected; the later count of 4 listeners shows that
		// the rejected call wrote none.
		Exception e = assertThrows(Exception.class, () -> ExtObjectCopyUtils.copyObject("ob'j", String.valueOf(object), config));
		assertEquals("对象名称重复！", e.getMessage());
		ExtObjectCopyUtils.copyObject("obj2", String.valueOf(object), config);
		JSONObject copy = row("tb_object", "objname = 'obj2' AND prodid = 1");
		// The copied sub keeps the same tableid, so copying an object reuses its table rather than
		// copying it.
		JSONObject sub = row("tb_object_sub", "objid = ? AND tableid = ?", copy.get("id"), table);
		row("tb_object_element", "subobjid = ? AND elementname = 'e1'", sub.get("id"));
		assertEquals(2, ConfigDb.query("SELECT * FROM tb_object_listener WHERE subobjid = ?", sub.get("id")).size());
		row("tb_object_sub_datatrans", "subobjid = ?", sub.get("id"));
		// 4 is the 2 source listeners plus the 2 copies.
		assertEquals(4, ConfigDb.query("SELECT * FROM tb_object_listener").size());
	}

	@Test
	void exportsAndImportsAWindowUnderANewProduct() throws Exception {
		// The export puts the window's dependencies at top level: its object, the table with its
		// indexes, the address with its services, the transform and both templates.
		JSONObject all = ExtObjectCopyUtils.getAllWindowData(String.valueOf(window), config);
		assertEquals(1, all.getJSONArray("tb_object").size());
		assertEquals(1, all.getJSONArray("tb_table").getJSONObject(0).getJSONArray("tb_table_index").size());
		assertEquals(1, all.getJSONArray("tb_service_addr").getJSONObject(0).getJSONArray("tb_service").size());
		assertEquals(1, all.getJSONArray("tb_message_template_trans").size());
		assertEquals(2, all.getJSONArray("tb_message_template").size());

		// Imports under product 2 with a new window name; every top-level row is then checked for
		// product 2 and a new id.
		ExtObjectCopyUtils.insertAllWindowData(all, config, "imported", "2");
		JSONObject win = row("tb_window", "windowname = 'imported' AND prodid = 2");
		JSONObject obj = row("tb_object", "id = ? AND prodid = 2", win.get("objid"));
		// The join reaches the imported table through the new object's sub, which shows that
		// tableid was remapped.
		JSONObject tab = row("tb_table t INNER JOIN tb_object_sub s ON s.tableid = t.id", "s.objid = ? AND t.prodid = 2",
				obj.get("id"));
		row("tb_table_field", "tableid = ?", tab.get("tableid"));
		row("tb_table_index", "tableid = ?", tab.get("tableid"));
		// The call is reached through layout, element, action and service, starting from the new
		// window id.
		JSONObject call = row("tb_window_element_action_service s INNER JOIN tb_window_element_action a ON a.id = s.actionid"
				+ " INNER JOIN tb_window_element e ON e.id = a.elementid INNER JOIN tb_window_layout l ON l.id = e.containerid",
				"l.windowid = ?", win.get("id"));
		row("tb_service_addr", "id = ? AND prodid = 2", call.get("addrid"));
		row("tb_service", "id = ? AND addrid = ?", call.get("serviceid"), call.get("addrid"));
		// The call's messagetransid points at a new transform whose templates are the product-2
		// copies.
		JSONObject newTrans = row("tb_message_template_trans", "id = ?", call.get("messagetransid"));
		row("tb_message_template", "id = ? AND prodid = 2", newTrans.get("srctemplateid"));
		row("tb_message_template", "id = ? AND prodid = 2", newTrans.get("desttemplateid"));
		// Detail ids are remapped as well: srcparamid must belong to the new source template and
		// destparamid to the new destination.
		JSONObject detail = row("tb_message_template_trans_detail", "messagetransid = ?", newTrans.get("id"));
		row("tb_message_template_detail", "id = ? AND templateid = ?", detail.get("srcparamid"), newTrans.get("srctemplateid"));
		row("tb_message_template_detail", "id = ? AND templateid = ?", detail.get("destparamid"), newTrans.get("desttemplateid"));

		// Original rows keep their old links: the source transform detail, the service call and
		// the table index are all unchanged.
		row("tb_message_template_trans_detail", "messagetransid = ? AND srcparamid = ? AND destparamid = ?", trans, srcDetail,
				destDetail);
		row("tb_window_element_action_service", "addrid = ? AND serviceid = ? AND messagetransid = ?", addr, service, trans);
		row("tb_table_index", "tableid = ?", table);
		// 6 is 1 window, 1 object, 1 table, 1 address and 2 templates in product 1, the same as
		// before the import.
		assertEquals(6, ConfigDb.query("SELECT id FROM tb_window WHERE prodid = 1 UNION ALL SELECT id FROM tb_object WHERE prodid = 1"
				+ " UNION ALL SELECT id FROM tb_table WHERE prodid = 1 UNION ALL SELECT id FROM tb_service_addr WHERE prodid = 1"
				+ " UNION ALL SELECT id FROM tb_message_template WHERE prodid = 1").size(), "the old product's rows stay");
	}

	@Test
	void mainPrintsItsStringEscaped() throws Throwable {
		// main's output is compared after trim; in the expected text each ' is preceded by a
		// backslash.
		assertEquals("aa bc,ddeaa,f \\'\\' sss\\'\\'", ConfigDb.printedBy(() -> ExtObjectCopyUtils.main(new String[0])).trim());
	}
}
