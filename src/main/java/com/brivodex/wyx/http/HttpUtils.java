/*
 * Builds the device parameters that go with requests, either into a caller's map or as an encoded
 * form string, and runs blocking POSTs on HttpClient's shared client. execute is the common
 * blocking path, used by doPost and by HttpClient's sync methods, and checkWxMobile builds on
 * doPost.
 */
package com.brivodex.wyx.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.DeviceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设备参数、同步 POST、微信号查询
 */
public class HttpUtils {

	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * 把设备参数加进 param 并返回它
	 */
	public static Map<String, String> device2param(Map<String, String> param, Context context) {
		param.put("sys", "wyxphone");
		param.put("deviceCode", DeviceUtil.getDeviceId(context));
		param.put("deviceCode2", DeviceUtil.getAndroidId(context));
		param.put("deviceCode3", DeviceUtil.getDeviceCpu());
		param.put("deviceCode4", DeviceUtil.getIMEI(context));
		param.put("deviceCode5", DeviceUtil.getIMSI(context));
		param.put("deviceCode6", DeviceUtil.getLocalMacAddressFromWifiInfo(context));
		param.put("deviceInfo", DeviceUtil.getDeviceInfo());
		// The map is changed in place; returning it only allows chaining.
		return param;
	}

	/**
	 * 设备参数的表单串：sys=wyxphone&deviceCode=...
	 */
	public static String device2param(Context context) {
		// LinkedHashMap keeps the put order, so the string starts with sys=wyxphone and lists
		// deviceCode through deviceInfo in order.
		Map<String, String> param = device2param(new LinkedHashMap<String, String>(), context);
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Only values are URL-encoded; the keys are fixed ASCII names.
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 同步 POST 表单串，返回响应内容
	 */
	public static String doPost(String url, String params) throws IOException {
		// params goes out as the raw body, so it must already be form-encoded, as
		// device2param(Context) and checkWxMobile produce.
		return execute(new Request.Builder().url(url).post(RequestBody.create(FORM, params)).build());
	}

	/**
	 * 同步执行请求，非 2xx 抛 IOException
	 */
	static String execute(Request request) throws IOException {
		Response response = HttpClient.client.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			// The body is read before the finally block closes the response.
			return response.body().string();
		} finally {
			response.close();
		}
	}

	/**
	 * 查询号码是否开通微信
	 */
	public static boolean checkWxMobile(String mobile) throws IOException {
		String body = doPost(Constants.checkWx, "mobile=" + URLEncoder.encode(mobile, "UTF-8"));
		JSONObject object = JSON.parseObject(body);
		// getBooleanValue reads a missing key as false, so only {"result":true,"data":true} gives
		// true; with result false the answer is false whatever data holds.
		return object.getBooleanValue("result") && object.getBooleanValue("data");
	}
}
