/*
 * Normalizes text with regex replacements: it strips spaces and line breaks, detects the
 * line-break style, and reflows paragraphs so each starts on a CRLF line with a full-width indent.
 * Every method needs non-null content.
 */
package com.zenvario.readerapi.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容工具类 内容相关需要处理的方法
 * 
 * 
 */
public class ContentUtils {

    /**
     * 去除多余空格，强制会车、换行字符 去除回车，换行，空格
     * @param content 
     * @return
     */
    public static String replaceSpace(String content) {
        // 去除多余空格
        if (content.indexOf(" ") != -1) {
            // Only ASCII spaces are removed, and before tabs become spaces, so "a b\tc\r\n" ends
            // as "ab c".
            content = content.replaceAll(" ", "");
        }

        // 去除回车
        content = replaceRN(content);

        // 将制表符\t换成空格
        if (content.contains("\t")) {
            content = content.replaceAll("\t", " ");
        }
        return content;
    }

    /**
     * 去除回车，换行
     * 
     * @param content
     * @return
     */
    public static String replaceRN(String content) {
        return content.replaceAll("\n", "").replaceAll("\r", "");
    }

    /**
     * 判断使用哪种类型的换行字符
     * @param content
     * @return
     */
    public static String checkReturn(String content) {
        if (content.indexOf("\r\n") != -1) {
            // CRLF wins if it appears anywhere; text with only lone carriage returns, or none,
            // gives "".
            return "\r\n";
        } else if (content.indexOf("\n") != -1) {
            return "\n";
        }
        return "";
    }

    /**
     * 格式化换行，空格
     */
    public static String formatParagraph(String content) {
        // 去除制表符\t
        if (content.contains("\t")) {
            content = content.replaceAll("\t", "");
        }
        Pattern p = Pattern.compile("\n[　 ]*\n");
        Matcher m = p.matcher(content);
        // Collapses a blank line holding only ASCII or full-width spaces into one newline; matches
        // don't overlap, so three newlines in a row become two.
        content = m.replaceAll("\n");

        p = Pattern.compile("\n[　 ]*");
        m = p.matcher(content);

        System.gc();
        return "　" + m.replaceAll("\r\n　");
    }
}
