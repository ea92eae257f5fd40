/*
 * Checks the settings screen of a logged-in account: what it shows, copying the guid to the
 * clipboard, and the foreign toggle stored under guid + "_is_foreign". It also covers the screens
 * its rows start, logout, and how an account without a mobile is sent to binding. Each test sets
 * state through the base class and SPUtils before building SettingActivity, so onCreate reads it.
 * Each tap is followed by next, which pops one started intent per call, so each target is matched
 * to the tap that started it.
 */
package com.brivodex.wyx.account;

import static com.brivodex.wyx.account.Ui.next;
import static com.brivodex.wyx.account.Ui.tap;
import static com.brivodex.wyx.account.Ui.text;
import static com.brivodex.wyx.account.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.AppTestBase;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.BindMobileActivity;
import com.brivodex.wyx.activity.DeviceActivity;
import com.brivodex.wyx.activity.EditpassActivity;
import com.brivodex.wyx.activity.MainActivity;
import com.brivodex.wyx.activity.MobileStep1Activity;
import com.brivodex.wyx.activity.SettingActivity;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Account settings and logging out from them; the unbound account's settings. */
public class SettingTest extends AppTestBase {

	@Test
	public void settingsShowTheAccountCopyTheGuidToggleForeignAndLink() throws Exception {
		JSONObject user = loggedInUser();
		String guid = user.getString("guid");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(guid, text(a, R.id.tv_guid));
		assertEquals(user.getString("username"), text(a, R.id.tv_nickname));
		assertEquals(user.getString("mobile"), text(a, R.id.tv_mobile));
		// 更换 is the label for an account with a mobile; an unbound one shows 绑定.
		assertEquals("更换", text(a, R.id.tv_phonestatus));

		assertTrue(tap(a, R.id.tv_guidcopy));
		assertEquals("复制成功，请粘贴使用", toast());
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(guid, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The two reads use opposite defaults, so each passes only if the flag was really written,
		// not defaulted.
		assertTrue(tap(a, R.id.bt_gwyh));
		assertTrue((Boolean) SPUtils.get(app, guid + "_is_foreign", false));
		assertTrue(tap(a, R.id.bt_gwyh));
		assertFalse((Boolean) SPUtils.get(app, guid + "_is_foreign", true));

		// The mobile row and its status label both lead to step 1 of changing the number.
		assertTrue(tap(a, R.id.rel_mobile));
		assertEquals(MobileStep1Activity.class.getName(), next(a));
		assertTrue(tap(a, R.id.tv_phonestatus));
		assertEquals(MobileStep1Activity.class.getName(), next(a));
		assertTrue(tap(a, R.id.tv_editpass));
		assertEquals(EditpassActivity.class.getName(), next(a));
		assertTrue(tap(a, R.id.rel_device));
		assertEquals(DeviceActivity.class.getName(), next(a));
		assertTrue(tap(a, R.id.tv_device));
		assertEquals(DeviceActivity.class.getName(), next(a));
	}

	@Test
	public void logoutClearsTheUserAndClosesEveryScreen() throws Exception {
		String guid = loggedInUser().getString("guid");
		// Set before logout to check that per-account keys survive it.
		SPUtils.put(app, guid + "_is_foreign", true);
		// MainActivity is built first so the wait can check that logout closes it as well as the
		// settings screen.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(tap(a, R.id.btn_logout));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing() && main.isFinishing();
			}
		});
		// The login keys are cleared: islogin false and guid, token and mobile blank.
		assertFalse((Boolean) SPUtils.get(app, "islogin", false));
		assertEquals("", SPUtils.get(app, "guid", ""));
		assertEquals("", SPUtils.get(app, "token", ""));
		assertEquals("", SPUtils.get(app, "mobile", ""));
		// the per-account settings stay for the next login
		assertTrue((Boolean) SPUtils.get(app, guid + "_is_foreign", false));
	}

	/**
	 * An account with no mobile: the mobile row, its status and the password link all lead to binding;
	 * back from binding, the screen reads the new number. A stored foreign flag starts the toggle on.
	 */
	@Test
	public void unboundAccountLeadsToBindingAndRereadsTheMobile() throws Exception {
		String guid = loggedInUser().getString("guid");
		// Both values are stored before the build so the screen starts unbound with the toggle on.
		SPUtils.put(app, "mobile", "");
		SPUtils.put(app, guid + "_is_foreign", true);
		// The controller is kept so the test can pause and resume the screen later.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = c.get();
		assertEquals("绑定", text(a, R.id.tv_phonestatus));
		assertTrue(tap(a, R.id.rel_mobile));
		assertEquals(BindMobileActivity.class.getName(), next(a));
		assertTrue(tap(a, R.id.tv_phonestatus));
		assertEquals(BindMobileActivity.class.getName(), next(a));
		// Without a mobile even the password link leads to binding.
		assertTrue(tap(a, R.id.tv_editpass));
		assertEquals(BindMobileActivity.class.getName(), next(a));

		String phone = newPhone();
		// The number is written as binding would, and pause then resume makes the screen read it
		// again, as on return from binding.
		SPUtils.put(app, "mobile", phone);
		c.pause().resume();
		assertEquals(phone, text(a, R.id.tv_mobile));
		assertEquals("更换", text(a, R.id.tv_phonestatus));
		assertTrue(tap(a, R.id.rel_mobile));
		assertEquals(MobileStep1Activity.class.getName(), next(a));

		// The stored flag started true, so the toggle began on and this first tap turns it off.
		assertTrue(tap(a, R.id.bt_gwyh));
		assertFalse((Boolean) SPUtils.get(app, guid + "_is_foreign", true));
	}
}
