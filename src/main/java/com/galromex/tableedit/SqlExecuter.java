/*
 * Runs SQL on one database, returning query rows as JSON, new row ids and its database kind.
 */
package com.galromex.tableedit;

import com.alibaba.fastjson.JSONArray;
import com.galromex.enums.DbTypes;

/** 执行器：在一个数据库上执行 sql */
public interface SqlExecuter {
	JSONArray executeQuery(String sql) throws Exception;

	boolean execute(String sql) throws Exception;

	/** 执行一条 INSERT，返回新行的 id */
	int insertOne(String sql) throws Exception;

	DbTypes getDataSourceType();
}
