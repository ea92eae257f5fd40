/*
 * Keeps settings and the logged-in user in one private preferences file. put and get choose the
 * typed accessor from the class of the value. putuserinfo and clearuserinfo walk the same two key
 * lists, so a key added to either list is both stored by the one and removed by the other.
 */
package com.brivodex.wyx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

/**
 * SharedPreferences 读写，全部存在一个文件里
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static final String[] STR_KEYS = {"username", "guid", "mobile", "token", "img", "province",
			"city"};
	private static final String[] INT_KEYS = {"isvalid", "status", "power_count", "maxDevice",
			"activeDevice", "device_id", "isBindMobile"};

	/**
	 * 按值的类型保存
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			// Any other type is stored as its toString text, so a Long saved here must be read
			// back with a String default; a null value throws NullPointerException here.
			editor.putString(key, object.toString());
		}
		// apply updates the in-memory values at once and writes the file in the background, so a
		// get right afterwards already sees the new value.
		editor.apply();
	}

	/**
	 * 按默认值的类型读取，没有时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		// For a default of any other type the file is not read at all.
		return defaultObject;
	}

	/**
	 * 保存服务器返回的用户信息
	 */
	public static void putuserinfo(Context context, JSONObject user) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// 没有的字段（null）不存，读取时取各自的默认值（如默认头像）
		for (String key : STR_KEYS) {
			editor.putString(key, user.getString(key));
		}
		for (String key : INT_KEYS) {
			// fastjson's getIntValue gives 0 for a missing field, so absent int fields are stored
			// as 0 instead of being skipped.
			editor.putInt(key, user.getIntValue(key));
		}
		editor.putBoolean("islogin", true);
		editor.apply();
	}

	/**
	 * 清除用户信息，保留 "<guid>_..." 计数
	 */
	public static void clearuserinfo(Context context) {
		SharedPreferences.Editor editor = getSp(context).edit();
		for (String key : STR_KEYS) {
			editor.remove(key);
		}
		for (String key : INT_KEYS) {
			editor.remove(key);
		}
		editor.remove("islogin");
		editor.apply();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
