/*
 * Plain holder for one recommended book's name, ID, author, update time and category. Every value
 * is kept as a string, with no parsing or checks, and stays null until its setter runs.
 */
package com.zenvario.readerapi.entity;

public class RecommendBook
{

    private String strBookName; // 书名

    private String strBookId; // ID

    private String strAuthor; // 作者

    private String strUdpateDate; // 更新时间

    private String strBookCate; // 分类

    /**
     * Setters store null or empty values exactly as given, and each getter returns exactly what
     * was last set.
     */
    public void setStrBookCate(String strBookCate)
    {
        this.strBookCate = strBookCate;
    }

    public String getStrBookCate()
    {
        return strBookCate;
    }

    public void setStrUdpateDate(String strUdpateDate)
    {
        this.strUdpateDate = strUdpateDate;
    }

    public String getStrUdpateDate()
    {
        return strUdpateDate;
    }

    public void setStrBookName(String strBookName)
    {
        this.strBookName = strBookName;
    }

    public String getStrBookName()
    {
        return strBookName;
    }

    public void setStrBookId(String strBookId)
    {
        this.strBookId = strBookId;
    }

    public String getStrBookId()
    {
        return strBookId;
    }

    public void setStrAuthor(String strAuthor)
    {
        this.strAuthor = strAuthor;
    }

    public String getStrAuthor()
    {
        return strAuthor;
    }
}
