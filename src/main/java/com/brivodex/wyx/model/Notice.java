/*
 * Holds a message's title, content and time; being Serializable it can go into an Intent or
 * Bundle, and NoticeListViewAdapter shows its content and time.
 */
package com.brivodex.wyx.model;

import java.io.Serializable;

/**
 * 一条消息
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String createtime;

	public Notice(String title, String content, String createtime) {
		this.title = title;
		this.content = content;
		this.createtime = createtime;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
