/*
 * Static helpers for text and bytes: converting between Strings and GBK, UTF-8 or two-byte
 * little-endian char data, checking whether bytes look like UTF-8 or valid GBK pairs, cutting
 * names, suffixes and paths out of file names and URLs, and formatting numbers, bytes and times.
 * The largest routine, splitUnicodeString, wraps text into TextLineBean lines of a given width as
 * measured by a Font. It relies on getSuiteChars to cut over-long words and on isEmptyLine to drop
 * blank lines. GBKstart and adjustGBKBytes test byte pairs against the same list of ranges.
 */
package org.telnorix.utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.telnorix.bean.TextLineBean;

/**
 * Holds no fields, so the methods share no state and can be called in any order.
 */
public class StringUtil {

    /**
     * Decodes len bytes from start as GBK. Any failure, such as a range outside the array, is
     * printed and yields "" rather than an exception.
     */
    public final static String gbkbytes2string(byte []b, int start, int len){
        String result = "";
        try{
        result = new String(b, start, len, "GBK");
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static final String gbkbytes2string(byte []b){
        // Null and empty input both give "" without a decode call.
        if (b == null || b.length == 0) return "";
        return gbkbytes2string(b, 0, b.length);
    }
    public static String unicodebytes2string(byte[] b) {
    	// Passes b.length as len, which the overload treats as the end position.
    	if(b == null) return "";
    	return unicodebytes2string(b,0,b.length);
    }
    
    public static String unicodebytes2string(byte[] b,int offset,int len) {
    	// Rejects null, an offset past len, and a len beyond the array. The loop stops when i
    	// reaches len, so len is the exclusive end position in b, not a count from offset.
    	if (b == null || offset > len || len > b.length) return "";
    	StringBuffer sb = new StringBuffer();
    	
    	int i = offset;
    	while(b != null && i < b.length) {
    		// offset never changes, so this is true only when offset equals len, which gives an
    		// empty result.
    		if(offset >= len) break;
    		int first = b[i] & 0xff;
    		i ++;
    		// A char needs both bytes, so an odd trailing byte is dropped.
    		if(i >= len) break;
    		int second = b[i] & 0xff;
    		i ++;
    		// Low byte first: the bytes 0x2D, 0x4E give the char 0x4E2D.
    		int ch = first + (second << 8);
    		sb.append((char) ch);
    		if(i >= len) break;
    	}
    	return sb.toString();
    }

    public final static byte[] string2unicode(String str) {
        if (str == null) return null;
        // Two bytes per char, with the low byte at the even index, matching the order
        // unicodebytes2string reads back. "A" becomes 0x41, 0x00.
        byte [] unicode = new byte[str.length() * 2];
        char [] s = str.toCharArray();
        for (int i = 0; i < s.length; i++){
            unicode[i*2 + 1] = (byte) (s[i] >> 8);
            unicode[i*2] = (byte) (s[i] & 0xff);
        }
        return unicode;
    }

    public static String utf8bytes2string(byte[] data)
    {
      String result = "";
      try {
        result = new String(data, "UTF-8");
      }
      catch (Exception e) {
        // Any failure, null data included, returns the exception's toString() as the result.
        result = e.toString();
      }
      return result;
    }

    public final static boolean isUTF8(byte[] source) {
        // Fewer than three bytes are always reported as not UTF-8.
        if (source == null || source.length < 3) return false;
        // skip up to five leading bytes that have bit 6 clear
        int i = 0, c = 0;
        // Bytes with bit 6 clear include ASCII digits, space and some punctuation as well as 0x80
        // to 0xBF. So a leading "123", for example, is passed over before the format check starts.
        while(i < 5 && i < source.length) {
            c = source[i] & 0xff;
            if((c & 0xbf) != c) {
                break;
            }
            i ++;
        }
        // check data format
        int expectedBytes = 0;
        while (i < source.length) {
            // assume single byte
            c = source[i++] & 0xff;
            // Each mask clears one more high bit, and the first mask the byte survives sets how
            // many continuation bytes must follow. Example 0xE4: bit 5 is set, so it fails 0xDF;
            // bit 4 is clear, so it passes 0xEF and two bytes must follow.
            if ((c & 0x7f) == c) {
                expectedBytes = 0;
            } else if ((c & 0xdf) == c) {
                expectedBytes = 1;
            } else if ((c & 0xef) == c) {
                expectedBytes = 2;
            } else if ((c & 0xf7) == c) {
                expectedBytes = 3;
            } else if ((c & 0xfb) == c) {
                expectedBytes = 4;
            } else if ((c & 0xfd) == c) {
                expectedBytes = 5;
            } else {
                // 0xFE and 0xFF pass no mask and end the check with false.
                return false;
            }
            // expected bytes must have the mask of 0x80
            for (int j = 0; j < expectedBytes && i < source.length; j++){
                c = source[i++] & 0xff;
                if ((c & 0xc0) != 0x80) {
                    return  false;
                }
            }
        }
        // Reached when no bad lead or continuation byte was found; pure ASCII of three or more
        // bytes gives true.
        return true;
    }
    /**
     * guess the start of GBK chars
     * @return start index of GBK bytes
     */
    public final static int GBKstart(byte[] source){
        // Null gives -1, which no array input returns.
        if(source == null) return -1;
        final int len = source.length;
        int i = 0;
        while(i < len){
            // The first ASCII byte at index i returns i + 1, after only valid pairs before it. For
            // example, B0 A1 41 returns 3.
            if(source[i] >= 0) return i + 1;
            int first = source[i++] & 0xff;
            // A high byte with nothing after it gives 0.
            if(i >= len) return 0;
            int second = source[i++] & 0xff;
            // A pair is accepted when its first byte falls in one listed span and its second byte
            // in the matching span; adjustGBKBytes uses the same list.
            if ((first >= 0xa1 && first <= 0xa9 && second >= 0xa1 && second <= 0xfe)
                    || (first >= 0xb0 && first <= 0xf7 && second >= 0xa1 && second <= 0xfe)
                    || (first >= 0x81 && first <= 0xa0 && second >= 0x40 && second <= 0xfe)
                    || (first >= 0xaa && first <= 0xfe && second >= 0x40 && second <= 0xa0)
                    || (first >= 0xa8 && first <= 0xa9 && second >= 0x40 && second <= 0xa0)) {
                continue;
            }
            // The first pair outside the ranges returns 1 at once, wherever it occurs.
            return 1;
        }
        // Reaching the end with only valid pairs returns 0, the same as for an empty array.
        return 0;
    }

    /**
     * Counts how many leading chars of sb fit in width. A char that ends exactly at width still
     * fits, and the char that overflows is not counted. If width is already negative, the result is 0.
     */
    private static int getSuiteChars(StringBuffer sb, float width, Font font) {
        int ret = 0;

        for (; ret < sb.length(); ret++) {
            // Example: width 10 and three chars of width 4 leave 6, then 2, then -2, so the result
            // is 2.
            width -= font.charWidth(sb.charAt(ret));
            if (width < 0f)
                break;
        }
        return ret;
    }

    /**
     * Breaks str into lines no wider than lineWidth as measured by font. Runs of chars from 'A' to
     * 'z' are buffered and placed as a unit, and a run wider than a whole line is cut with
     * getSuiteChars. Every other char is placed on its own and opens a new line when it overflows.
     * lineStart grows by two per char, line breaks included even when they are left out of the
     * text, so each TextLineBean records where its text begins. With noBr set, lines judged blank
     * by isEmptyLine are removed at the end.
     */
    public static TextLineBean[] splitUnicodeString(int lineStart, String str,
            int lineWidth, Font font, boolean noBr) {
        // Units taken by the current line so far, two per char; added to lineStart whenever a line
        // is emitted.
        int totalHeight = 0;
        Vector lines = new Vector(); // Vector<TextLineBean>

        char[] strChars = str.toCharArray();

        // unhandledChars holds the text of the line being built, and curWidth is its measured
        // width.
        StringBuffer unhandledChars = new StringBuffer();
        StringBuffer wordChars = new StringBuffer();

        int position = 0;
        float curWidth = 0;

        font.charWidth('张');

        // Trace with a wide line and lineStart 0: "ab cd\n" yields one line "ab cd" at 0 and
        // leaves lineStart at 12, which is five chars plus the \n at two each.
        while (position < strChars.length) {
            char c = strChars[position++];

            // The range also covers the six symbols between 'Z' and 'a', so they join words too.
            if (c >= 0x41 && c <= 0x7A) {
                // letters are collected into a word that is wrapped as a whole
                wordChars.append(c);
            } else if (c == '\r') {
                // carriage return, optionally followed by a line feed
                float wordWidth;

                // Only a pending word makes '\r' end the line; with none, '\r' is merely counted
                // further down.
                if (wordChars.length() > 0) {
                    wordWidth = font.stringWidth(wordChars.toString());
                    // Takes as many chars as fit in the rest of the line, emits that line,
                    // advances lineStart past them and retries with the remainder until it fits.
                    while (wordWidth > lineWidth) {
                        int suiteListLen = getSuiteChars(wordChars, lineWidth
                                - curWidth, font);
                        for (int i = 0; i < suiteListLen; i++) {
                            unhandledChars.append(wordChars.charAt(i));
                        }
                        lines.addElement(new TextLineBean(lineStart, unhandledChars
                                .toString()));

                        // The taken chars are counted here at two each, because they were never
                        // added to totalHeight.
                        lineStart += totalHeight + suiteListLen * 2;
                        totalHeight = 0;
                        curWidth = 0;
                        unhandledChars.delete(0, unhandledChars.length());
                        wordChars.delete(0, suiteListLen);
                        wordWidth = font.stringWidth(wordChars.toString());

                        if (wordWidth <= lineWidth)
                            break;
                    }
                    // The '\r' and a directly following '\n' become part of the word text, so the
                    // line ends with them. wordWidth was measured before they were appended.
                    wordChars.append(c);
                    if ((position < strChars.length) && (strChars[position] == '\n')) {
                        wordChars.append(strChars[position]);
                        position++;
                    }

                    // If the word does not fit beside the current text, that text becomes its own
                    // line and the word, with its break chars, becomes another.
                    if (curWidth + wordWidth > lineWidth) {
                        lines.addElement(new TextLineBean(lineStart, unhandledChars
                                .toString()));
                        lineStart += totalHeight;
                        totalHeight = wordChars.length() * 2;
                        lines.addElement(new TextLineBean(lineStart, wordChars
                                .toString()));
                        lineStart += totalHeight;
                    } else {
                        unhandledChars.append(wordChars.toString());
                        totalHeight += wordChars.length() * 2;
                        lines.addElement(new TextLineBean(lineStart, unhandledChars
                                .toString()));
                        lineStart += totalHeight;
                    }
                    unhandledChars.delete(0, unhandledChars.length());
                    wordChars.delete(0, wordChars.length());
                    totalHeight = 0;
                    curWidth = 0;

                    continue;
                }
                // A '\r' with no pending word adds its two units but neither enters the text nor
                // ends the line.
                totalHeight += 2;
            } else if (c == '\n') {
                // line feed
                // A \n always ends the line. Its two bytes are counted after the pending word
                // below, but it is never appended to any line text.
                float wordWidth = font.stringWidth(wordChars.toString());

                while (wordWidth > lineWidth) {
                    int suiteListLen = getSuiteChars(wordChars, lineWidth
                            - curWidth, font);
                    for (int i = 0; i < suiteListLen; i++) {
                        unhandledChars.append(wordChars.charAt(i));
                    }

                    lines.addElement(new TextLineBean(lineStart, unhandledChars
                            .toString()));
                    lineStart += totalHeight + suiteListLen * 2;
                    totalHeight = 0;
                    curWidth = 0;
                    unhandledChars = new StringBuffer();
                    wordChars.delete(0, suiteListLen);
                    wordWidth = font.stringWidth(wordChars.toString());

                    if (wordWidth <= lineWidth)
                        break;
                }

                if (curWidth + wordWidth > lineWidth) {
                    lines.addElement(new TextLineBean(lineStart, unhandledChars
                            .toString()));
                    lineStart += totalHeight;
                    // The extra 2 accounts for the '\n', which is not part of wordChars.
                    totalHeight = wordChars.length() * 2 + 2;
                    lines.addElement(new TextLineBean(lineStart, wordChars
                            .toString()));
                    lineStart += totalHeight;
                } else {
                    unhandledChars.append(wordChars.toString());
                    totalHeight += wordChars.length() * 2 + 2;
                    lines.addElement(new TextLineBean(lineStart, unhandledChars
                            .toString()));
                    lineStart += totalHeight;
                }
                unhandledChars.delete(0, unhandledChars.length());
                wordChars.delete(0, wordChars.length());
                totalHeight = 0;
                curWidth = 0;
                continue;
            } else {
                // Any non-letter ends the pending word, so the word is placed before the char
                // itself.
                if (wordChars.length() > 0) {
                    float wordWidth = font.stringWidth(wordChars.toString());
                    while (wordWidth > lineWidth) {
                        int suiteListLen = getSuiteChars(wordChars, lineWidth
                                - curWidth, font);
                        for (int i = 0; i < suiteListLen; i++) {
                            unhandledChars.append(wordChars.charAt(i));
                        }
                        lines.addElement(new TextLineBean(lineStart, unhandledChars
                                .toString()));

                        lineStart += totalHeight + suiteListLen * 2;
                        totalHeight = 0;
                        curWidth = 0;
                        unhandledChars = new StringBuffer();
                        wordChars.delete(0, suiteListLen);
                        wordWidth = font.stringWidth(wordChars.toString());

                        if (wordWidth <= lineWidth)
                            break;
                    }

                    // curWidth is raised before the check; on overflow it is reset to the word's
                    // width alone.
                    curWidth += wordWidth;
                    if (curWidth > lineWidth) {
                        lines.addElement(new TextLineBean(lineStart, unhandledChars
                                .toString()));
                        lineStart += totalHeight;
                        totalHeight = wordChars.length() * 2;
                        // The word opens the new line, and its chars start that line's count.
                        unhandledChars = new StringBuffer(wordChars.toString());
                        curWidth = wordWidth;
                    } else {
                        unhandledChars.append(wordChars.toString());
                        totalHeight += wordChars.length() * 2;
                    }
                    wordChars.delete(0, wordChars.length());
                }

                float charWidth = font.charWidth(c);
                curWidth += charWidth;

                // Example: with lineWidth 20, curWidth 16 and a char of width 6, the sum 22
                // overflows. The current line is emitted without the char, and curWidth restarts
                // at 6.
                if (curWidth > lineWidth) {
                    lines.addElement(new TextLineBean(lineStart, unhandledChars
                            .toString()));
                    lineStart += totalHeight;
                    unhandledChars.delete(0, unhandledChars.length());
                    unhandledChars.append(c);
                    curWidth = charWidth;
                    totalHeight = 2;
                } else {
                    unhandledChars.append(c);
                    totalHeight += 2;
                }

            }
        }

        // If there are some STRING chars left.
        if (wordChars.length() > 0) {
            float wordWidth = font.stringWidth(wordChars.toString());
            while (wordWidth > lineWidth) {
                int suiteListLen = getSuiteChars(wordChars,
                        (lineWidth - curWidth), font);
                for (int i = 0; i < suiteListLen; i++) {
                    unhandledChars.append(wordChars.charAt(i));
                }
                lines.addElement(new TextLineBean(lineStart, unhandledChars
                        .toString()));

                lineStart += totalHeight + suiteListLen * 2;
                totalHeight = 0;
                curWidth = 0;
                unhandledChars = new StringBuffer();
                wordChars.delete(0, suiteListLen);
                wordWidth = font.stringWidth(wordChars.toString());

                if (wordWidth <= lineWidth)
                    break;
            }

            // Unlike the break cases, no +2 is added and lineStart is not advanced after the final
            // line.
            if (curWidth + wordWidth > lineWidth) {
                lines.addElement(new TextLineBean(lineStart, unhandledChars
                        .toString()));
                lineStart += totalHeight;
                lines
                        .addElement(new TextLineBean(lineStart, wordChars
                                .toString()));
            } else {
                unhandledChars.append(wordChars.toString());
                lines.addElement(new TextLineBean(lineStart, unhandledChars
                        .toString()));
            }
        } else if (totalHeight > 0) {
            lines.addElement(new TextLineBean(lineStart, unhandledChars
                    .toString()));
        }

        Vector finalvec = new Vector();
        for (int i = 0, size = lines.size(); i < size; i++) {
            TextLineBean line = (TextLineBean) lines.elementAt(i);
            // Lines are dropped only when noBr is set and the text is blank; otherwise all are
            // kept in order.
            if (!noBr || (noBr && !isEmptyLine(line)))
                finalvec.add(line);
        }
        TextLineBean[] finalLines = new TextLineBean[finalvec.size()];
        for (int i = 0; i < finalLines.length; i++) {
            finalLines[i] = (TextLineBean) finalvec.elementAt(i);
        }

        return finalLines;
    }

    /**
     * Cuts at the last '/' and, with showsuffix false, also drops everything from the last dot of
     * the name: "dir/a.txt" gives "a". Suffix removal happens only when a '/' is found after
     * position 0, so "a.txt" comes back unchanged.
     */
    public final static String getFilename(String fileName, boolean showsuffix){
        int dot = fileName.lastIndexOf('/');
        if (dot > 0) {
            fileName = fileName.substring(dot + 1);
            if (!showsuffix) {
                dot = fileName.lastIndexOf('.');
                if (dot > 0) {
                    fileName = fileName.substring(0, dot);
                }
            }
        }
        return fileName;
    }
    /**
     * Drops everything from the last dot, then keeps up to and including the last '/':
     * "dir/sub/a.txt" gives "dir/sub/". With no dot after position 0 the input is returned
     * unchanged.
     */
    public final static String getPath(String fileName) {
        int start = fileName.lastIndexOf('.');
        if (start > 0) {
            fileName = fileName.substring(0, start );
            start = fileName.lastIndexOf('/');
            if (start > 0) {
                fileName = fileName.substring(0, start + 1);
            }
        }
    return fileName;
    }
    /**
     * Returns the last dot and what follows it, lowercased, taken from the part after the last
     * '/': "dir/A.TXT" gives ".txt". No dot, or only a leading dot as in ".cfg", gives "".
     */
    public final static String getSuffix(String fileName){
        // just use filename instead of path
        int nameStart=fileName.lastIndexOf('/')+1;
        // lastIndexOf gives -1 when the '/' is absent, so nameStart is at least 0 and this always
        // runs; substring(0) keeps the whole string.
        if(nameStart>-1)
        fileName=fileName.substring(nameStart);
        int ext = fileName.lastIndexOf('.');
        if (ext > 0) {
            fileName = fileName.substring(ext );
            return fileName.toLowerCase();
        } else return "";
    }

    public static byte[] string2gbkbytes(String str){
        // Null becomes "", which encodes to an empty array.
        if (str == null || str.equals("")) str = "";
        try{
            return str.getBytes("GBK");
        }catch(Exception e){
            // If GBK encoding fails, the platform default charset is used instead.
            return str.getBytes();
        }
    }
    /**
     * A line is blank when its text is null, or holds only \r, \n, \t, space or the one listed
     * char at or above 0x7f. An empty string counts as blank.
     */
    private final static boolean isEmptyLine(TextLineBean line) {
        char[] chars;
        String str = line.str;
        if (str == null) {
            return true;
        } else {
            chars = str.toCharArray();
        }

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 0x7f) {
                switch (c) {
                case 58769: // U+E591 counts as blank
                    break;
                default:
                    return false;
                }
            } else if (c != '\r' && c != '\n' && c != '\t' && c != ' ') {
                return false;
            }

        }

        return true;

    }

