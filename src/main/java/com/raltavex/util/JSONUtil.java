/*
 * Key lookup on a JSONObject, false for a null object.
 */
package com.raltavex.util;

import org.json.JSONObject;

public class JSONUtil {
	public static boolean isKeyExists(JSONObject obj, String key) {
		return obj != null && obj.has(key);
	}
}
