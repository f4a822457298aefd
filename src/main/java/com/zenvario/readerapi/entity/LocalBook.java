/*
 * Holds a book file path and size, and derives a short name from that path.
 */
package com.zenvario.readerapi.entity;

public class LocalBook {
	
	private String shortNameString = null;
	private String folderNameString = null;
	private long size = 0;
	
	public LocalBook(String folderName){
		folderNameString = folderName;	
	}
	
	public LocalBook(String folderName, long size){
		folderNameString = folderName;
		this.size = size;
	}
	
	public String getShortName()
	{
		// Keeps the text after the last '/' only when that slash is past index 0, so "books/a.txt"
		// gives "a.txt"; otherwise it returns the earlier result, which is null if there is none.
		int pos = folderNameString.lastIndexOf("/");
		if (pos>0)
		{
			shortNameString = folderNameString.substring(pos+1);
		} 
			
		return shortNameString;
	}
	
	public String getFolderName(){
		return folderNameString;
	}
	
	public long getSize(){
		return size;
	}
}
