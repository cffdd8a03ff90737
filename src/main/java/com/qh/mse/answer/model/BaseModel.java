/*
 * Static helpers each read one key from a JSONObject through the org.json opt methods and, when a
 * key list is given, strike that key from it, so a caller that first gathers every key is left
 * with those no helper read. When the object or key is null or the key is empty, each returns its
 * default (0, 0L, false, empty string or null) and leaves the list alone.
 */
package com.qh.mse.answer.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseModel {
	
	protected static int optInt(ArrayList<String> keys, JSONObject obj, String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return 0;
		}
		if (keys != null) {
			// ArrayList.remove(Object) drops only the first equal entry, which is enough because
			// keys within one JSON object are unique.
			keys.remove(key);
		}
		return obj.optInt(key);
	}

	protected static String optString(ArrayList<String> keys, JSONObject obj, String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return "";
		}
		if (keys != null) {
			keys.remove(key);
		}
		return obj.optString(key);
	}

	protected static JSONArray optJSONArray(ArrayList<String> keys, JSONObject obj,
                                            String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return null;
		}
		if (keys != null) {
			keys.remove(key);
		}
		return obj.optJSONArray(key);
	}

	protected static boolean optBoolean(ArrayList<String> keys, JSONObject obj,
			String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return false;
		}
		if (keys != null) {
			keys.remove(key);
		}
		return obj.optBoolean(key);
	}

	protected static long optLong(ArrayList<String> keys, JSONObject obj, String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return 0L;
		}
		if (keys != null) {
			keys.remove(key);
		}
		return obj.optLong(key);
	}

	protected static JSONObject optJSONObject(ArrayList<String> keys, JSONObject obj,
                                              String key) {
		if (obj == null || key == null || key.isEmpty()) {
			return null;
		}
		if (keys != null) {
			keys.remove(key);
		}
		return obj.optJSONObject(key);
	}
}
