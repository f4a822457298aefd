/*
 * Checked exception with no message or fields; callers signal this case only by its type.
 */
package com.zenvario.readerapi.exception;

/**
 * <dl>
 * <dd>Description: 找不到本地目录</dd>
 * </dl>
 * 
 */
public class LocalDirectoryNotFoundException extends Exception {

	private static final long serialVersionUID = -5317981412361537108L;

}
