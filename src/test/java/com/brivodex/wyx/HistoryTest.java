/*
 * Seeds the local history table with twelve records for the logged-in guid and twelve for another
 * name. It then opens HistoryActivity and checks the list it loads: ten rows, newest first, each
 * titled by its type code.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivodex.wyx.activity.HistoryActivity;
import com.brivodex.wyx.db.dao.HistoryDao;
import com.brivodex.wyx.db.entity.History;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The import history shows this account's last 10 records from the local database, newest first. */
public class HistoryTest extends AppTestBase {

	@Test
	public void historyShowsThisAccountsLastTenRecords() throws Exception {
		String guid = loggedInUser().getString("guid");
		HistoryDao dao = new HistoryDao(app);
		// Record i gets num i, day 10+i and type 1 + i%5, so i=12 gives day 22 and type 3.
		for (int i = 1; i <= 12; i++) {
			dao.add(new History(guid, i, "2024-05-" + (10 + i) + " 09:30:00", "" + (1 + i % 5)));
			// The other name's records have nums 101 to 112 and an older date; none of them may be
			// listed.
			dao.add(new History("another", 100 + i, "2024-05-01 08:00:00", "1"));
		}
		final HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// Lets work posted with a delay during setup run before waiting for the loading overlay to
		// hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.rel_loading).getVisibility() == View.GONE;
			}
		});
		ListView lv = (ListView) a.findViewById(R.id.lv_history);
		ListAdapter rows = lv.getAdapter();
		assertEquals(10, rows.getCount());
		for (int k = 0; k < 10; k++) {
			// Row k holds num 12-k, covering days 22 down to 13; this account's two oldest records
			// are dropped.
			assertEquals(12 - k, ((History) rows.getItem(k)).getNum());
		}
		// Rows show the import's title (its type code 1-4, else 数据导入), the count and the time.
		assertEquals("行业导入\n2024-05-22 09:30:00\n号码数：\n12\n", texts(rows.getView(0, null, lv)));
		// Row 2 is i=10, type 1; row 3 is i=9, type 5, outside 1-4, so it gets the fallback title;
		// row 4 is i=8, type 4.
		assertEquals("区域导入\n2024-05-20 09:30:00\n号码数：\n10\n", texts(rows.getView(2, null, lv)));
		assertEquals("数据导入\n2024-05-19 09:30:00\n号码数：\n9\n", texts(rows.getView(3, null, lv)));
		assertEquals("靓号导入\n2024-05-18 09:30:00\n号码数：\n8\n", texts(rows.getView(4, null, lv)));
	}
}
