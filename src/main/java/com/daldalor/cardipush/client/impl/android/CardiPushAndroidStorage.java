/*
 * Adapts CardiPushStorage to the SQLite-backed CardiPushAndroidStorageHelper. Reads pass straight
 * through, and push wraps its arguments in a CardiPushBaseStorage item stamped with the current
 * time before saving it.
 */
package com.daldalor.cardipush.client.impl.android;

import android.content.Context;

import com.daldalor.cardipush.client.CardiPushStorage;
import com.daldalor.cardipush.client.impl.base.CardiPushBaseStorage;

import java.util.List;

public class CardiPushAndroidStorage implements CardiPushStorage { 
	
	/**
	 * Created once in the constructor, which also opens the writable database for the whole
	 * lifetime of this storage.
	 */
	private CardiPushAndroidStorageHelper storage;

	public CardiPushAndroidStorage(Context context) {
		this.storage = new CardiPushAndroidStorageHelper(context);
	}

	@Override
	public List<StorageItem> peekAllByTag(String tag) {
		return this.storage.getAll(tag);
	}

	@Override
	public StorageItem peekById(String tag, String id) {
		return this.storage.get(tag, id);
	}

	@Override
	public StorageItem peekFirstByTag(String tag) {
		return this.storage.getFirst(tag);
	}

	@Override
	public StorageItem peekLastByTag(String tag) {
		return this.storage.getLast(tag);
	}

	@Override
	public void push(String tag, String id, String content) {
		// The timestamp taken here is the created value that orders the results of peekAllByTag,
		// peekFirstByTag and peekLastByTag.
		CardiPushBaseStorage.CardiPushBaseStorageItem item = new CardiPushBaseStorage.CardiPushBaseStorageItem(id, tag, content, System.currentTimeMillis());
		this.storage.push(item);
	}

	@Override
	public void remove(String tag, String id) {
		this.storage.remove(tag, id);
	}

}
