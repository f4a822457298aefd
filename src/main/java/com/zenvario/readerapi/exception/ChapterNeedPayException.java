/*
 * Checked exception with no message or fields; callers signal this case only by its type.
 */
package com.zenvario.readerapi.exception;

/**
 * <dl>
 * <dd>Description: 该章节需要付费的异常</dd>
 * </dl>
 * 
 */
public class ChapterNeedPayException extends Exception {

	private static final long serialVersionUID = -1980194813326363361L;

}
