/*
 * Checked exception with no message or fields; code that catches it tells the case apart only by
 * its type.
 */
package com.zenvario.readerapi.exception;

/**
 * <dl>
 * <dd>Description: 章节文件不存在的异常，一般出现在章节文件丢失时</dd>
 * </dl>
 * 
 */
public class ChapterFileNotFoundException extends Exception {

	private static final long serialVersionUID = -5876892746571500242L;

}
