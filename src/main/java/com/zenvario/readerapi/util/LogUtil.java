/*
 * Debug-gated logging helpers that write under the shared READER tag with the caller's simple
 * class name in front of the message, or under a caller-given tag in t; each method logs only
 * while isDebug is true.
 */
package com.zenvario.readerapi.util;

import android.util.Log;

public class LogUtil {

	private static boolean isDebug;
	private static final String TAG = "READER";

	public static void e(Object c, String msg) {
		if (isDebug) {
			String className = getClassName(c);
		}
	}

	public static void i(Object c, String msg) {
		if (isDebug) {
			String className = getClassName(c);
			Log.i(TAG, className + " " + msg);
		}
	}

	public static void d(Object c, String msg) {
		if (isDebug) {
			String className = getClassName(c);
			Log.d(TAG, className + " " + msg);
		}
	}

	/**
	 * Keeps the text after the last dot of the runtime class name, so com.example.Foo gives Foo
	 * and a nested class gives Outer$Inner; a null c throws.
	 */
	private static String getClassName(Object c) {
		String fullName = c.getClass().getName();
		String[] split = fullName.split("\\.");
		return split[split.length - 1];
	}

	public static void t(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

}
