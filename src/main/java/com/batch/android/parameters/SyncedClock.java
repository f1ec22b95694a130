package com.batch.android.parameters;

import android.os.SystemClock;

import java.util.Date;

public class SyncedClock {

	private static final SyncedClock instance = new SyncedClock();
	
	private Date date;
	private long baseElapsedTime;
	
	/**
	 * Returns the unique instance of the SyncedClock.
	 * @return The unique instance of SyncedClock.
	 */
	public static SyncedClock getInstance() {
		return instance;
	}
	
	/**
	 * Returns a Date value and adjusts it with the current elapsed real time.<br />
	 * If no date has been set using the setDate method, the default date constructor will be used.
	 * @return the Date value.
	 */
	public Date getDate() {
		if (date == null) {
			// Without a synced date, this falls back to the device clock.
			return new Date();
		} else {
			long currentElapsedTime = SystemClock.elapsedRealtime();
			// elapsedRealtime is not affected by changes to the wall clock. For example, a date
			// set at elapsed 5000 ms and read at 65000 ms comes back 60 s later.
			return new Date(date.getTime() + (currentElapsedTime - baseElapsedTime));
		}
	}
	
	/**
	 * Set the saved Date value.<br />
	 * The SyncedClock class saves the current elapsed real time to ensure synchronization with the retrieved Date value.
	 * @param newDate value to be saved.
	 */
	public void setDate(Date newDate) {
		baseElapsedTime = SystemClock.elapsedRealtime();
		date = newDate;
	}
	
	/**
	 * Check if a Date value has been set.
	 * @return true if a Date value has been set, false otherwise.
	 */
	public boolean hasDate() {
		boolean r = (date != null);
		return r;
	}
	
}
