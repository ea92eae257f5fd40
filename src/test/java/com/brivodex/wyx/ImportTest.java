/*
 * Opens ImportActivity with the extras its condition screens send and waits for its fetch to end.
 * It then checks the listed numbers and the upload of the numbers that pass the digit-sum rule as
 * one cloud list. It also checks the history record, the counters kept in SPUtils under the
 * account's guid, and the contacts each tap of the import button writes. Most tests call leaveTen
 * first so only ten numbers come back, which keeps the per-number wait short and makes the batch
 * arithmetic exact. Results are read back from the server with post and from the contacts with
 * ConstactUtils, so the screen is compared against both stores.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.ImportActivity;
import com.brivodex.wyx.db.dao.HistoryDao;
import com.brivodex.wyx.db.entity.History;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The import screen, started with the extras its callers put (see ImportScreensTest for those), and the
 * rules it rests on: batch sizes, per-account counters, the "0086" prefix, the foreign toggle, the server's
 * refusals. The screen waits 200 ms per number, so all but the first run use an account whose daily quota on
 * the server stand-in has only 10 numbers left.
 */
public class ImportTest extends AppTestBase {
	/**
	 * Replaced by each fetch; the list and tap helpers always read the screen opened last.
	 */
	private ImportActivity screen;

	private static Intent extras(int type, String... kv) {
		// kv holds key, value pairs. Only country is put as a boolean and every other value as a
		// string, so an odd count throws on the missing value.
		Intent i = new Intent().putExtra("type", type);
		for (int k = 0; k < kv.length; k += 2) {
			if ("country".equals(kv[k])) {
				i.putExtra("country", Boolean.parseBoolean(kv[k + 1]));
			} else {
				i.putExtra(kv[k], kv[k + 1]);
			}
		}
		return i;
	}

