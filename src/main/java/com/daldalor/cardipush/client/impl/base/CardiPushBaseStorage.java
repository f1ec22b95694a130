/*
 * Keeps storage items in memory in a list ordered by push time and searched linearly by tag and
 * id. A push with an explicit id first removes a matching entry and then appends, so the newest
 * version sits last. peekFirstByTag therefore returns the oldest item for a tag and peekLastByTag
 * the newest. Nothing is persisted: items last only as long as the instance.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushStorage;

import java.util.ArrayList;
import java.util.List;

public class CardiPushBaseStorage implements CardiPushStorage {
	
	private List<CardiPushBaseStorageItem> items;
	private String ID_PREFIX;
	private int ID_SUFFIX;
	
	public CardiPushBaseStorage() {
		this.items = new ArrayList<CardiPushBaseStorageItem>();
		// Generated ids are the construction time in milliseconds, a dash and a counter. For
		// example, the prefix "1000-" yields "1000-0" and then "1000-1", which keeps them distinct
		// within one instance.
		this.ID_PREFIX = Long.toString(System.currentTimeMillis()) + "-";
		this.ID_SUFFIX = 0;
	}

	@Override
	public List<StorageItem> peekAllByTag(String tag) {
		List<StorageItem> result = new ArrayList<StorageItem>();
		// A null tag gives an empty list rather than an exception. peekById and remove have no
		// such check and call equals on tag directly.
		if (tag != null) {
			for (CardiPushBaseStorageItem item : this.items) {
				if (tag.equals(item.getTag())) {
					result.add(item);
				}
			}
		}
		return result;
	}

	@Override
	public StorageItem peekById(String tag, String id) {
		for (CardiPushBaseStorageItem item : this.items) {
			if (tag.equals(item.getTag()) && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public StorageItem peekFirstByTag(String tag) {
		if (tag == null) {
			return null;
		}
		for (CardiPushBaseStorageItem item : this.items) {
			if (tag.equals(item.getTag())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public StorageItem peekLastByTag(String tag) {
		if (tag == null) {
			return null;
		}
		for (int i=this.items.size()-1; i>=0; i--) {
			CardiPushBaseStorageItem item = this.items.get(i);
			if (tag.equals(item.getTag())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void push(String tag, String id, String content) {
		if (id == null) {
			// The post-increment uses the current counter value and then advances it for the next
			// generated id.
			id = this.ID_PREFIX + Integer.toString(this.ID_SUFFIX++);
		} else {
			// remove existing item
			remove(tag, id);
		}
		CardiPushBaseStorageItem item = new CardiPushBaseStorageItem(id, tag, content, System.currentTimeMillis());
		this.items.add(item);
	}

	@Override
	public void remove(String tag, String id) {
		for (int i=0; i<this.items.size(); i++) {
			CardiPushBaseStorageItem item = this.items.get(i);
			if (tag.equals(item.getTag()) && id.equals(item.getId())) {
				// Removes only the first match found in push order, then stops scanning.
				this.items.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Immutable value holding one stored entry. The Android storage also uses it to wrap database
	 * rows and newly pushed items.
	 */
	public static class CardiPushBaseStorageItem implements StorageItem {
		
		private String id;
		private String tag;
		private String content;
		private long createdTimestamp;
		
		public CardiPushBaseStorageItem(String id, String tag, String content, long createdTimestamp) {
			this.id = id;
			this.tag = tag;
			this.content = content;
			this.createdTimestamp = createdTimestamp;
		}
		
		public String getContent() {
			return this.content;
		}
		
		public long getCreatedTimestamp() {
			return this.createdTimestamp;
		}
		
		public String getId() {
			return this.id;
		}
		
		public String getTag() {
			return this.tag;
		}
		
	}

}
