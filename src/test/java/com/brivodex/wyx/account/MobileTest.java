package com.brivodex.wyx.account;

import static com.brivodex.wyx.account.Ui.canLogin;
import static com.brivodex.wyx.account.Ui.codeSent;
import static com.brivodex.wyx.account.Ui.finishing;
import static com.brivodex.wyx.account.Ui.newToast;
import static com.brivodex.wyx.account.Ui.next;
import static com.brivodex.wyx.account.Ui.on;
import static com.brivodex.wyx.account.Ui.pickCountry;
import static com.brivodex.wyx.account.Ui.press;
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

import android.content.Intent;

import com.brivodex.wyx.AppTestBase;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.BindMobileActivity;
import com.brivodex.wyx.activity.ChangeMobileActivity;
import com.brivodex.wyx.activity.MainActivity;
import com.brivodex.wyx.activity.MobileStep1Activity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/** Bind a mobile, change the mobile; those forms' rules and the stand-in's refusals. */
public class MobileTest extends AppTestBase {

	@Test
	public void bindTipsOpenBindingWhichStoresTheNewMobile() throws Exception {
		loggedInUser();
		// With the stored mobile blanked, the tap on tv_main_area is expected to raise a dialog
		// whose 立即绑定 button starts binding.
		SPUtils.put(app, "mobile", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tap(main, R.id.tv_main_area));
		press(ShadowDialog.getLatestDialog(), "立即绑定");
		// getNextStartedActivity pops the recorded intent, and passing it to buildActivity hands
		// BindMobileActivity whatever extras the main screen set.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BindMobileActivity.class.getName(), open.getComponent().getClassName());

		BindMobileActivity a = Robolectric.buildActivity(BindMobileActivity.class, open).setup().get();
		String phone = newPhone();
		type(a, R.id.et_phone, phone);
		assertTrue(tap(a, R.id.btnGetCode));
		// Type 1 is the code kind this test expects for binding; codeSent also requires the button
		// to read a countdown such as 59s and be locked.
		waitFor(codeSent(server, phone, 1, a, R.id.btnGetCode));
		type(a, R.id.et_code, server.lastCode(phone, 1));
		type(a, R.id.et_pass, "bindpw");
		type(a, R.id.et_pass2, "bindpw");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(finishing(a));

		// The bound number must be stored, the bind flag set to 1, and the password chosen on the
		// form must log in with the new number.
		assertEquals(Constants.SUCCESS, toast());
		assertEquals(phone, SPUtils.get(app, "mobile", ""));
		assertEquals(1, SPUtils.get(app, "isBindMobile", 0));
		assertTrue(canLogin(phone, "bindpw"));
	}

	@Test
	public void changeMobileChecksTheCurrentNumberThenMovesToTheNewOne() throws Exception {
		String old = loggedInUser().getString("mobile");
		MobileStep1Activity step1 = Robolectric.buildActivity(MobileStep1Activity.class).setup().get();
		assertEquals(old, text(step1, R.id.tv_phone));
		// Picking +1 changes only the country code sent with the SMS; the current number stays
		// fixed in tv_phone.
		pickCountry(step1, "美国,1");
		assertEquals("美国(+1)", text(step1, R.id.tv_country));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertTrue(tap(step1, R.id.btnGetCode));
			waitFor(codeSent(server, old, 3, step1, R.id.btnGetCode));
		} finally {
			System.setOut(out);
		}
		// the stand-in prints each code with the country code it was sent with
		assertTrue(printed.toString().contains("SMS to " + old + " (+1, type 3)"));
		type(step1, R.id.et_code, server.lastCode(old, 3));
		assertTrue(tap(step1, R.id.btnSure));
		waitFor(finishing(step1));
		// Step 1 finishing must also have started ChangeMobileActivity, whose intent carries what
		// step 1 passed on.
		Intent open = shadowOf(step1).getNextStartedActivity();
		assertEquals(ChangeMobileActivity.class.getName(), open.getComponent().getClassName());

		ChangeMobileActivity a = Robolectric.buildActivity(ChangeMobileActivity.class, open).setup().get();
		String phone = newPhone();
		type(a, R.id.et_phone, phone);
		assertTrue(tap(a, R.id.btnGetCode));
		// sendsms's finally makes the button clickable after starting the countdown: the tick must lock it again
		waitFor(codeSent(server, phone, 4, a, R.id.btnGetCode));
		type(a, R.id.et_code, server.lastCode(phone, 4));
		assertTrue(tap(a, R.id.btnSure));
		waitFor(finishing(a));

