/*
 * Mutable set of page layout values: margins, three text sizes and line spacing, all starting at
 * zero.
 */
package com.zenvario.readerapi.entity;

public final class ReadStyle
{
    // 边距
    public int marginWidth;
    public int marginHeight;

    // 章标题字体大小
    public float headTextSize;
    // 节标题字体大小
    public float subHeadTextSize;
    // 正文字体大小
    public float paraTextSize;

    /***
     * 行间距
     */
    public float lineSpace;
}
