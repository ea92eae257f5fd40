/*
 * Drives the device list and the activation screen under Robolectric, with extra requests sent
 * through post. The first test logs the same account in again under a second device code and waits
 * for both device rows. It then works each row's on/off toggle through its confirmation dialogs.
 * The second test checks the guid display, copying to the clipboard, the buy links, and when each
 * activation fragment's button is enabled and how its refusal shows. It ends with the device-limit
 * text once the stored counters are full. The helpers read Robolectric's latest toast and latest
 * alert dialog, so each must be called right after the action that produced it.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.ActiveActivity;
import com.brivodex.wyx.activity.DeviceActivity;
import com.brivodex.wyx.activity.WebViewActivity;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Devices, and the activation screen with both activation fragments. */
public class DeviceTest extends AppTestBase {

	private static void waitToast(final String text) throws Exception {
		// Retries through waitFor instead of asserting once, so a toast that appears some time
		// after the click is still seen. Only the latest toast is compared, not the ones shown
		// before it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static ToggleButton toggle(ListView lv, int row) {
		// Reads the toggle from a laid-out child view, so row is a position among the visible
		// rows, not an adapter index beyond them.
		return (ToggleButton) lv.getChildAt(row).findViewById(R.id.tg_status);
	}

	private static AlertDialog confirm(String message) {
		// Checks the message of the dialog shown most recently, so an older dialog with another
		// message fails here. The dialog is returned so the caller can press one of its buttons.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void devicesListAndToggle() throws Exception {
		// The logged-in user stands for this device; its mobile is reused for the second login
		// below, which adds the second row.
		JSONObject user = loggedInUser();
		// the same account also logged in on an iPhone
		post("login", "username=" + user.getString("mobile") + "&password=123456&deviceCode=ip1&deviceInfo=iPhone%2012");
		DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		// Advances the main looper's clock by half a second so work posted with a delay during
		// setup runs before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		final ListView lv = (ListView) a.findViewById(R.id.lv_devices);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two children means both devices were drawn: this one and the second login's.
				return lv.getChildCount() == 2;
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.rel_loading).getVisibility());
		// texts joins the visible texts one per line. Row 0 must be this device under the local
		// label, and the other row shows the deviceInfo of the second login with %20 turned into a
		// space. Both rows start disabled.
		String rows = texts(lv);
		assertTrue(rows, rows.startsWith("本机\n已停用\n") && rows.contains("iPhone 12\n已停用\n"));

		// re-enabling asks first; cancelling leaves the row off
		toggle(lv, 0).performClick();
		confirm("再次激活，将重新计时3个月。").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal and anything else queued on the main looper before the toggle is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(toggle(lv, 0).isChecked());
		// confirming goes to the licence stand-in, which refuses; the row stays off
		toggle(lv, 0).performClick();
		// The positive button sends the re-activation. The account has bought none, so the server
		// refuses and the refusal arrives as a toast.
		confirm("再次激活，将重新计时3个月。").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("账号未购买激活，无法激活设备");
		shadowOf(Looper.getMainLooper()).idle();
		// After the refusal the toggle is back off and the validity label still shows the disabled
		// text.
		assertFalse(toggle(lv, 0).isChecked());
		assertEquals("已停用", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_isvalid)).getText().toString());

		// a row shown enabled asks to close the device; the server's list then replaces the rows
		final Object before = lv.getAdapter().getItem(1);
		// Checking the toggle first makes the click take the closing branch, so the close
		// confirmation appears instead of the re-activation one.
		toggle(lv, 1).setChecked(true);
		toggle(lv, 1).performClick();
		confirm("确定关闭此设备。").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() == 2 && lv.getAdapter().getItem(1) != before;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The rebuilt second row shows the device as off.
		assertFalse(toggle(lv, 1).isChecked());
	}

	@Test
	public void activationScreenRefused() throws Exception {
		JSONObject user = loggedInUser();
		// The user is logged in but not activated, so the tips show the not-bought label and the
		// device link is hidden.
		ActiveActivity a = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		assertEquals(user.getString("guid"), ((TextView) a.findViewById(R.id.tv_guid)).getText().toString());
		String shown = texts(a.getWindow().getDecorView());
		// The first and last index are equal only when the guid appears exactly once among all
		// texts on the window.
		assertEquals("the guid shows once", shown.indexOf(user.getString("guid")), shown.lastIndexOf(user.getString("guid")));
		assertEquals(a.getString(R.string.label_nobuy), ((TextView) a.findViewById(R.id.tv_tips)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tv_device).getVisibility());
		// Here a.findViewById resolves to the copy button. Its click copies the guid and confirms
		// it with a toast.
		a.findViewById(R.id.btnSure).performClick();
		assertEquals("复制成功，请粘贴使用", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must hold exactly the guid.
		assertEquals(user.getString("guid"), clip.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.tv_yuyue).performClick();
		// getNextStartedActivity consumes the intent it returns, so each later call sees only
		// starts made after it.
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("预约购买", buy.getStringExtra("title"));
		// GuidFragment's own link goes to the buy page
		a.findViewById(R.id.gobuy).performClick();
		buy = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("预约购买", buy.getStringExtra("title"));
		// Only the end of the url is checked, so the host can vary.
		assertTrue(buy.getStringExtra("url").endsWith("/buy.htm"));

		// activate by code
		View f1 = a.getSupportFragmentManager().findFragmentById(R.id.fragment_active1).getView();
		// The fragment's button is looked up inside the fragment's own view, since both fragments
		// reuse the btnSure id.
		View sure1 = f1.findViewById(R.id.btnSure);
		// Disabled while the code field is empty; typing any code enables it and makes it
		// clickable.
		assertFalse(sure1.isEnabled());
		((EditText) f1.findViewById(R.id.et_code)).setText("WYX-0001");
		assertTrue(sure1.isEnabled() && sure1.isClickable());
		sure1.performClick();
		// The server refuses the code and the fragment shows its refusal toast.
		waitToast("激活码无效或已被使用");

		// activate by account
		View f2 = a.getSupportFragmentManager().findFragmentById(R.id.fragment_active2).getView();
		View sure2 = f2.findViewById(R.id.btnSure);
		((EditText) f2.findViewById(R.id.et_qq)).setText("10001");
		// With the account filled in but the password still empty, the button stays disabled; it
		// needs both fields.
		assertFalse(sure2.isEnabled());
		((EditText) f2.findViewById(R.id.et_pwd)).setText("pw");
		assertTrue(sure2.isEnabled() && sure2.isClickable());
		sure2.performClick();
		waitToast("该账号没有可用的激活名额");
		// After the refusal the button can be pressed again, the screen stays open, the stored
		// validity stays 0 and the token is unchanged.
		assertTrue(sure2.isClickable());
		assertFalse(a.isFinishing());
		assertEquals(0, SPUtils.get(app, "isvalid", 0));
		assertEquals(user.getString("token"), SPUtils.get(app, "token", ""));

		// every slot used: the limit and a link to the devices
		SPUtils.put(app, "maxDevice", 2);
		// 2 of 2 slots used: the fresh activity shows the limit string formatted with the maximum,
		// and the device link opens DeviceActivity.
		SPUtils.put(app, "activeDevice", 2);
		a = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		assertEquals(String.format(a.getString(R.string.lable_devicelimit), "2"),
				((TextView) a.findViewById(R.id.tv_tips)).getText().toString());
		a.findViewById(R.id.tv_device).performClick();
		assertEquals(DeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
