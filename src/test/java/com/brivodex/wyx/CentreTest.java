/*
 * Drives the main screen and its personal centre, the number upload screen, the web page screen
 * and the update check against the server that AppTestBase starts. startMain fills controller and
 * main for the tests that need the main screen. tap clicks a view, runs the main looper and takes
 * the next started intent, so each screen change is read once and checked by its target class. A
 * logged-in state is made by storing the user through SPUtils, as a login would.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.DeviceActivity;
import com.brivodex.wyx.activity.EditpassActivity;
import com.brivodex.wyx.activity.MainActivity;
import com.brivodex.wyx.activity.RegisterActivity;
import com.brivodex.wyx.activity.SettingActivity;
import com.brivodex.wyx.activity.UploadTelActivity;
import com.brivodex.wyx.activity.WebViewActivity;
import com.brivodex.wyx.activity.WxloginActivity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The start, the personal centre, uploading numbers, the web pages and the update check. */
public class CentreTest extends AppTestBase {

	/**
	 * Only startMain sets these; tests that build another activity leave them null.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps a view of the main screen and returns the screen it opened (null for none). */
	private Intent tap(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so a later tap is never mistaken
		// for the screen opened by an earlier one.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String target(Intent i) {
		// A null intent, meaning nothing was started, maps to null so that assertEquals reports it
		// instead of throwing.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void startShowsEntriesAndCentre() throws Exception {
		startMain();
		String shown = texts(main.findViewById(android.R.id.content));
		// The update entry must match exactly, including the two spaces before the version.
		for (String entry : new String[]{"区域导入", "号段导入", "行业导入", "靓号导入", "登录", "注册", "使用帮助",
				"检查更新  1.0", "关于我们", "退出登录"}) {
			assertTrue(entry + " in\n" + shown, shown.contains(entry));
		}
		// logged out, an entry sends the user to the login screen
		assertEquals(WxloginActivity.class.getName(), target(tap(R.id.tv_main_msg)));
	}

	@Test
	public void centreLoggedOutThenLoggedIn() throws Exception {
		startMain();
		// Before any login, the login and register row is visible and entries that need an account
		// open the login screen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_action_button).getVisibility());
		assertEquals(WxloginActivity.class.getName(), target(tap(R.id.tv_login)));
		assertEquals(RegisterActivity.class.getName(), target(tap(R.id.tv_register)));
		assertEquals(WxloginActivity.class.getName(), target(tap(R.id.tv_upload)));

		// a login stores the user; back on the main screen the centre shows it
		JSONObject user = loggedInUser();
		// The user is stored behind the running screen, so the test pauses and resumes it and
		// expects the centre to show the stored username and hide the login and register row.
		controller.pause().resume();
		assertEquals(user.getString("username"), text(R.id.tv_user_name));
		assertEquals(View.GONE, main.findViewById(R.id.ll_action_button).getVisibility());
		final ImageView head = (ImageView) main.findViewById(R.id.iv_user_head);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Picasso batches its results on a delay of the (paused) clock
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Each poll moves the paused main clock on a further 100 ms, on top of waitFor's
				// own 20 ms, until the head image has been set.
				return head.getDrawable() != null && head.getDrawable().getIntrinsicWidth() == 1;
			}
		});

		Intent help = tap(R.id.tv_help);
		assertEquals(WebViewActivity.class.getName(), target(help));
		// The help and about entries open the same web screen and differ only in their title and
		// url extras.
		assertEquals("使用帮助", help.getStringExtra("title"));
		assertEquals("http://app.company.example/help/wyxphone/index.html", help.getStringExtra("url"));
		assertEquals("关于我们", tap(R.id.tv_about).getStringExtra("title"));
		assertEquals(SettingActivity.class.getName(), target(tap(R.id.tv_setting)));
		assertEquals(DeviceActivity.class.getName(), target(tap(R.id.tv_device)));
		assertEquals(EditpassActivity.class.getName(), target(tap(R.id.tv_xgmm)));
		assertEquals(UploadTelActivity.class.getName(), target(tap(R.id.tv_upload)));

		tap(R.id.tv_logout);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isFinishing();
			}
		});
		// Once logout has finished the screen, SPUtils.get returns its defaults, because
		// clearuserinfo removed islogin and token.
		assertFalse((Boolean) SPUtils.get(app, "islogin", false));
		assertEquals("", SPUtils.get(app, "token", ""));
	}

	@Test
	public void uploadNumbersMakesCloudList() throws Exception {
		JSONObject user = loggedInUser();
		UploadTelActivity a = Robolectric.buildActivity(UploadTelActivity.class).setup().get();
		EditText et = (EditText) a.findViewById(R.id.et_tels);
		// Input made only of spaces, a full-width comma and a newline counts as empty and must
		// give the empty-input toast.
		et.setText(" ，\n");
		a.findViewById(R.id.bt_upload).performClick();
		assertEquals(a.getString(R.string.upload_tel_empty), ShadowToast.getTextOfLatestToast());

		// Newlines and full-width commas both separate numbers, so this uploads three of them.
		et.setText("13800000001\n13800000002，13800000003");
		a.findViewById(R.id.bt_upload).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.SUCCESS.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("", et.getText().toString());
		// The upload is checked on the server side: the user's cloud lists hold one entry of type
		// "7" whose count covers all three numbers.
		JSONArray lists = JSON.parseObject(post("yunlists", "token=" + user.getString("token"))).getJSONArray("data");
		assertEquals(1, lists.size());
		assertEquals("7", lists.getJSONObject(0).getString("type"));
		assertEquals(3, lists.getJSONObject(0).getIntValue("all_count"));
	}

	@Test
	public void webPageShowsTitleAndUrl() throws Exception {
		Intent i = new Intent(app, WebViewActivity.class).putExtra("title", "关于我们").putExtra("url", "http://www.company.example");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("关于我们", ((TextView) a.findViewById(R.id.textHeadTitle)).getText().toString());
		// The activity must copy the title extra into its header and load the url extra into its
		// WebView.
		assertEquals("http://www.company.example", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void updateCheckSameThenNewerVersion() throws Exception {
		startMain();
		final TextView update = (TextView) main.findViewById(R.id.tv_update);
		update.performClick();
		// The update entry stays unclickable while a check runs, so the test knows the answer has
		// arrived when the entry becomes clickable again.
		assertFalse(update.isClickable());
		waitUntilClickable(update);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The stand-in takes its latest version at start: one that is newer than the app's.
		server.stop();
		// The server is restarted with version "2.0", which the check must treat as newer than the
		// app's own version.
		server = StubServer.start(Constants.PORT, "2.0");
		try {
			update.performClick();
			waitUntilClickable(update);
			Dialog tips = ShadowDialog.getLatestDialog();
			assertTrue(texts(tips.getWindow().getDecorView()).contains("升级提示"));
			GateTest.button(tips, "立即升级").performClick();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			// Accepting the upgrade opens a view intent on the versioned download path under
			// BASE_URL.
			assertEquals(Constants.BASE_URL + "/download/wyx-2.0.apk", download.getDataString());
			assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		} finally {
			// The finally block brings back a server with the default version, so later tests get
			// the usual answer.
			server.stop();
			server = StubServer.start(Constants.PORT);
		}
	}

	private static void waitUntilClickable(final View v) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.isClickable();
			}
		});
	}
}
