package com.welrovan.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the apps chosen for each mode in multiple-app mode, one row per app: its label, the mode,
 * its package and its launcher class. Rows come back in the order they were inserted, so the
 * package and class lists of one mode pair up by index.
 */
public class DataHelper {

	private static final String DATABASE_NAME = "plugin.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "apps";

	/**
	 * One shared helper per process. getInstance is synchronized so two threads cannot each build
	 * their own helper.
	 */
	private static DataHelper instance;
	private final OpenHelper openHelper;

	private DataHelper(Context context) {
		// Holds the application context, so the shared helper keeps no activity alive.
		openHelper = new OpenHelper(context.getApplicationContext());
	}

	public static synchronized DataHelper getInstance(Context context) {
		if (instance == null)
			instance = new DataHelper(context);
		return instance;
	}

	/**
	 * Closes the open database; the instance stays shared and the next call opens it again.
	 */
	public void close() {
		openHelper.close();
	}

	/**
	 * No uniqueness rule applies, so inserting the same app twice for a mode stores two rows.
	 */
	public void insert(String name, String mode, String packageName, String className) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("mode", mode);
		values.put("packageName", packageName);
		values.put("className", className);
		openHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public void deleteName(String name, String mode) {
		delete("name", name, mode);
	}

	public void deletePackageName(String packageName, String mode) {
		delete("packageName", packageName, mode);
	}

	public void deleteAllForMode(String mode) {
		openHelper.getWritableDatabase().delete(TABLE_NAME, "mode = ?", new String[] { mode });
	}

	public List<String> selectNames(String mode) {
		return select("name", mode);
	}

	public List<String> selectPackageNames(String mode) {
		return select("packageName", mode);
	}

	public List<String> selectClassNames(String mode) {
		return select("className", mode);
	}

	private void delete(String column, String value, String mode) {
		// The column name is pasted into the SQL and comes only from the fixed names used above.
		// The values are passed as arguments.
		openHelper.getWritableDatabase().delete(TABLE_NAME, column + " = ? AND mode = ?",
				new String[] { value, mode });
	}

	private List<String> select(String column, String mode) {
		List<String> list = new ArrayList<String>();
		// Ordering by id returns rows in insertion order, which keeps the name, package and class
		// lists of one mode aligned by index.
		Cursor cursor = openHelper.getWritableDatabase().query(TABLE_NAME, new String[] { column },
				"mode = ?", new String[] { mode }, null, null, "id");
		try {
			while (cursor.moveToNext())
				list.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return list;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is an INTEGER PRIMARY KEY, so SQLite fills it in on insert.
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ " (id INTEGER PRIMARY KEY, name TEXT, mode TEXT, packageName TEXT, className TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
