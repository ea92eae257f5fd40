/*
 * Fills in each of the four condition screens through its pickers, dialogs, spinners and fields,
 * then taps start. Each test reads the intent that was started and checks that it opens
 * ImportActivity with the right type code from 1 to 4 and the condition as extras. The helpers
 * drain the main looper after each tap so dialogs and item clicks settle before anything is read.
 * The industry screen gets its list from the server. One test leaves that screen right after setup
 * to check that nothing loads and no dialog appears.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.AreaImportActivity;
import com.brivodex.wyx.activity.ImportActivity;
import com.brivodex.wyx.activity.IndustryImportActivity;
import com.brivodex.wyx.activity.NumImportActivity;
import com.brivodex.wyx.activity.SuperImportActivity;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The four screens that collect an import's condition and open ImportActivity. */
public class ImportScreensTest extends AppTestBase {

	private static void idle() {
		// Runs everything already queued on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item showing this text in a list (picker, spinner). */
	private static void pick(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares each adapter item's toString with the text and clicks the first match by
			// position.
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the list");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the screen's start button; returns the intent it started, checked to open ImportActivity with this type. */
	private static Intent tapStart(Activity a, int type) {
		a.findViewById(R.id.bt_start).performClick();
		// Drains the looper so the start queued by the click is recorded before it is read.
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImportActivity.class.getName(), next.getComponent().getClassName());
		// 0 is the value read back when the extra is missing, so a missing type fails the check.
		assertEquals(type, next.getIntExtra("type", 0));
		return next;
	}

	@Test
	public void areaImportPicksPlaceAndCarrierThenOpensType1() throws Exception {
		activatedUser();
		AreaImportActivity a = Robolectric.buildActivity(AreaImportActivity.class).setup().get();
		a.findViewById(R.id.tv_prov).performClick();
		idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The province and city lists sit in one dialog; the city is picked after the province is
		// chosen.
		pick((ListView) picker.findViewById(R.id.lv_province), "广东");
		pick((ListView) picker.findViewById(R.id.lv_city), "深圳");
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The chosen place is shown as province and city joined by a comma.
		assertEquals("广东,深圳", text(a, R.id.tv_prov));

		a.findViewById(R.id.tv_yys).performClick();
		android.app.Dialog carriers = ShadowDialog.getLatestDialog();
		assertEquals("中国移动", ((TextView) carriers.findViewById(R.id.tv_content1)).getText().toString());
		assertEquals("中国联通", ((TextView) carriers.findViewById(R.id.tv_content2)).getText().toString());
		// The carrier dialog has three text rows; tapping the third closes it and copies its text
		// to the screen.
		carriers.findViewById(R.id.tv_content3).performClick();
		idle();
		assertFalse(carriers.isShowing());
		assertEquals("中国电信", text(a, R.id.tv_yys));

		((CheckBox) a.findViewById(R.id.cb_country)).setChecked(true);
		// With the box checked, type 1 carries province, city, carrier and country true.
		Intent next = tapStart(a, 1);
		assertEquals("广东", next.getStringExtra("province"));
		assertEquals("深圳", next.getStringExtra("city"));
		assertEquals("中国电信", next.getStringExtra("telcom"));
		assertTrue(next.getBooleanExtra("country", false));
	}

	/** The 7-digit check of the number-block screen, then the block and the spinner's last part go out. */
	@Test
	public void numImportChecksSevenDigitsThenOpensType2() throws Exception {
		activatedUser();
		NumImportActivity a = Robolectric.buildActivity(NumImportActivity.class).setup().get();
		EditText first = (EditText) a.findViewById(R.id.et_first);
		// Six digits is one short of seven, so start only shows the seven-digit toast and starts
		// nothing.
		first.setText("138010");
		a.findViewById(R.id.bt_start).performClick();
		idle();
		assertEquals("请输入手机号码前7位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The last-digit spinner starts at 0; tapping it opens an alert dialog with a list.
		assertEquals("0", text(a, R.id.last_spinner));
		a.findViewById(R.id.last_spinner).performClick();
		idle();
		pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), "5");
		assertEquals("5", text(a, R.id.last_spinner));

		first.setText("1380100");
		// Seven digits pass. The block goes out as telhead and the picked digit as telfoot, with
		// country false because the box was left unchecked.
		Intent next = tapStart(a, 2);
		assertEquals("1380100", next.getStringExtra("telhead"));
		assertEquals("5", next.getStringExtra("telfoot"));
		assertFalse(next.getBooleanExtra("country", true));
	}

	/**
	 * The industries come from the server; the country flag goes out as the check box shows it, even when the
	 * stored preference checked it first (the mend: before it, a stored true could not be unchecked).
	 */
	@Test
	public void industryImportListsIndustriesAndSendsTheBoxsCountry() throws Exception {
		JSONObject user = activatedUser();
		// A stored true under the guid's country key makes the box open checked.
		SPUtils.put(app, user.getString("guid") + "_country", true);
		final IndustryImportActivity a = Robolectric.buildActivity(IndustryImportActivity.class).setup().get();
		CheckBox box = (CheckBox) a.findViewById(R.id.cb_country);
		assertTrue(box.isChecked());
		// Moves the clock so work posted with a delay during setup runs, then waits until the
		// spinner shows the first industry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, R.id.spinner_industry).length() > 0;
			}
		});
		assertEquals("餐饮美食", text(a, R.id.spinner_industry));
		// The latest dialog is the loading one, which must be dismissed once the list arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		a.findViewById(R.id.spinner_industry).performClick();
		idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(8, items.getAdapter().getCount());
		pick(items, "房产中介");

		// Unchecking must win over the stored preference: country goes out false.
		box.setChecked(false);
		Intent next = tapStart(a, 3);
		// The industry's shown name is what goes out under industry_id.
		assertEquals("房产中介", next.getStringExtra("industry_id"));
		assertFalse(next.getBooleanExtra("country", true));
	}

	/** Left before it asks for the industries, the screen asks for nothing and shows no loading dialog. */
	@Test
	public void industryImportLeftAtOnceLoadsNothing() throws Exception {
		activatedUser();
		ActivityController<IndustryImportActivity> c = Robolectric.buildActivity(IndustryImportActivity.class).setup();
		// Back is tapped before the clock moves. The activity is destroyed before the 600 ms pass,
		// so anything posted with a delay during setup would come due only after destruction.
		c.get().findViewById(R.id.btnBack).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// No dialog of any kind was shown during this test.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void superImportChecksSevenDigitsThenOpensType4() throws Exception {
		activatedUser();
		SuperImportActivity a = Robolectric.buildActivity(SuperImportActivity.class).setup().get();
		EditText first = (EditText) a.findViewById(R.id.et_first);
		// Same seven-digit check as the number-block screen.
		first.setText("138010");
		a.findViewById(R.id.bt_start).performClick();
		idle();
		assertEquals("请输入手机号码前7位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		first.setText("1381620");
		((CheckBox) a.findViewById(R.id.cb_country)).setChecked(true);
		// Type 4 carries the block and country true.
		Intent next = tapStart(a, 4);
		assertEquals("1381620", next.getStringExtra("telhead"));
		assertTrue(next.getBooleanExtra("country", false));
	}
}
