/*
 * Describes one chapter of a book and finds its downloaded file on disk. Files live at
 * BOOK_PATH/bookId/volumeId/ followed by the chapter id and an extension from ExtentionList, with
 * the extensions tried in order. The static helpers take the three ids as arguments, while the
 * instance versions use the chapter's own bookId, volumeId and id, so those must be set first.
 * Chapters are equal when their ids are equal, and the setters parse the VIP, free and
 * subscription flags from server strings.
 */
package com.zenvario.readerapi.entity;

import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class Chapter implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Order matters: the lookups return the first extension found, so a ".k1" file wins over a
     * ".t" file for the same chapter.
     */
    public static final String[] ExtentionList = {
        ".k1",
        ".t"
    };
    /**
     * 章节ID
     */
    private String id;

    /**
     * 章节名字
     */
    private String name;

    /**
     * 字数
     */
    private String wordCount;

    private boolean isVIP;

    private String chapterPrice;

    private boolean chapterSubStatu;
    
    private String bookId; //书籍标识

    /**
     * 卷标识
     */
    private String volumeId;

    /**
     * 卷名字
     */
    private String volumeName;

    /**
     * 章节的摘要描述
     */
    private String desc;

    /**
     * 上次更新日期
     */
    private long lastUpdateDate;

    private int orderId; // 章节顺序ID

    public Chapter()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getWordCount()
    {
        return wordCount;
    }

    public void setWordCount(String wordCount)
    {
        this.wordCount = wordCount;
    }

    public boolean getChapterSubStatu()
    {
        return chapterSubStatu;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case; null and any other text give
     * false.
     */
    public void setChapterSubStatu(String strChapterSubStatu)
    {
        this.chapterSubStatu = Boolean.parseBoolean(strChapterSubStatu);
    }

    public String getChapterPrice()
    {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice)
    {
        this.chapterPrice = chapterPrice;
    }

    public boolean getIsVIP()
    {
        return isVIP;
    }

    /**
     * "Y" or "y" marks a VIP chapter; null and any other text give false.
     */
    public void setIsVIP(String isVIP)
    {
        this.isVIP = isVIP == null ? false : isVIP.equalsIgnoreCase("Y");
    }

    public void setIsVIP(boolean isVip)
    {
        this.isVIP = isVip;
    }

    private boolean isFree; // 是否为免费章节

    /**
     * Same parsing as the subscription flag: only "true", in any case, makes the chapter free.
     */
    public void setIsFree(String strFree)
    {
        this.isFree = Boolean.parseBoolean(strFree);
    }

    public boolean isFree()
    {
        return isFree;
    }

    /**
     * Always builds the ".k1" path, the first entry of ExtentionList, so files saved here are
     * found first by the lookups.
     */
    public static String getSaveFilePathV2(String bookId, String volumeID, String chapterID)
    {
        return GlobalConstants.BOOK_PATH + "/" + bookId
            + "/" + volumeID + "/" + chapterID + ".k1";
    }

    /**
     * 删除章节对应的文件
     */
    public static void removeChapterFile(String bookId, String volumeId, String chapterId)
    {
        // Builds only the directory; the loop appends the file name for each extension.
        String filePath = new StringBuffer().append(GlobalConstants.BOOK_PATH).append("/").append(bookId)
            .append("/").append(volumeId).toString();
        // Unlike the lookups, this loop does not stop early, so both a ".k1" and a ".t" file for
        // the chapter are deleted.
        for (int i = 0; i < ExtentionList.length; i++)
        {
            if (FileUtils.isFileExist(filePath, chapterId + ExtentionList[i]))
            {
                FileUtils.deleteFile(filePath, chapterId + ExtentionList[i]);
            }
        }
    }

    /**
     * 检查是否下载该章节
     */
    public static boolean hasDownload(String bookId, String volumeID, String chapterID)
    {
        boolean isDownload = false;
        String filePath = new StringBuffer().append(GlobalConstants.BOOK_PATH).append("/").append(bookId)
            .append("/").append(volumeID).toString();
        for (int i = 0; i < ExtentionList.length; i++)
        {
            if (FileUtils.isFileExist(filePath, chapterID + ExtentionList[i]))
            {
                isDownload = true;
                break;
            }
        }

        return isDownload;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if ((o != null) && (o instanceof Chapter))
        {
            Chapter chapter = (Chapter)o;

            // A chapter with a null id equals only itself, through the identity check above.
            if (id != null)
            {
                return id.equals(chapter.id);
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // A null id falls back to identity hashing, which matches equals treating such chapters as
        // distinct.
        return id == null ? super.hashCode() : id.hashCode();
    }

    public void setVolumeId(String volumeId)
    {
        this.volumeId = volumeId;
    }

    public void setVolumeName(String volName)
    {
        volumeName = volName;
    }

    public String getVolumeName()
    {
        return volumeName;
    }

    public String getVolumeId()
    {
        return volumeId;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setLastUpdateDate(long lastUpdateDate)
    {
        this.lastUpdateDate = lastUpdateDate;
    }

    public long getLastUpdateDate()
    {
        return lastUpdateDate;
    }

    /**
     * Returns the first existing file in ExtentionList order, or null when no file is on disk.
     */
    public File getChapterFile()
    {
        String filePath = GlobalConstants.BOOK_PATH + "/" + bookId + "/" + volumeId;
        for (int i = 0; i < ExtentionList.length; i++)
        {
            if (FileUtils.isFileExist(filePath, id + ExtentionList[i]))
            {
                return new File(filePath, id + ExtentionList[i]);
            }
        }
        return null;
    }

    /**
     * Same lookup as getChapterFile, but it reports only whether a file exists.
     */
    public boolean hasDownload()
    {
        boolean isDownload = false;
        String filePath = GlobalConstants.BOOK_PATH + "/" + bookId + "/" + volumeId;
        for (int i = 0; i < ExtentionList.length; i++)
        {
            if (FileUtils.isFileExist(filePath, id + ExtentionList[i]))
            {
                isDownload = true;
                break;
            }
        }
        return isDownload;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

    public String getBookId()
    {
        return this.bookId;
    }
}
