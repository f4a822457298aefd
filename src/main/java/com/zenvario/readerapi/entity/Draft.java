/*
 * A serializable writing draft that keeps its text in memory along with a file path for saving it.
 * A new draft gets creation and update times stored as text, an empty body, a word count of "0"
 * and a default name. setContent keeps the word count in step with the text.
 */
package com.zenvario.readerapi.entity;

import com.zenvario.reader.constant.GlobalConstants;

import java.io.Serializable;

public class Draft implements Serializable
{
    private static final long serialVersionUID = 8302373441698225506L;
    private String id;//草稿ID
    private String draftName; //草稿标题
    private String strCreateDate; //创建日期
    private String strUpdateDate; //最后保存日期
    private String strWordCount = "0"; //记录字数
    private String strContent; //记录文本内容
    private String strContentPath; //保存的文件路径

    public Draft()
    {
        // The creation time is the current millisecond count written as a decimal string, and the
        // update time starts with the same value.
        this.setStrCreateDate(System.currentTimeMillis() + "");
        this.setStrUpdateDate(this.getStrCreateDate());
        draftName = "未命名草稿";
        strContent = "";
        strWordCount = "0";
        // The path takes its own currentTimeMillis reading, which can differ from the creation
        // time.
        strContentPath = GlobalConstants.CACHE_PATH + "/drafts/draft_"
            + System.currentTimeMillis() + ".dft";
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDraftName()
    {
        return draftName;
    }

    public void setDraftName(String draftName)
    {
        this.draftName = draftName;
    }

    /**
     * Null is stored as "", and the word count becomes the character length, so "abc" gives "3".
     */
    public void setContent(String strContent)
    {
        if (strContent == null)
        {
            strContent = "";
        }

        this.strContent = strContent;
        this.strWordCount = strContent.length() + "";
    }

    public String getContent()
    {
        return strContent;
    }

    public void setStrCreateDate(String strCreateDate)
    {
        this.strCreateDate = strCreateDate;
    }

    public String getStrCreateDate()
    {
        return strCreateDate;
    }

    public void setStrUpdateDate(String strUpdateDate)
    {
        this.strUpdateDate = strUpdateDate;
    }

    public String getStrUpdateDate()
    {
        return strUpdateDate;
    }

    /**
     * Sets the count directly, so it can disagree with the content until the next setContent call.
     */
    public void setStrWordCount(String strWordCount)
    {
        this.strWordCount = strWordCount;
    }

    public String getStrWordCount()
    {
        return strWordCount;
    }

    public void setStrContentPath(String strContentPath)
    {
        this.strContentPath = strContentPath;
    }

    public String getStrContentPath()
    {
        return strContentPath;
    }

    /**
     * Copies the name, content, path, dates and word count but not the id, which stays null.
     */
    @Override
    public Draft clone()
    {
        // Starting from the constructor gives the copy a fresh name, dates and path first; the
        // lines below replace each of them.
        Draft draft = new Draft();
        draft.draftName = draftName;
        draft.strContent = strContent;
        draft.strContentPath = strContentPath;
        draft.strCreateDate = strCreateDate;
        draft.strUpdateDate = strUpdateDate;
        draft.strWordCount = strWordCount;
        return draft;
    }
}
