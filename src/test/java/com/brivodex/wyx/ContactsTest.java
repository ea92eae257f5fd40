/*
 * Checks the contacts screen that lists and clears imported contacts, meaning those whose names
 * carry NameUtils.MARK. The tests store a logged-in user whose "<guid>_count" preference is 7,
 * fill the contacts store through ConstactUtils, and swap the registered contacts provider to make
 * the store refuse reads or deletes. A successful clear must remove every marked contact, keep the
 * unmarked one and reset the count to 0; a refused delete must change nothing.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivodex.wyx.activity.ContactsActivity;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.NameUtils;
import com.brivodex.wyx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.contacts.ContactsProvider;

/** Clearing the imported contacts, and its empty case. */
public class ContactsTest extends AppTestBase {

	/**
	 * The logged-in user's guid, kept so the tests can read that user's count key.
	 */
	private String guid;

	/** The contacts store as it answers an app that may not read or write it. */
	public static class RefusingProvider extends ContactsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A SecurityException is what a permission denial raises; insert is not overridden, so
			// only reads and deletes fail.
			throw new SecurityException("Permission Denial: READ_CONTACTS");
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new SecurityException("Permission Denial: WRITE_CONTACTS");
		}
	}

	/** A logged-in user whose count stands at 7, a contact without the mark, and the screen once loaded. */
	private ContactsActivity open(int marked) throws Exception {
		guid = loggedInUser().getString("guid");
		SPUtils.put(app, guid + "_count", 7);
		// This unmarked contact must survive every clear.
		ConstactUtils.insertToAndroid(app, new Mobile("13800000000", "张三", "", "", "", ""));
		for (int i = 0; i < marked; i++) {
			// Names as the import screens make them: NameUtils's mark must be what the screen searches for.
			ConstactUtils.insertToAndroid(app, new Mobile("1380000000" + i, NameUtils.getRandName(), "", "", "", ""));
		}
		final ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// The main clock is moved ahead first, and the wait ends once the tip reports a found
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tip(a).startsWith("共找到");
			}
		});
		return a;
	}

	private static String tip(ContactsActivity a) {
		return ((TextView) a.findViewById(R.id.loading_tip_txt)).getText().toString();
	}

	private void assertOnlyUnmarkedLeft() {
		// A LIKE on "ss$" finds any marked name, and "张三" must still match exactly one contact.
		assertTrue(ConstactUtils.getFuzzyQueryByName(app, "ss$").isEmpty());
		assertEquals(1, ConstactUtils.getFuzzyQueryByName(app, "张三").size());
	}

	@Test
	public void clearsEveryImportedContactInOneBatch() throws Exception {
		final ContactsActivity a = open(3);
		assertEquals("共找到3个导入的联系人", tip(a));
		assertEquals(3, ((ListView) a.findViewById(R.id.lv_constacts)).getAdapter().getCount());
		assertTrue(a.findViewById(R.id.bt_clear).isClickable());

		a.findViewById(R.id.bt_clear).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已清除全部导入的联系人".equals(tip(a));
			}
		});
		assertOnlyUnmarkedLeft();
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_constacts)).getAdapter().getCount());
		// With an Integer default, 0 shows that the count was reset to 0, while -1 would mean the
		// key was gone.
		assertEquals(0, SPUtils.get(app, guid + "_count", -1));
		assertFalse(a.findViewById(R.id.bt_clear).isClickable());
	}

	@Test
	public void nothingImportedStillResetsTheCount() throws Exception {
		ContactsActivity a = open(0);
		assertEquals("共找到0个导入的联系人", tip(a));
		// Even with nothing found the clear button stays enabled; tapping it resets the count,
		// disables the button and leaves the unmarked contact in place.
		assertTrue(a.findViewById(R.id.bt_clear).isClickable());
		a.findViewById(R.id.bt_clear).performClick();
		assertEquals("已无号码可删除！", ShadowToast.getTextOfLatestToast());
		assertEquals("已无号码可删除！", tip(a));
		assertEquals(0, SPUtils.get(app, guid + "_count", -1));
		assertFalse(a.findViewById(R.id.bt_clear).isClickable());
		assertOnlyUnmarkedLeft();
	}

	/** The store refuses: a failed read offers the retry view, a failed delete keeps the contacts listed. */
	@Test
	public void refusedReadOffersRetryAndRefusedDeleteKeepsTheContacts() throws Exception {
		guid = loggedInUser().getString("guid");
		SPUtils.put(app, guid + "_count", 7);
		// This provider is registered before the screen starts, so the first load fails and the
		// error view appears instead of a count.
		Robolectric.setupContentProvider(RefusingProvider.class, ContactsContract.AUTHORITY);
		final ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.lin_error).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(tip(a).startsWith("共找到"));

		// The normal store is restored and one marked contact added, so tapping the error view
		// reloads and must find exactly that contact.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ConstactUtils.insertToAndroid(app, new Mobile("13800000001", NameUtils.getRandName(), "", "", "", ""));
		a.findViewById(R.id.lin_error).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tip(a).startsWith("共找到");
			}
		});
		assertEquals("共找到1个导入的联系人", tip(a));
		assertEquals(View.GONE, a.findViewById(R.id.lin_error).getVisibility());

		// Refusing again before the clear makes the delete fail; the tip, the list, the enabled
		// button and the count of 7 must stay as they were.
		Robolectric.setupContentProvider(RefusingProvider.class, ContactsContract.AUTHORITY);
		a.findViewById(R.id.bt_clear).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.ERROR.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("共找到1个导入的联系人", tip(a));
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_constacts)).getAdapter().getCount());
		assertTrue(a.findViewById(R.id.bt_clear).isClickable());
		assertEquals(7, SPUtils.get(app, guid + "_count", -1));
		// The normal store comes back only to check that the marked contact still exists.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		assertEquals(1, ConstactUtils.getFuzzyQueryByName(app, "ss$").size());
	}
}
