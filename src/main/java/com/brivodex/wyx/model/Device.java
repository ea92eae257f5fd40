/*
 * Holds one device entry as plain strings, isvalid and both dates included, so callers compare or
 * parse them; fields are set only by the constructor and read through getters.
 */
package com.brivodex.wyx.model;

/**
 * 账号下的一台设备
 */
public class Device {

	private String id;
	private String device_info;// 设备信息
	private String device_type;// 设备类型
	private String isvalid;// 是否启用
	private String dateactive;// 激活时间
	private String createtime;// 创建时间

	public Device(String id, String device_info, String device_type, String isvalid, String dateactive,
			String createtime) {
		this.id = id;
		this.device_info = device_info;
		this.device_type = device_type;
		this.isvalid = isvalid;
		this.dateactive = dateactive;
		this.createtime = createtime;
	}

	public String getId() {
		return id;
	}

	public String getDevice_info() {
		return device_info;
	}

	public String getDevice_type() {
		return device_type;
	}

	public String getIsvalid() {
		return isvalid;
	}

	public String getDateactive() {
		return dateactive;
	}

	public String getCreatetime() {
		return createtime;
	}
}
