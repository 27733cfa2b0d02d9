/*
 * Describes one table column and its schema attributes, serialized with fastjson limited to the
 * listed properties. Database-specific type names given as strings are folded into DataTypes
 * constants through a shared lookup map built once when the class loads. equals and getDeffer run
 * the same attribute-by-attribute comparison of two columns: type, nullability, length for VARCHAR
 * and NUMERIC, precision for NUMERIC, and default value. equals returns one boolean, while
 * getDeffer returns each result separately in a new TableFieldDeffer.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.annotation.JSONType;
import com.galromex.common.persistence.DataEntity;
import com.galromex.common.persistence.Page;
import com.galromex.enums.DataTypes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

/**
 * Only these properties are serialized, so orderid, EXTRA, updatedb, builtin, defaultsort,
 * isIdentity and deffer are left out; "fieldtype" is read through getFieldtype, which gives the
 * constant's name as a string.
 */
@JSONType(includes = {"id", "tableid", "fieldname", "ispk", "CONSTRAINT", "fielddesc", "fieldlength", "fieldprecision", "fieldtype", "isnullable", "defvalue", "updateOperationType"})
public class TableField extends DataEntity<TableField> implements Cloneable
{
	// Maps upper-case vendor type names to the name of a DataTypes constant; setFieldtype(String)
	// reads it and nothing in this class writes to it after the static block.
	private static HashMap<String, String> dataTypeMap;
	private static final long  serialVersionUID = 1L;
	private String             tableid;
	String                     fieldname;
	// 字段排序
	private int                orderid;
	private String				EXTRA;
	int                        ispk;
	String                     fielddesc;
	Integer                    fieldlength;
	Integer                    fieldprecision;
	private DataTypes          fieldtype;												  // 字段类型名称
	boolean                    isnullable;
	private boolean            updatedb;
	private boolean            builtin;
	String                     defvalue;
	private String             defaultsort;
	private boolean 		   isIdentity;
	/**
	 * 用于Mysql的主键约束名，type:PRIMARY KEY
	 */
	private String CONSTRAINT;
	/**
	 * 比较操作
	 */
	private String updateOperationType;

	// Holds only what setDeffer was given; getDeffer(Object) builds and returns a separate
	// instance and leaves this field unchanged.
	private TableFieldDeffer deffer; 
	
	public TableFieldDeffer getDeffer() {
		return deffer;
	}

	public void setDeffer(TableFieldDeffer deffer) {
		this.deffer = deffer;
	}

	// 将各数据库的类型名归并为 DataTypes 中的基本类型
	static
	{

		// A static initializer runs once per class load, so the map is filled exactly once here.
		if (dataTypeMap == null)
		{
			dataTypeMap = new HashMap<String, String>();

			// Keys must stay upper case because setFieldtype upper-cases its argument before the
			// lookup.
			dataTypeMap.put("NVARCHAR", "VARCHAR");
			dataTypeMap.put("CHAR", "VARCHAR");
			dataTypeMap.put("NCHAR", "VARCHAR");
			dataTypeMap.put("CHARACTER VARYING", "VARCHAR");
			dataTypeMap.put("NVARCHAR(MAX)", "VARCHAR");
			dataTypeMap.put("VARCHAR(MAX)", "VARCHAR");
			dataTypeMap.put("UNIQUEIDENTIFIER", "VARCHAR");
			dataTypeMap.put("XML", "VARCHAR");

			dataTypeMap.put("DECIMAL", "NUMERIC");
			dataTypeMap.put("FLOAT", "NUMERIC");
			dataTypeMap.put("MONEY", "NUMERIC");
			dataTypeMap.put("SMALLMONEY", "NUMERIC");
			dataTypeMap.put("REAL", "NUMERIC");

			dataTypeMap.put("TINYINT", "INT");
			dataTypeMap.put("SMALLINT", "INT");
			dataTypeMap.put("MEDIUMINT", "INT");
			dataTypeMap.put("INTEGER", "INT");

			dataTypeMap.put("TINYTEXT", "TEXT");
			dataTypeMap.put("MEDIUMTEXT", "TEXT");
			dataTypeMap.put("LONGTEXT", "TEXT");
			dataTypeMap.put("NTEXT", "TEXT");

			// DATE and TIMESTAMP both fold to DATETIME, so once parsed the type no longer tells a
			// date-only column from a timestamp.
			dataTypeMap.put("DATE", "DATETIME");
			dataTypeMap.put("TIMESTAMP", "DATETIME");
			dataTypeMap.put("SMALLDATE", "DATETIME");
			dataTypeMap.put("SMALLDATETIME", "DATETIME");
			dataTypeMap.put("DATETIME2", "DATETIME");
			dataTypeMap.put("TIMESTAMP WITHOUT TIME ZONE", "DATETIME");
		}
	}