		// The same password must now log in with the new number and be refused with the old one.
		assertEquals(Constants.SUCCESS, toast());
		assertEquals(phone, SPUtils.get(app, "mobile", ""));
		assertTrue(canLogin(phone, "123456"));
		assertFalse(canLogin(old, "123456"));
	}

	/** Bind: 11 digits at +86 (any number elsewhere), all four fields and one password; a number another account holds is refused. */
	@Test
	public void bindFormRulesAndTakenNumber() throws Exception {
		loggedInUser();
		SPUtils.put(app, "mobile", "");
		String taken = newPhone();
		// A second account now holds taken, so this form must refuse it.
		registerUser(taken);
		BindMobileActivity a = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
		// The other fields are filled first so only the phone decides whether the buttons are on;
		// substring(1) leaves the number one digit short.
		type(a, R.id.et_code, "1");
		type(a, R.id.et_pass, "p");
		type(a, R.id.et_pass2, "p");
		type(a, R.id.et_phone, taken.substring(1));
		assertFalse(on(a, R.id.btnGetCode));
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_phone, taken);
		assertTrue(on(a, R.id.btnSure));
		// A code for a held number is refused by toast, and the button keeps its label instead of
		// starting a countdown.
		assertTrue(tap(a, R.id.btnGetCode));
		waitFor(toastIs("该手机号已被注册"));
		assertEquals("获取验证码", text(a, R.id.btnGetCode));

		// Created before the tap so it counts only later toasts; the same text is already the
		// latest toast, so toastIs would pass at once.
		Callable<Boolean> refused = newToast("该手机号已被注册");
		assertTrue(tap(a, R.id.btnSure));
		waitFor(refused);
		assertTrue(on(a, R.id.btnSure));
		assertFalse(a.isFinishing());
		assertEquals("", SPUtils.get(app, "mobile", ""));

		// The mismatch toast is read right after the tap, without waitFor, so this check happens
		// before any request.
		type(a, R.id.et_pass2, "q");
		assertTrue(tap(a, R.id.btnSure));
		assertEquals("两次密码不一致", toast());
		pickCountry(a, "美国,1");
		// 2025550123 has 10 digits; under +1 the code button still turns on, since the 11-digit
		// rule holds only at +86.
		type(a, R.id.et_phone, "2025550123");
		assertTrue(on(a, R.id.btnGetCode));
	}

	/** Change: a wrong code on step 1 stays there; the new number must be 11 digits at +86 and free; a wrong code. */
	@Test
	public void changeMobileRefusals() throws Exception {
		String old = loggedInUser().getString("mobile");
		MobileStep1Activity step1 = Robolectric.buildActivity(MobileStep1Activity.class).setup().get();
		assertFalse(on(step1, R.id.btnSure));
		// The code 12 is wrong, so step 1 stays open and next finds no started screen.
		type(step1, R.id.et_code, "12");
		assertTrue(tap(step1, R.id.btnSure));
		waitFor(toastIs("验证码错误"));
		assertFalse(step1.isFinishing());
		assertNull(next(step1));

		String taken = newPhone();
		registerUser(taken);
		ChangeMobileActivity a = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
		type(a, R.id.et_code, "1");
		// Appending 0 makes the number one digit too long for +86.
		type(a, R.id.et_phone, taken + "0");
		assertFalse(on(a, R.id.btnGetCode));
		assertFalse(on(a, R.id.btnSure));
		type(a, R.id.et_phone, taken);
		assertTrue(tap(a, R.id.btnGetCode));
		waitFor(toastIs("该手机号已被注册"));
		// After the refusal the code button is on again, not counting down.
		assertTrue(on(a, R.id.btnGetCode));

		// A free number passes the check, but the typed code 1 is wrong, so the stored mobile
		// keeps the old number.
		type(a, R.id.et_phone, newPhone());
		assertTrue(tap(a, R.id.btnSure));
		waitFor(toastIs("验证码错误"));
		assertFalse(a.isFinishing());
		assertTrue(on(a, R.id.btnSure));
		assertEquals(old, SPUtils.get(app, "mobile", ""));

		// Under +1 the 10-digit number turns both buttons on, with the code 1 still typed.
		pickCountry(a, "美国,1");
		type(a, R.id.et_phone, "2025550123");
		assertTrue(on(a, R.id.btnGetCode));
		assertTrue(on(a, R.id.btnSure));
	}
}