    /**
     * per is in hundredths: 1234 gives "12.34" and 105 gives "1.05". The zero pad keeps a
     * single-digit remainder in the second decimal place.
     */
    public final static String getPercent(long per){
        long whole = per/100;
        long hundredths = per%100;
        StringBuffer sb = new StringBuffer();
        if(hundredths<10l){
            sb.append(whole);sb.append(".0");sb.append(hundredths);
        }else{
            sb.append(whole);sb.append(".");sb.append(hundredths);
        }
        return sb.toString();
    }



    /**
     * Prints each byte as uppercase hex without zero padding, so 0x0A shows as "A", 16 to a line.
     * The last println always runs, printing the final partial row, or an empty line when the
     * length is a multiple of 16.
     */
    public final static void printArray(byte[] b){
        if (b == null) return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++){
            sb.append(Integer.toHexString(0xff & b[i]).toUpperCase()).append(" ");
            if (i % 16 == 15){
                System.out.println(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        System.out.println(sb.toString());
        sb.delete(0, sb.length());
    }

    /**
     * Parse the URI name, e.g. domain/userid/UID
     */
    public static String getName(String uri, char seperator){
        int pos;

        if (null == uri) {
            return null;
        }

        int queryStart = uri.indexOf('?');
        if (queryStart >= 0) {
            // lastIndexOf searches backward from the '?', so "a/b/c?x=1" with '/' gives "c".
            // Without a separator before the query, everything before '?' is kept.
            pos = uri.lastIndexOf(seperator, queryStart);
            if (pos >=0) {
                uri = uri.substring(pos + 1, queryStart);
            } else {
                uri = uri.substring(0, queryStart);
            }
        } else {
            // Seperator symbol should not be the last char.
            pos = uri.lastIndexOf(seperator);
            // With no separator the uri is returned whole; "a/" gives "".
            if (pos >=0) {
                if (pos < uri.length() - 1)
                    uri = uri.substring(pos + 1);
                else
                    uri = "";
            }
        }

        return uri;
    }

    public static String retrieveFileNameFromURL(String url) {
        if (url == null) return null;
        if (url.toLowerCase().startsWith("http://")) url = url.substring(7);
        int position = url.lastIndexOf('/');
        if (position  > -1)
            url = url.substring(position + 1);

        position = url.lastIndexOf('?');
        if (position > -1) {
            url = url.substring(0, position);
        }

        position = url.lastIndexOf('#');
        if (position > -1) {
            return url.substring(0, position);
        }

        return url;
    }

    /**
     * Copies text without \r and \n: "a\r\nb" gives "ab". Empty input returns before the loop,
     * which stops after the last index.
     */
    public final static String removeBR(String text){
        if (text == null || text.length() == 0) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; text != null;){
            char c = text.charAt(i++);
            if (c == '\r' || c == '\n'){

            } else {
                sb.append(c);
            }
            if (i > text.length() - 1) break;
        }
        return sb.toString();
    }



    /**
     * Skips \r, \n and \t and keeps up to index + 1 other chars: index 2 on "a\tbcd" gives "abc".
     */
    public final static String trim(String text, int index){
        if (text == null) return "";
        StringBuffer sb = new StringBuffer();
        char [] chars = text.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++){
            char c = chars[i];
            if (c == '\r' ||
                c == '\n' ||
                c == '\t'){

            } else {
                sb.append(c);
                count++;
                if (count > index) break;
            }
        }
        return sb.toString();
    }

