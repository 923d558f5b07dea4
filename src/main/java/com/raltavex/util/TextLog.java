/*
 * Debug logging that never hands Log a null tag or message.
 */
package com.raltavex.util;

import android.util.Log;

public class TextLog {
	public static void o(String tag, String msg) {
		Log.d(tag == null ? "" : tag, msg == null ? "null" : msg);
	}
}
