/*
 * Shared constants: the failure and success toast texts, the contacts permission pair, and the
 * server endpoints, each built by appending a path to BASE_URL, which is itself built from PORT.
 * The tests start their server on PORT and compare toasts against ERROR and SUCCESS, so the tests
 * follow any change to these values.
 */
package com.brivodex.wyx.utils;

import android.Manifest;

/**
 * 常量：提示文字、权限、服务器地址
 */
public class Constants {

	public static final String ERROR = "网络异常，请稍后再试";
	public static final String SUCCESS = "操作成功";

	// 通讯录读写权限
	public static final String[] Per_CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

	// 服务器地址（本机的服务器替身）
	public static final int PORT = 18380;
	/**
	 * These Strings are compile-time constants built from PORT, so the compiler inlines them into
	 * the classes that use them; after changing PORT, every user must be rebuilt.
	 */
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	// 账号
	public static final String login = BASE_URL + "/login";
	public static final String register = BASE_URL + "/register";
	public static final String sendsms = BASE_URL + "/sendsms";
	public static final String checkVerifyCode = BASE_URL + "/checkVerifyCode";
	public static final String forgetPassword = BASE_URL + "/forgetPassword";
	public static final String changePassword = BASE_URL + "/changePassword";
	public static final String bindPhone = BASE_URL + "/bindPhone";
	public static final String changePhone = BASE_URL + "/changePhone";
	// 激活、设备
	public static final String useractive = BASE_URL + "/useractive";
	public static final String qquseractive = BASE_URL + "/qquseractive";
	public static final String all_devices = BASE_URL + "/all_devices";
	public static final String optDevice = BASE_URL + "/optDevice";
	// 行业、消息、云端、更新
	public static final String getIndustryList = BASE_URL + "/getIndustryList";
	public static final String getNotice = BASE_URL + "/getNotice";
	public static final String yunlists = BASE_URL + "/yunlists";
	public static final String yunDetail = BASE_URL + "/yunDetail";
	public static final String isUpdate = BASE_URL + "/isUpdate";
	public static final String updateTelInfo = BASE_URL + "/updateTelInfo";
	public static final String updateYunInfo = BASE_URL + "/updateYunInfo";
	// 取号
	public static final String getAreaTels = BASE_URL + "/getAreaTels";
	public static final String getNumPartTels = BASE_URL + "/getNumPartTels";
	public static final String getIndustryTels = BASE_URL + "/getIndustryTels";
	public static final String GetCuteTels = BASE_URL + "/GetCuteTels";
	// 微信号查询
	public static final String checkWx = BASE_URL + "/checkWx";
}
