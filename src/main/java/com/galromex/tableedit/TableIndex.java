/*
 * Describes one table index: its name, its column list kept as a single string, and whether it is
 * unique. It has only accessors, overrides no clone or equals, and its table id is an Integer
 * where TableField uses a String.
 */
package com.galromex.tableedit;

import com.galromex.common.persistence.DataEntity;

public class TableIndex extends DataEntity<TableIndex> implements Cloneable
{
	private static final long  serialVersionUID = 1L;
	private Integer            tableid;
	private String             indexname;
	private String             columns;
	private boolean            isunique;

	public Integer getTableid()
	{
		return tableid;
	}

	public void setTableid(Integer tableid)
	{
		this.tableid = tableid;
	}

	public String getIndexname()
	{
		return indexname;
	}

	public void setIndexname(String indexname)
	{
		this.indexname = indexname;
	}

	public String getColumns()
	{
		return columns;
	}

	public void setColumns(String columns)
	{
		this.columns = columns;
	}

	public boolean isIsunique()
	{
		return isunique;
	}

	public void setIsunique(boolean isunique)
	{
		this.isunique = isunique;
	}

}
