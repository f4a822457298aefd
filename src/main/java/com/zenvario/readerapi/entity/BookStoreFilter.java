/*
 * Holds three book-store filter choices, progress, price and word count, as strings that each
 * start at "1". clear restores all three to that default, and the public fields also allow direct
 * access.
 */
package com.zenvario.readerapi.entity;

public class BookStoreFilter {
	public String bookProgress = "1";
	public String bookPrice = "1";
	public String wordCount = "1";
	public String getBookProgress() {
		return bookProgress;
	}
	public void setBookProgress(String bookProgress) {
		this.bookProgress = bookProgress;
	}
	public String getBookPrice() {
		return bookPrice;
	}
	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}
	public String getWordCount() {
		return wordCount;
	}
	public void setWordCount(String wordCount) {
		this.wordCount = wordCount;
	}
	
	public void clear() {
		bookProgress = "1";
		bookPrice = "1";
		wordCount = "1";
	}
}
