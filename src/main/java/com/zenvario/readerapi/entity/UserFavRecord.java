/*
 * Per-user shelf state for one book: owner ID, book type and ID, last read time, date added, last
 * chapter and text read, unread chapter count and auto-pay flag. ShelfBook wraps one and forwards
 * most of its reads and writes here. Values are stored as given, with no checks on order or range.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

import com.zenvario.readerapi.entity.BookInfo.BookType;

public class UserFavRecord implements Serializable
{
	private static final long serialVersionUID = -2147785482572790605L;

    // 用户id
    private String userId;

    // BookType
    private BookType bookType = BookInfo.BookType.BookType_TXT;

    // 最后阅览时间
    private long lastReadTime;

    // 添加到书架日期
    private long createDate;

    // 最后看到的章节
    private String lastReadChapterId;

    // 未读章节
    private int unReadChapterCount;

    // 最后阅览内容
    private String lastReadContent;

    // the book id
    private String bookId;

    private boolean isAutoPay;

    public UserFavRecord(BookType bookType)
    {
        super();
        this.bookType = bookType;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String strUserId)
    {
        this.userId = strUserId;
    }

    public long getLastReadTime()
    {
        return lastReadTime;
    }

    public String getStrLastReadTime()
    {

        // Zero-pads to 64 characters, so for non-negative times text order matches numeric order;
        // 1500 becomes 60 zeros followed by 1500.
        return String.format("%064d", lastReadTime);
    }

    public void setLastReadTime(long lastReadTime)
    {
        this.lastReadTime = lastReadTime;
    }

    public void setUnReadChapterCount(int nCount)
    {
        this.unReadChapterCount = nCount;
    }

    public long getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(long createDate)
    {
        this.createDate = createDate;
    }

    public String getLastReadChapterId()
    {
        return lastReadChapterId;
    }

    public int getUnReadChapterCount()
    {
        return unReadChapterCount;
    }

    public void setLastReadContent(String lastReadContent)
    {
        this.lastReadContent = lastReadContent;
    }

    public String getLastReadContent()
    {
        // Unlike the other string getters, this one never returns null; an unset value reads as
        // empty.
        if (lastReadContent == null)
        {
            return "";
        }
        return lastReadContent;
    }

    public void setLastReadChapterId(String chapterId)
    {
        this.lastReadChapterId = chapterId;
    }

    public void setAutoPay(boolean isAutoPay)
    {
        this.isAutoPay = isAutoPay;
    }

    public boolean isAutoPay()
    {
        return isAutoPay;
    }

    public String getBookId()
    {
        return bookId;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

    public BookType getBookType()
    {
        // Falls back to BookType_TXT when a null type was passed to the constructor or to
        // setBookType.
        if (bookType == null)
        {
            return BookInfo.BookType.BookType_TXT;
        }
        return bookType;
    }

    /**
     * Matches, ignoring case, only the TXT and Local constant names; any other text leaves the
     * type unchanged, and a null argument throws NullPointerException.
     */
    public void setBookType(String bookType)
    {
        if (bookType.equalsIgnoreCase(BookType.BookType_TXT.name()))
        {
            this.bookType = BookType.BookType_TXT;
        }
        else if (bookType.equalsIgnoreCase(BookType.BookType_Local.name()))
        {
            this.bookType = BookType.BookType_Local;
        }
    }

    public void setBookType(BookType type)
    {
        this.bookType = type;
    }

}
