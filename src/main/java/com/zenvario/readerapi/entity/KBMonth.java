/*
 * Serializable holder for the terms of a monthly subscription priced in KB: the KB price, its
 * money description, a book count, the bonus description and a general description. Every value is
 * a String that its getter and setter pass through unchanged, so the caller must parse the KB
 * amounts before doing arithmetic on them.
 */
package com.zenvario.readerapi.entity;

import java.io.Serializable;

public class KBMonth implements Serializable
{
    private String monthlyKB; // 包月价格的KB数
    private String monthlyKBMoneyDescription; // 包月价格的RMB描述
    private String monthlyNums; // 书籍数量
    private String monthlyKBprizeDescription; // 买包月后的奖励KB数
    private String monthlyDescription; //包月描述

    public String getMonthlyKB()
    {
        return monthlyKB;
    }

    /**
     * Stores the text as given, with no check that it is numeric.
     */
    public void setMonthlyKB(String monthlyKB)
    {
        this.monthlyKB = monthlyKB;
    }

    public String getMonthlyKBMoneyDescription()
    {
        return monthlyKBMoneyDescription;
    }

    public void setMonthlyKBMoneyDescription(String monthlyKBMoneyDescription)
    {
        this.monthlyKBMoneyDescription = monthlyKBMoneyDescription;
    }

    public String getMonthlyNums()
    {
        return monthlyNums;
    }

    public void setMonthlyNums(String monthlyNums)
    {
        this.monthlyNums = monthlyNums;
    }

    public String getMonthlyKBprizeDescription()
    {
        return monthlyKBprizeDescription;
    }

    public void setMonthlyKBprizeDescription(String monthlyKBprizeDescription)
    {
        this.monthlyKBprizeDescription = monthlyKBprizeDescription;
    }

    public String getMonthlyDescription()
    {
        return monthlyDescription;
    }

    public void setMonthlyDescription(String monthlyDescription)
    {
        this.monthlyDescription = monthlyDescription;
    }
}
