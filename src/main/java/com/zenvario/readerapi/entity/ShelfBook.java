/*
 * Combines a book's catalogue data (BookInfo) with the user's reading record for it
 * (UserFavRecord) into one shelf entry. Most getters and setters forward to one of the two parts.
 * Each getter falls back to "", 0, false or BookType_TXT when its part is null, and each setter
 * silently does nothing in that case. Identity for equals and hashCode comes from the book type
 * and book ID, both read from BookInfo.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

import com.zenvario.readerapi.entity.BookInfo.BookType;

/***
 * 书架所用书籍实体类, 包括各种类型的书籍, 根据BookType区分具体类型
 */
public class ShelfBook implements Serializable
{
    private static final long serialVersionUID = 2305949272590612497L;
    // 用户信息
    private UserFavRecord mReadInfo;
    // 书籍信息
    private BookInfo mBookInfo;

    /**
     * Builds both parts fresh with the same type, so neither part is null after this constructor.
     */
    public ShelfBook(BookType bookType)
    {
        super();
        mReadInfo = new UserFavRecord(bookType);
        mBookInfo = new BookInfo(bookType);
    }

    /**
     * Either argument may be null; the null checks in every accessor below then return the
     * defaults instead of throwing.
     */
    public ShelfBook(UserFavRecord readInfo, BookInfo bookInfo)
    {
        super();
        this.mReadInfo = readInfo;
        this.mBookInfo = bookInfo;
    }

