/*
 * Holds one written work's ID, audit fields, status code, name, update time and word count as
 * strings, along with six integer fields. getStatus maps two-digit codes to Chinese labels when it
 * is read. A static helper turns a date-time string into epoch milliseconds.
 */
package com.zenvario.readerapi.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WriteBook
{
    private String id;
    
    private String audit;
    
    private String auditCode;
    
    private String status;

    private String bookName;

    private String updateTime;

    private String wordCount;

    // 续载
    private int xh;
    // 挂载车
    private int gz;
    // 挂本
    private int gb;

    // 上传草稿
    private int sc;
    // 顶架
    private int dj;
    // 对应大于内容审核未通过的书籍有对应的状态
    private int dy;

    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }

    public String getAudit(){
    	return audit;
    }
    public void setAudit(String audit)
    {
        this.audit = audit;
    }

    
    public String getAuditCode(){
    	return auditCode;
    }
    public void setAuditCode(String auditCode)
    {
        this.auditCode = auditCode;
    }
    
    public String getStatus(){
        // Overwrites the field with the label, so after the first call status holds text rather
        // than a code; later calls match no code and return that text as is. Unknown codes pass
        // through unchanged.
        if(status.equals("01"))
        {
            status="待审核";
        }else if(status.equals("02"))
        {
            status="未通过";
        }else if(status.equals("03"))
        {  
            status="屏蔽";
        }else if(status.equals("04"))
        {
            status="审核通过";
        }else if(status.equals("05"))
        {
            status="删除";
        }
        return status;
    }
    public void setStatus(String status){
        this.status=status; 
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getWordCount()
    {
        return wordCount;
    }

    public void setWordCount(String wordCount)
    {
        this.wordCount = wordCount;
    }

    public int getXh()
    {
        return xh;
    }

    public void setXh(int xh)
    {
        this.xh = xh;
    }

    public int getGz()
    {
        return gz;
    }

    public void setGz(int gz)
    {
        this.gz = gz;
    }

    public int getGb()
    {
        return gb;
    }

    public void setGb(int gb)
    {
        this.gb = gb;
    }

    public int getSc()
    {
        return sc;
    }

    public void setSc(int sc)
    {
        this.sc = sc;
    }

    public int getDj()
    {
        return dj;
    }

    public void setDj(int dj)
    {
        this.dj = dj;
    }

    public int getDy()
    {
        return dy;
    }

    public void setDy(int dy)
    {
        this.dy = dy;
    }

    public static long date2long(String dateStr)
    {
        // Built on each call, so concurrent callers share no formatter state; input must match the
        // 24-hour year-month-day hour:minute:second pattern and is read in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

        try
        {
            return formatter.parse(dateStr).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // Unparseable input returns 0, which callers cannot tell apart from the epoch itself.
            return 0;
        }

    }
}
