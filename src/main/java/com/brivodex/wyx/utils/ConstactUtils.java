/*
 * Writes, searches and deletes phone contacts through the platform contacts provider.
 * insertToAndroid creates a raw contact and hangs a name row and a mobile-number row on it.
 * getFuzzyQueryByName reads phone rows whose display name contains a string. BatchDelContact
 * removes raw contacts by the ids such a search returns.
 */
package com.brivodex.wyx.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.brivodex.wyx.model.Mobile;

import java.util.ArrayList;

/**
 * 通讯录读写
 */
public class ConstactUtils {

	/**
	 * 写入一个联系人（姓名 + 手机号），返回 raw contact id，失败时返回 -1
	 */
	public static long insertToAndroid(Context context, Mobile mobile) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// An empty ContentValues makes a raw contact with no account, and its id then ties the two
		// data rows below together.
		Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, values);
		if (rawUri == null) {
			return -1;
		}
		long rawId = ContentUris.parseId(rawUri);

		// 姓名
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, mobile.getName());
		// Neither this insert nor the next is checked, so a returned id does not prove that the
		// name or number was stored.
		resolver.insert(Data.CONTENT_URI, values);

		// 手机号
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, mobile.getMobile());
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, values);

		return rawId;
	}

	/**
	 * 姓名包含 name 的联系人，Mobile(raw contact id, 姓名, 号码)
	 */
	public static ArrayList<Mobile> getFuzzyQueryByName(Context context, String name) {
		ArrayList<Mobile> list = new ArrayList<Mobile>();
		String[] projection = {Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
		// Rows come from the phone data table, so a contact with two numbers yields two entries.
		// The name is a bound LIKE argument, but % and _ inside it still act as wildcards, and an
		// empty name matches every named row.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection,
				Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + name + "%"}, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				list.add(new Mobile(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 一次批量删除这些联系人（按 raw contact id）
	 */
	public static void BatchDelContact(Context context, ArrayList<Mobile> list)
			throws RemoteException, OperationApplicationException {
		// With the sync-adapter flag set, the provider removes the raw contact rows outright
		// instead of only flagging them as deleted.
		Uri uri = RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Each Mobile's getId must give a raw contact id; an empty list sends an empty batch.
		for (Mobile mobile : list) {
			ops.add(ContentProviderOperation.newDelete(uri)
					.withSelection(RawContacts._ID + "=?", new String[]{mobile.getId()}).build());
		}
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
