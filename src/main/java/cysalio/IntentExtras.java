/*
 * Passes objects alongside an Intent by keeping them in a static map under a random id, which is
 * stored as an intent extra. putValue creates or reuses the store for that id. getValue reads one
 * key and removes the whole store, so later reads through the same intent return null.
 */
package cysalio;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IntentExtras {
	public static String listenerKey = "answer_listener";
	private static String intentIdKey = "INTENT-ID-SHARE";
	public static Map<String, Map<String, Object>> dataStore
			= new ConcurrentHashMap<String, Map<String, Object>>();
	public static <T> T getValue(Intent intent, String key){
		try {
			// The store is fetched before the id's entry is removed, so this call still returns
			// its value.
			Map<String, T> store = getStore(intent);
			if(dataStore != null && intent != null) {
				dataStore.remove(intent.getStringExtra(intentIdKey));
			}
			return store.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static <T> Map<String, T> getStore(Intent intent){
		try {
			return (Map<String, T>) dataStore.get(intent.getStringExtra(intentIdKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void putValue(Intent intent, String key, Object value) {
		try {
			String intentId = intent.getStringExtra(intentIdKey);
			// An empty id, or one whose store was already read, counts as missing and gets a new store.
			if(intentId == null || "".equals(intentId) || !dataStore.containsKey(intentId)) {
				intentId = null;
				// With dashes stripped, each UUID gives 32 hex characters. The loop draws again
				// while the id is already in use.
				while(intentId == null || dataStore.containsKey(intentId)) {
					intentId = UUID.randomUUID().toString().replaceAll("-", "");
				}
				dataStore.put(intentId, new HashMap<String, Object>());
				intent.putExtra(intentIdKey, intentId);
			}
			dataStore.get(intentId).put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
