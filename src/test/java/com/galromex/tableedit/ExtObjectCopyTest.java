package com.galromex.tableedit;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C1 to C6 on the configuration database */
class ExtObjectCopyTest {
	SqlExecuter config;
	int window, object, table, addr, service, trans, srcDetail, destDetail;

	@BeforeEach
	void data() throws Exception {
		config = ConfigDb.fresh();
		table = ConfigDb.insert("tb_table", "prodid", 1, "tablen", "ec_table");
		ConfigDb.insert("tb_table_field", "tableid", table, "fieldname", "f1");
		ConfigDb.insert("tb_table_index", "tableid", table, "indexname", "ec_idx", "columns", "f1");
		object = ConfigDb.insert("tb_object", "prodid", 1, "objname", "ob'j");
		int sub = ConfigDb.insert("tb_object_sub", "objid", object, "subobjname", "main", "tableid", table);
		ConfigDb.insert("tb_object_element", "subobjid", sub, "elementname", "e1");
		ConfigDb.insert("tb_object_listener", "subobjid", sub);
		ConfigDb.insert("tb_object_listener", "subobjid", sub);
		ConfigDb.insert("tb_object_sub_datatrans", "subobjid", sub);
		addr = ConfigDb.insert("tb_service_addr", "prodid", 1, "addrrname", "addr");
		service = ConfigDb.insert("tb_service", "addrid", addr, "servicename", "svc");
		int src = ConfigDb.insert("tb_message_template", "prodid", 1, "templatename", "src");
		srcDetail = ConfigDb.insert("tb_message_template_detail", "templateid", src, "parampath", "a");
		int dest = ConfigDb.insert("tb_message_template", "prodid", 1, "templatename", "dest");
		destDetail = ConfigDb.insert("tb_message_template_detail", "templateid", dest, "parampath", "b");
		trans = ConfigDb.insert("tb_message_template_trans", "srctemplateid", src, "desttemplateid", dest);
		ConfigDb.insert("tb_message_template_trans_detail", "messagetransid", trans, "srcparamid", srcDetail, "destparamid", destDetail);
		window = ConfigDb.insert("tb_window", "prodid", 1, "windowname", "win", "windowtitle", "Win", "objid", object);
		int root = ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "root");
		int inner = ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "inner", "parentid", root);
		ConfigDb.insert("tb_window_layout", "windowid", window, "containername", "deep", "parentid", inner);
		ConfigDb.insert("tb_window_layout_grid", "containerid", root);
		int element = ConfigDb.insert("tb_window_element", "containerid", inner, "elementname", "btn");
		ConfigDb.insert("tb_window_inputfields", "elementid", element);
		int action = ConfigDb.insert("tb_window_element_action", "elementid", element, "eventtype", "click");
		ConfigDb.insert("tb_window_element_listener", "actionid", action, "listentime", "before");
		ConfigDb.insert("tb_window_element_action_service", "actionid", action, "addrid", addr, "serviceid", service,
				"messagetransid", trans);
	}

	static JSONObject row(String sql, Object... params) throws Exception {
		JSONArray rows = ConfigDb.query(sql, params);
		assertEquals(1, rows.size(), sql);
		return rows.getJSONObject(0);
	}

	@Test
	void readsAWindowTree() throws Exception {
		JSONArray tree = ExtObjectCopyUtils.getWindowTreeTabData(String.valueOf(window), config);
		JSONObject win = tree.getJSONObject(0);
		assertEquals("win", win.getString("windowname"));
		JSONArray layouts = win.getJSONArray("tb_window_layout");
		assertEquals(3, layouts.size());
		assertEquals(1, layouts.getJSONObject(0).getJSONArray("tb_window_layout_grid").size());
		JSONObject action = layouts.getJSONObject(1).getJSONArray("tb_window_element").getJSONObject(0)
				.getJSONArray("tb_window_element_action").getJSONObject(0);
		assertEquals("before", action.getJSONArray("tb_window_element_listener").getJSONObject(0).getString("listentime"));
		assertEquals(String.valueOf(service), action.getJSONArray("tb_window_element_action_service").getJSONObject(0).getString("serviceid"));
	}

	@Test
	void copiesAWindowWithNestedContainers() throws Exception {
		ExtObjectCopyUtils.copyWindow("it's new", "New", String.valueOf(window), config);
		JSONObject copy = row("SELECT * FROM tb_window WHERE windowname = ?", "it's new");
		assertEquals("New", copy.getString("windowtitle"));
		assertEquals("1", copy.getString("prodid"));
		JSONObject root = row("SELECT * FROM tb_window_layout WHERE windowid = ? AND containername = 'root'", copy.get("id"));
		assertEquals("-1", root.getString("parentid"));
		JSONObject inner = row("SELECT * FROM tb_window_layout WHERE windowid = ? AND parentid = ?", copy.get("id"), root.get("id"));
		row("SELECT * FROM tb_window_layout WHERE containername = 'deep' AND parentid = ?", inner.get("id"));
		row("SELECT * FROM tb_window_layout_grid WHERE containerid = ?", root.get("id"));
		JSONObject element = row("SELECT * FROM tb_window_element WHERE containerid = ?", inner.get("id"));
		row("SELECT * FROM tb_window_inputfields WHERE elementid = ?", element.get("id"));
		JSONObject action = row("SELECT * FROM tb_window_element_action WHERE elementid = ?", element.get("id"));
		row("SELECT * FROM tb_window_element_listener WHERE actionid = ?", action.get("id"));
		row("SELECT * FROM tb_window_element_action_service WHERE actionid = ? AND serviceid = ?", action.get("id"), service);
		assertEquals(3, ConfigDb.query("SELECT * FROM tb_window_layout WHERE windowid = ?", window).size());

		Exception e = assertThrows(Exception.class, () -> ExtObjectCopyUtils.copyWindow("it's new", "x", String.valueOf(window), config));
		assertEquals("窗口名称重复！", e.getMessage());
	}

	@Test
	void copiesAnObject() throws Exception {
		Exception e = assertThrows(Exception.class, () -> ExtObjectCopyUtils.copyObject("ob'j", String.valueOf(object), config));
		assertEquals("对象名称重复！", e.getMessage());
		ExtObjectCopyUtils.copyObject("obj2", String.valueOf(object), config);
		JSONObject copy = row("SELECT * FROM tb_object WHERE objname = 'obj2' AND prodid = 1");
		JSONObject sub = row("SELECT * FROM tb_object_sub WHERE objid = ? AND tableid = ?", copy.get("id"), table);
		row("SELECT * FROM tb_object_element WHERE subobjid = ? AND elementname = 'e1'", sub.get("id"));
		assertEquals(2, ConfigDb.query("SELECT * FROM tb_object_listener WHERE subobjid = ?", sub.get("id")).size());
		row("SELECT * FROM tb_object_sub_datatrans WHERE subobjid = ?", sub.get("id"));
		assertEquals(4, ConfigDb.query("SELECT * FROM tb_object_listener").size());
	}

	@Test
	void exportsAndImportsAWindowUnderANewProduct() throws Exception {
		JSONObject all = ExtObjectCopyUtils.getAllWindowData(String.valueOf(window), config);
		assertEquals(1, all.getJSONArray("tb_object").size());
		assertEquals(1, all.getJSONArray("tb_table").getJSONObject(0).getJSONArray("tb_table_index").size());
		assertEquals(1, all.getJSONArray("tb_service_addr").getJSONObject(0).getJSONArray("tb_service").size());
		assertEquals(1, all.getJSONArray("tb_message_template_trans").size());
		assertEquals(2, all.getJSONArray("tb_message_template").size());

		ExtObjectCopyUtils.insertAllWindowData(all, config, "imported", "2");
		JSONObject win = row("SELECT * FROM tb_window WHERE windowname = 'imported' AND prodid = 2");
		JSONObject obj = row("SELECT * FROM tb_object WHERE id = ? AND prodid = 2", win.get("objid"));
		JSONObject tab = row("SELECT * FROM tb_table t INNER JOIN tb_object_sub s ON s.tableid = t.id WHERE s.objid = ? AND t.prodid = 2",
				obj.get("id"));
		row("SELECT * FROM tb_table_field WHERE tableid = ?", tab.get("tableid"));
		row("SELECT * FROM tb_table_index WHERE tableid = ?", tab.get("tableid"));
		JSONObject call = row("SELECT s.* FROM tb_window_element_action_service s INNER JOIN tb_window_element_action a ON a.id = s.actionid"
				+ " INNER JOIN tb_window_element e ON e.id = a.elementid INNER JOIN tb_window_layout l ON l.id = e.containerid"
				+ " WHERE l.windowid = ?", win.get("id"));
		row("SELECT * FROM tb_service_addr WHERE id = ? AND prodid = 2", call.get("addrid"));
		row("SELECT * FROM tb_service WHERE id = ? AND addrid = ?", call.get("serviceid"), call.get("addrid"));
		JSONObject newTrans = row("SELECT t.* FROM tb_message_template_trans t INNER JOIN tb_message_template s ON s.id = t.srctemplateid"
				+ " INNER JOIN tb_message_template d ON d.id = t.desttemplateid WHERE t.id = ? AND s.prodid = 2 AND d.prodid = 2",
				call.get("messagetransid"));
		JSONObject detail = row("SELECT * FROM tb_message_template_trans_detail WHERE messagetransid = ?", newTrans.get("id"));
		row("SELECT * FROM tb_message_template_detail WHERE id = ? AND templateid = ?", detail.get("srcparamid"), newTrans.get("srctemplateid"));
		row("SELECT * FROM tb_message_template_detail WHERE id = ? AND templateid = ?", detail.get("destparamid"), newTrans.get("desttemplateid"));

		row("SELECT * FROM tb_message_template_trans_detail WHERE messagetransid = ? AND srcparamid = ? AND destparamid = ?", trans, srcDetail,
				destDetail);
		row("SELECT * FROM tb_window_element_action_service WHERE addrid = ? AND serviceid = ? AND messagetransid = ?", addr, service, trans);
		row("SELECT * FROM tb_table_index WHERE tableid = ?", table);
		assertEquals(6, ConfigDb.query("SELECT id FROM tb_window WHERE prodid = 1 UNION ALL SELECT id FROM tb_object WHERE prodid = 1"
				+ " UNION ALL SELECT id FROM tb_table WHERE prodid = 1 UNION ALL SELECT id FROM tb_service_addr WHERE prodid = 1"
				+ " UNION ALL SELECT id FROM tb_message_template WHERE prodid = 1").size(), "the old product's rows stay");
	}

	@Test
	void mainPrintsItsStringEscaped() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ExtObjectCopyUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("aa bc,ddeaa,f \\'\\' sss\\'\\'", printed.toString("UTF-8").trim());
	}
}
