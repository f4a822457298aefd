/*
 * Plain holder for a book's catalogue data, with every field, including counts, dates and status,
 * stored as the String it was given. Only the VIP flag is interpreted: IsVipBook turns the stored
 * text into a boolean, while every other accessor passes its value through unchanged.
 */
package com.zenvario.readerapi.entity;

import com.zenvario.readerapi.util.StringUtil;

public class Bookbase
{
    private String bookId;

    private String bookName;

    private String authorPenName;

    private String authorId;

    private String typeId;

    private String coverImageUrl;

    private String other;

    private String categoryName;

    private String bookDesp;

    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    private String clickCount;
    
    private String lastUpdateDate;
    
    private String status;
    
    private String isVipBook; // vip书籍标志

    public String getBookId()
    {
        return bookId;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public String getAuthorPenName()
    {
        return authorPenName;
    }

    public void setAuthorPenName(String authorPenName)
    {
        this.authorPenName = authorPenName;
    }

    public String getAuthorId()
    {
        return authorId;
    }

    public void setAuthorId(String authorId)
    {
        this.authorId = authorId;
    }

    public String getTypeId()
    {
        return typeId;
    }

    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    public String getCoverImageUrl()
    {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl)
    {
        this.coverImageUrl = coverImageUrl;
    }

    public String getOther()
    {
        return other;
    }

    public void setOther(String other)
    {
        this.other = other;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public String getBookDesp()
    {
        return bookDesp;
    }

    public void setBookDesp(String bookDesp)
    {
        this.bookDesp = bookDesp;
    }

    public String getClickCount()
    {
        return clickCount;
    }

    public void setClickCount(String clickCount)
    {
        this.clickCount = clickCount;
    }

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
	
	public void setStatus(String status) {
    	this.status = status;
    }
	
	public String getStatus() {
		return status;
	}

	/**
	 * True only for the exact, case-sensitive text "true"; null, empty, "TRUE" or "1" all give
	 * false.
	 */
	public boolean IsVipBook() {
		return !StringUtil.isNullOrEmpty(isVipBook) && isVipBook.equals("true");
	}
	
	/**
	 * Stores the raw text; IsVipBook interprets it on each call.
	 */
	public void setIsVipBook(String isVipBook) {
		this.isVipBook = isVipBook;
	}
}