    /**
     * Returns "" rather than null only when BookInfo is missing; a BookInfo that holds a null name
     * still returns null.
     */
    public String getBookName()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getBookName();
        }
        return "";
    }

    public String getBookId()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getBookId();
        }
        return "";
    }
    
    public String getAuthorId()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getAuthorId();
        }
        return "";
    }

    public String getAuthorName()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getAuthorPenname();
        }
        return "";
    }

    public String getCoverImageUrl()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getCoverImageUrl();
        }
        return "";
    }

    public long getAddShelfDate()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getCreateDate();
        }
        return 0;
    }

    public String getUserId()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getUserId();
        }
        return "";
    }

    public long getLastReadTime()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getLastReadTime();
        }
        return 0;
    }

    public boolean isAutoPay()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.isAutoPay();
        }
        return false;
    }

    public String getLastReadContent()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getLastReadContent();
        }
        return "";
    }

    public int getUnReadChapterCount()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getUnReadChapterCount();
        }
        return 0;
    }

    public String getLastReadChapterId()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getLastReadChapterId();
        }
        return "";
    }

    public int getChapterCount()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getChapterCount();
        }
        return 0;
    }

     /**
      * The only setter that writes to both parts, keeping the book ID in the reading record in
      * step with the catalogue one.
      */
     public void setBookId(String strBookId) {
     if(mReadInfo != null){
     mReadInfo.setBookId(strBookId);
     }
     if (mBookInfo != null){
     mBookInfo.setBookId(strBookId);
     }
     }
    
     public void setBookName(String strBookName) {
     if (mBookInfo != null){
     mBookInfo.setBookName(strBookName);
     }
     }
    
     public void setAuthorId(String strAuthorId) {
     if (mBookInfo != null){
     mBookInfo.setAuthorId(strAuthorId);
     }
     }
    
     public void setAuthorPenname(String strAuthorPenname) {
     if (mBookInfo != null){
     mBookInfo.setAuthorPenname(strAuthorPenname);
     }
     }
    
     public void setCoverImageUrl(String strCoverImageUrl) {
     if (mBookInfo != null){
     mBookInfo.setCoverImageUrl(strCoverImageUrl);
     }
     }
    
     public void setChapterCount(int chapterCount) {
     if (mBookInfo != null){
     mBookInfo.setChapterCount(chapterCount);
     }
     }
    
     public void setBookPath(String strBookPath) {
     if (mBookInfo != null){
     mBookInfo.setBookPath(strBookPath);
     }
     }

    /**
     * Equal when both entries have the same type and equal book IDs; reading data is ignored. Two
     * entries that both lack BookInfo compare as BookType_TXT with ID "" and so are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj != null && obj instanceof ShelfBook)
        {
            ShelfBook bookComp = (ShelfBook) obj;

            if (bookComp.getBookType() == this.getBookType())
            {
                if (this.getBookId().equals(bookComp.getBookId()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses only the book ID, matching equals: equal entries always share an ID. Entries of
     * different types with the same ID get the same hash but are not equal.
     */
    @Override
    public int hashCode()
    {
        return getBookId() == null ? 0 : getBookId().hashCode();
    }

    /**
     * Returns the live record, so changes made through it, such as setting the user ID, show up in
     * this entry.
     */
    public UserFavRecord getReadInfo()
    {
        return mReadInfo;
    }

    public BookInfo getBookInfo()
    {
        return mBookInfo;
    }

    public void setAddShelfDate(long nDate)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setCreateDate(nDate);
        }
    }

    public void setUnReadChapterCount(int nCount)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setUnReadChapterCount(nCount);
        }
    }

    public void setIsAutoPay(boolean bAutoPay)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setAutoPay(bAutoPay);
        }
    }

    public void setLastReadContent(String lastReadContent)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setLastReadContent(lastReadContent);
        }
    }

    public void setLastReadChapterId(String chapterId)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setLastReadChapterId(chapterId);
        }
    }

    public void setLastReadTime(long nDate)
    {
        if (mReadInfo != null)
        {
            mReadInfo.setLastReadTime(nDate);
        }
    }

    /**
     * Reads the type only from BookInfo; the type kept in UserFavRecord is never consulted here.
     */
    public BookType getBookType()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getBookType();
        }
        return BookType.BookType_TXT;
    }

    /**
     * Updates only BookInfo, so the type stored in UserFavRecord can fall out of step.
     */
    public void setBookType(BookType nType)
    {
        if (mBookInfo != null)
        {
            mBookInfo.setBookType(nType);
        }
    }

    public String getBookPath()
    {
        if (mBookInfo != null)
        {
            return mBookInfo.getBookPath();
        }
        return "";
    }

    /**
     * Returns the same value as getLastReadChapterId.
     */
    public String getLastChapterId()
    {
        if (mReadInfo != null)
        {
            return mReadInfo.getLastReadChapterId();
        }
        return "";
    }
    
    /*************设置更新章节数量**************/
    public void setUpdateChapterCount(int nCount){
        if (mBookInfo != null){
            mBookInfo.setUdpateChapterCount(nCount);
        }
    }
    public int getUpdateChapterCount(){
        if (mBookInfo != null){
            return mBookInfo.getUdpateChapterCount();
        }
        return 0;
    }
    
    /*************根据时间判断是否有更新过章节**************/
    public void setUpdateChapterCountByDate(int nCount){
        if (mBookInfo != null){
            mBookInfo.setUpateChapterCountByDate(nCount);
        }
    }
    public int getUpdateChapterCountByDate(){
        if (mBookInfo != null){
            return mBookInfo.getUpateChapterCountByDate();
        }
        return 0;
    }
    /************获得最后更新时间***************/
   public long getLastUpdateDate(){
	   if(mBookInfo!=null){
		   return mBookInfo.getLastUpdateTime();
	   }
	   return 0;
   }
    public void setLastUpdateDate(long updatetime){
    	if (mBookInfo != null){
            mBookInfo.setLastUpdateTime(updatetime);
        }
    }
    
    /************设置下载过书籍的最后一个章节Id*************/
     public void setLastDownloadChapterId(String chapterId){
        if (mBookInfo != null){
            mBookInfo.setLastDownloadChapterID(chapterId);
        }
     }
     /**
      * Returns the last downloaded chapter ID from BookInfo, the value written by
      * setLastDownloadChapterId.
      */
     public String getLastUpdateChapterId(){
         if (mBookInfo != null){
             return mBookInfo.getLastDownloadChapterID();
         }
         return "";
     }
    /* 设置书籍信息 */
     public void setBookInfo(BookInfo bookinfo)
     {
         // Replaces the catalogue part but leaves the reading record, so the book ID stored in
         // UserFavRecord can now differ; a null here brings back the defaults above.
         mBookInfo=bookinfo;
     }

}
