/*
 * Keeps storage items in a SQLite table keyed by tag and id. A writable database is opened once at
 * construction and reused for every query. Reads go through rawQuery and become
 * CardiPushBaseStorage items through loadOne, which load repeats until the cursor runs out, and
 * each cursor is closed in a finally block. Writes use execSQL with bound arguments, so inserting
 * an existing tag and id replaces the row.
 */
package com.daldalor.cardipush.client.impl.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldalor.cardipush.client.CardiPushStorage;
import com.daldalor.cardipush.client.impl.base.CardiPushBaseStorage;

import java.util.ArrayList;
import java.util.List;

public class CardiPushAndroidStorageHelper extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 1;
	private static final String TAG = "CardiPushAndroidStorageHelper";
	private static final String DB_NAME = "cardipush";
	
	/**
	 * The trailing space lets callers append "asc", "asc limit 1" or "desc limit 1" to pick the
	 * direction and the count. Rows with the same created millisecond have no defined order
	 * between them.
	 */
	private static final String GET_BYTAG_SCRIPT = "select id, tag, content, created from datas where tag=? order by created ";
	private static final String GET_BYID_SCRIPT = "select id, tag, content, created from datas where tag=? and id=?";
	private static final String REMOVE_SCRIPT = "delete from datas where tag=? and id=?";
	/**
	 * Insert or replace works with the (tag, id) primary key. Pushing an existing pair overwrites
	 * its content and created value, so the item moves to the newest position.
	 */
	private static final String SAVE_SCRIPT = "insert or replace into datas (tag, id, content, created) values (?, ?, ?, ?)";
	private static final String CREATE_SCRIPT = "create table datas (tag text, id text, content text, created integer, PRIMARY KEY (tag, id))";
	
	private final SQLiteDatabase writableDatabase;

	public CardiPushAndroidStorageHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening the database here makes SQLite create the file and call onCreate on first use,
		// so the table exists before any query runs.
		this.writableDatabase = getWritableDatabase();
	}
	
	private List<CardiPushStorage.StorageItem> load(Cursor cursor) {
		List<CardiPushStorage.StorageItem> result = new ArrayList<CardiPushStorage.StorageItem>();
		CardiPushStorage.StorageItem item;
		while ((item = loadOne(cursor)) != null) {
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Advances the cursor by one row and maps columns by position. The column order in the select
	 * scripts (id, tag, content, created) must therefore match the item constructor's argument
	 * order. Returns null once the rows are used up.
	 */
	private CardiPushStorage.StorageItem loadOne(Cursor cursor) {
		CardiPushStorage.StorageItem result;
		if (cursor.moveToNext()) {
			result = new CardiPushBaseStorage.CardiPushBaseStorageItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
		} else {
			result = null;
		}
		return result;
	}
	
	public CardiPushStorage.StorageItem get(String tag, String id) {
		CardiPushStorage.StorageItem result;
		Cursor cursor = null;
		try {
			cursor = this.writableDatabase.rawQuery(GET_BYID_SCRIPT, new String[] { tag, id });
			// The primary key lets a tag and id match at most one row, so a single read is enough.
			// No match gives null.
			result = loadOne(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public List<CardiPushStorage.StorageItem> getAll(String tag) {
		List<CardiPushStorage.StorageItem> result;
		Cursor cursor = null;
		try {
			cursor = this.writableDatabase.rawQuery(GET_BYTAG_SCRIPT + "asc", new String[] { tag });
			// When the tag has no rows, this returns an empty list rather than null.
			result = load(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public CardiPushStorage.StorageItem getFirst(String tag) {
		CardiPushStorage.StorageItem result;
		Cursor cursor = null;
		try {
			cursor = this.writableDatabase.rawQuery(GET_BYTAG_SCRIPT + "asc limit 1", new String[] { tag });
			result = loadOne(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public CardiPushStorage.StorageItem getLast(String tag) {
		CardiPushStorage.StorageItem result;
		Cursor cursor = null;
		try {
			cursor = this.writableDatabase.rawQuery(GET_BYTAG_SCRIPT + "desc limit 1", new String[] { tag });
			// Descending order with limit 1 yields the row with the largest created value.
			result = loadOne(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SCRIPT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void push(CardiPushStorage.StorageItem item) {
		this.writableDatabase.execSQL(SAVE_SCRIPT, new Object[] { item.getTag(), item.getId(), item.getContent(), item.getCreatedTimestamp() });
	}
	
	public void remove(String tag, String id) {
		this.writableDatabase.execSQL(REMOVE_SCRIPT, new Object[] { tag, id });
	}

}