	public String getFieldname()
	{
		return fieldname;
	}

	public void setFieldname(String fieldname)
	{
		this.fieldname = fieldname;
	}

	public int getIspk()
	{
		return ispk;
	}

	public void setIspk(int pkIndex)
	{
		this.ispk = pkIndex;
	}

	public String getFielddesc()
	{
		return fielddesc;
	}

	public void setFielddesc(String fielddesc)
	{
		this.fielddesc = fielddesc;
	}

	public Integer getFieldlength()
	{
		return fieldlength;
	}

	public void setFieldlength(Integer fieldlength)
	{
		this.fieldlength = fieldlength;
	}

	public Integer getFieldprecision()
	{
		return fieldprecision;
	}

	public void setFieldprecision(Integer fieldprecision)
	{
		this.fieldprecision = fieldprecision;
	}

	public boolean getIsnullable()
	{
		return isnullable;
	}

	public Page<TableField> getPage()
	{
		return null;
	}

	public void setIsnullable(boolean isnullable)
	{
		this.isnullable = isnullable;
	}

	public String getDefvalue()
	{
		return defvalue;
	}

	public void setDefvalue(String defvalue)
	{
		this.defvalue = defvalue;
	}

	public DataTypes getFieldtype_()
	{
		return fieldtype;
	}

	// Needs a type to have been set, because calling name() on a null fieldtype throws
	// NullPointerException.
	public String getFieldtype()
	{
		return fieldtype.name();
	}

	public void setFieldtype(DataTypes fieldtype)
	{
		this.fieldtype = fieldtype;
	}

	// For example, "decimal" becomes "DECIMAL", the map gives "NUMERIC", and the field becomes
	// DataTypes.NUMERIC. "varchar" has no map entry and goes straight to valueOf("VARCHAR"). A
	// name that matches no constant makes valueOf throw IllegalArgumentException.
	public void setFieldtype(String fieldtype)
	{
		fieldtype = fieldtype.toUpperCase();
		String change = dataTypeMap.get(fieldtype);
		this.fieldtype = DataTypes.valueOf(change != null ? change : fieldtype);
	}

	public String getTableid()
	{
		return tableid;
	}

	public void setTableid(String tableid)
	{
		this.tableid = tableid;
	}

	public String getUpdateOperationType() {
		return updateOperationType;
	}

	public void setUpdateOperationType(String updateOperationType) {
		this.updateOperationType = updateOperationType;
	}

	public String getCONSTRAINT() {
		return CONSTRAINT;
	}

	public void setCONSTRAINT(String CONSTRAINT) {
		this.CONSTRAINT = CONSTRAINT;
	}

	public int getOrderid()
	{
		return orderid;
	}

	public void setOrderid(int orderid)
	{
		this.orderid = orderid;
	}

	// Because of the folding, columns declared as TINYINT, DECIMAL or MONEY also count as numeric
	// here.
	public boolean isNumberFieldType()
	{
		return getFieldtype_().equals(DataTypes.NUMERIC) || getFieldtype_().equals(DataTypes.INT);
	}

	public String getEXTRA() {
		return EXTRA;
	}

	public void setEXTRA(String EXTRA) {
		this.EXTRA = EXTRA;
	}

