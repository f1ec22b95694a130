/*
 * Two-level cache of Java-serialized values: an in-memory ConcurrentHashMap of byte arrays and,
 * when it could be opened, a DiskLruCache on disk. Reads check memory first and go to disk only
 * when the key is absent from memory. Disk writes fall back to memory whenever the disk cache is
 * missing or the write throws. Objects that cannot be serialized are logged and not stored.
 */
package beltetia.mobile.android.lib.utils;

import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
	private static final String TAG = LogUtils.getLogTag(Cache.class);
	/**
	 * Holds serialized bytes per key; ConcurrentHashMap rejects null keys and values, so
	 * putMemBytes with null content throws.
	 */
	private Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Null when opening failed in the constructor; getObject and putDiskObject both check it and
	 * use memory instead.
	 */
	private DiskLruCache lruCache;

	public Cache(String cacheFolder) {
		File dir = new File(cacheFolder + "/lru");
		dir.mkdirs();
		try {
			// App version 1 and one value per entry, so stream index 0 is the only one; the bound
			// 3 * 1024 * 1024 is 3,145,728 bytes, beyond which least recently used entries are
			// evicted.
			lruCache = DiskLruCache.open(dir, 1, 1, 3 * 1024 * 1024);
		} catch (Throwable t) {
			Log.e(TAG, "Impossible de creer un cache dans le dossier " + cacheFolder, t);
		}
		if (lruCache == null) {
			Log.e(TAG, "Erreur de creation du cache. Utilisation de la memoire.");
		}
	}

	public byte[] getBytes(String key) {
		return cache.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> cl) {
		// A key held in memory is never looked up on disk, even if its bytes then fail to
		// deserialize.
		byte[] data = getBytes(key);
		if (data == null) {
			if (lruCache != null) {
				try {
					DiskLruCache.Snapshot s = lruCache.get(key);
					if (s == null) {
						return null;
					}
					InputStream is = null;
					try {
						is = s.getInputStream(0);
						if (is == null) {
							return null;
						}
						ObjectInputStream ois = new ObjectInputStream(is);
						return (T) ois.readObject();
					} finally {
						if (is != null) is.close();
						// Closing the snapshot releases its file handles; being in finally, it
						// also runs on the early return for a null stream.
						s.close();
					}
				} catch (Throwable t) {
					Log.e(TAG, "Impossible d'acceder au cache disque pour la clee " + key, t);
				}
			}
			return null;
		} else {
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				return (T) ois.readObject();
			} catch (Throwable t) {
				Log.e(TAG, "Erreur de lecture de '" + key + "'", t);
			}
		}
		return null;
	}

	public void putDiskBytes(String key, byte[] content) {
		// Stores in the in-memory map exactly like putMemBytes; nothing is written to the
		// DiskLruCache here.
		cache.put(key, content);
	}

	public void putDiskObject(String key, Object content) {
		if (lruCache == null) {
			putMemObject(key, content);
		} else {
			DiskLruCache.Editor editor = null;
			OutputStream outStream = null;
			try {
				// edit returns null while another edit on the same key is open; the resulting
				// exception reaches the catch below and the value goes to memory.
				editor = lruCache.edit(key);
				outStream = editor.newOutputStream(0);
				ObjectOutputStream oos = new ObjectOutputStream(outStream);
				oos.writeObject(content);
				oos.close();
				outStream.close();
				// Commit only after both streams are closed, so the entry is published with the
				// fully flushed object.
				editor.commit();
			} catch (Throwable e) {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (Throwable ignored) {
					}
				}
				if (editor != null) {
					try {
						// Abort discards the partial entry so a half-written value is never
						// readable on disk.
						editor.abort();
					} catch (Throwable ignored) {
					}
				}
				Log.e(TAG, "Impossible de mettre en cache disque. Utilisation du cache m\u00e9moire.", e);
				putMemObject(key, content);
			}
		}
	}

	public void putMemBytes(String key, byte[] content) {
		cache.put(key, content);
	}

	public void putMemObject(String key, Object content) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(content);
			oos.close();
			putMemBytes(key, baos.toByteArray());
		} catch (Throwable e) {
			Log.e(TAG, "Erreur de d'ecriture de '" + key + "'", e);
		}
	}
}
