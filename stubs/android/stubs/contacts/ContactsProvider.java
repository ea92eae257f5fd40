// Stand-in for the phone's contacts store (the system ContactsContract provider, authority
// "com.android.contacts"), which Robolectric does not have. A small SQLite-backed ContentProvider
// answering the raw-contact and data inserts, the name/number queries and the deletes the app makes
// through the real ContactsContract API; applyBatch is ContentProvider's own. The start and the tests
// register it: Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
// A raw contact's display_name is its first StructuredName row's data1 (or data2); contact_id equals
// the raw contact's _id.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final int RAW_CONTACTS = 1;
	private static final int RAW_CONTACT_ID = 2;
	private static final int DATA = 3;
	private static final int DATA_ID = 4;
	private static final int PHONES = 5;
	private static final int PHONE_ID = 6;
	private static final int CONTACTS = 7;
	private static final int CONTACT_ID = 8;

	private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

	private static final List<String> RAW_COLUMNS = Arrays.asList("account_name", "account_type");
	private static final List<String> DATA_COLUMNS = Arrays.asList("raw_contact_id", "mimetype", "data1", "data2", "data3");

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/phones/#", PHONE_ID);
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(isData(match) ? "view_data" : "view_raw_contacts");
		String where = restriction(uri, match);
		if (where == null) {
			return null;
		}
		if (where.length() > 0) {
			builder.appendWhere(where);
		}
		return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (match == RAW_CONTACTS) {
			long id = db.insert("raw_contacts", "account_name", keep(values, RAW_COLUMNS));
			return id < 0 ? null : ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		if (match == DATA || match == PHONES) {
			ContentValues cv = keep(values, DATA_COLUMNS);
			if (match == PHONES) {
				cv.put("mimetype", PHONE_TYPE);
			}
			long id = db.insert("data", null, cv);
			return id < 0 ? null : ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		String where = restriction(uri, match);
		if (where == null) {
			return 0;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (isData(match)) {
			return db.delete("data", inView("view_data", where, selection), selectionArgs);
		}
		int count = db.delete("raw_contacts", inView("view_raw_contacts", where, selection), selectionArgs);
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

	private static boolean isData(int match) {
		return match == DATA || match == DATA_ID || match == PHONES || match == PHONE_ID;
	}

	/** The condition the uri itself sets ("" for none), or null when the uri is not served. */
	private static String restriction(Uri uri, int match) {
		switch (match) {
			case RAW_CONTACTS:
			case DATA:
			case CONTACTS:
				return "";
			case PHONES:
				return "mimetype='" + PHONE_TYPE + "'";
			case PHONE_ID:
				return "mimetype='" + PHONE_TYPE + "' AND _id=" + ContentUris.parseId(uri);
			case RAW_CONTACT_ID:
			case DATA_ID:
			case CONTACT_ID:
				return "_id=" + ContentUris.parseId(uri);
			default:
				return null;
		}
	}

	/** "_id IN (rows of the view matching the uri's condition and the caller's selection)". */
	private static String inView(String view, String where, String selection) {
		StringBuilder sb = new StringBuilder("_id IN (SELECT _id FROM ").append(view);
		List<String> parts = new ArrayList<String>();
		if (where.length() > 0) {
			parts.add(where);
		}
		if (selection != null && selection.length() > 0) {
			parts.add("(" + selection + ")");
		}
		for (int i = 0; i < parts.size(); i++) {
			sb.append(i == 0 ? " WHERE " : " AND ").append(parts.get(i));
		}
		return sb.append(")").toString();
	}

	/** A copy of values holding only the given columns (other keys are ignored, as unknown columns). */
	private static ContentValues keep(ContentValues values, List<String> columns) {
		ContentValues cv = new ContentValues();
		if (values != null) {
			for (String key : values.keySet()) {
				if (columns.contains(key)) {
					cv.putObject(key, values.get(key));
				}
			}
		}
		return cv;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "stub_contacts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " account_name TEXT, account_type TEXT)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
			db.execSQL("CREATE INDEX data_raw ON data (raw_contact_id)");
			db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r._id AS contact_id,"
					+ " (SELECT COALESCE(n.data1, n.data2) FROM data n WHERE n.raw_contact_id = r._id"
					+ " AND n.mimetype = '" + NAME_TYPE + "' ORDER BY n._id LIMIT 1) AS display_name,"
					+ " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id"
					+ " AND p.mimetype = '" + PHONE_TYPE + "') AS has_phone_number,"
					+ " 0 AS deleted FROM raw_contacts r");
			db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
					+ " d.raw_contact_id AS contact_id, v.display_name AS display_name, d.mimetype AS mimetype,"
					+ " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3"
					+ " FROM data d JOIN view_raw_contacts v ON v._id = d.raw_contact_id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
