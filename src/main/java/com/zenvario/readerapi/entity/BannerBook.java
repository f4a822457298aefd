/*
 * A Book that also carries a banner image URL, which stays empty unless a constructor taking an
 * image sets it.
 */
package com.zenvario.readerapi.entity;

public class BannerBook extends Book {
	public String imgUrl = "";
	public BannerBook() {
		
	}
	
	public BannerBook(String img) {
		imgUrl = img;
	}
	
	public BannerBook(String name, String id) {
		super(name, id);
	}
	
	public BannerBook(String name, String id, String img) {
		super(name, id);
		this.imgUrl = img;
	}
}
