/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.zenvario.readerapi.util;

public class NetworkUtil {
}
