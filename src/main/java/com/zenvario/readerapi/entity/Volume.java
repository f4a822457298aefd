package com.zenvario.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One volume of a book's directory: its id, name, book id and its chapters in directory order.
 */
public class Volume {
	private String id;
	private String name = "";
	private String bookId;
	private final List<Chapter> chapterList = new ArrayList<Chapter>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public List<Chapter> getChapterList() {
		return chapterList;
	}

	public void addChapter(Chapter chapter) {
		chapterList.add(chapter);
	}
}
