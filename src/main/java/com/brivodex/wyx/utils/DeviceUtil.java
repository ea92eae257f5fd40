/*
 * Reads device identifiers from the telephony service, the secure settings, WiFi and Build. Every
 * reader passes its value through nz. Every reader that takes a Context also catches any
 * Exception, so callers get "" instead of null or a thrown permission error.
 */
package com.brivodex.wyx.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备识别码。系统拒绝（无权限、无 SIM 卡、无 WiFi）时返回 ""
 */
public class DeviceUtil {

	/**
	 * 设备号（TelephonyManager.getDeviceId）
	 */
	public static String getDeviceId(Context context) {
		try {
			return nz(getTm(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Settings.Secure.ANDROID_ID
	 */
	public static String getAndroidId(Context context) {
		try {
			return nz(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * CPU（Build.HARDWARE）
	 */
	public static String getDeviceCpu() {
		// Build fields are static strings that need no permission, so this method and
		// getDeviceInfo have no try.
		return nz(Build.HARDWARE);
	}

	/**
	 * IMEI（TelephonyManager.getImei）
	 */
	public static String getIMEI(Context context) {
		try {
			return nz(getTm(context).getImei());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * IMSI（TelephonyManager.getSubscriberId）
	 */
	public static String getIMSI(Context context) {
		try {
			return nz(getTm(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * WiFi 的 MAC 地址
	 */
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		try {
			// A null manager or null connection info throws NullPointerException here, which the
			// catch turns into "".
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return nz(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 厂商 + 型号
	 */
	public static String getDeviceInfo() {
		// If both fields are null, the result is a single space, not "".
		return nz(Build.MANUFACTURER) + " " + nz(Build.MODEL);
	}

	private static TelephonyManager getTm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
