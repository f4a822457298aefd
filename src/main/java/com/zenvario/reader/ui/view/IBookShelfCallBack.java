package com.zenvario.reader.ui.view;

import com.zenvario.readerapi.entity.ShelfBook;

/**
 * 书架点击删除或添加本地书籍
 */
public interface IBookShelfCallBack {
	/**
	 * 删除
	 * @param position
	 */
	void removeItem(int position);
	
	/**
	 * 增加
	 * @param sbook
	 */
	void addLocalBook(ShelfBook sbook);
}
