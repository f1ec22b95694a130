/*
 * Records ad errors in a local SQLite table. Each of the three onAdError callbacks builds its own
 * DBManager, opens a writable database and hands it to addRecord, which inserts the message, a
 * timestamp and a code. getRecords reads the rows back as a Cursor. The message-only and Throwable
 * callbacks store code 0. Apart from the table and column constants, the callbacks share no state.
 */
package com.appnexus.oas.mobilesdk.errorhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.appnexus.oas.mobilesdk.db.DBManager;

import java.util.Calendar;

public class XErrorHandler implements IAdErrorListener
{
	 public static final String TABLE_ERROR="table_error_log";
	  public static final String COLUMN_TIME_STAMP = "time_stamp";
	  public static String COLUMN_ERROR_MESSAGE="error_message";
	  public static final String COLUMN_ERROR_CODE="error_code";
	  public XErrorHandler(){}
	  /**
	   * Inserts one row and returns the row id from SQLiteDatabase.insert, or -1 when the insert
	   * fails or throws. The database passed in is closed afterwards in every case, so the caller
	   * must not use it again.
	   */
	  public long addRecord(SQLiteDatabase database,  String errorMessage,int errorCode)
	  { 
	    long returnValue=-1;
	    try
	    {	    	
	      ContentValues contentValues= new ContentValues();
	      contentValues.put(COLUMN_ERROR_MESSAGE, errorMessage);
	      // The timestamp is stored as the text of Date.toString(), in the pattern "EEE MMM dd
	      // HH:mm:ss zzz yyyy" and the default time zone, not as a number.
	      contentValues.put(COLUMN_TIME_STAMP,  Calendar.getInstance().getTime().toString());
	      contentValues.put(COLUMN_ERROR_CODE, errorCode);
	      returnValue=database.insert(TABLE_ERROR, null, contentValues);
	    }
	    catch(Exception exception)
	    {
			// a failed insert is reported as -1
	    }
	    finally
	    {
	    	// This runs even after an exception. A null database makes insert throw into the catch
	    	// first, which gives -1, and the null check then skips closing.
	    	if(database!=null && database.isOpen())
	    	database.close();
	    }
	    return returnValue;
	  }

	  /**
	   * Returns a Cursor over every row with _id and the three columns, in no requested order; the
	   * caller must close it. The database must still be open, so it cannot be one that addRecord
	   * has just closed. Any exception or error from the query comes out as a bare
	   * NullPointerException with no message.
	   */
	  public Cursor getRecords(SQLiteDatabase database ) {
	  	Cursor cursor=null;
		try{
		      // query all error records saved in the database
		       cursor= database.query(TABLE_ERROR, new String[] {"_id", COLUMN_ERROR_MESSAGE, COLUMN_TIME_STAMP, COLUMN_ERROR_CODE}, null, null, null, null, null, null);
		}
	    catch (Exception e) {
	    	 throw new NullPointerException();
	    }catch(Throwable throwable)
	    {
	    	 throw new NullPointerException();
	    }
		
	  	return cursor;
	  }

	@Override
	public void onAdError(Context context, String errorMessage) {
		DBManager dbManager=new DBManager(context);
		addRecord(dbManager.getWritableDatabase(), errorMessage, 0);
		
	}
	
	@Override
	public void onAdError(Context context, String errorMessage, int errorCode) {
		
		
		DBManager dbManager=new DBManager(context);
		addRecord(dbManager.getWritableDatabase(), errorMessage, errorCode);
		
	}

	@Override
	public void onAdError(Context context, Throwable error) {
		DBManager dbManager=new DBManager(context);
		// getLocalizedMessage may return null, and the message column then receives null.
		addRecord(dbManager.getWritableDatabase(), error.getLocalizedMessage(),  0);
		
	}
}
