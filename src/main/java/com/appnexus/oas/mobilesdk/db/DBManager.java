/*
 * Opens the database through SQLiteOpenHelper and defines its single error-log table. onCreate
 * builds that table, and onUpgrade drops it and builds it again, so a version change discards any
 * logged errors.
 */
package com.appnexus.oas.mobilesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.appnexus.oas.mobilesdk.errorhandler.XErrorHandler;

public class DBManager extends SQLiteOpenHelper implements BaseColumns{

	/**
	 * Passed to the helper; raising it makes Android call onUpgrade on databases that already
	 * exist.
	 */
	public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "appnexus_oas_database";
    
	public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		//Creates the error log table
		StringBuilder buffer = new StringBuilder("CREATE TABLE IF NOT EXISTS table_error_log" + " (_id INTEGER PRIMARY KEY, ");
		// The column name comes from the XErrorHandler constant, so the code that writes errors
		// and the schema share one name.
		buffer.append(XErrorHandler.COLUMN_ERROR_MESSAGE + " TEXT,");
		buffer.append("error_code INTEGER,");
		buffer.append("time_stamp TEXT);");
		
		database.execSQL(buffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Dropping first lets onCreate rebuild the table with the current schema.
		database.execSQL("DROP TABLE IF EXISTS " + "table_error_log");
		onCreate(database);
	}
}
