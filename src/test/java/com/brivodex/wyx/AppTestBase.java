package com.brivodex.wyx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.contacts.ContactsProvider;
import stubs.server.StubServer;

/**
 * The host as a phone gives it: the server stand-in on 127.0.0.1, the contacts store, and the contacts
 * permissions granted as a user grants them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		server = StubServer.start(Constants.PORT);
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
	}

	/** A mobile number no account on the stand-in has yet. */
	protected static String newPhone() {
		return "139" + (10000000 + new Random().nextInt(89999999));
	}

	/** Posts a form to one of the server stand-in's calls, as the app's HttpUtils does. */
	protected String post(String call, String form) throws Exception {
		return HttpUtils.doPost(Constants.BASE_URL + "/" + call, form);
	}

	/** Registers an account for this phone on the server stand-in (password 123456) and returns its user. */
	protected JSONObject registerUser(String phone) throws Exception {
		post("sendsms", "telephone=" + phone + "&type=1&country_code=86");
		String code = server.lastCode(phone, 1);
		String body = post("register", "telephone=" + phone + "&password=123456&verifyCode=" + code
				+ "&country_code=86&" + HttpUtils.device2param(app));
		return JSON.parseObject(body).getJSONObject("data");
	}

	/** Registers an account and stores its user as a login does. */
	protected JSONObject loggedInUser() throws Exception {
		JSONObject user = registerUser(newPhone());
		SPUtils.putuserinfo(app, user);
		return user;
	}

	/**
	 * The licence stand-in never activates, so the import jobs begin behind the check: the test's own
	 * code stores an activated user in the preferences.
	 */
	protected JSONObject activatedUser() throws Exception {
		JSONObject user = loggedInUser();
		SPUtils.put(app, "isvalid", 1);
		return user;
	}

	/**
	 * Lets the main looper and the background tasks run until the condition holds (at most 30 s). The main
	 * looper's clock moves on with the real one, so a shown screen lays out every frame, as on a phone.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Every text the view tree shows, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
