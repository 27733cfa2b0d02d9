/*
 * Holds one table's shape: its name, its kind, a tree flag, and insertion-ordered maps of fields
 * and indexes keyed by name. Output order for fields comes from each field's orderid, not from map
 * order. The three index names derived from tablen give each table distinct names for its primary,
 * code and code-plus-lineid indexes. Indexs compares only by uniqueness and the comma-joined field
 * list, so indexes with different names or operation types can still be equal.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.annotation.JSONField;
import com.galromex.common.utils.StringUtils;
import com.galromex.enums.TableTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 表：字段与索引 */
public class Table {
	private String tablen;
	private TableTypes tabtype = TableTypes.normal;
	private boolean treetab;
	private Map<String, TableField> fieldMap = new LinkedHashMap<String, TableField>();
	private Map<String, Indexs> indexMap = new LinkedHashMap<String, Indexs>();

	public String getTablen() {
		return tablen;
	}

	public void setTablen(String tablen) {
		this.tablen = tablen;
	}

	public TableTypes getTabtype() {
		return tabtype;
	}

	// 空的 tabtype 为普通表
	public void setTabtype(String tabtype) {
		// A non-empty name must match an enum constant exactly, such as master; any other value
		// makes valueOf throw IllegalArgumentException.
		this.tabtype = StringUtils.isEmpty(tabtype) ? TableTypes.normal : TableTypes.valueOf(tabtype);
	}

	public boolean getTreetab() {
		return treetab;
	}

	public void setTreetab(boolean treetab) {
		this.treetab = treetab;
	}

	public Map<String, TableField> getFieldMap() {
		return fieldMap;
	}

	public void setFieldMap(Map<String, TableField> fieldMap) {
		this.fieldMap = fieldMap;
	}

	public Map<String, Indexs> getIndexMap() {
		return indexMap;
	}

	// 按 orderid 排序的字段
	@JSONField(serialize = false)
	public List<Entry<String, TableField>> getFieldListSortedByORDINAL_POSITION() {
		// Sorts a copy of the entries and leaves the map's own order untouched; List.sort is
		// stable, so equal orderids keep map order.
		List<Entry<String, TableField>> list = new ArrayList<Entry<String, TableField>>(fieldMap.entrySet());
		list.sort(Comparator.comparingInt(e -> e.getValue().getOrderid()));
		return list;
	}

	// 索引名由表名生成，各表不重复
	@JSONField(serialize = false)
	public String getIndexNameFakerPk() {
		// For tablen my_item this gives my_item_fakerpk; the code and line names below follow the
		// same pattern.
		return tablen + "_fakerpk";
	}

	@JSONField(serialize = false)
	public String getIndexNameCode() {
		return tablen + "_code";
	}

	@JSONField(serialize = false)
	public String getIndexNameLine() {
		return tablen + "_code_lineid";
	}

	/** 索引 */
	public static class Indexs {
		private String name;
		private boolean unique;
		private String operationType;
		private List<TableField> fieldsList = new ArrayList<TableField>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isUnique() {
			return unique;
		}

		public void setUnique(boolean unique) {
			this.unique = unique;
		}

		public String getOperationType() {
			return operationType;
		}

		public void setOperationType(String operationType) {
			this.operationType = operationType;
		}

		public List<TableField> getFieldsList() {
			return fieldsList;
		}

		// 字段名以 "," 连接，无空格
		public String getFields() {
			StringBuilder sb = new StringBuilder();
			for (TableField field : fieldsList) {
				sb.append(field.getFieldname()).append(",");
			}
			// Drops the trailing comma: fields qty then price give qty,price, and no fields give
			// an empty string.
			return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		}

		// 唯一性与字段相同即相等
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Indexs)) {
				return false;
			}
			Indexs other = (Indexs) obj;
			// Field order matters, so qty,price is not equal to price,qty; name and operationType
			// are not compared.
			return unique == other.unique && getFields().equals(other.getFields());
		}
	}
}
