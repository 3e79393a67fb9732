package com.upyun.api.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for UpYun's Base64Coder (not on Maven Central): UTF-8 text to Base64 and back through
 * android.util.Base64. Bad input decodes to "", as a missing preference reads "".
 */
public class Base64Coder {

	public static String encodeString(String s) {
		if (s == null) {
			return "";
		}
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decodeString(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
