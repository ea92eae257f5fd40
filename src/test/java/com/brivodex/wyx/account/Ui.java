package com.brivodex.wyx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.CountryActivity;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** A user's hands on the account screens: a tap only lands on a clickable, enabled view. */
final class Ui {
	private Ui() {
	}

	/** Whether the server stand-in takes this login. */
	static boolean canLogin(String phone, String password) throws Exception {
		String body = HttpUtils.doPost(Constants.BASE_URL + "/login", "username=" + phone + "&password=" + password);
		return JSON.parseObject(body).getBooleanValue("result");
	}

	static boolean tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.isClickable() || !v.isEnabled()) {
			return false;
		}
		return v.performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the screen's country row, picks this entry of R.array.countries in the picker and hands its result back. */
	static void pickCountry(Activity a, String entry) {
		assertTrue(tap(a, R.id.layoutCountry));
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(12, asked.requestCode);
		assertEquals(CountryActivity.class.getName(), asked.intent.getComponent().getClassName());
		CountryActivity c = Robolectric.buildActivity(CountryActivity.class, asked.intent).setup().get();
		ListView list = (ListView) c.findViewById(R.id.lv_country);
		int at = Arrays.asList(c.getResources().getStringArray(R.array.countries)).indexOf(entry);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(asked.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Whether the view takes a tap. */
	static boolean on(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isClickable() && v.isEnabled();
	}

	static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The class name of the next screen the activity started, or null. */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Taps the button with this text in the dialog (the NormalDialog stand-in's buttons have no ids). */
	static void press(Dialog d, String text) {
		View b = find(d.getWindow().getDecorView(), text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		b.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		};
	}

	/** A toast with this text shown after this call (make it before the tap). */
	static Callable<Boolean> newToast(final String text) {
		final int shown = ShadowToast.shownToastCount();
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown && text.equals(toast());
			}
		};
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** The code reached the stand-in and the screen's code button counts down, locked. */
	static Callable<Boolean> codeSent(final StubServer server, final String tel, final int type, final Activity a,
			final int button) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastCode(tel, type) != null && text(a, button).matches("\\d+s") && !on(a, button);
			}
		};
	}
}
