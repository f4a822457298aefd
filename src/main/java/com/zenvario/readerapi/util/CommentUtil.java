/*
 * Parses and rewrites the bracket markup in comment text: [fanslevel=…], [@=…], [book=…] and
 * [color=…] tags, plain @mentions and 《…》 titles. Each collector returns whole matched tags in a
 * HashSet, so duplicates collapse and order is lost. The rewriters then call String.replace once
 * per distinct tag, which replaces every occurrence at once. commentContentFilter chains them: it
 * reads the member level, strips level tags, turns @ tags into "@name&nbsp;" and book tags into
 * 《name》, and drops colour tags.
 */
package com.zenvario.readerapi.util;

import android.content.Context;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentUtil {
    /**
     * 获取@字符串
     */
    public static Set<String> getAtMsg(final String text) {
        Set<String> result = new HashSet<String>();
        // A mention runs from @ up to and including the first slash, enumeration comma, full stop,
        // comma, semicolon, colon (ASCII or full-width) or whitespace, so "hi @Tom, ok" yields
        // "@Tom,". A mention at the very end with no delimiter after it is not found.
        Matcher m = Pattern.compile("@([^/、.。,，;；:：\\s]*)[/、.。,，;；:：\\s]")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }


    /**
     * 过滤@的字符串
     */
    public static Set<String> getFilterAtMsg(final String text) {
        Set<String> result = new HashSet<String>();
        Matcher m = Pattern.compile("\\[@=([^\\[\\]]*)\\]")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    /**
     * 过滤会员的字串
     */
    public static Set<String> getFilterVipMsg(final String text) {
        Set<String> result = new HashSet<String>();
        Matcher m = Pattern.compile("\\[fanslevel=([^\\[\\]]*)\\]")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    /**
     * 获取会员的等级
     */
    public static Integer getVipLevelByContent(String text) {
        String level = null;
        // With several level tags, the value kept is from whichever tag the HashSet yields last,
        // and that order is unspecified.
        Set<String> result =getFilterVipMsg(text);
        for(String item:result){
            level = item.replaceAll("\\[fanslevel=","").replaceAll("\\]","");
        }

        try {
            // No tag gives 0, as does a non-numeric payload: "[fanslevel=5]" gives 5, while
            // "[fanslevel=x]" gives 0.
            return level!=null?(Integer.valueOf(level)):0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 过滤会员的字符串
     */
    public static String dofalterVip(String text){
        Set<String> at = getFilterVipMsg(text);
        String rs = text;
        for (String item : at) {
            rs = rs.replace(item, "");
        }
        return rs;
    }

    /**
     * 过滤书籍名称
     */
    public static Set<String> getFilterBookMsg(final String text) {
        Set<String> result = new HashSet<String>();
        Matcher m = Pattern.compile("\\[book=([^\\[\\]]*)\\]")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    /**
     * 获取@后的名称
     */
    public static String getNickName(final String text) {
        // Expects a match from getAtMsg and drops the trailing delimiter and every @, so "@Tom,"
        // becomes "Tom".
        String s=text.replaceAll("[/、.。,，;；:：\\s]","");
        s=s.replaceAll("@","");
        return s;
    }

    public static Set<String> getBookshow(final String text) {
        Set<String> result = new HashSet<String>();
        Matcher m = Pattern.compile("《([^《》]*)》")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    public static String getBookName(final String text) {
        String s=text.replaceAll("《","");
        s=s.replaceAll("》","");
        return s;
    }

    public static Set<String> getColorMsg(final String text) {
        Set<String> result = new HashSet<String>();
        Matcher m = Pattern.compile("\\[color=([^\\[\\]]*)\\]")
                .matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    public static String initColorMsg(String msg)
    {
        String s=msg;
        s=s.replaceAll("\\[","");
        s=s.replaceAll("\\]","");

        // Strips the brackets and wraps the rest in literal backslash-bracket pairs, so
        // "[color=red]" becomes \[color=red\], usable as a regex that matches the original tag.
        return "\\["+s+"\\]";
    }

    public static String getColor(String msg)
    {
        String s=msg;
        s=s.replaceAll("\\[","");
        s=s.replaceAll("\\]","");
        return s;
    }

    /**
     * 获取@后面的id
     */
    public static String getUserIdbyAt(String s){
        s=s.replaceAll("\\[@=","");
        s=s.replaceAll("\\]","");
        return s;
    }

    /**
     *获取书籍的ID
     */
    public static String getBookIdbyStr(String s){
        s=s.replaceAll("\\[book=","");
        s=s.replaceAll("\\]","");
        return s;
    }

    public static String doBr(String text)
    {
        // Every newline becomes an HTML line break.
        return text.replaceAll("\\n","<br/>");
    }

    /**
     * 过滤字体颜色
     */
    public static String filterColor(String text)
    {
        Set<String> msgMap = getColorMsg(text);
        String rs = text;
        String color = null;
        for(String item:msgMap){

            color = getColor(item);
            if(color==null){
                continue;
            }else{
                color=color.replaceAll("=",":");
            }
            // Every colour tag is removed outright, so "[color=red]hi" gives "hi".
            rs = rs.replace(item,"");
        }

        return rs;
    }

    /***
     * 过滤@符号
     */
    public static String filterAt(String text)
    {
        Set<String> msgMap = getFilterAtMsg(text);
        String rs = text;
        String nickname = null;
        for(String item:msgMap){

            String userId = getUserIdbyAt(item);
            // The payload is "name:id". Without a colon, the whole payload is treated as the id.
            if(userId.split(":").length>1){
                nickname = userId.split(":")[0];
                userId = userId.split(":")[1];
            }
            // Tags with an empty or "null" id are skipped and stay in the text unchanged.
            if(null==userId||"".equals(userId)||"null".equals(userId))
            {
                continue;
            }
            // A nickname of 11 digits starting with 1 is masked after six characters, so
            // "13812345678" shows as "138123*****".
            if(null!=nickname&&Pattern.compile("^1[0-9]{10}$").matcher(nickname).find())
            {
                nickname=nickname.substring(0,6)+"*****";
            }
            int indexOf = userId.indexOf(",");
            String[] at = null;
            if(indexOf == -1)
            {
                at = new String[1];
                at[0] = userId;
            }else {
                at = userId.split(",");
            }
            StringBuilder replacement  = new StringBuilder("");
            // Emits one "@name&nbsp;" per comma-separated id, so "[@=Tom:12,34]" becomes
            // "@Tom&nbsp;@Tom&nbsp;".
            for (int i = 0, j = at.length; i < j; i++) {
                replacement.append("@");
                replacement.append(nickname);
                replacement.append("&nbsp;");
            }

            rs = rs.replace(item,replacement.toString());
        }

        return rs;
    }

    /**
     * 过滤书籍
     */
    public static String filterBookName(String text){
        Set<String> msgMap = getFilterBookMsg(text);
        String rs = text;
        String bookName = null;
        for(String item:msgMap){

            String bookId = getBookIdbyStr(item);
            // Splits at the last colon so names may contain colons: "[book=A:B:99]" gives name
            // "A:B" and id "99", rendered as 《A:B》.
            int indexOf = bookId.lastIndexOf(":");
            String[] at = null;
            if(indexOf != -1)
            {
                bookName = bookId.substring(0,indexOf);
                bookId = bookId.substring(indexOf+1,bookId.length());
            }
            if(null==bookId||"".equals(bookId)||"null".equals(bookId))
            {
                continue;
            }

            indexOf = bookId.indexOf(",");
            if(indexOf == -1)
            {
                at = new String[1];
                at[0] = bookId;
            }else {
                at = bookId.split(",");
            }
            StringBuilder replacement  = new StringBuilder("");
            for (int i = 0, j = at.length; i < j; i++) {
                replacement.append("《");
                replacement.append(bookName);
                replacement.append("》");
            }

            rs = rs.replace(item,replacement.toString());
        }

        return rs;
    }

    /**
     * 过滤评论的内容
     */
    public static String commentContentFilter(String text)
    {
        // The level is read before dofalterVip removes the tags it comes from.
        int level=getVipLevelByContent(text);

        //去除会员标志
        text=dofalterVip(text);
        //转化@
        text=filterAt(text);
        //转化书籍标号
        text=filterBookName(text);
        //转化字体颜色
        text=filterColor(text);
        return text;
    }

    //回复截取
    public static String commentTitleFilter(String text)
    {
        String rs = text;
        // Titles over 20 characters are shortened. With colour tags, text up to 28 characters (tag
        // text included) is kept whole and longer text is cut at 28 plus "...", with tags removed
        // afterwards. Without tags, the cut is 17 characters plus "...", so 25 plain characters
        // become exactly 20.
        if(rs.length()>20){
            Set<String> msgMap = getColorMsg(text);
            if(msgMap.size()>0){
                if(rs.length()<=28){
                    rs = filterColor(rs.substring(0,rs.length()));
                }else{
                    rs = filterColor(rs.substring(0,28))+"...";
                }

            }else{
                rs = filterColor(rs.substring(0,17))+"...";
            }
        }else{
            rs = filterColor(rs);
        }
        return rs;
    }
    public static String doBrAll(String text)
    {
        // Collapses any run of newlines into a single one.
        return text.replaceAll("[\\n]+", "\n");
    }

    public static WindowManager getWindowManager(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            return wm;
        }
        return null;
    }

    public static String getPhoneNoConver(String phoneno)
    {
        String s="";
        try {
            String pre=phoneno.substring(0,3);
            // Keeps the first three characters and those at positions 7–10, so "13812345678"
            // becomes "138****5678". Input shorter than 11 characters, or null, throws inside the
            // try and returns "".
            String suf=phoneno.substring(7,11);
            s=pre+"****"+suf;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return s;

    }
}
