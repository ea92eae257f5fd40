/*
 * Exercises cloud-list import against the test server. Numbers are uploaded as a type 7 list, the
 * list and import screens are opened, and each tap on import writes one batch into the contacts
 * store. After each step the test compares three records: the contacts tagged "ss$", the numbers
 * the server still lists through yunDetail, and the counts in yunlists and shared preferences. The
 * token field is set at the start of each test and is sent by every server helper, so it must be
 * assigned before upload, server or left is called. Error paths cover an empty account, an unknown
 * list, a stopped server and a provider that refuses inserts.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.YunImportActivity;
import com.brivodex.wyx.activity.YunListActivity;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import stubs.contacts.ContactsProvider;
import stubs.server.StubServer;

/** Cloud lists and the rules of YunImportActivity's batches and error paths. */
public class YunTest extends AppTestBase {

	/**
	 * Set per test, either from the activated user or from SPUtils; upload, server and left all
	 * send it.
	 */
	private String token;

	/** Uploads n new numbers as a cloud list (type 7) and returns them; the list's id is the newest one. */
	private List<String> upload(int n) throws Exception {
		List<String> tels = new ArrayList<String>();
		// Draws until n distinct numbers are collected and drops any repeated draw, so n equals
		// the total the screens report.
		while (tels.size() < n) {
			String tel = newPhone();
			if (!tels.contains(tel)) {
				tels.add(tel);
			}
		}
		// Sent as a JSON array string; later checks compare left() to tels.subList in order, so
		// they rely on the server keeping the upload order.
		post("updateTelInfo", "token=" + token + "&telinfo=" + JSON.toJSONString(tels) + "&type=7");
		return tels;
	}

	private JSONArray server(String call, String yunId) throws Exception {
		// Serves both yunDetail and yunlists; for yunlists the test passes an empty yun_id.
		return JSON.parseObject(post(call, "token=" + token + "&yun_id=" + yunId)).getJSONArray("data");
	}

	private List<String> left(String yunId) throws Exception {
		List<String> tels = new ArrayList<String>();
		for (Object o : server("yunDetail", yunId)) {
			// Each entry of the data array is an object, and only its tel field is kept, in server
			// order.
			tels.add(((JSONObject) o).getString("tel"));
		}
		return tels;
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		// 600 ms of simulated time lets delayed startup work on the main looper run before the
		// screen is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return a;
	}

