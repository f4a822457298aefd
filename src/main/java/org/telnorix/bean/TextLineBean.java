/*
 * Represents one laid-out line of text whose glyphs are separated by newline characters,
 * optionally ending with a carriage-return piece that marks a paragraph end, and turns it either
 * into positioned words for drawing or back into plain text.
 */
package org.telnorix.bean;

import android.graphics.Paint;

public class TextLineBean {
    public static final String NEWWORD = "\n";
    public static final String PARAGRAPH_END = "\r";

    // 偏移
    public int offset = 0;
    // 内容
    public String str = "";
    // 字符串长度
    public float stringLength;
    // tab长度
    public float tabLength;

    public TextLineBean() {
        this.offset = 0;
        this.tabLength = 0;
    }

    public TextLineBean(int pos) {
        this.offset = pos;
        this.tabLength = 0;
    }

    public TextLineBean(int pos, String str) {
        this.offset = pos;
        this.str = str;
        this.tabLength = 0;
    }

    /**
     * 计算间距，计算每个字的位置。
     *
     * @param mPaint    绘画画笔
     * @param left     起始横坐标
     * @param maxWidth 可用宽度
     * @return 每个字的位置，str 为 null 时返回 null
     */
    public WordBean[] calculateWordLocation(Paint mPaint, float left, float maxWidth) {
        // 剩余的距离
        float minGap = -3 * mPaint.measureText("安") / 4;
        // The spare space is kept from going below minus three quarters of one glyph's width, so
        // the words can crowd together by that much at most.
        float hremain = maxWidth - stringLength;
        // 每个字之间需要拉开的距离
        float gap = hremain < minGap ? minGap : hremain;

        // 每个字的数组
        if (str == null) {
            return null;
        }
        // Splitting on the newline marker yields one piece per word; String.split drops trailing
        // empty pieces, and an empty str yields one empty word.
        String[] strs = str.split(NEWWORD);
        int strLength = strs.length;
        int wordcnt = 0;
        WordBean[] wb = null;
        if (strLength > 0) {
            // A closing paragraph marker means the line is not stretched: any positive spare width
            // is dropped, leaving only negative gaps to squeeze it, and the marker itself gets no
            // WordBean.
            if (strs[strLength - 1].equals(PARAGRAPH_END)) {
                gap = gap > 0 ? 0 : gap;
                wordcnt = strLength - 1;
            } else {
                wordcnt = strLength;
            }

            // Spare width is shared among the spaces between words: with maxWidth 300,
            // stringLength 280 and five words, each of the four gaps is 5.
            gap = wordcnt > 1 ? gap / (wordcnt - 1) : gap;

            wb = new WordBean[wordcnt];
            // tabLength shifts the first word right, giving an indented paragraph start.
            float currPos = left + tabLength;
            for (int i = 0; i < wordcnt; i++) {
                wb[i] = new WordBean();
                wb[i].word = strs[i];
                wb[i].xOffset = currPos;
                wb[i].wordWidth = mPaint.measureText(strs[i]);
                currPos += wb[i].wordWidth + gap;
            }
        }

        return wb;
    }

    /**
     * Removes the newline separators, expands the paragraph marker to CRLF and prefixes two
     * full-width spaces when tabLength is positive; "a\nb\n\r" becomes "ab\r\n".
     */
    public String getComposingString() {
        StringBuffer buff = new StringBuffer();
        if (tabLength > 0) {
            buff.append("　　");
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == NEWWORD.charAt(0)) {
                continue;
            } else if (ch == PARAGRAPH_END.charAt(0)) {
                buff.append("\r\n");
            } else {
                buff.append(ch);
            }
        }

        return buff.toString();
    }

    @Override
    public String toString() {
        return "TxtLine [offset=" + offset + ", str=" + str
                + ", stringLength=" + stringLength
                + ", tabLength=" + tabLength + "]";
    }

}
