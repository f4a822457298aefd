/*
 * Describes one request to open content in the reader: which chapter, whether it was bought, the
 * Chapter itself, the shelf book it belongs to, how the request started, and whether only a
 * repaint is needed. Book path, ID and name come from the ShelfBook, so setShelfBook must run
 * before those getters.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

/**
 * 记录要读取的内容信息
 */
public class ReadIntent implements Serializable
{
    private static final long serialVersionUID = -6806764630182802653L;
    // 章节ID
    private String ChapterId;
    // 是否是已购章节
    private boolean ChapterBuy = false;
    
    // 记录章节信息
    private Chapter chapter;
    // 书架内的书籍信息
    private ShelfBook shelfBook;

    /**
     * Public as well as behind getSourceType and setSourceType, so it can change without going
     * through the setter.
     */
    public SOURCE_TYPE sourceType;
    /***
     * 只需重绘的标志
     */
    private boolean beOnlyRePaint = false;

    public ReadIntent()
    {
        super();
    }

    public Chapter getChapter()
    {
        return chapter;
    }

    public void setChapter(Chapter chapter)
    {
        this.chapter = chapter;
    }

    // 获取书籍本地路径
    public String getPath()
    {
        // Throws NullPointerException while no ShelfBook is set; getBookId and getBookName below
        // behave the same way.
        return shelfBook.getBookPath();
    }

    public String getBookId()
    {
        return shelfBook.getBookId();
    }

    public String getBookName()
    {
        return shelfBook.getBookName();
    }

    public void setChapterId(String chapterId)
    {
        ChapterId = chapterId;
    }

    public String getChapterId()
    {
        return ChapterId;
    }

    public void setChapterBuy(boolean in)
    {
        ChapterBuy = in;
    }

    public boolean getChapterBuy()
    {
        return ChapterBuy;
    }

    public void setSourceType(SOURCE_TYPE sourceType)
    {
        this.sourceType = sourceType;
    }

    public SOURCE_TYPE getSourceType()
    {
        return sourceType;
    }

    public void setShelfBook(ShelfBook shelfBook)
    {
        this.shelfBook = shelfBook;
    }

    public ShelfBook getShelfBook()
    {
        return shelfBook;
    }

    public void setBeOnlyRePaint(boolean beOnlyRePaint)
    {
        this.beOnlyRePaint = beOnlyRePaint;
    }

    public boolean isBeOnlyRePaint()
    {
        return beOnlyRePaint;
    }

}
