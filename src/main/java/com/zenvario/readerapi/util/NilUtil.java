/*
 * Shortens display strings to a shared maximum length and marks the cut with an ellipsis.
 */
package com.zenvario.readerapi.util;

public class NilUtil {

	public static int wordLength = 8;

	/**
	 * 字符串限制
	 * 
	 * @param data
	 * @return
	 */
	public static String dealString(String data) {
		// With wordLength 8, "abcdefghij" becomes "abcdefgh..." and "abc" is returned unchanged;
		// null data throws.
		if (data.length() > wordLength) {
			data = data.substring(0, wordLength) + "...";
		}
		return data;
	}

}
