/*
 * Checks how the contacts screens react when READ_CONTACTS and WRITE_CONTACTS are denied. A
 * refusal is simulated by answering the activity's last permission request with DENIED, and the
 * rationale flag set beforehand decides between a quiet refusal and a dialog that leads to the
 * app's settings page. Each refusal needs a fresh screen, since the request checked is always the
 * last one made. The import screens are checked separately for a role-tips dialog that blocks the
 * action, including the cloud import once a list has been uploaded.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.AreaImportActivity;
import com.brivodex.wyx.activity.ContactsActivity;
import com.brivodex.wyx.activity.ImportActivity;
import com.brivodex.wyx.activity.IndustryImportActivity;
import com.brivodex.wyx.activity.NumImportActivity;
import com.brivodex.wyx.activity.SuperImportActivity;
import com.brivodex.wyx.activity.YunImportActivity;
import com.brivodex.wyx.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The contacts permission. */
public class PermissionTest extends AppTestBase {

	/**
	 * Two entries, matching the two permissions denied in deny() and the request array that refuse
	 * asserts.
	 */
	private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

	private void deny() {
		// Called before any screen is built, so that the first tap finds the permissions missing
		// and makes a request.
		shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
	}

	/** The user refuses the request the screen made; permanently when the system shows no rationale any more. */
	private void refuse(Activity a, boolean permanently) {
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(Constants.Per_CONTACTS, asked);
		// the system's permission prompt
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
		for (String p : asked) {
			// A false rationale flag models the state where the system no longer asks; the screen
			// must tell this apart from an ordinary refusal.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !permanently);
		}
		// Delivers the denial straight to the activity with the request's own code, as the system
		// would after the prompt; the looper is then idled so any dialog the screen posts gets
		// shown.
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, DENIED);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void listed(Activity a, final String tip) throws Exception {
		final TextView tv = (TextView) a.findViewById(R.id.loading_tip_txt);
		// The import screens report their loaded count in this tip view, so the tap tests wait
		// here until the numbers are in.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tv.getText().toString().startsWith(tip);
			}
		});
	}

	private static void opensAppSettings(Activity a) {
		// Takes the most recent AlertDialog, so it must run right after a permanent refusal,
		// before any other alert is built.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("需要权限", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		// The settings intent must point at this app's own package URI.
		assertEquals("package:com.brivodex.wyx", i.getData().toString());
	}

	@Test
	public void clearAndImportAskForContacts() throws Exception {
		activatedUser();
		deny();
		ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		c.findViewById(R.id.bt_clear).performClick();
		refuse(c, false);
		assertNull("an ordinary refusal opens nothing", ShadowAlertDialog.getLatestAlertDialog());
		// the next time the user refuses for good (a new screen: one request at a time)
		c = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		c.findViewById(R.id.bt_clear).performClick();
		refuse(c, true);
		opensAppSettings(c);

		// one number (the whole 11 digits given), so the list is ready at once
		Intent in = new Intent(app, ImportActivity.class).putExtra("type", 2).putExtra("telhead", "1380100")
				.putExtra("telfoot", "1234");
		ImportActivity a = Robolectric.buildActivity(ImportActivity.class, in).setup().get();
		// bt_import is only tapped once the count tip shows the single number has loaded.
		listed(a, "共获取1个号码");
		a.findViewById(R.id.bt_import).performClick();
		refuse(a, true);
		opensAppSettings(a);
	}

	private void roleTips(Activity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(a.getClass().getSimpleName(), d.isShowing()
				&& texts(d.getWindow().getDecorView()).contains(a.getString(R.string.roletips)));
		GateTest.button(d, "确定").performClick();
		assertFalse(d.isShowing());
		// Confirming only dismisses the dialog; no other activity is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void importScreensShowRoleTips() throws Exception {
		JSONObject user = activatedUser();
		deny();
		roleTips(Robolectric.buildActivity(AreaImportActivity.class).setup().get(), R.id.bt_start);
		NumImportActivity num = Robolectric.buildActivity(NumImportActivity.class).setup().get();
		((EditText) num.findViewById(R.id.et_first)).setText("1380100");
		roleTips(num, R.id.bt_start);
		roleTips(Robolectric.buildActivity(IndustryImportActivity.class).setup().get(), R.id.bt_start);
		SuperImportActivity sup = Robolectric.buildActivity(SuperImportActivity.class).setup().get();
		((EditText) sup.findViewById(R.id.et_first)).setText("1380100");
		roleTips(sup, R.id.bt_start);

		// Uploads two numbers as a type 7 list so that the cloud import has something to load;
		// yunlists then returns it at index 0, and that supplies the yun_id.
		post("updateTelInfo", "token=" + user.getString("token") + "&type=7&telinfo=13800000001,13800000002");
		String id = JSON.parseObject(post("yunlists", "token=" + user.getString("token"))).getJSONArray("data")
				.getJSONObject(0).getString("id");
		YunImportActivity yun = Robolectric.buildActivity(YunImportActivity.class,
				new Intent(app, YunImportActivity.class).putExtra("yun_id", id)).setup().get();
		// Advances half a second of simulated time on the main looper before the count tip is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		listed(yun, "共获取2个号码");
		roleTips(yun, R.id.bt_import);
	}
}
