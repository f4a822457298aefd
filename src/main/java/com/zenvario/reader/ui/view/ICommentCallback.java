/*
 * Callback that receives comment content as a string.
 */
package com.zenvario.reader.ui.view;

public interface ICommentCallback {
	void getCommentLists(String content);
}
