/*
 * Null or zero-length counts as empty; a single space does not.
 */
package com.zenvario.readerapi.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
