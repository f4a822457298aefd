/*
 * Checked exception with no message or fields; callers signal this case only by its type.
 */
package com.zenvario.readerapi.exception;

/**
 * <dl>
 * <dd>Description: 作者书架未开通</dd>
 * </dl>
 * 
 */
public class AuthorShelfNotOpenException extends Exception {

	private static final long serialVersionUID = -4896832308983213584L;

}
