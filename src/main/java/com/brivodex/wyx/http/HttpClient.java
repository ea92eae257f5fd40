/*
 * Wraps each server endpoint as a static method that form-posts a parameter map to a URL from
 * Constants. Most go through post, which enqueues the call on the shared OkHttp client and hands
 * the body or the error to an HttpResponseHandler on the main thread. updateTelInfo and
 * updateYunInfo go through postSync instead, which blocks the caller and throws IOException, so
 * they must run off the main thread. Both paths build the request in buildRequest.
 */
package com.brivodex.wyx.http;

import android.os.Handler;
import android.os.Looper;

import com.brivodex.wyx.utils.Constants;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器接口：表单 POST，回调在主线程
 */
public class HttpClient {

	// 共用的 OkHttpClient（HttpUtils 也用它）
	static final OkHttpClient client = new OkHttpClient();

	public static void login(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.login, params, handler);
	}

	public static void register(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.register, params, handler);
	}

	public static void sendsms(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.sendsms, params, handler);
	}

	public static void checkVerifyCode(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.checkVerifyCode, params, handler);
	}

	public static void forgetPassword(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.forgetPassword, params, handler);
	}

	public static void changePassword(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.changePassword, params, handler);
	}

	public static void bindPhone(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.bindPhone, params, handler);
	}

	public static void changePhone(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.changePhone, params, handler);
	}

	public static void useractive(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.useractive, params, handler);
	}

	public static void qquseractive(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.qquseractive, params, handler);
	}

	public static void all_devices(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.all_devices, params, handler);
	}

	public static void optDevice(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.optDevice, params, handler);
	}

	public static void getIndustryList(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.getIndustryList, params, handler);
	}

	public static void getNotice(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.getNotice, params, handler);
	}

	public static void yunlists(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.yunlists, params, handler);
	}

	public static void yunDetail(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.yunDetail, params, handler);
	}

	public static void isUpdate(Map<String, String> params, HttpResponseHandler handler) {
		post(Constants.isUpdate, params, handler);
	}

	/**
	 * 上传号码（后台线程里同步调用）
	 */
	public static String updateTelInfo(Map<String, String> params) throws IOException {
		return postSync(Constants.updateTelInfo, params);
	}

	/**
	 * 上报云端导入数量（后台线程里同步调用）
	 */
	public static String updateYunInfo(Map<String, String> params) throws IOException {
		return postSync(Constants.updateYunInfo, params);
	}

	/**
	 * Form-encodes every map entry; a null value is sent as an empty field rather than left out,
	 * so the server still sees the key. Example: {token=null} posts "token=".
	 */
	private static Request buildRequest(String url, Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			builder.add(entry.getKey(), value == null ? "" : value);
		}
		return new Request.Builder().url(url).post(builder.build()).build();
	}

	/**
	 * Same request as post, but executed on the calling thread through HttpUtils.execute.
	 */
	private static String postSync(String url, Map<String, String> params) throws IOException {
		return HttpUtils.execute(buildRequest(url, params));
	}

	private static void post(String url, Map<String, String> params, final HttpResponseHandler handler) {
		final Request request = buildRequest(url, params);
		// enqueue runs the callbacks on an OkHttp worker thread, which is why every result is
		// reposted to the main looper below.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				failure(handler, request, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A non-2xx status goes to onFailure as an IOException such as "HTTP 500"; the
					// finally block still closes the response after this return.
					if (!response.isSuccessful()) {
						failure(handler, request, new IOException("HTTP " + response.code()));
						return;
					}
					// The body is read here on the worker thread because string() does network
					// I/O; only the finished text crosses to the main thread.
					final String body = response.body().string();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(body);
						}
					});
				} catch (IOException e) {
					failure(handler, request, e);
				} finally {
					// Closing releases the connection on every path, after the body has been read
					// or abandoned.
					response.close();
				}
			}
		});
	}

	/**
	 * Shared by all three error paths, so onFailure, like onSuccess, runs on the main thread.
	 */
	private static void failure(final HttpResponseHandler handler, final Request request, final IOException e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onFailure(request, e);
			}
		});
	}
}