    /**
     * Byte length of string: encode 3 means UTF-8, 2 means two bytes per char, any other value
     * GBK. "中a" counts 3 in GBK, 4 in UTF-8 and 4 in the two-byte form. Null, or an encoding
     * failure, gives 0.
     */
    public final static int getStringLength(String string, int encode){
        int ret = 0;
        if (string != null) {
            char[] chars = string.toCharArray();
        switch (encode){
            default: // GBK
                try{
                    ret = string.getBytes("GBK").length;
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 3: // UTF-8
                try{
                    ret = string.getBytes("UTF-8").length;
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 2: // unicode
                ret = chars.length << 1;
                break;
        }
        }
        return ret;
    }
    /**
     * Works in place: each high-byte pair outside the listed ranges is overwritten with two
     * spaces, and the same array is returned. A trailing lone high byte is left as it is.
     */
    public final static byte[] adjustGBKBytes(byte[] source){
        if (source == null) return source;
        final int len = source.length;
        int i = 0;
        while(i < len){
            if (i == 397){
                System.out.println();
            }

            if (source[i] < 0){
                int first = source[i++] & 0xff;
                if (i >= len) return source;
                int second = source[i++] & 0xff;
                if ((first >= 0xa1 && first <= 0xa9 && second >= 0xa1 && second <= 0xfe)
                    || (first >= 0xb0 && first <= 0xf7 && second >= 0xa1 && second <= 0xfe)
                    || (first >= 0x81 && first <= 0xa0 && second >= 0x40 && second <= 0xfe)
                    || (first >= 0xaa && first <= 0xfe && second >= 0x40 && second <= 0xa0)
                    || (first >= 0xa8 && first <= 0xa9 && second >= 0x40 && second <= 0xa0)) {
                } else {
                    source[i - 2] = 0x20; source[i - 1] = 0x20;
                }
            }else {
                // ASCII bytes are passed over one at a time; pairs advance by two above.
                i++;
            }

        }
        return source;
    }

    /**
     * Only chars below 0x7f pass as ASCII, so 0x7f itself is replaced. Because each replaced char
     * turns into two, "aé" becomes "a" plus two spaces and the output can be longer than src.
     */
    public static String checkGBK(String src){
        if (src == null) return src;
        StringBuffer sb = new StringBuffer();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++){
            char c = chars[i];
            // non-ASCII chars outside the listed CJK ranges are replaced by two spaces
            if (c < 0x7f){
                sb.append(c);
            } else if (c == 0x3002 /*Chinese dot */){
                sb.append(c);
            } else if (c >= 0x3400 && c<= 0x4DB5){
                sb.append(c);
            } else if (c >= 0x4e00 && c<= 0x9fa5){
                sb.append(c);
            } else if (c >= 0x9fa6 && c<= 0x9fbb){
                sb.append(c);
            } else if (c >= 0xf900 && c<= 0xfa2d){
                sb.append(c);
            } else if (c >= 0xfa30 && c<= 0xfa6a){
                sb.append(c);
            } else if (c >= 0xfa70 && c<= 0xfad9){
                sb.append(c);
            } else if (c >= 0xff00 && c<= 0xffef){
                sb.append(c);
            } else if (c >= 0x2e80 && c<= 0x2eff){
                sb.append(c);
            } else if (c >= 0x31c0 && c<= 0x31ef){
                sb.append(c);
            } else {
                sb.append("  ");
            }
        }
        return sb.toString();
    }

    /**
     * Decode the URL with the given charset and URL-encode the chars above 0xFF as UTF-8
     */
    public static String rebuildURL(String src, String charset) throws Exception{
        if (src == null) return src;
        // ISO-8859-1 maps each char up to 0xFF to one byte of the same value, recovering raw bytes
        // that are then decoded with charset. An unsupported charset throws out of the method.
        byte[] bytes = src.getBytes("ISO-8859-1");
        String url = new String(bytes, charset);

        StringBuffer result = new StringBuffer();
        StringBuffer sub = new StringBuffer();
        char[] chars = url.toCharArray();
        for (int i = 0; i < chars.length; i++){
            char c = chars[i];
            // Chars up to 0xFF are copied as they are, while runs of higher chars collect in sub
            // and are encoded together when the run ends. Decoded text "a/中" becomes
            // "a/%E4%B8%AD".
            if (c < 0x100){
                if (sub.length() > 0){
                    result.append(URLEncoder.encode(sub.toString(), "UTF-8"));
                    sub.delete(0, sub.length());
                }
                result.append(c);
            } else {
                sub.append(c);
            }
        }
        // A run that reaches the end of the text is flushed here.
        if (sub.length() > 0){
            try{
            result.append(URLEncoder.encode(sub.toString(), "UTF-8"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public static String getLastTime(){
        final Date dt = new Date(System.currentTimeMillis());
        // With no pattern, SimpleDateFormat uses the default short date-and-time pattern of the
        // default locale.
        final SimpleDateFormat format = new SimpleDateFormat();
        return format.format(dt);
    }
}
