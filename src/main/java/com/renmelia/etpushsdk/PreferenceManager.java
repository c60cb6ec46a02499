/*
 * Stores string preferences as key and value rows in the SQLite table that ETDatabaseHelper
 * creates. Call open before setPreference or getPreference, since both use the database field that
 * open assigns, and close when done.
 */
package com.renmelia.etpushsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PreferenceManager {

	// Database fields
	private SQLiteDatabase database;
	private ETDatabaseHelper dbHelper;
	private String[] allColumns = {
			ETDatabaseHelper.TBL_PREF_KEY,
			ETDatabaseHelper.TBL_PREF_VALUE
	};

	public PreferenceManager(Context context) {
		dbHelper = new ETDatabaseHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Updates the row if the key exists, otherwise inserts one. Returns true when insert gives a
	 * row ID above 0 or update changes at least one row; insert's -1 on failure gives false.
	 */
	public boolean setPreference(String key, String value) {
		
		long insertId = 0;
		
		ContentValues values = new ContentValues();
    	values.put(ETDatabaseHelper.TBL_PREF_KEY, key );
    	values.put(ETDatabaseHelper.TBL_PREF_VALUE, value );
    	
    	// If the key doesn't exist yet, insert
    	if( DatabaseUtils.queryNumEntries(database, ETDatabaseHelper.TBL_PREFERENCES, ETDatabaseHelper.TBL_PREF_KEY + " = ?", new String[] { String.valueOf(key) }) == 0 ) 
    	{
    		insertId = database.insert(ETDatabaseHelper.TBL_PREFERENCES, null, values);    		
    	}
	    else 
	    {
	    	insertId = database.update(ETDatabaseHelper.TBL_PREFERENCES, values, ETDatabaseHelper.TBL_PREF_KEY + "= ?", new String[] { String.valueOf(key) });
	    	}
    	
    	if( insertId > 0 )
    	{
    		return true;
    	}
    	else 
    	{
    		return false;
    	}
	}
	
	/**
	 * Uses LIMIT "1" and reads column 1, which is the value because allColumns lists key first. A
	 * stored null value comes back as null, while a missing key gives "".
	 */
	public String getPreference(String key) {
		
		String value = null;
		
		Cursor cursor = database.query(ETDatabaseHelper.TBL_PREFERENCES, 
		        allColumns, ETDatabaseHelper.TBL_PREF_KEY + " = ?", new String[] { String.valueOf(key) },
		        null, null, null, "1");

		if( cursor.getCount() > 0 )
    	{
			cursor.moveToFirst();
			value = cursor.getString(1);
		}
		else 
		{
			cursor.close();
			// Missing keys yield an empty string rather than null
			return "";
		}				

		cursor.close();
		return value;
	}

}
