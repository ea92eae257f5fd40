/*
 * HttpClient.post calls onSuccess with a 2xx reply's body, else onFailure, on the main thread.
 */
package com.brivodex.wyx.http;

import java.io.IOException;

import okhttp3.Request;

/**
 * 网络请求回调（在主线程调用）
 */
public abstract class HttpResponseHandler {

	public abstract void onSuccess(String body);

	public abstract void onFailure(Request request, IOException e);
}
