/*
 * Drives the register, forgot-password and change-password screens through the Ui helpers against
 * the test server. Each flow types into fields and taps submit, then checks the toast, the next
 * started activity, shared preferences, and whether the new login now works. The SMS code is read
 * back from the server with lastCode, keyed by phone and a type: 1 for registration and 2 for
 * password reset. The rule tests check when the buttons turn on and which refusals keep the screen
 * open with nothing stored.
 */
package com.brivodex.wyx.account;

import static com.brivodex.wyx.account.Ui.canLogin;
import static com.brivodex.wyx.account.Ui.codeSent;
import static com.brivodex.wyx.account.Ui.finishing;
import static com.brivodex.wyx.account.Ui.next;
import static com.brivodex.wyx.account.Ui.on;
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

import android.os.Looper;

import com.brivodex.wyx.AppTestBase;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.ActiveActivity;
import com.brivodex.wyx.activity.EditpassActivity;
import com.brivodex.wyx.activity.RegisterActivity;
import com.brivodex.wyx.activity.RepassActivity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Register, forgot password, change password, and the rules of those forms. */
public class AccountTest extends AppTestBase {

	@Test
	public void registerStoresTheAccountAndOpensActivation() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = newPhone();
		type(a, R.id.et_phone, phone);
		assertTrue(tap(a, R.id.btnGetCode));
		// codeSent takes the server, the phone, the code type, the screen and the button; the code
		// has to exist on the server before it can be typed.
		waitFor(codeSent(server, phone, 1, a, R.id.btnGetCode));
		type(a, R.id.et_code, server.lastCode(phone, 1));
		type(a, R.id.et_pass, "secret1");
		type(a, R.id.et_pass2, "secret1");
		assertTrue(tap(a, R.id.btnSure));
		// Registration closes the form, and the toast and next screen are checked only once the
		// activity is finishing.
		waitFor(finishing(a));

