/*
 * Serializable description of a book on the shelf: its identity, author, cover, chapter counts,
 * local path, last downloaded chapter, and whether it is a TXT or a local book. Equality and
 * hashing use only bookId, so sets and maps treat two instances with the same id as one book,
 * whatever their other fields hold. The names of the nested BookType enum double as the strings
 * accepted by the String constructor and setter.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

public class BookInfo implements Serializable
{
    private static final long serialVersionUID = 2305949272590612497L;

    /**
     * Starts as "" rather than null, so equals works on a freshly built instance, and any two
     * instances whose id was never set compare equal.
     */
    private String bookId = "";

    private String bookName;

    private String authorId;

    private String authorPenname;

    private String coverImageUrl;

    private long lastUpdateTime;

    private int chapterCount;
    
    // udpateChapterCount用来表示书籍更新的章节数
    private int udpateChapterCount;
    
    private int upateChapterCountByDate;

    public int getUpateChapterCountByDate() {
		return upateChapterCountByDate;
	}

	public void setUpateChapterCountByDate(int upateChapterCountByDate) {
		this.upateChapterCountByDate = upateChapterCountByDate;
	}

	private String bookPath;

    private String lastDownloadChapterId;

    /**
     * The field initializer runs before the constructor body, so an unrecognised string passed to
     * the String constructor leaves the type as BookType_TXT.
     */
    private BookType bookType = BookType.BookType_TXT;

    public BookInfo(BookType type)
    {
        bookType = type;
    }

    public BookInfo(String type)
    {
        setBookType(type);
    }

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

    public String getAuthorId()
    {
        return authorId;
    }

    public void setAuthorId(String authorId)
    {
        this.authorId = authorId;
    }

    public String getAuthorPenname()
    {
        return authorPenname;
    }

    public void setAuthorPenname(String authorPenname)
    {
        this.authorPenname = authorPenname;
    }

    public String getCoverImageUrl()
    {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl)
    {
        this.coverImageUrl = coverImageUrl;
    }

    public int getChapterCount()
    {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount)
    {
        this.chapterCount = chapterCount;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        // instanceof also accepts subclasses, which compare by bookId like any other BookInfo.
        if (o instanceof BookInfo)
        {
            BookInfo bookInfo = (BookInfo)o;
            return this.bookId.equals(bookInfo.bookId);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // A null bookId hashes to 0.
        return bookId == null ? 0 : bookId.hashCode();
    }

    public enum BookType
    {
        BookType_TXT, BookType_Local;

        @Override
        public String toString()
        {
            // Both branches return the constant's own name, so toString matches name() and its
            // output is accepted again by setBookType(String).
            return equals(BookType_TXT) ? BookType_TXT.name() : BookType_Local.name();
        }
    }

    public void setUdpateChapterCount(int udpateChapterCount)
    {
        this.udpateChapterCount = udpateChapterCount;
    }

    public int getUdpateChapterCount()
    {
        return this.udpateChapterCount;
    }

    public String getBookPath()
    {
        return bookPath;
    }

    public void setBookPath(String bookPath)
    {
        this.bookPath = bookPath;
    }

    public String getLastDownloadChapterID()
    {
        return lastDownloadChapterId;
    }

    public void setLastDownloadChapterID(String chapterId)
    {
        this.lastDownloadChapterId = chapterId;
    }

    public void setBookType(BookType bookType)
    {
        this.bookType = bookType;
    }

    /**
     * Matching ignores case, so "booktype_local" selects BookType_Local. Any other value leaves
     * the current type unchanged, and a null argument throws NullPointerException.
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

    public BookType getBookType()
    {
        return bookType;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }
}
