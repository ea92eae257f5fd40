// Stand-in for Baidu's statistics SDK com.baidu.mobstat.StatService (no registry serves it).
// An analytics service: this one records and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void start(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
