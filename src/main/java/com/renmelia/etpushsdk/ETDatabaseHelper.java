/*
 * Creates the local SQLite database that backs PreferenceManager, with one table of key and value
 * text rows.
 */
package com.renmelia.etpushsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ETDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = ".etpush.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TBL_PREFERENCES = "preferences";
	public static final String TBL_PREF_KEY = "key";
	public static final String TBL_PREF_VALUE= "value";
	
	/**
	 * The key column has no unique constraint; PreferenceManager.setPreference keeps one row per
	 * key by counting matches before it inserts.
	 */
	private static final String TBL_PREF_CREATE = "create table "
			+ TBL_PREFERENCES + " (id integer primary key autoincrement, "
			+ TBL_PREF_KEY + " text, " + TBL_PREF_VALUE + " text)";
	
	public ETDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("[ET] DB Helper", "onCreate");
		db.execSQL(TBL_PREF_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("[ET] DB Helper", "onUpgrade");
	}	
}