	// Copies through super.clone. On CloneNotSupportedException it prints the stack trace and
	// returns null.
	@Override
	@SuppressWarnings("all")
	public TableField clone(){
		try {
			return (TableField) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// If super.equals already reports a match, that result is returned. Otherwise obj must be a
	// TableField, since any other type fails the cast with ClassCastException. Column name and
	// table id are not compared, so two columns with different names but the same shape count as
	// equal.
	@Override
	public boolean equals(Object obj) {
		boolean eq = super.equals(obj);
		if(!eq && obj != null) {
			TableField f = (TableField) obj;
			if(f != null) {
				boolean FieldtypeEQ = this.getFieldtype_().equals(f.getFieldtype_());
				// The negated XOR is true when both columns are nullable or both are not.
				boolean IsnullableEQ = !(this.getIsnullable() ^ f.getIsnullable());
				
				boolean lengthEQ = true,precisionEQ = true,defaultValueEQ = true;
				
				// The type of this side alone decides whether length is checked, so INT, TEXT and
				// other types skip the length and precision checks entirely.
				if(this.getFieldtype_().equals(DataTypes.VARCHAR) || this.getFieldtype_().equals(DataTypes.NUMERIC)) {
					Integer s1 = f.getFieldlength();
					Integer s2 = this.getFieldlength();
					// Two nulls match. One null beside a set value does not match, for example
					// null against 50 gives false.
					lengthEQ = s1 == null && s2 == null || s1 != null && s2 != null && s2.equals(s1);
					
					if(this.getFieldtype_().equals(DataTypes.NUMERIC)) {
						precisionEQ = Objects.equals(this.getFieldprecision(), f.getFieldprecision());
					}
				}
				
				// NUMERIC defaults are compared by value. For TEXT the default always counts as
				// equal. Every other type compares the default strings exactly, so "0" and "00"
				// differ on an INT column.
				if(this.getFieldtype_().equals(DataTypes.NUMERIC)) {
					// Defaults are compared as numbers, so "1.0" and "1.00" are equal. Text that is
					// not numeric throws NumberFormatException.
					defaultValueEQ = (this.getDefvalue() == null && f.getDefvalue() == null || (this.getDefvalue() != null && f.getDefvalue() != null && new BigDecimal(this.getDefvalue()).compareTo(new BigDecimal(f.getDefvalue())) == 0));
				} else
					defaultValueEQ = this.getFieldtype_().equals(DataTypes.TEXT) || (this.getDefvalue() == null && f.getDefvalue() == null || (this.getDefvalue() != null && this.getDefvalue().equals(f.getDefvalue())));
				
				// The columns are equal only when all five checks hold. A check that was skipped
				// stays at its initial true.
				eq = FieldtypeEQ && IsnullableEQ && lengthEQ && precisionEQ && defaultValueEQ;
			}
		}
		return eq;
	}
	
	// All flags of the new TableFieldDeffer start true. So when super.equals matches, or obj is
	// null, every flag stays true and isEqual() returns true.
	public TableFieldDeffer getDeffer(Object obj) {
		boolean eq = super.equals(obj);
		TableFieldDeffer tableFieldDeffer = new TableFieldDeffer();
		if(!eq && obj != null) {
			TableField f = (TableField) obj;
			if(f != null) {
				tableFieldDeffer.FieldtypeEQ = this.getFieldtype_().equals(f.getFieldtype_());
				tableFieldDeffer.IsnullableEQ = !(this.getIsnullable() ^ f.getIsnullable());
				
				if(this.getFieldtype_().equals(DataTypes.VARCHAR) || this.getFieldtype_().equals(DataTypes.NUMERIC)) {
					Integer s1 = f.getFieldlength();
					Integer s2 = this.getFieldlength();
					tableFieldDeffer.lengthEQ = s1 == null && s2 == null || s1 != null && s2 != null && s2.equals(s1);
					
					if(this.getFieldtype_().equals(DataTypes.NUMERIC)) {
						tableFieldDeffer.precisionEQ = Objects.equals(this.getFieldprecision(), f.getFieldprecision());
					}
				}
				
				if(this.getFieldtype_().equals(DataTypes.NUMERIC)) {
					// BigDecimal.compareTo ignores scale, so "5" and "5.0" match, while a default
					// that is not a number throws NumberFormatException.
					tableFieldDeffer.defaultValueEQ = (this.getDefvalue() == null && f.getDefvalue() == null || (this.getDefvalue() != null && f.getDefvalue() != null && new BigDecimal(this.getDefvalue()).compareTo(new BigDecimal(f.getDefvalue())) == 0));
				} else
					tableFieldDeffer.defaultValueEQ = this.getFieldtype_().equals(DataTypes.TEXT) || (this.getDefvalue() == null && f.getDefvalue() == null || (this.getDefvalue() != null && this.getDefvalue().equals(f.getDefvalue())));
				
			}
		}
		return tableFieldDeffer;
	}
	
	public boolean isUpdatedb()
	{
		return updatedb;
	}

	public void setUpdatedb(boolean updatedb)
	{
		this.updatedb = updatedb;
	}

	public boolean isBuiltin()
	{
		return builtin;
	}

	public void setBuiltin(boolean builtin)
	{
		this.builtin = builtin;
	}

	public String getDefaultsort()
	{
		return defaultsort;
	}

	public void setDefaultsort(String defaultsort)
	{
		this.defaultsort = defaultsort;
	}

	// True when the flag is set or EXTRA contains the lower-case text "auto_increment". The match
	// is case-sensitive, so "AUTO_INCREMENT" does not count.
	public boolean isIdentity() {
		return isIdentity || this.getEXTRA() != null && this.getEXTRA().contains("auto_increment");
	}

	public void setIdentity(boolean isIdentity) {
		this.isIdentity = isIdentity;
	}
}
