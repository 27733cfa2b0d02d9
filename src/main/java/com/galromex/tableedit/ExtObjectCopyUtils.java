/*
 * Copies, exports and imports configuration records stored as trees of related tables: a window
 * with its layouts, elements and actions, an object with its sub-objects, a table with its fields
 * and indexes, service addresses, message templates and template transforms. Each tree is
 * described once by TreeTabName nodes that name a table, the column pointing at the parent row's
 * id, and the columns other tables use to refer to its ids. recursionSelect reads a tree into
 * nested JSON, with child rows stored under the child table's name. recursionInsert writes such
 * JSON back, reusing a matching row or inserting a new one, and passes each resulting id down to
 * the children. insertAllWindowData imports an exported bundle tree by tree, remapping old ids to
 * new ones through a shared map, and MySqlExcuter provides a JDBC-backed SqlExecuter.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galromex.common.utils.StringUtils;
import com.galromex.enums.DbTypes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtObjectCopyUtils {
	/**
	 * Key under which recursionInsert stores a row's depth in a same-table parentid hierarchy,
	 * where a row with parentid -1 has depth 0; getInsertSql leaves it out by name.
	 */
	private final static String INNER_LEVEL = "inner_level";
	public final static String ID = "id";
	/**
	 * Column holding a row's parent within the same table; -1 marks a top-level row.
	 */
	private final static String PARENTID = "parentid";
	/**
	 * Key of the array collecting a row's same-table children, so their parentid can be rewritten
	 * once the row has its new id; being a JSONArray, it never reaches the INSERT column list.
	 */
	private final static String INNER_CHILD = "innerChild";
	/**
	 * Key under which recursionInsert records the id a row has in the target database, found or
	 * generated; recursionChangedId reads it to build the old-to-new id map.
	 */
	private final static String DDJLJL_NEW_ID = "DDJLJLNewId";

	/**
	 * Reads the rows whose parent column equals a quoted id; for a root node the parent column is
	 * id itself, so it reads the single root row.
	 */
	static String selectSql = "select * from {tableName} where {parentIdName} = '{id}'";
	static String selectSqlForCopy = "select id from {tableName} where {parentIdName} = {id}";

	/**
	 * Static tree descriptions of the six record kinds, built in the static block below and shared
	 * by every copy, export and import.
	 */
	static TreeTabName objectTreeName ;
	static TreeTabName tableTreeName ;
	static TreeTabName service_addrTreeName ;
	static TreeTabName message_templateTreeName ;
	static TreeTabName message_template_transTreeName ;
	static TreeTabName windowTreeName ;

	static {
		if (objectTreeName == null) {
			// Object tree: tb_object is read by its own id, tb_object_sub by objid, and element,
			// listener and datatrans rows by subobjid. Extra constructor arguments are the column
			// names under which later trees refer to this table's ids during import.
			objectTreeName = new TreeTabName("tb_object", ID, "objid");
			TreeTabName tb_object_sub = new TreeTabName("tb_object_sub",
					"objid", "subobjid");
			TreeTabName tb_object_element = new TreeTabName(
					"tb_object_element", "subobjid");
			TreeTabName tb_object_listener = new TreeTabName(
					"tb_object_listener", "subobjid");
			TreeTabName tb_object_sub_datatrans = new TreeTabName(
					"tb_object_sub_datatrans", "subobjid");
			objectTreeName.getChilds().add(tb_object_sub);
			tb_object_sub.getChilds().add(tb_object_element);
			tb_object_sub.getChilds().add(tb_object_listener);
			tb_object_sub.getChilds().add(tb_object_sub_datatrans);
			
			// inName is the name column getDeleteSql filters on; index lists are the columns
			// recursionInsert matches to find an existing row before inserting. tb_object_listener
			// gets no list, so its rows are always inserted.
			objectTreeName.setInName("objname");
			objectTreeName.setIndexByNoId("prodid, objname");
			tb_object_sub.setIndexByNoId("objid, subobjname");
			tb_object_element.setIndexByNoId("subobjid, elementname");
			tb_object_sub_datatrans.setIndexByNoId("subobjid");
		}
		if (tableTreeName == null) {
			// Table tree of tb_table with its fields and indexes, linked through tableid; a
			// table's new id is published under tableid, which tb_object_sub rows refer to.
			tableTreeName = new TreeTabName("tb_table", ID, "tableid");
			TreeTabName tb_table_field = new TreeTabName("tb_table_field",
					"tableid");
			TreeTabName tb_table_index = new TreeTabName("tb_table_index",
					"tableid");
			tableTreeName.getChilds().add(tb_table_field);
			tableTreeName.getChilds().add(tb_table_index);
			tableTreeName.setInName("tablen");
			tableTreeName.setIndexByNoId("prodid, tablen");
			tb_table_field.setIndexByNoId("tableid, fieldname");
			tb_table_index.setIndexByNoId("tableid, indexname");
		}
		if (service_addrTreeName == null) {
			// Address ids are published as addrid and service ids as serviceid, so window service
			// actions that refer to them can be remapped on import.
			service_addrTreeName = new TreeTabName("tb_service_addr", ID,
					"addrid");
			service_addrTreeName.setIndexByNoId("prodid, addrrname");
			TreeTabName tb_service = new TreeTabName("tb_service", "addrid",
					"serviceid");
			tb_service.setIndexByNoId("addrid, servicename");
			service_addrTreeName.getChilds().add(tb_service);
			service_addrTreeName.setInName("addrrname");
		}
		if (message_templateTreeName == null) {
			// A template's new id is published under templateid, srctemplateid and desttemplateid,
			// so transform rows using it as source or destination are remapped; detail ids are
			// published as srcparamid and destparamid for transform detail rows.
			message_templateTreeName = new TreeTabName("tb_message_template",
					ID, "templateid", "srctemplateid", "desttemplateid");
			message_templateTreeName.setIndexByNoId("prodid, templatename");
			TreeTabName tb_message_template_detail = new TreeTabName(
					"tb_message_template_detail", "templateid", "srcparamid",
					"destparamid");
			tb_message_template_detail.setIndexByNoId("templateid, parampath");
			message_templateTreeName.getChilds().add(
					tb_message_template_detail);
			message_templateTreeName.setInName("templatename");
		}
		if (message_template_transTreeName == null) {
			// No inName is set here, so getDeleteSql yields null for this tree. Templates are
			// imported first, so srctemplateid and desttemplateid already hold new ids when this
			// index is checked, and an existing transform between the same two templates is
			// reused.
			message_template_transTreeName = new TreeTabName(
					"tb_message_template_trans", ID, "messagetransid");
			message_template_transTreeName.getIndexByNoId().add("srctemplateid");
			message_template_transTreeName.getIndexByNoId().add("desttemplateid");
			TreeTabName tb_message_template_trans_detail = new TreeTabName(
					"tb_message_template_trans_detail", "messagetransid");
			tb_message_template_trans_detail.getIndexByNoId().add("messagetransid");
			tb_message_template_trans_detail.getIndexByNoId().add("srcparamid");
			tb_message_template_trans_detail.getIndexByNoId().add("destparamid");

			message_template_transTreeName.getChilds().add(
					tb_message_template_trans_detail);
		}
		if (windowTreeName == null) {
			// Window tree, four levels deep: window, layout (containerid), element (elementid) and
			// action (actionid), with grids, field groups, element settings and per-type action
			// rows as leaves. Each index list has the parent column, filled with the new parent id
			// at lookup time, plus a distinguishing column where one exists.
			windowTreeName = new TreeTabName("tb_window", ID, "windowid");
			windowTreeName.getIndexByNoId().add("prodid");
			windowTreeName.getIndexByNoId().add("windowname");
			TreeTabName tb_window_layout = new TreeTabName("tb_window_layout",
					"windowid", "containerid");
			tb_window_layout.getIndexByNoId().add("windowid");
			tb_window_layout.getIndexByNoId().add("containername");
			TreeTabName tb_window_element = new TreeTabName(
					"tb_window_element", "containerid", "elementid");
			tb_window_element.getIndexByNoId().add("containerid");
			tb_window_element.getIndexByNoId().add("elementname");
			TreeTabName tb_window_layout_grid = new TreeTabName(
					"tb_window_layout_grid", "containerid");
			tb_window_layout_grid.getIndexByNoId().add("containerid");
			TreeTabName tb_window_layout_field_group = new TreeTabName(
					"tb_window_layout_field_group", "containerid");
			tb_window_layout_field_group.getIndexByNoId().add("containerid");
			tb_window_layout_field_group.getIndexByNoId().add("grouptitle");
			TreeTabName tb_window_inputfields = new TreeTabName(
					"tb_window_inputfields", "elementid");
			tb_window_inputfields.getIndexByNoId().add("elementid");
			TreeTabName tb_window_uploadfile = new TreeTabName(
					"tb_window_uploadfile", "elementid");
			tb_window_uploadfile.getIndexByNoId().add("elementid");
			TreeTabName tb_window_selectfields = new TreeTabName(
					"tb_window_selectfields", "elementid");
			tb_window_selectfields.getIndexByNoId().add("elementid");
			TreeTabName tb_window_formatsearch = new TreeTabName(
					"tb_window_formatsearch", "elementid");
			tb_window_formatsearch.getIndexByNoId().add("elementid");
			TreeTabName tb_window_element_action = new TreeTabName(
					"tb_window_element_action", "elementid", "actionid");
			tb_window_element_action.getIndexByNoId().add("elementid");
			tb_window_element_action.getIndexByNoId().add("eventtype");
			TreeTabName tb_window_element_listener = new TreeTabName(
					"tb_window_element_listener", "actionid");
			tb_window_element_listener.getIndexByNoId().add("actionid");
			tb_window_element_listener.getIndexByNoId().add("listentime");
			TreeTabName tb_window_element_action_save = new TreeTabName(
					"tb_window_element_action_save", "actionid");
			tb_window_element_action_save.getIndexByNoId().add("actionid");
			TreeTabName tb_window_element_action_cuobj = new TreeTabName(
					"tb_window_element_action_cuobj", "actionid");
			tb_window_element_action_cuobj.getIndexByNoId().add("actionid");
			TreeTabName tb_window_element_action_popwin = new TreeTabName(
					"tb_window_element_action_popwin", "actionid");
			tb_window_element_action_popwin.getIndexByNoId().add("actionid");
			tb_window_element_action_popwin.getIndexByNoId().add("popwindowid");
			TreeTabName tb_window_element_action_exesql = new TreeTabName(
					"tb_window_element_action_exesql", "actionid");
			tb_window_element_action_exesql.getIndexByNoId().add("actionid");
			tb_window_element_action_exesql.getIndexByNoId().add("itemid");
			TreeTabName tb_window_element_action_js = new TreeTabName(
					"tb_window_element_action_js", "actionid");
			tb_window_element_action_js.getIndexByNoId().add("actionid");
			TreeTabName tb_window_element_action_import = new TreeTabName(
					"tb_window_element_action_import", "actionid");
			tb_window_element_action_import.getIndexByNoId().add("actionid");
			TreeTabName tb_window_element_action_service = new TreeTabName(
					"tb_window_element_action_service", "actionid");
			tb_window_element_action_service.getIndexByNoId().add("actionid");
			tb_window_element_action_service.getIndexByNoId().add("serviceid");
			TreeTabName tb_window_element_action_updownload = new TreeTabName(
					"tb_window_element_action_updownload", "actionid");
			tb_window_element_action_updownload.getIndexByNoId().add("actionid");

			windowTreeName.getChilds().add(tb_window_layout);
			tb_window_layout.getChilds().add(tb_window_element);
			tb_window_layout.getChilds().add(tb_window_layout_grid);
			tb_window_layout.getChilds().add(tb_window_layout_field_group);
			tb_window_element.getChilds().add(tb_window_inputfields);
			tb_window_element.getChilds().add(tb_window_uploadfile);
			tb_window_element.getChilds().add(tb_window_selectfields);
			tb_window_element.getChilds().add(tb_window_formatsearch);
			tb_window_element.getChilds().add(tb_window_element_action);
			tb_window_element_action.getChilds().add(
					tb_window_element_listener);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_save);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_cuobj);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_popwin);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_exesql);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_js);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_import);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_service);
			tb_window_element_action.getChilds().add(
					tb_window_element_action_updownload);
			windowTreeName.setInName("windowname");	
		}
	}
	/**
	 * Counts same-named windows within one product; both values are escaped before substitution.
	 */
	static String checkWindowName = "SELECT COUNT(*) as cnt FROM tb_window WHERE prodid = '{prodid}' and windowname = '{windowname}'";

	/**
	 * Copies a window tree under a new name and title in the same product. The id must match a
	 * row, because the first element of the read tree is taken as the window; the name check runs
	 * after reading so the product id comes from that row, and a clash aborts before anything is
	 * written.
	 */
	public static void copyWindow(String newWindowName, String windowtitle, String windowId, SqlExecuter excuter) throws Exception {
		
		JSONArray treeTabData = getWindowTreeTabData(windowId, excuter);
		JSONObject win = (JSONObject) treeTabData.get(0);
		win.put("windowname", newWindowName);
		win.put("windowtitle", windowtitle);

		JSONArray executeQuery = excuter.executeQuery(checkWindowName.replace("{windowname}", escapeSql(newWindowName)).replace("{prodid}", escapeSql(win.getString("prodid"))));
		//判断是否是重名了
		if (executeQuery != null && executeQuery.size() > 0) {
			JSONObject jo = executeQuery.getJSONObject(0);
			if (jo.getIntValue("cnt") > 0) {
				throw new Exception("窗口名称重复！");
			}
		}
		// Because the name is new, the prodid-plus-windowname lookup finds no root row, so a fresh
		// window is inserted and its children follow under the new window id.
		insertWindowTreeTabData(treeTabData, excuter);
	}

	static String checkObjectName = "SELECT COUNT(*) as cnt FROM tb_object WHERE prodid = '{prodid}' and objname = '{objname}'";

	/**
	 * Same flow as copyWindow for the object tree: read by id, rename, reject a name already used
	 * in the product, then insert with no parent id for the root.
	 */
	public static void copyObject(String newObjectName, String ObjectId, SqlExecuter excuter) throws Exception {

		JSONArray treeTabData = recursionSelect(ObjectId, excuter, objectTreeName);
		JSONObject obj = (JSONObject) treeTabData.get(0);
		obj.put("objname", newObjectName);
		JSONArray executeQuery = excuter.executeQuery(checkObjectName.replace("{objname}", escapeSql(newObjectName)).replace("{prodid}", escapeSql(obj.getString("prodid"))));
		//判断是否是重名了
		if(executeQuery !=null && executeQuery.size() > 0){
			JSONObject jo = executeQuery.getJSONObject(0);
			if(jo.getIntValue("cnt") > 0){
				throw new Exception("对象名称重复！");
			}
		}
		recursionInsert(treeTabData, excuter, objectTreeName, null);
	}

	/**
	 * Inserts a window tree from its root; the printed JSON then also carries each row's new id.
	 */
	private static void insertWindowTreeTabData(JSONArray treeTabData, SqlExecuter excuter) throws Exception {
		recursionInsert(treeTabData, excuter, windowTreeName, null);
		System.out.println("after insert data "+treeTabData.toJSONString());
	}

	/**
	 * Deletes, for each root row, the stored tree with the same product and name in one
	 * multi-table statement. For a tree without inName, getDeleteSql returns null and the loop
	 * ends at the first row.
	 */
	private static void deleteTreeByProdIdAndName(SqlExecuter excuter,
			JSONArray treeTabData, TreeTabName treeN) throws Exception {
		if (treeTabData == null) {
			return;
		}
		for (Object object : treeTabData) {
			JSONObject json = (JSONObject) object;
			String deleteSql = getDeleteSql(json, treeN);
			if (deleteSql == null) {
				return;
			}
			excuter.execute(deleteSql);
			
			System.out.println("delete exist data >>"+treeTabData.toJSONString());
		}
	}
	/**
	 * Multi-table DELETE in the form MySQL accepts: the listed tables lose their rows in the
	 * joined set, filtered by the root's product and name.
	 */
	static String deleteSqlTemplete = "delete {sbTableName} from {sbJoin} where {tableName}.prodid='{prodid}' and {tableName}.{inName}='{nameValue}'";

	/**
	 * Escapes for a single-quoted SQL literal: backslashes are doubled first and quotes then get a
	 * backslash, so the backslash added for a quote is not doubled again. Example: it's becomes
	 * it\'s. Null returns null, and String.replace rejects a null replacement, so template callers
	 * need non-null values.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}


	/**
	 * Example for the table tree: the table list becomes tb_table,tb_table_field,tb_table_index
	 * once the trailing comma is dropped, and each child is left-joined on tb_table.id =
	 * child.tableid, giving delete tb_table,tb_table_field,tb_table_index from ... where
	 * tb_table.prodid='p' and tb_table.tablen='n'.
	 */
	private static String getDeleteSql(JSONObject data, TreeTabName treeN) throws Exception {
		
		if(treeN.inName == null){
			return null;
		}
		String prodid = data.getString("prodid");
		String inValue = data.getString(treeN.inName);
		StringBuilder sbTableName = new StringBuilder();
		StringBuilder sbJoin = new StringBuilder();
		recursionDeleteInOneSql(treeN, sbTableName, sbJoin, null);
		sbTableName.deleteCharAt(sbTableName.length() - 1);
		return deleteSqlTemplete.replace("{sbTableName}", sbTableName).replace("{sbJoin}", sbJoin)
				.replace("{tableName}", treeN.getTabName()).replace("{inName}", treeN.inName).replace("{prodid}", escapeSql(prodid))
				.replace("{nameValue}", escapeSql(inValue));
	}
	

	/**
	 * Walks the nodes depth first, appending each table name with a trailing comma and joining
	 * each child to its parent on parent.id = child parent column; left outer joins keep a parent
	 * in the delete even when it has no child rows.
	 */
	private static void recursionDeleteInOneSql(TreeTabName treeN,StringBuilder sbTableName,StringBuilder sbJoin,String  parentTableName) throws Exception{
		String tableName = treeN.tabName;
		sbTableName.append(tableName).append(",");
		if(parentTableName == null){
			sbJoin.append(tableName).append(" ");
		}else{
			sbJoin.append(" LEFT OUTER JOIN ").append(tableName).append(" ON ").append(parentTableName).append(".id = ").append(tableName).append(".").append(treeN.getParentIdName());
		}
		for (TreeTabName treeTabName : treeN.childs) {
			recursionDeleteInOneSql(treeTabName, sbTableName, sbJoin, tableName);
		}
	}
	
	static class InnerTree {
		JSONObject json;
		JSONArray childs = new JSONArray();

		public InnerTree(JSONObject json) {
			this.json = json;
		}
	}

	/**
	 * 
	 * @param treeTabData
	 *            [...]
	 * @param excuter
	 * @param treeN
	 *            表实例树
	 * @throws Exception
	 */
	private static void recursionInsert(JSONArray treeTabData, SqlExecuter excuter, TreeTabName treeN, String parentNewId)
			throws Exception {
		if (treeTabData == null) {
			return;
		}
		// Only the first row's parentid is checked, so in such a set every row needs a parentid of
		// -1 or of a row in the same set. Example: A (parentid -1), B (under A), C (under B) get
		// depths 0, 1, 2, and A's innerChild holds B.
		if (treeTabData.size() > 1 && treeTabData.getJSONObject(0).getInteger(PARENTID) != null) {
			// 有级联上下级关系的表，按照上下级的深度顺序重新排列数据，保证创建顺序的正确性（上到下）
			for (Object object : treeTabData) {
				JSONObject json = (JSONObject) object;
				Integer pid = json.getInteger(PARENTID);
				int level = getInnerTreeLevel(json, treeTabData);
				json.put(INNER_LEVEL, level);
				if (!pid.equals(-1)) {
					JSONObject pJson = getJsonOFromArray(treeTabData, ID, pid);
					// 为每个json添加一个属性，用来存放下级的数组
					JSONArray pChilds = pJson.getJSONArray(INNER_CHILD);
					if (pChilds == null) {
						pChilds = new JSONArray();
						pJson.put(INNER_CHILD, pChilds);
					}
					// 把自己加入上级的下级数组，插入上级后再改写自己的上级Id（parentId）
					pChilds.add(json);
				}
			}
			// Collections.sort is stable, so rows of equal depth keep their read order.
			treeTabData = sortJsonArray(treeTabData);
		}

		for (Object object : treeTabData) {
			JSONObject json = (JSONObject) object;
			// With no index columns there is nothing to match, so the row is inserted; otherwise
			// the first matching row's id is reused and no INSERT runs for that row.
			JSONArray idA = treeN.getIndexByNoId().isEmpty() ? null : excuter.executeQuery(getSelectIdSql(treeN, parentNewId, json));
			String newId = null;

			if (idA != null && idA.size() > 0) {
				newId = idA.getJSONObject(0).getString("id");
			} else {
				// insertOne returns the generated key, turned into a string here; MySqlExcuter
				// returns 0 when no key comes back.
				newId = excuter.insertOne(getInsertSql(treeN, parentNewId, json)) + "";
			}
			json.put(DDJLJL_NEW_ID, newId);
			JSONArray innerChild = json.getJSONArray(INNER_CHILD);
			// Same-table children come later in this loop because of the depth ordering, so their
			// parentid is already the new id when they are inserted.
			if (innerChild != null) {
				for (Object io : innerChild) {
					JSONObject ij = (JSONObject) io;
					ij.put(PARENTID, newId);
				}
			}
			// Child tables are recursed with this row's new id whether the row was found or
			// inserted, so children of a reused row are matched or added under it.
			for (TreeTabName treeTabName : treeN.childs) {
				String cName = treeTabName.getTabName();
				JSONArray ca = json.getJSONArray(cName);
				if (ca != null && ca.size() > 0) {
					recursionInsert(ca, excuter, treeTabName, newId);
				}
			}
		}

	}

	/**
	 * Counts parent steps up to the row whose parentid is -1. For C under B under top-level A: C's
	 * parent B gives 0, B's parent A gives 1, A's parentid -1 gives 2 and stops, so C gets 2.
	 */
	private static int getInnerTreeLevel(JSONObject json, JSONArray treeTabData) {
		Integer pid = -1;
		int level = -1;
		JSONObject pJson = json;
		do {
			pid = pJson.getInteger(PARENTID);
			pJson = getJsonOFromArray(treeTabData, ID, pid);
			level++;
		} while (!pid.equals(-1));
		return level;
	}

	/**
	 * Compares string forms, so a numeric id and its text match; returns null when no row has the
	 * value.
	 */
	private static JSONObject getJsonOFromArray(JSONArray treeTabData, String key, Object value) {
		for (Object object : treeTabData) {
			JSONObject jo = (JSONObject) object;
			if (String.valueOf(jo.get(key)).equals(String.valueOf(value))) {
				return jo;
			}
		}
		return null;
	}

	/**
	 * Returns a new array ordered by ascending inner_level; every row must carry that key. Depths
	 * are small, so subtracting them cannot overflow.
	 */
	public static JSONArray sortJsonArray(JSONArray array) {
		JSONArray sortedJsonArray = new JSONArray();
		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			jsonValues.add(array.getJSONObject(i));
		}
		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			private static final String KEY_NAME = "inner_level";

			@Override
			public int compare(JSONObject a, JSONObject b) {
				Integer la = a.getInteger(KEY_NAME);
				Integer lb = b.getInteger(KEY_NAME);
				return la.intValue() - lb.intValue();
			}
		});

		for (int i = 0; i < array.size(); i++) {
			sortedJsonArray.add(jsonValues.get(i));
		}
		return sortedJsonArray;
	}

	/**
	 * Collects every tb_window_element_action_service row of the window tree into result, walking
	 * other child tables but not below the service rows.
	 */
	private static void recursionToGetServiceActionList(JSONArray treeTabData, TreeTabName treeN, JSONArray result)
			throws Exception {
		for (Object object : treeTabData) {
			JSONObject json = (JSONObject) object;
			for (TreeTabName treeTabName : treeN.childs) {
				String cName = treeTabName.getTabName();
				JSONArray ca = json.getJSONArray(cName);
				if (ca != null && ca.size() > 0) {
					if (cName.equals("tb_window_element_action_service")) {
						result.addAll(ca);
					} else {
						recursionToGetServiceActionList(ca, treeTabName, result);
					}
				}
			}
		}

	}

	/**
	 * Builds select id from T where c1 = 'v1' and c2 = 'v2' from the index columns, taking the new
	 * parent id for the parent column. The delete drops the final " and" but keeps one trailing
	 * space. Callers pass only nodes with at least one index column.
	 */
	private static String getSelectIdSql(TreeTabName treeN, String parentNewId, JSONObject json) {
		StringBuilder sb = new StringBuilder(selectIdSqlTemp.replace("{tablename}", treeN.getTabName()));
		ArrayList<String> indexByNoId = treeN.getIndexByNoId();
		for (String string : indexByNoId) {
			String value = json.getString(string);
			if (string.equals(treeN.parentIdName)) {
				value = parentNewId;
			}
			sb.append(string).append(" = ").append("'").append(escapeSql(value)).append("'").append(" and ");
		}
		sb.delete(sb.length() - 5, sb.length() - 1);
		String string = sb.toString();
		System.out.println("select by  index >>> " + string);
		return string;

	}

	static String selectIdSqlTemp = "select id from {tablename} where ";
	static String insertSql = "INSERT INTO {tableName} ({fieldNames}) VALUES ({values})";

	/**
	 * Scratch keys, nested arrays or objects (child tables and innerChild), id, createtime and
	 * updatetime are left out so the database fills them; a given parent id replaces the parent
	 * column's value. Null and Boolean go in unquoted, everything else quoted and escaped.
	 * Example: {id 7, tableid 3, fieldname a} with new parent 42 yields columns tableid and
	 * fieldname with values '42' and 'a'.
	 */
	private static String getInsertSql(TreeTabName treeN, String parentNewId, JSONObject json) {
		StringBuilder sbFieldName = new StringBuilder();
		StringBuilder sbValues = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iterator = json.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (key.equals(INNER_LEVEL) || key.equals(DDJLJL_NEW_ID) || value instanceof JSONArray || value instanceof JSONObject
					|| key.equalsIgnoreCase(ID) || key.equalsIgnoreCase("createtime") || key.equalsIgnoreCase("updatetime")) {
				continue;
			}
			sbFieldName.append(key).append(",");
			if(!StringUtils.isEmpty(parentNewId)){
				if(key.equals(treeN.parentIdName)){
					value = parentNewId;
				}
			}
			if (value == null || value instanceof Boolean) {
				sbValues.append(value).append(",");
			} else {
				sbValues.append("'").append(escapeSql(value.toString())).append("'").append(",");
			}
		}
		// Drops the trailing comma; a row with no usable columns leaves both lists empty.
		if (sbFieldName.length() > 1) {
			sbFieldName.deleteCharAt(sbFieldName.length() - 1);
		}
		if (sbValues.length() > 1) {
			sbValues.deleteCharAt(sbValues.length() - 1);
		}

		String insertOneSql = insertSql.replace("{tableName}", treeN.tabName).replace("{fieldNames}", sbFieldName.toString())
				.replace("{values}", sbValues.toString());
		System.out.println(treeN.getTabName() + " >>> " + insertOneSql);
		return insertOneSql;
	}

	/**
	 * Returns a one-element array for a matching window id, or an empty one when nothing matches.
	 */
	public static JSONArray getWindowTreeTabData(String windowId, SqlExecuter excuter) throws Exception {
		return recursionSelect(windowId, excuter, windowTreeName);
	}

	/**
	 * Exports a window with what it refers to: its object, the tables behind that object's
	 * sub-objects, the addresses and transforms used by its service actions, and the templates at
	 * both ends of those transforms. Each part sits under its root table name, the shape
	 * insertAllWindowData reads; a part is null when its source is empty.
	 */
	public static JSONObject getAllWindowData(String windowId, SqlExecuter excuter) throws Exception {
		JSONObject result = new JSONObject();
		JSONArray windowData = recursionSelect(windowId, excuter, windowTreeName);
		JSONArray objectData = getObjData(excuter,windowData);
		JSONArray tableData = getTableData(excuter,objectData);
		JSONArray addrData = getAddrData(excuter,windowData);
		JSONArray transData = getTransData(excuter,windowData);
		JSONArray templateData = getTempData(excuter,transData);
		
		result.put(windowTreeName.getTabName(), windowData);
		result.put(objectTreeName.getTabName(), objectData);
		result.put(tableTreeName.getTabName(), tableData);
		result.put(service_addrTreeName.getTabName(), addrData);
		result.put(message_template_transTreeName.getTabName(), transData);
		result.put(message_templateTreeName.getTabName(), templateData);
		return result;
	}
	
	static class ChangedId{
		public String fieldName;//字段名称
		public String oldId;//旧的Id
		public String newId;//新生成的Id
	}
	
	/**
	 * changedIds maps column-oldvalue to the new value and is seeded with prodid-old, so every row
	 * moves to the new product. Trees go in dependency order (templates, transforms, addresses,
	 * tables, objects, window), so each tree's references are already in the map when it is
	 * rewritten.
	 */
	public static void insertAllWindowData(JSONObject all,SqlExecuter excuter,String windowName, String prodid) throws Exception{
		HashMap<String, String> changedIds = new HashMap<String, String>();
		JSONArray win = all.getJSONArray(windowTreeName.getTabName());
		win.getJSONObject(0).put("windowname", windowName);
		String prodidOld = win.getJSONObject(0).getString("prodid");
		changedIds.put("prodid-" + prodidOld, prodid); 
		/*先检测是否已经存在，如果存在使用现有的，如果不存在则插入*/
		
		changeInsertGetChangeData(all, message_templateTreeName, excuter, changedIds);
		
		changeInsertGetChangeData(all, message_template_transTreeName, excuter, changedIds);
		
		changeInsertGetChangeData(all, service_addrTreeName, excuter, changedIds);
		
		changeInsertGetChangeData(all, tableTreeName, excuter, changedIds);
		
		changeInsertGetChangeData(all, objectTreeName, excuter, changedIds);
		
		changeInsertGetChangeData(all, windowTreeName, excuter, changedIds);
		
	}

	/**
	 * Rewriting must come before inserting, because the index lookups compare the rewritten prodid
	 * and foreign ids; publishing after inserting makes this tree's new ids available to the trees
	 * that follow.
	 */
	private static void changeInsertGetChangeData(JSONObject all, TreeTabName treeN,SqlExecuter excuter,HashMap<String, String> changedIds) throws Exception {
		JSONArray tranData = all.getJSONArray(treeN.getTabName());
		recursionexchangeToNewId(tranData, treeN, changedIds);
		recursionInsert(tranData, excuter, treeN, null);
		recursionChangedId(tranData, treeN, changedIds);
	}

	/**
	 * 根据改变的id替换json中需要替换的Id（主要是替换templateid,transid,servicId）
	 * @param treeTabData
	 * @param treeN
	 * @param changedIds
	 */
	private static void recursionexchangeToNewId(JSONArray treeTabData, TreeTabName treeN,HashMap<String, String> changedIds) {
		// Any column is replaced when its name and value form a key in the map, prodid included.
		// Example: after templates are imported, srctemplateid-5 maps to 42, so a transform row
		// with srctemplateid 5 gets 42.
		if(changedIds == null || changedIds.size() <=0 || treeTabData == null){
			return;
		}
		for (Object object : treeTabData) {
			JSONObject json = (JSONObject) object;
			Set<Map.Entry<String, Object>> entrySet = json.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if(value != null){
					String newIdKey = key+"-"+value.toString();
					String newId = changedIds.get(newIdKey);
					if(!StringUtils.isEmpty(newId)){
						//如果找到一个id就进行替换
						entry.setValue(newId);
					}
				}
			}
			for (TreeTabName treeTabName : treeN.childs) {
				String cName = treeTabName.getTabName();
				JSONArray ca = json.getJSONArray(cName);
				if (ca != null && ca.size() > 0) {
					recursionexchangeToNewId(ca, treeTabName, changedIds);
				}
			}
		}	
	}
	
	
	/**
	 * For each row with both an old and a new id, maps name-oldid to newid for every column name
	 * the node publishes. Example: a tb_message_template row with id 5 inserted as 42 adds
	 * templateid-5, srctemplateid-5 and desttemplateid-5, all mapped to 42; nodes built with no
	 * extra names publish nothing.
	 */
	private static void recursionChangedId(JSONArray templateData, TreeTabName treeN, HashMap<String, String> result) {
		
		if(templateData == null){
			return;
		}
		for (Object object : templateData) {
			JSONObject json = (JSONObject) object;
			String newId = json.getString(DDJLJL_NEW_ID);
			String id = json.getString(ID);
			String[] idNameInChild = treeN.getIdNameInChild();
			if(idNameInChild != null && !StringUtils.isEmpty(newId) && !StringUtils.isEmpty(id) ){
				for (String name : idNameInChild) {
					result.put(name+"-"+id, newId);
				}
			}
			for (TreeTabName treeTabName : treeN.childs) {
				String cName = treeTabName.getTabName();
				JSONArray ca = json.getJSONArray(cName);
				if (ca != null && ca.size() > 0) {
					recursionChangedId(ca, treeTabName, result);
				}
			}
		}
	}
	/**
	 * Reads the source and destination template trees of each transform, once per reference.
	 */
	private static JSONArray getTempData(SqlExecuter excuter, JSONArray transData) throws Exception {
		if(transData == null || transData.size() == 0){
			return null;
		}else{
			JSONArray templateTree = new JSONArray();
			for (Object object : transData) {
				JSONObject tr = (JSONObject) object;
				String srctemplateid = tr.getString("srctemplateid");
				String desttemplateid = tr.getString("desttemplateid");
				templateTree.addAll(recursionSelect(srctemplateid, excuter, message_templateTreeName));
				templateTree.addAll(recursionSelect(desttemplateid, excuter, message_templateTreeName));
			}
			return templateTree;
		}
		
	}

	/**
	 * Reads the transform tree named by each service action's messagetransid.
	 */
	private static JSONArray getTransData(SqlExecuter excuter, JSONArray windowData) throws Exception {
		if(windowData == null || windowData.size() == 0){
			return null;
		}else{
			JSONArray transTree = new JSONArray();
			JSONArray serviceA = new JSONArray();
			recursionToGetServiceActionList(windowData, windowTreeName, serviceA);
			for (Object object : serviceA) {
				JSONObject service = (JSONObject) object;
				String messagetransid = service.getString("messagetransid");
				transTree.addAll(recursionSelect(messagetransid, excuter, message_template_transTreeName));
			}
			return transTree;
		}
		
	}

	/**
	 * The object tree is the one named by the window row's objid; an empty objid gives an empty
	 * array.
	 */
	private static JSONArray getObjData(SqlExecuter excuter, JSONArray windowData) throws Exception {
		if(windowData == null || windowData.size() == 0){
			return null;
		}
		JSONObject win = (JSONObject) windowData.get(0);
		return recursionSelect(win.getString("objid"), excuter, objectTreeName);
	}
	/**
	 * Reads the table tree for each sub-object's tableid; recursionSelect stores a tb_object_sub
	 * array on the object row, even an empty one, so the loop always has an array.
	 */
	private static JSONArray getTableData(SqlExecuter excuter, JSONArray objectTree) throws Exception {
		JSONArray tableTree = new JSONArray();
		if(objectTree == null || objectTree.size() == 0){
			return null;
		}
		JSONObject obj = (JSONObject) objectTree.get(0);
		JSONArray subObjA = obj.getJSONArray("tb_object_sub");
		for (Object object : subObjA) {
			JSONObject subObj = (JSONObject) object;
			
			tableTree.addAll(recursionSelect(subObj.getString("tableid"), excuter, tableTreeName));
		}
		return tableTree;
	}
	/**
	 * Address ids go into a set, so each address tree is read once however many service actions
	 * use it.
	 */
	private static JSONArray getAddrData(SqlExecuter excuter, JSONArray windowTree) throws Exception {
		if(windowTree == null || windowTree.size() == 0){
			return null;
		}
		
		JSONArray addrTree = new JSONArray();
		HashSet<String> addrIdSet = new HashSet<String>();
		JSONArray serviceA = new JSONArray();
		recursionToGetServiceActionList(windowTree, windowTreeName, serviceA);
		for (Object object : serviceA) {
			JSONObject service = (JSONObject) object;
			addrIdSet.add(service.getString("addrid"));
		}
		for (String id : addrIdSet) {
			addrTree.addAll(recursionSelect(id, excuter, service_addrTreeName));
		}
		return addrTree;
	}
	/**
	 * A null or empty parentId, or a null query result, gives an empty array, so every row gets an
	 * array for each child table. Example: objectTreeName with id 9 reads tb_object where id =
	 * '9', then tb_object_sub by that row's id in objid, then elements, listeners and datatrans by
	 * subobjid.
	 */
	private static JSONArray recursionSelect(String parentId, SqlExecuter excuter, TreeTabName treeN) throws Exception {
		if (parentId == null || parentId.equals("")) {
			return new JSONArray();
		}
		String tabName = treeN.getTabName();
		JSONArray result = excuter.executeQuery(
				selectSql.replace("{tableName}", tabName).replace("{parentIdName}", treeN.getParentIdName()).replace("{id}", escapeSql(parentId)));
		if (result == null) {
			return new JSONArray();
		}
		for (Object object : result) {
			JSONObject json = (JSONObject) object;
			String id = json.getString(ID);
			for (TreeTabName treeTabName : treeN.childs) {
				JSONArray childJson = recursionSelect(id, excuter, treeTabName);
				json.put(treeTabName.getTabName(), childJson);
			}
		}
		return result;
	}

	/**
	 * Describes one table in a record tree: its name, the column pointing at the parent row's id,
	 * the column names other tables use for its ids, the child nodes, the name column for deletes
	 * and the columns that identify an existing row on insert.
	 */
	static class TreeTabName {
		public String tabName;
		public String parentIdName;
		public String[] IdNameInChild;// 该id字段用于在其他名称的子表字段查询
		public ArrayList<TreeTabName> childs = new ArrayList<ExtObjectCopyUtils.TreeTabName>();
		private String inName;
		public HashMap<String, TreeTabName> childTypeIdPair = new HashMap<String, TreeTabName>();
		private ArrayList<String> indexByNoId = new ArrayList<String>();// 为没有id的表标识唯一确定一条记录需要的字段

		/**
		 * Extra arguments become IdNameInChild; with none given Java passes an empty array, not
		 * null.
		 */
		public TreeTabName(String tabName, String parentIdName, String... idnameInChilds) {
			super();
			this.tabName = tabName;
			this.parentIdName = parentIdName;
			setIdNameInChild(idnameInChilds);
		}

		
		public String getTabName() {
			return tabName;
		}

		public void setTabName(String tabName) {
			this.tabName = tabName;
		}

		public ArrayList<TreeTabName> getChilds() {
			return childs;
		}

		public void setChilds(ArrayList<TreeTabName> childs) {
			this.childs = childs;
		}

		public String getParentIdName() {
			return parentIdName;
		}

		public void setParentIdName(String parentIdName) {
			this.parentIdName = parentIdName;
		}

		public String[] getIdNameInChild() {
			return IdNameInChild;
		}

		public void setIdNameInChild(String[] idNameInChild) {
			IdNameInChild = idNameInChild;
		}

		public String getInName() {
			return inName;
		}

		public void setInName(String inName) {
			this.inName = inName;
		}

		public ArrayList<String> getIndexByNoId() {
			return indexByNoId;
		}

		public void setIndexByNoId(ArrayList<String> indexByNoId) {
			this.indexByNoId = indexByNoId;
		}

		/**
		 * Replaces any previous list with trimmed names from a comma list; 'prodid, objname'
		 * becomes prodid and objname.
		 */
		public void setIndexByNoId(String indexString) {
			indexByNoId.clear();
			String[] ia = indexString.split(",");
			for (int i = 0; i < ia.length; i++) {
				String is = ia[i].trim();
				indexByNoId.add(is);
			}
		}

	}

	/**
	 * Prints a sample string with single quotes backslash-escaped, the quote step escapeSql
	 * performs.
	 */
	public static void main(String[] args) throws Exception {
		
		String s = "aa bc,ddeaa,f '' sss''";
		System.out.println(s.replace("'", "\\'"));
	}

	/**
	 * Reads window 1's tree through a direct connection and prints it as JSON.
	 */
	private static void testGetData(MySqlExcuter excuter) throws Exception {
		JSONArray windowTreeTabData = ExtObjectCopyUtils.getWindowTreeTabData("1", excuter);
		System.out.println(windowTreeTabData.toJSONString());
	}
	


	/**
	 * SqlExecuter over one JDBC connection opened at construction; each call uses its own
	 * Statement, closed after the call, and close releases the connection.
	 */
	public static class MySqlExcuter implements SqlExecuter {
		private Connection con;

		/**
		 * Reads every value as a string keyed by column label, so numbers arrive as text and
		 * callers convert with getInteger or getIntValue; SQL NULL becomes null.
		 */
		private JSONArray resultSetToJsonArry(ResultSet rs) throws Exception, JSONException {
			JSONArray array = new JSONArray();
			// 获取列数
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			// 遍历ResultSet中的每条数据
			while (rs.next()) {
				JSONObject jsonObj = new JSONObject();
				// 遍历每一列
				for (int i = 1; i <= columnCount; i++) {
					String columnName = metaData.getColumnLabel(i);
					String value = rs.getString(columnName);
					jsonObj.put(columnName, value);
				}

				array.add(jsonObj);
			}
			return array;
		}

		public MySqlExcuter() throws Exception {
			String driverName = "com.mysql.jdbc.Driver";
			// Settings come from the configdb.url, configdb.user and configdb.password system
			// properties, with built-in defaults when unset.
			String dbURL = System.getProperty("configdb.url", "jdbc:mysql://203.0.113.10:3306/configsys?useSSL=false&useUnicode=true&characterEncoding=utf-8&allowMultiQueries=true");
			String userName = System.getProperty("configdb.user", "<DB_USER>");
			String userPwd = System.getProperty("configdb.password", "<DB_PASSWORD>");
			con = null;
			Class.forName(driverName);
			con = DriverManager.getConnection(dbURL, userName, userPwd);
		}

		@Override
		public JSONArray executeQuery(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				// The rows are read fully before the try block closes the Statement, which also
				// closes this ResultSet.
				ResultSet executeQuery = st.executeQuery(sql);
				return resultSetToJsonArry(executeQuery);
			}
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
				return st.execute(sql);
			}
		}

		/**
		 * Runs one INSERT asking for generated keys and returns the first key as an int, or 0 when
		 * the driver returns none.
		 */
		@Override
		public int insertOne(String sql) throws Exception {
			try (Statement st = con.createStatement()) {
				st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
				ResultSet keys = st.getGeneratedKeys();
				return keys.next() ? keys.getInt(1) : 0;
			}
		}

	}

}
