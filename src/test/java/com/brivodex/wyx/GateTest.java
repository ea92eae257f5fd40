/*
 * Checks the UIHelper gates that MainActivity's entries pass through. After each step the test
 * reads which activity was started or which dialog was shown. Login state, validity, stored mobile
 * and the device counters are written straight into SPUtils between checks, so each assertion sees
 * the preferences as the lines before it left them. A gate that stops the user either starts
 * another screen or shows a two-button dialog, and the dialog's buttons are found by their text.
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
import android.widget.Button;

import com.brivodex.wyx.activity.ActiveActivity;
import com.brivodex.wyx.activity.AreaImportActivity;
import com.brivodex.wyx.activity.BindMobileActivity;
import com.brivodex.wyx.activity.MainActivity;
import com.brivodex.wyx.activity.MsgActivity;
import com.brivodex.wyx.activity.WxloginActivity;
import com.brivodex.wyx.ui.UIHelper;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The gates of UIHelper and their branches. */
public class GateTest extends AppTestBase {

	/**
	 * Set at the start of each test, because open clicks this activity's views and reads its
	 * started intents.
	 */
	private MainActivity main;

	/**
	 * Clicks an entry and drains the main looper so the gate's work runs. It returns the class
	 * name of the activity started, or null when the gate only showed a dialog or did nothing.
	 * Each call consumes the next started intent.
	 */
	private String open(int entry) {
		main.findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The NormalDialog stand-in's button with this text (its views have no ids). */
	static View button(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text. Returning the
		// first Button skips a message view that happens to contain the same words.
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				return v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void entriesPassTheGates() throws Exception {
		// Nothing is stored yet, so the area entry goes to the login screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(WxloginActivity.class.getName(), open(R.id.tv_main_area));
		loggedInUser();
		// Logged in, but with neither activation nor a free slot: the area entry opens the
		// activation screen instead.
		assertEquals("unpaid, no free slot", ActiveActivity.class.getName(), open(R.id.tv_main_area));
		assertEquals("messages need only a login", MsgActivity.class.getName(), open(R.id.tv_main_msg));
		// With isvalid at 1 the area import opens directly and no dialog is shown.
		SPUtils.put(app, "isvalid", 1);
		assertEquals(AreaImportActivity.class.getName(), open(R.id.tv_main_area));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noMobileAsksToBind() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		activatedUser();
		// The activated user passes the earlier checks, so an empty mobile leaves only the binding
		// check to fail.
		SPUtils.put(app, "mobile", "");
		// authSys returns false and shows the binding dialog instead of starting anything.
		assertFalse(UIHelper.authSys(main));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains(main.getString(R.string.bingtips)));
		// The decline button only closes the dialog; no activity is started.
		button(d, "暂不绑定").performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The number entry goes through the same gate: no activity, but a new dialog whose accept
		// button opens BindMobileActivity.
		assertNull(open(R.id.tv_main_num));
		d = ShadowDialog.getLatestDialog();
		button(d, "立即绑定").performClick();
		assertFalse(d.isShowing());
		assertEquals(BindMobileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeSlotOffersActivationWhichIsRefused() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loggedInUser();
		// the boundary: 2 of 2 used goes to the activation screen in both gates
		SPUtils.put(app, "maxDevice", 2);
		SPUtils.put(app, "activeDevice", 2);
		// authActive both returns false and starts the activation screen itself.
		assertFalse(UIHelper.authActive(main));
		assertEquals(ActiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ActiveActivity.class.getName(), open(R.id.tv_main_super));
		assertNull(ShadowDialog.getLatestDialog());

		// 1 of 2 used: authActive lets the user through, authSys offers to activate this device
		SPUtils.put(app, "activeDevice", 1);
		assertTrue(UIHelper.authActive(main));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The super entry now stops at a dialog that offers to activate this device.
		assertNull(open(R.id.tv_main_super));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(main.getString(R.string.activetips)));
		// Accepting sends the request. The server refuses because the account has bought nothing,
		// the refusal toast shows and the dialog closes.
		button(d, "立即激活").performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "账号未购买激活，没有可用的设备名额".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// refused: the stored user is kept as it was
		assertEquals(true, SPUtils.get(app, "islogin", false));
		assertEquals(0, SPUtils.get(app, "isvalid", 0));
		assertEquals(1, SPUtils.get(app, "activeDevice", 0));

		// authActive does not ask for a login: logged out with nothing stored means 0 of 0
		SPUtils.clearuserinfo(app);
		assertFalse(UIHelper.authActive(main));
		assertEquals(ActiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		SPUtils.put(app, "isvalid", 1);
		assertTrue(UIHelper.authActive(main));
		assertFalse(UIHelper.authlogin(main));
		assertEquals(WxloginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