		assertEquals(Constants.SUCCESS, toast());
		// A new account goes straight to the activation screen.
		assertEquals(ActiveActivity.class.getName(), next(a));
		assertEquals(phone, SPUtils.get(app, "mobile", ""));
		// Registration also logs the user in, setting islogin along with the mobile.
		assertTrue((Boolean) SPUtils.get(app, "islogin", false));
		assertTrue(canLogin(phone, "secret1"));
	}

	@Test
	public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
		String phone = newPhone();
		// registerUser leaves the account with the password 123456, which the later check on the
		// old password relies on.
		registerUser(phone);
		RepassActivity a = Robolectric.buildActivity(RepassActivity.class).setup().get();
		type(a, R.id.et_phone, phone);
		assertTrue(tap(a, R.id.btnGetCode));
		waitFor(codeSent(server, phone, 2, a, R.id.btnGetCode));
		type(a, R.id.et_code, server.lastCode(phone, 2));
		type(a, R.id.et_pass, "newpass");
		type(a, R.id.et_pass2, "newpass");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(finishing(a));

		assertEquals(Constants.SUCCESS, toast());
		assertTrue(canLogin(phone, "newpass"));
		// The old password stops working, so the reset replaced it and did not add a second one.
		assertFalse(canLogin(phone, "123456"));
	}

	@Test
	public void changePasswordRefusesAMismatchThenChangesIt() throws Exception {
		String phone = loggedInUser().getString("mobile");
		EditpassActivity a = Robolectric.buildActivity(EditpassActivity.class).setup().get();
		type(a, R.id.et_pass, "123456");
		type(a, R.id.et_newpass, "abcdef");
		type(a, R.id.et_newpass2, "abcdeg");
		assertTrue(tap(a, R.id.btnSure));
		// The mismatch is caught on the screen: the toast is read at once, with no wait, and the
		// form stays open.
		assertEquals("两次密码不一致", toast());
		assertFalse(a.isFinishing());

		type(a, R.id.et_newpass2, "abcdef");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(finishing(a));
		assertEquals(Constants.SUCCESS, toast());
		assertTrue(canLogin(phone, "abcdef"));
		assertFalse(canLogin(phone, "123456"));
	}

	/** Register: the code button wants a number, submit wants all four fields and one password; the stand-in's refusals. */
	@Test
	public void registerFormRulesAndRefusals() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Both buttons start disabled on an empty form.
		assertFalse(on(a, R.id.btnGetCode));
		assertFalse(on(a, R.id.btnSure));
		String taken = newPhone();
		registerUser(taken);
		type(a, R.id.et_phone, taken);
		assertTrue(on(a, R.id.btnGetCode));
		type(a, R.id.et_code, "1");
		type(a, R.id.et_pass, "p");
		// With three fields filled, submit stays off. The fourth field turns it on, and only the
		// tap checks whether the two passwords match.
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_pass2, "p");
		assertTrue(on(a, R.id.btnSure));
		type(a, R.id.et_pass2, "q");
		assertTrue(tap(a, R.id.btnSure));
		assertEquals("两次密码不一致", toast());
		assertFalse(a.isFinishing());
		type(a, R.id.et_pass2, "p");
		type(a, R.id.et_code, "");
		// Clearing any one field, here the code, disables submit again.
		assertFalse(on(a, R.id.btnSure));

		// a number with an account gets no code, and the button stays usable
		assertTrue(tap(a, R.id.btnGetCode));
		// The number was registered above, so the server refuses to send a code.
		waitFor(toastIs("该手机号已被注册"));
		assertEquals("获取验证码", text(a, R.id.btnGetCode));
		assertTrue(on(a, R.id.btnGetCode));

		// a new number: the button locks for 60 s, then comes back
		String phone = newPhone();
		type(a, R.id.et_phone, phone);
		assertTrue(tap(a, R.id.btnGetCode));
		waitFor(codeSent(server, phone, 1, a, R.id.btnGetCode));
		// 30 s into the lock the button is still off; 31 s more passes the 60 s mark, and the
		// label and enabled state come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(on(a, R.id.btnGetCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", text(a, R.id.btnGetCode));
		assertTrue(on(a, R.id.btnGetCode));

		// a wrong code: refused, nothing stored, the screen stays and submit comes back
		type(a, R.id.et_code, server.lastCode(phone, 1) + "9");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(toastIs("验证码错误"));
		assertFalse(a.isFinishing());
		assertTrue(on(a, R.id.btnSure));
		assertFalse((Boolean) SPUtils.get(app, "islogin", false));
		// No activation screen is started.
		assertNull(next(a));
	}

	/** Forgot password: exactly 11 digits, an unknown number, a mismatch on the screen, a wrong code. */
	@Test
	public void forgotPasswordRulesAndRefusals() throws Exception {
		RepassActivity a = Robolectric.buildActivity(RepassActivity.class).setup().get();
		type(a, R.id.et_code, "1");
		type(a, R.id.et_pass, "a");
		type(a, R.id.et_pass2, "b");
		// Ten digits, one short of eleven, so both buttons stay off even though the other fields
		// are filled.
		type(a, R.id.et_phone, "1390000000");
		assertFalse(on(a, R.id.btnGetCode));
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_phone, newPhone());
		assertTrue(on(a, R.id.btnGetCode));
		assertTrue(tap(a, R.id.btnGetCode));
		// A fresh, unregistered number is refused when asking for a code.
		waitFor(toastIs("该手机号未注册"));

		String phone = newPhone();
		registerUser(phone);
		type(a, R.id.et_phone, phone);
		// Submit is on with no code sent, and the mismatched passwords a and b are refused before
		// any request is made.
		assertTrue(tap(a, R.id.btnSure));
		assertEquals("两次密码不一致", toast());

		type(a, R.id.et_pass2, "a");
		// With the passwords matching, the made-up code 1 reaches the server and is refused.
		assertTrue(tap(a, R.id.btnSure));
		waitFor(toastIs("验证码错误"));
		assertFalse(a.isFinishing());
		assertTrue(on(a, R.id.btnSure));
		// The default password still works, so the refusal changed nothing.
		assertTrue(canLogin(phone, "123456"));
	}

	/** Change password: blank fields keep submit off; a wrong old password is refused. */
	@Test
	public void changePasswordRulesAndWrongOldPassword() throws Exception {
		String phone = loggedInUser().getString("mobile");
		EditpassActivity a = Robolectric.buildActivity(EditpassActivity.class).setup().get();
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_pass, "wrong1");
		// Whitespace-only new passwords count as blank, so submit stays off even with the old
		// password typed.
		type(a, R.id.et_newpass, "   ");
		type(a, R.id.et_newpass2, "   ");
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_newpass, "abcdef");
		type(a, R.id.et_newpass2, "abcdef");
		assertTrue(tap(a, R.id.btnSure));
		// This refusal comes back from a request, so it is waited for, unlike the mismatch check
		// on the screen.
		waitFor(toastIs("原密码错误"));
		assertFalse(a.isFinishing());
		assertTrue(on(a, R.id.btnSure));
		assertTrue(canLogin(phone, "123456"));
	}
}
