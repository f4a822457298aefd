/*
 * Checked error that carries one user-facing message. getErrorMsg returns the text passed to the
 * constructor, because getLocalizedMessage defaults to getMessage.
 */
package com.zenvario.readerapi.exception;

import java.util.concurrent.ExecutionException;

public class ErrorMsgException extends ExecutionException{

	private static final long serialVersionUID = 5425339924291973079L;

	public ErrorMsgException(String errorMsg) {
		super(errorMsg);
	}

	public String getErrorMsg() {
		return getLocalizedMessage();		
	}
}
