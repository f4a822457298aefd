/*
 * Carries the result of looking up a chapter: its id, name, volume, price, local file path and a
 * RET_TYPE_CHAPTER outcome. Each field is set and read through its own accessor, with no
 * validation and no link between them.
 */
package com.zenvario.readerapi.entity;

public class ChapterInfo
{
    /**
     * Outcome kinds that a caller records through setRet; the class never chooses one itself.
     */
    public static enum RET_TYPE_CHAPTER
    {
        OK, LAST, NONE, NET_ERROR, PAY, DOWNLOAD
    }

    private String chapterId;

    private String chapterName;

    private String volumeId;

    private String price;

    private RET_TYPE_CHAPTER ret;

    private String path;

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return this.path;
    }

    public void setRet(RET_TYPE_CHAPTER ret)
    {
        this.ret = ret;
    }

    public RET_TYPE_CHAPTER getRet()
    {
        return ret;
    }

    public void setVolumeId(String volId)
    {
        this.volumeId = volId;
    }

    public String getVolumeId()
    {
        return this.volumeId;
    }

    public void setId(String id)
    {
        this.chapterId = id;
    }

    public String getId()
    {
        return this.chapterId;
    }

    public void setName(String name)
    {
        this.chapterName = name;
    }

    public String getName()
    {
        return this.chapterName;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return this.price;
    }
}
