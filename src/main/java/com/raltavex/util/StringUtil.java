package com.raltavex.util;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Text helpers named after the PHP functions the server side uses.
 */
public class StringUtil {

	/**
	 * 32 lowercase hex characters of the UTF-8 bytes; "" if MD5 is unavailable. Runs in Const's
	 * static initialiser, so it never throws.
	 */
	public static String getMD5Hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getBase64encode(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
	}

	/** Takes the line-broken text that getBase64encode gives. */
	public static String getBase64decode(String s) {
		return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** UTF-8 form encoding, so "/" becomes %2F. */
	public static String getURLEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Gives the text back unchanged when it is not valid form encoding. */
	public static String getURLDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** True only for text that Integer.parseInt takes. */
	public static boolean isNum(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** True when the pattern is found anywhere in the subject. */
	public static boolean ereg(String pattern, String subject) {
		return Pattern.compile(pattern).matcher(subject).find();
	}

	public static String ereg_replace(String pattern, String replacement, String subject) {
		return subject.replaceAll(pattern, replacement);
	}

	/**
	 * With add, puts a backslash before each backslash and quote; without, takes backslash escapes
	 * out (an escaped backslash stays one backslash).
	 */
	public static String procSlash(String s, boolean add) {
		if (add) return s.replaceAll("([\\\\'\"])", "\\\\$1");
		return s.replaceAll("\\\\(.)", "$1");
	}
}
