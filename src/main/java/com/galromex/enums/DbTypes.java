/*
 * Lists the database kinds an executer can report as its type.
 */
package com.galromex.enums;

/** 数据库类型 */
public enum DbTypes {
	mysql, postgres, mssql, sqlserver
}
