/*
 * Callback that hands a search key to its implementer.
 */
package com.zenvario.reader.ui.view;

public interface ISearchCallBack {
	/**
	 * search key
	 */
	public void serachKey(String key);
}
