package com.zenvario.readerapi.entity;

/**
 * 用以储存 书籍路径 章节号 章节内读取位置的信息
 */
public class SaveReadStateInfo
{
    // 书籍路径
    public String path = "";
    // 章节ID
    public String chapterId;
    /**
     * Both positions start at 0; path starts as "" rather than null.
     */
    public long fileBeginPos = 0;
    public long fileEndPos = 0;    
    // 章节内位置
    public long posIndex = 0;
}
