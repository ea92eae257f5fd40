/*
 * Gives the app one ORMLite open helper for wyx.db, created lazily under a lock with the
 * application context. Creating the database builds the tb_history table from History, and a
 * version change drops that table and rebuilds it empty.
 */
package com.brivodex.wyx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivodex.wyx.db.entity.History;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite 数据库帮助类（单例）
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "wyx.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			// The application context outlives any activity, so the shared instance holds no
			// screen.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, History.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Dropping loses every saved history row; the true flag makes ORMLite ignore drop
			// errors such as a missing table.
			TableUtils.dropTable(connectionSource, History.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
