package com.daldalor.cardipush.client;

import java.util.List;

/**
 * Store of string content items grouped by tag and keyed by id within each tag. It supports push,
 * lookup by id, removal, and first, last or all reads per tag.
 */
public interface CardiPushStorage {

	/**
	 * A stored entry with an id, a tag, a creation timestamp and its content.
	 */
	public interface StorageItem {
		public String getId();

		public String getTag();

		public long getCreatedTimestamp();
		
		public String getContent();
	}

	public void push(String tag, String id, String content);

	public StorageItem peekById(String tag, String id);

	public void remove(String tag, String id);

	public List<StorageItem> peekAllByTag(String tag);

	public StorageItem peekFirstByTag(String tag);
	
	public StorageItem peekLastByTag(String tag);
}
