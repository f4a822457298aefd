package com.zenvario.readerapi.entity;

/**
 * A catalogue book: its name and id.
 */
public class Book {
	public String name;
	public String id;

	public Book() {
	}

	public Book(String name, String id) {
		this.name = name;
		this.id = id;
	}
}
