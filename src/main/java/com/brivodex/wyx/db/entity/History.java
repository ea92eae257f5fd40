/*
 * ORMLite entity for one row of tb_history: who imported, how many numbers, when and by which
 * method.
 */
package com.brivodex.wyx.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 导入历史记录
 */
@DatabaseTable(tableName = "tb_history")
public class History {

	/**
	 * ORMLite fills the id on insert; it stays 0 in objects built by the four-argument
	 * constructor.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "username")
	private String username;// 账号 guid
	@DatabaseField(columnName = "num")
	private int num;// 导入数量
	@DatabaseField(columnName = "datetime")
	private String datetime;// 时间
	@DatabaseField(columnName = "type")
	private String type;// 导入方式

	/**
	 * ORMLite builds the rows it reads through this no-argument constructor.
	 */
	public History() {
	}

	public History(String username, int num, String datetime, String type) {
		this.username = username;
		this.num = num;
		this.datetime = datetime;
		this.type = type;
	}

	public int getNum() {
		return num;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getType() {
		return type;
	}
}
