package com.zenvario.reader.ui.view;

/**
 * 批量选章,全选
 */
public interface ICheckChapterCallBack {
	/**
	 * Reports whether item i is checked or unchecked.
	 */
	void setCheckChapterId(boolean check, int i);
	
	/**
	 * @return 起始章
	 */
	int getStartId();
	
	/**
	 * 
	 * @return 结束章
	 */
	int getEndId();
}