	private YunImportActivity openImport(String yunId) throws Exception {
		final YunImportActivity a = open(YunImportActivity.class,
				new Intent(app, YunImportActivity.class).putExtra("yun_id", yunId));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A loaded list and a refused one both end with this prefix (the unknown-list case
				// shows a count of 0), so the wait ends on either.
				return tip(a).startsWith("共获取");
			}
		});
		return a;
	}

	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.loading_tip_txt)).getText().toString();
	}

	/** Taps the import button and waits for the batch's toast. */
	private String tapImport(Activity a) throws Exception {
		// Cleared first so the check only sees the toast from this tap, not one from the page load
		// or an earlier batch.
		ShadowToast.reset();
		a.findViewById(R.id.bt_import).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The numbers of the contacts marked "ss$", as a set (the store keeps no order). */
	private Set<String> contactTels() {
		Set<String> tels = new TreeSet<String>();
		for (Mobile m : ConstactUtils.getFuzzyQueryByName(app, "ss$")) {
			tels.add(m.getMobile());
		}
		return tels;
	}

	private static Set<String> set(List<String> tels) {
		// Used only to compare with contactTels; Set equality ignores order but would also hide a
		// duplicate.
		return new TreeSet<String>(tels);
	}

	@Test
	public void cloudListOpensAndImportsOneBatch() throws Exception {
		token = activatedUser().getString("token");
		List<String> tels = upload(12);
		final YunListActivity list = open(YunListActivity.class, new Intent(app, YunListActivity.class));
		final ListView lv = (ListView) list.findViewById(R.id.lv_yunlist);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Checks the adapter count, not the laid-out rows: one uploaded list gives one
				// entry.
				return lv.getAdapter().getCount() == 1;
			}
		});
		// The row view is built straight from the adapter, so its text is read and clicked without
		// waiting on layout.
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(row), texts(row).contains("总数：12") && texts(row).contains("已导入：0"));
		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(YunImportActivity.class.getName(), next.getComponent().getClassName());
		// The list row passes its id to the import screen through the yun_id extra.
		String yunId = next.getStringExtra("yun_id");

		YunImportActivity imp = openImport(yunId);
		assertEquals("共获取12个号码", tip(imp));
		assertTrue(tapImport(imp).startsWith("成功导入"));
		int k = contactTels().size();
		// The batch size is only bounded, from 3 to 8, so k is read back from the contacts and
		// every later check is written in terms of it.
		assertTrue("batch " + k, k >= 3 && k <= 8);
		// The batch is the first k numbers: written to the contacts and reported, the rest still left.
		assertEquals(set(tels.subList(0, k)), contactTels());
		assertEquals(tels.subList(k, 12), left(yunId));
		// With only one list on the account, index 0 of yunlists is this list, and its imported
		// count equals the batch size.
		assertEquals(k, server("yunlists", "").getJSONObject(0).getIntValue("yidaoru_count"));
		// The tip reports k imported and 0 failed; with a batch of 5 it would read 5 imported, 0
		// failed.
		assertEquals("已导入" + k + "个，失败0个", tip(imp));

		// Numbers are still left: leaving asks first.
		imp.findViewById(R.id.btnBack).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("确定停止本次导入？"));
		// The confirmation dialog keeps the screen open until it is answered.
		assertFalse(imp.isFinishing());
	}

	@Test
	public void batchesRunToTheEndOfTheList() throws Exception {
		String guid = activatedUser().getString("guid");
		// The token is read from the preferences the app wrote for the activated user, not from
		// the returned JSON.
		token = SPUtils.get(app, "token", "").toString();
		List<String> tels = upload(10);
		String yunId = server("yunlists", "").getJSONObject(0).getString("id");
		YunImportActivity imp = openImport(yunId);

		// More than 9 left: a batch of 3 to 8; then the rest (at most 9) in one batch.
		tapImport(imp);
		int k = contactTels().size();
		assertTrue("batch " + k, k >= 3 && k <= 8);
		assertEquals(tels.subList(k, 10), left(yunId));
		// With 10 uploaded and k taken, 10 − k lies between 2 and 7, which is under 9, so this tap
		// takes the rest; its toast reports the running total of 10, not 10 − k.
		assertEquals("成功导入10个号码，请打开微信或QQ添加好友", tapImport(imp));
		assertEquals(set(tels), contactTels());
		assertTrue(left(yunId).isEmpty());
		assertEquals(10, server("yunlists", "").getJSONObject(0).getIntValue("yidaoru_count"));
		// The per-user counters are keyed by guid: _count and _day_count hold the total of 10, and
		// _last_count only the last batch, for example 10 − 4 = 6 when the first batch was 4.
		assertEquals(10, SPUtils.get(app, guid + "_count", 0));
		assertEquals(10, SPUtils.get(app, guid + "_day_count", 0));
		assertEquals(10 - k, SPUtils.get(app, guid + "_last_count", 0));

		// End of the list: nothing to import, and leaving does not ask.
		assertEquals("无号码可导入", tapImport(imp));
		assertEquals(10, contactTels().size());
		imp.findViewById(R.id.btnBack).performClick();
		assertTrue(imp.isFinishing());
		// Opened again, the fully imported list has no records.
		ShadowToast.reset();
		openImport(yunId);
		// The load toast from a fresh screen on the emptied list.
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedAnswersAndEmptyAccount() throws Exception {
		token = activatedUser().getString("token");
		final YunListActivity list = open(YunListActivity.class, new Intent(app, YunListActivity.class));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.rel_loading).getVisibility() == View.GONE;
			}
		});
		// A new account has no lists, so the list screen shows the no-records toast and its
		// adapter stays empty.
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_yunlist)).getAdapter().getCount());

		// A list the account does not have: the server refuses, the screen shows its message and 0 numbers.
		ShadowToast.reset();
		YunImportActivity imp = openImport("999999");
		assertEquals("该列表不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("共获取0个号码", tip(imp));
		// With zero numbers a tap still gives a toast, so tapImport returns instead of waiting
		// forever.
		assertEquals("无号码可导入", tapImport(imp));
		imp.findViewById(R.id.btnBack).performClick();
		assertTrue(imp.isFinishing());

		// The server is out of reach: the error view shows, and a tap on it asks again once it is back.
		server.stop();
		final YunImportActivity down = open(YunImportActivity.class,
				new Intent(app, YunImportActivity.class).putExtra("yun_id", "1"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return down.findViewById(R.id.lin_error).getVisibility() == View.VISIBLE;
			}
		});
		// Started again on Constants.PORT before the error view is tapped, so the retry can reach
		// it.
		server = StubServer.start(Constants.PORT);
		down.findViewById(R.id.lin_error).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tip(down).startsWith("共获取");
			}
		});
		// A successful retry hides the error view again.
		assertEquals(View.GONE, down.findViewById(R.id.lin_error).getVisibility());
	}

	/** A contacts store that refuses every insert. */
	public static class RefusingContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void refusedInsertKeepsTheBatchUnreported() throws Exception {
		String guid = activatedUser().getString("guid");
		token = SPUtils.get(app, "token", "").toString();
		List<String> tels = upload(9);
		String yunId = server("yunlists", "").getJSONObject(0).getString("id");
		YunImportActivity imp = openImport(yunId);

		// Registered after the screen has loaded its list, so only the batch write meets the
		// refusing provider.
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		// A refused write shows the contacts-permission message, and the batch is neither reported
		// to the server nor added to the local count.
		assertEquals("没有通讯录读写权限", tapImport(imp));
		assertEquals(tels, left(yunId));
		assertEquals(0, SPUtils.get(app, guid + "_count", 0));
		assertEquals("共获取9个号码", tip(imp));

		// The store accepts again: the kept batch (9 left, so all of them) goes in one tap.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		assertEquals("成功导入9个号码，请打开微信或QQ添加好友", tapImport(imp));
		assertEquals(set(tels), contactTels());
		assertTrue(left(yunId).isEmpty());
		// Alongside the 9 imported, the tip keeps one failure from the refused tap.
		assertEquals("已导入9个，失败1个", tip(imp));
	}
}