	/** Opens the screen and lets it fetch (and check, upload, record) its numbers. */
	private void fetch(Intent extras) throws Exception {
		// The screen receives exactly this intent with the extras built above.
		extras.setClass(app, ImportActivity.class);
		// The screen is shown, and lays out, while the fetch task fills its list.
		screen = Robolectric.buildActivity(ImportActivity.class, extras).setup().get();
		// The progress bar becoming INVISIBLE marks the end of the fetch, after success and after
		// a refusal alike; the refusal test relies on this.
		final View progress = screen.findViewById(R.id.loading_progress_bar);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress.getVisibility() == View.INVISIBLE;
			}
		});
	}

	private ListAdapter list() {
		return ((ListView) screen.findViewById(R.id.lv_phone)).getAdapter();
	}

	private List<Mobile> listed() {
		List<Mobile> l = new ArrayList<Mobile>();
		for (int i = 0; i < list().getCount(); i++) {
			l.add((Mobile) list().getItem(i));
		}
		return l;
	}

	private static List<String> numbers(List<Mobile> mobiles) {
		List<String> l = new ArrayList<String>();
		for (Mobile m : mobiles) {
			l.add(m.getMobile());
		}
		return l;
	}

	/** One tap on the import button; returns how many numbers left the list. */
	private int tapImport() throws Exception {
		int before = list().getCount();
		// Counts toasts instead of comparing text, because two taps in a row can show the same
		// message; the wait ends on the first new toast after the click.
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.bt_import).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// The numbers removed from the list are the ones written to contacts.
		return before - list().getCount();
	}

	private List<String> contactNumbers(String name) {
		return numbers(ConstactUtils.getFuzzyQueryByName(app, name));
	}

	private Object pref(String key) {
		// -1 as the default tells a missing key from a stored 0.
		return SPUtils.get(app, key, -1);
	}

	/** The server stand-in's WeChat rule (the digits' sum is not a multiple of 3). */
	private static boolean hasWx(String mobile) {
		// Sums the digits. For example, 13826500001 sums to 26, which is not a multiple of 3, so
		// it counts. Callers strip any 0086 prefix first, because that prefix would add to the
		// sum.
		int sum = 0;
		for (char c : mobile.toCharArray()) {
			sum += c - '0';
		}
		return sum % 3 != 0;
	}

	private JSONArray yunLists(String token) throws Exception {
		// The data array holds one entry per uploaded list, each with an id, a type and a cond.
		return JSON.parseObject(post("yunlists", "token=" + token)).getJSONArray("data");
	}

	private Set<String> yunNumbers(String token, JSONObject yun) throws Exception {
		// Gathers the tel field of each detail entry into a set, so order and duplicates do not
		// matter.
		JSONArray tels = JSON.parseObject(post("yunDetail", "token=" + token + "&yun_id=" + yun.getString("id")))
				.getJSONArray("data");
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < tels.size(); i++) {
			s.add(tels.getJSONObject(i).getString("tel"));
		}
		return s;
	}

	/** Uses up this account's daily quota on the stand-in but 10 numbers (16 x 30 + 10 of 500). */
	private void leaveTen(String token) throws Exception {
		// 16 requests of 30 numbers use 480 of the 500; the numbers they return are thrown away.
		for (int i = 0; i < 16; i++) {
			post("GetCuteTels", "token=" + token + "&telhead=1380100");
		}
		String last = post("getNumPartTels", "token=" + token + "&telhead=1380100&telfoot=123");
		// The reply's power_count must be the 10 still left.
		assertEquals(10, (int) JSON.parseObject(last).getInteger("power_count"));
	}

	@Test
	public void importFetchesWritesABatchCountsUploadsAndRecords() throws Exception {
		JSONObject user = activatedUser();
		String guid = user.getString("guid");
		String token = user.getString("token");
		fetch(extras(1, "country", "false", "province", "广东", "city", "深圳", "telcom", "中国移动"));

		List<Mobile> listed = listed();
		// 30 numbers, all in one seven-digit block, each named with the ss$ prefix.
		assertEquals(30, listed.size());
		Set<String> withWx = new HashSet<String>();
		for (Mobile m : listed) {
			assertTrue(m.getMobile(), m.getMobile().matches("1382650\\d{4}"));
			assertTrue(m.getName().startsWith("ss$"));
			if (hasWx(m.getMobile())) {
				withWx.add(m.getMobile());
			}
		}
		assertEquals("共获取30个号码，点击写入通讯录",
				((TextView) screen.findViewById(R.id.loading_tip_txt)).getText().toString());
		assertTrue(screen.findViewById(R.id.bt_import).isClickable());
		// power_count drops from 500 to 470, one for each number fetched.
		assertEquals(470, pref("power_count"));
		// The numbers with WeChat went up as one cloud list of this import's condition.
		JSONArray yuns = yunLists(token);
		assertEquals(1, yuns.size());
		assertEquals("1", yuns.getJSONObject(0).getString("type"));
		// cond joins province, city and carrier with spaces.
		assertEquals("广东 深圳 中国移动", yuns.getJSONObject(0).getString("cond"));
		// The uploaded set must be exactly the listed numbers that pass hasWx.
		assertEquals(withWx, yunNumbers(token, yuns.getJSONObject(0)));
		List<History> history = new HistoryDao(app).listByUserName(guid);
		assertEquals(1, history.size());
		assertEquals(30, history.get(0).getNum());
		assertEquals("1", history.get(0).getType());

		int contactsBefore = contactNumbers("ss$").size();
		// The first tap with 30 listed writes between 3 and 8 numbers, and the toast reports that
		// same count.
		int batch = tapImport();
		assertTrue("batch " + batch, batch >= 3 && batch <= 8);
		assertEquals("成功导入" + batch + "个号码，请打开微信或QQ添加好友", ShadowToast.getTextOfLatestToast());
		// The numbers written are the first batch of the list; the rest stay listed in order.
		assertEquals(numbers(listed.subList(batch, 30)), numbers(listed()));
		List<String> contacts = contactNumbers("ss$");
		assertEquals(contactsBefore + batch, contacts.size());
		assertTrue(contacts.containsAll(numbers(listed.subList(0, batch))));
		// The three counters under the guid all equal batch because they started empty, and the
		// last-time key holds today's date.
		assertEquals(batch, pref(guid + "_last_count"));
		assertEquals(batch, pref(guid + "_count"));
		assertEquals(batch, pref(guid + "_day_count"));
		assertEquals(StringUtils.getCurrentNYR(), SPUtils.get(app, guid + "_last_time", ""));

		screen.findViewById(R.id.bt_weixin).performClick();
		Intent wx = shadowOf(screen).getNextStartedActivity();
		// The first app button starts that app's launcher with ACTION_MAIN, hides the app bar and
		// leaves the import button visible.
		assertEquals("com.tencent.mm/com.tencent.mm.ui.LauncherUI", wx.getComponent().flattenToString());
		assertEquals(Intent.ACTION_MAIN, wx.getAction());
		assertEquals(View.GONE, screen.findViewById(R.id.lin_app).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_import).getVisibility());
		screen.findViewById(R.id.bt_zhifubao).performClick();
		Intent qq = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity",
				qq.getComponent().flattenToString());

		// Numbers are left: back asks first, and 确定 closes the screen.
		screen.findViewById(R.id.btnBack).performClick();
		// Numbers are still listed, so back shows the exit tips and the screen stays open until
		// the dialog's confirm button is pressed.
		View tips = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(tips).contains(screen.getString(R.string.exittips)));
		assertFalse(screen.isFinishing());
		findButton(tips, "确定").performClick();
		assertTrue(screen.isFinishing());
	}

	private static Button findButton(View v, String text) {
		// Searches depth first for a Button whose text equals the label exactly. It returns null
		// when none matches, and the caller's click then throws.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				Button b = findButton(g.getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * A tap writes 3..8 numbers while more than 9 are listed, all of them at 9 or fewer, then nothing is left; the
	 * counters are this account's, and the day's count starts again on a new day. Foreign toggle on: nothing is
	 * uploaded.
	 */
	@Test
	public void importBatchSizesAndPerAccountCounters() throws Exception {
		JSONObject user = activatedUser();
		String guid = user.getString("guid");
		String token = user.getString("token");
		leaveTen(token);
		// With the foreign toggle on under this guid, nothing is uploaded, which the empty cloud
		// list below confirms.
		SPUtils.put(app, guid + "_is_foreign", true);
		// Presets: total 100, day count 50 with an old date so the day count restarts, and another
		// account's count of 7 that must stay untouched.
		SPUtils.put(app, guid + "_count", 100);
		SPUtils.put(app, guid + "_day_count", 50);
		SPUtils.put(app, guid + "_last_time", "2000-01-01");
		SPUtils.put(app, "10000001_count", 7);
		fetch(extras(4, "country", "false", "telhead", "1381620"));
		assertEquals(10, list().getCount());
		for (String n : numbers(listed())) {
			assertTrue(n, n.matches("1381620\\d{4}"));
		}
		assertEquals(0, yunLists(token).size());

		int first = tapImport();
		assertTrue("batch " + first, first >= 3 && first <= 8);
		// The total adds to 100, while the day count restarts from the batch because the stored
		// date was not today.
		assertEquals(100 + first, pref(guid + "_count"));
		assertEquals(first, pref(guid + "_day_count"));
		assertEquals(first, pref(guid + "_last_count"));
		assertEquals(StringUtils.getCurrentNYR(), SPUtils.get(app, guid + "_last_time", ""));

		int second = tapImport();
		// With 10 listed, 10 - first is between 2 and 7, which is 9 or fewer, so the second tap
		// writes all that remain. For example, first 4 and second 6 give a total of 110 and a day
		// count of 10.
		assertEquals(10 - first, second);
		assertEquals(0, list().getCount());
		assertEquals(110, pref(guid + "_count"));
		assertEquals(10, pref(guid + "_day_count"));
		assertEquals(second, pref(guid + "_last_count"));

		// A third tap on the empty list writes nothing, shows the no-numbers toast, hides the
		// button and leaves the counters as they were.
		assertEquals(0, tapImport());
		assertEquals("无号码可导入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.bt_import).getVisibility());
		assertEquals(110, pref(guid + "_count"));
		assertEquals(7, pref("10000001_count"));
	}

	/** Country on: "0086" goes before every number, after the WeChat check of the bare number. */
	@Test
	public void importCountryPrefixesAfterTheWeChatCheck() throws Exception {
		JSONObject user = activatedUser();
		String token = user.getString("token");
		leaveTen(token);
		fetch(extras(2, "country", "true", "telhead", "1380100", "telfoot", "5"));
		List<String> listed = numbers(listed());
		assertEquals(10, listed.size());
		Set<String> withWx = new HashSet<String>();
		for (String n : listed) {
			// Each number is 0086, then block 1380100, then digit 5, then three more digits; hasWx
			// is applied to the number after the four-character prefix.
			assertTrue(n, n.matches("008613801005\\d{3}"));
			if (hasWx(n.substring(4))) {
				withWx.add(n);
			}
		}
		JSONArray yuns = yunLists(token);
		assertEquals(1, yuns.size());
		// cond is the block followed by the last digit.
		assertEquals("13801005", yuns.getJSONObject(0).getString("cond"));
		assertEquals(withWx, yunNumbers(token, yuns.getJSONObject(0)));

		int batch = tapImport();
		// Contacts hold the numbers exactly as listed, prefix included.
		assertTrue(contactNumbers("ss$").containsAll(listed.subList(0, batch)));
	}

	@Test
	public void importIndustryNumbersKeepTheServersNames() throws Exception {
		JSONObject user = activatedUser();
		leaveTen(user.getString("token"));
		fetch(extras(3, "country", "false", "industry_id", "房产中介"));
		assertEquals(10, list().getCount());
		for (Mobile m : listed()) {
			// Each name is ss$, the industry, a dash, any one character and a fixed final
			// character.
			assertTrue(m.getName(), m.getName().matches("ss\\$房产中介-.总"));
		}
		List<History> history = new HistoryDao(app).listByUserName(user.getString("guid"));
		assertEquals("3", history.get(0).getType());
		assertEquals(10, history.get(0).getNum());

		int batch = tapImport();
		// The name-prefix query finds exactly the batch, so only this tap's contacts carry that
		// prefix.
		assertEquals(batch, ConstactUtils.getFuzzyQueryByName(app, "ss$房产中介-").size());
	}

	/** What the server refuses shows as a toast, nothing is listed or recorded, and back closes at once. */
	@Test
	public void importShowsTheServersRefusals() throws Exception {
		JSONObject user = activatedUser();
		// An empty carrier and a place with no numbers: the server refuses the request.
		fetch(extras(1, "country", "false", "province", "河北", "city", "石家庄", "telcom", ""));
		assertEquals("该地区暂无号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());
		// With nothing listed the import button is not clickable, no history is written, and back
		// closes at once without the exit dialog.
		assertFalse(screen.findViewById(R.id.bt_import).isClickable());
		assertTrue(new HistoryDao(app).listByUserName(user.getString("guid")).isEmpty());
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}
}
