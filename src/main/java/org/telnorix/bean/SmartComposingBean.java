/*
 * Holds the smart composing switches as public fields, each option with a getter and a setter. The
 * master switch has only a setter, setEnable, so callers read composingEnable through the field
 * itself.
 */
package org.telnorix.bean;

/**
 * 智能排版参数. A new bean has every option off.
 */
public class SmartComposingBean {

    /**
     * Master switch; turning it off leaves the other options' values as they were.
     */
    public boolean composingEnable = false;            // 开启智能排版
    public boolean twoBlankBeginParagraph = false;     // 段首空两格
    /**
     * deleteBlankLine and blankLineBetweenParagraph are separate flags, and nothing here stops
     * both from being on at once.
     */
    public boolean deleteBlankLine = false;            // 删除空行
    public boolean blankLineBetweenParagraph = false;  // 段间加空行
    public boolean smartParagraphAnalysis = false;     // 智能分段
    public boolean deleteBlankInLine = false;          // 删除行内空白

    public SmartComposingBean() {
    }

    /**
     * Sets only the master switch; each option keeps its own value.
     */
    public void setEnable(boolean composingEnable) {
        this.composingEnable = composingEnable;
    }

    public boolean isTwoBlankBeginParagraph() {
        return twoBlankBeginParagraph;
    }

    public void setTwoBlankBeginParagraph(boolean twoBlankBeginParagraph) {
        this.twoBlankBeginParagraph = twoBlankBeginParagraph;
    }

    public boolean isDeleteBlankLine() {
        return deleteBlankLine;
    }

    public void setDeleteBlankLine(boolean deleteBlankLine) {
        this.deleteBlankLine = deleteBlankLine;
    }

    public boolean isBlankLineBetweenParagraph() {
        return blankLineBetweenParagraph;
    }

    public void setBlankLineBetweenParagraph(boolean blankLineBetweenParagraph) {
        this.blankLineBetweenParagraph = blankLineBetweenParagraph;
    }

    public boolean isSmartParagraphAnalysis() {
        return smartParagraphAnalysis;
    }

    public void setSmartParagraphAnalysis(boolean smartParagraphAnalysis) {
        this.smartParagraphAnalysis = smartParagraphAnalysis;
    }

    public boolean isDeleteBlankInLine() {
        return deleteBlankInLine;
    }

    public void setDeleteBlankInLine(boolean deleteBlankInLine) {
        this.deleteBlankInLine = deleteBlankInLine;
    }
}
