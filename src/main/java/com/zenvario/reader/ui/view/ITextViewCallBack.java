/*
 * Callback that passes a Bookbase for showing its book information.
 */
package com.zenvario.reader.ui.view;

import com.zenvario.readerapi.entity.Bookbase;

/**
 * 设置书籍信息的回调
 */
public interface ITextViewCallBack {
	public void setText(Bookbase book);
}
