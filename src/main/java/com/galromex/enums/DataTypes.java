package com.galromex.enums;

/** 字段的基本类型，各数据库的类型名经 TableField 归并到这里 */
public enum DataTypes {
	VARCHAR, NUMERIC, INT, TEXT, DATETIME, BIT
}
