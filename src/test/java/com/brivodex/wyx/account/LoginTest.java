/*
 * Checks phone login and the country-code picker. The login test starts from WxloginActivity,
 * follows its phone-login button into the login form and logs in with the default password. It
 * then expects the account saved to preferences, both screens closed and the activation screen
 * started. The picker test returns a choice to the register form and checks that four other forms
 * ask for the picker with request code 12. A rule test covers blank fields and a wrong password.
 */
package com.brivodex.wyx.account;

import static com.brivodex.wyx.account.Ui.finishing;
import static com.brivodex.wyx.account.Ui.next;
import static com.brivodex.wyx.account.Ui.on;
import static com.brivodex.wyx.account.Ui.pickCountry;
import static com.brivodex.wyx.account.Ui.tap;
import static com.brivodex.wyx.account.Ui.text;
import static com.brivodex.wyx.account.Ui.toast;
import static com.brivodex.wyx.account.Ui.toastIs;
import static com.brivodex.wyx.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.AppTestBase;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.ActiveActivity;
import com.brivodex.wyx.activity.BindMobileActivity;
import com.brivodex.wyx.activity.ChangeMobileActivity;
import com.brivodex.wyx.activity.CountryActivity;
import com.brivodex.wyx.activity.LoginActivity;
import com.brivodex.wyx.activity.RegisterActivity;
import com.brivodex.wyx.activity.RepassActivity;
import com.brivodex.wyx.activity.WxloginActivity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Log in, pick a country code; the login form's rules and refusal. */
public class LoginTest extends AppTestBase {

	@Test
	public void loginStoresTheUserChecksActivationAndClosesTheLoginScreens() throws Exception {
		String phone = newPhone();
		JSONObject user = registerUser(phone);
		// Built first so the test can check that a successful login also closes this screen.
		WxloginActivity wx = Robolectric.buildActivity(WxloginActivity.class).setup().get();
		assertTrue(tap(wx, R.id.bt_phone_login));
		Intent open = shadowOf(wx).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		// Built from the intent the phone-login button started, so any extras set by that screen
		// carry over.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		type(a, R.id.phone, phone);
		type(a, R.id.pass, "123456");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(finishing(a));

		assertEquals(Constants.SUCCESS, toast());
		// Success finishes both screens, including the one that opened the login form.
		assertTrue(wx.isFinishing());
		assertTrue((Boolean) SPUtils.get(app, "islogin", false));
		// The stored guid is the one the server returned at registration.
		assertEquals(user.getString("guid"), SPUtils.get(app, "guid", ""));
		assertEquals(phone, SPUtils.get(app, "mobile", ""));
		// UIHelper.authActive: an unpaid account with no free slot is sent to the activation screen
		assertEquals(ActiveActivity.class.getName(), next(a));
	}

	@Test
	public void countryPickReturnsToTheScreenAndEveryFormOpensThePicker() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// pickCountry takes a name,code pair, and the label joins it as name(+code); the pair with
		// code 1 reads "美国(+1)".
		pickCountry(reg, "美国,1");
		assertEquals("美国(+1)", text(reg, R.id.tv_country));

		Class<?>[] others = {LoginActivity.class, RepassActivity.class, BindMobileActivity.class,
				ChangeMobileActivity.class};
		for (Class<?> cls : others) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) cls).setup().get();
			assertTrue(cls.getSimpleName(), tap(a, R.id.layoutCountry));
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			// Every form uses request code 12 for the picker; the class name labels which form
			// failed.
			assertEquals(cls.getSimpleName(), 12, r.requestCode);
			assertEquals(CountryActivity.class.getName(), r.intent.getComponent().getClassName());
		}
	}

	/** Submit wants both fields non-blank; a wrong password is refused and nothing is stored. */
	@Test
	public void loginFormRulesAndWrongPassword() throws Exception {
		String phone = newPhone();
		registerUser(phone);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(on(a, R.id.btnSure));
		// Spaces alone count as blank, so a whitespace phone keeps submit off.
		type(a, R.id.phone, "   ");
		type(a, R.id.pass, "123");
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.phone, phone);
		assertTrue(on(a, R.id.btnSure));
		type(a, R.id.pass, "");
		assertFalse(on(a, R.id.btnSure));

		// One digit more than the registered 123456, so the password is wrong.
		type(a, R.id.pass, "1234567");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(toastIs("账号或密码错误"));
		assertFalse(a.isFinishing());
		// The refusal leaves islogin false and starts no screen.
		assertFalse((Boolean) SPUtils.get(app, "islogin", false));
		assertNull(next(a));
	}
}
