/*
 * Answers two app-level questions from the platform's package and permission services: whether
 * both contacts permissions are granted, and what version name the manifest gives.
 */
package com.brivodex.wyx.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 应用信息、权限
 */
public class AppUtils {

	/**
	 * 是否同时有通讯录读、写权限
	 */
	public static boolean isContactsRole(Context context) {
		// Both checks must pass, so granting only one of READ_CONTACTS or WRITE_CONTACTS still
		// gives false.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 清单里的 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
