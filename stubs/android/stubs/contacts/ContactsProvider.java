// Stand-in for the phone's contacts store (the system ContactsContract provider, authority
// "com.android.contacts"), which Robolectric does not have. A small SQLite-backed ContentProvider
// answering what the app asks through the real ContactsContract API: the raw-contact and data
// inserts, the phone-number query by display name and the raw-contact delete; applyBatch is
// ContentProvider's own. The start and the tests register it:
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
// A phone row's display_name is its raw contact's first StructuredName row's data1.
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final int RAW_CONTACTS = 1;
	private static final int DATA = 2;
	private static final int PHONES = 3;

	private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

	private static final List<String> DATA_COLUMNS = Arrays.asList("raw_contact_id", "mimetype", "data1");

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != PHONES) {
			return null;
		}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("view_phones");
		return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (match == RAW_CONTACTS) {
			long id = db.insert("raw_contacts", "account_name", new ContentValues());
			return id < 0 ? null : ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		if (match == DATA) {
			// other keys (the phone's type) are ignored, as unknown columns
			ContentValues cv = new ContentValues();
			for (String key : values.keySet()) {
				if (DATA_COLUMNS.contains(key)) {
					cv.putObject(key, values.get(key));
				}
			}
			long id = db.insert("data", null, cv);
			return id < 0 ? null : ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != RAW_CONTACTS) {
			return 0;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete("raw_contacts", selection, selectionArgs);
		db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
		return count;
	}

	/** Not asked by the app: contacts are only written and deleted. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/** Not asked by the app; no MIME types are given. */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "stub_contacts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT)");
			db.execSQL("CREATE VIEW view_phones AS SELECT p.raw_contact_id AS raw_contact_id, p.data1 AS data1,"
					+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = p.raw_contact_id"
					+ " AND n.mimetype = '" + NAME_TYPE + "' ORDER BY n._id LIMIT 1) AS display_name"
					+ " FROM data p WHERE p.mimetype = '" + PHONE_TYPE + "'");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
