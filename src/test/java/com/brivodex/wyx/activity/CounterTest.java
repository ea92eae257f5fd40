package com.brivodex.wyx.activity;

import static org.junit.Assert.assertEquals;

import com.brivodex.wyx.AppTestBase;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The per-account counters of BaseFragmentActivity (in this package to reach inituserInfo / updateCount).
 */
public class CounterTest extends AppTestBase {

	private Object sp(String key, Object def) {
		return SPUtils.get(app, key, def);
	}

	/** What imports do not show: the reads between updates, a first run, and a change of account. */
	@Test
	public void countersPerAccountAndDay() throws Exception {
		String g = loggedInUser().getString("guid");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// first run: no date stored yet, so the stored day count (here none) is today's
		m.inituserInfo();
		m.updateCount(5);
		assertEquals(5, sp(g + "_day_count", 0));
		assertEquals(StringUtils.getCurrentNYR(), sp(g + "_last_time", ""));
		// a new day reads 0 while the stored count stays until the next update
		SPUtils.put(app, g + "_last_time", "2000-01-01");
		m.inituserInfo();
		assertEquals(0, m.day_count);
		assertEquals(5, m.count);
		assertEquals(5, sp(g + "_day_count", 0));

		// another account on this phone starts at 0 and the first one's counters survive the switch
		SPUtils.clearuserinfo(app);
		String g2 = loggedInUser().getString("guid");
		m.inituserInfo();
		assertEquals(g2, m.guid);
		assertEquals(0, m.count + m.day_count + m.last_count);
		m.updateCount(2);
		assertEquals(2, sp(g2 + "_count", 0));
		assertEquals(5, sp(g + "_count", 0));
		assertEquals(5, sp(g + "_last_count", 0));
	}
}
