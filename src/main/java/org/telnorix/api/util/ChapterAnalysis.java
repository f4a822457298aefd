/*
 * Scans a text file on a background thread for chapter headings and stores them as MarkPointBean
 * entries through ChapterManagement. run reads 4096-byte blocks. analysisBytes splits each block
 * into short decoded lines, each with the offset of the newline before it. isChapterLine tests
 * each line while keeping counters across calls, and optimization filters the collected marks
 * using those counters. The handler gets message 1 when at least one chapter is written, and 0
 * when none are found or any exception occurs. Fields are never reset, so a second analysis on the
 * same instance starts from the earlier counts.
 */
package org.telnorix.api.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.data.ChapterManagement;
import org.telnorix.utils.StringUtil;

/**
 * 1:对文件进行分析,从第一行开始遍历,查找章节
 * 2:去掉章节名中"正文"等前缀
 * 3:去掉与上一章间隔过短的章节
 */
public class ChapterAnalysis implements Runnable {

    /**
     * Minimum byte gap between kept chapter offsets in optimization.
     */
    private static final int CHAPTER_MIN_LENGTH = 400;
    private String filePath;
    private int fileEncoding;
    private Handler handler;
    private static final int READ_BYTE_LENGTH = 4096; // 缓冲区大小

    /**
     * Index 0 is the leading heading character; indexes 1 to 7 are suffix characters, and each
     * index is also a slot in headingCounts.
     */
    private static final String CHAPTER_CHARS = "第章节卷回集部篇";
    private static final String ZHENGWEN = "正文";
    private static final String SEPARATORS = "\t ()　（）~～--@、*:：";
    /**
     * NUMBERS drives the fallback test in getPossibleChapterString; LARGE_NUMBERS, which adds
     * digits and formal numerals, is what isChapterLine accepts after the leading character.
     */
    private static final String NUMBERS = "一二三四五六七八九十廿百千万〇";
    private static final String LARGE_NUMBERS = "0123456789一二三四五六七八九十廿百千万〇壹贰叁肆伍陆柒捌玖拾佰仟零";
    /**
     * Rejects headings whose suffix is index 4 when the line contains this word.
     */
    private static final String EXCEPT_STRING = "回合";

    private final int firstDiMaxPosition = 10;  // “第”字在行中出现的最大位置
    private final int zhengwenMaxPosition = 5;
    private final int chapterMaxLength = 35;
    private final int chapterMinAmount = 5;
    private final int chapterMinLines = 10;
    /**
     * Lines since the last heading; it starts large so the first numbered heading passes the
     * chapterMinLines check.
     */
    private int lastChapterLines = 100000;
    boolean lastLineIsChapter = false;
    private int zhengwenAmount = 0;
    /**
     * Slot 0 counts all numbered headings; slot i counts those whose suffix is
     * CHAPTER_CHARS.charAt(i).
     */
    private int[] headingCounts = new int[8];

    private ArrayList<String> lines = new ArrayList<String>();
    private ArrayList<Integer> lineOffsets = new ArrayList<Integer>();
    private ArrayList<MarkPointBean> marks = new ArrayList<MarkPointBean>();
    /**
     * Bytes of the current line, capped at 60 through baosLen; they carry across blocks until a
     * newline arrives.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private int baosLen = 0;
    /**
     * File offset of the first byte of the current buffer.
     */
    private int offset = 0;
    // 上一个换行符的位置; 第一行之前没有换行符, 记为-1, 第一行从0开始
    private int broffset = -1;

    public ChapterAnalysis() {

    }

    public void analysis(Handler handler, String filePath, int fileEncoding) {
        this.handler = handler;
        this.filePath = filePath;
        this.fileEncoding = fileEncoding;
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[READ_BYTE_LENGTH];
            int count = 0;
            while ((count = fis.read(buffer)) > 0) {
                analysisBytes(buffer, count); // 解析字节

                // Only lines completed in this block are tested; a partial line waits in baos.
                for (int i = 0, len = lines.size(); i < len; i++) {
                    String line = lines.get(i);
                    if (isChapterLine(line)) {
                        // The stored offset is the newline position plus one, i.e. where the line
                        // starts; the first line gets -1 + 1 = 0.
                        MarkPointBean point = new MarkPointBean(1, 0, lineOffsets.get(i) + 1, line, "-1", -1L);
                        marks.add(point);
                    }
                }
                lines.clear();
                lineOffsets.clear();
                // Advanced after the block so broffset values computed inside it use this block's
                // start.
                offset += count;
            }
            fis.close();
            baos.close();

            marks = optimization(this.marks); // 优化

            if (marks.size() > 0) {
                int catalogSize = marks.size();
                MarkPointBean[] catalogArray = new MarkPointBean[catalogSize];
                for (int j = 0; j < catalogArray.length; j++) {
                    catalogArray[j] = marks.get(j);
                }
                ChapterManagement.writeChapters(filePath, catalogArray);
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 根据统计结果筛选章节:
     * 1:去掉"正文"前缀,并按出现最多的章节字(章/节/卷...)过滤
     * 2:去掉与上一章间隔不超过CHAPTER_MIN_LENGTH的章节
     */
    private ArrayList<MarkPointBean> optimization(ArrayList<MarkPointBean> marks) {
        int size = marks == null ? 0 : marks.size();
        if (size < 1) return marks;

        boolean isZhengwen = zhengwenAmount > chapterMinAmount;
        boolean hasNumberedChapters = false;
        int mostUsedSuffix = 0;

        // Suffix filtering applies only when more than 5 numbered headings were seen.
        if (headingCounts[0] > chapterMinAmount) {
            hasNumberedChapters = true;
            // The most frequent suffix among slots 1 to 7, ties going to the lowest index.
            int max = headingCounts[1];
            mostUsedSuffix = 1;
            for (int i = 2; i < headingCounts.length; i++) {
                if (max < headingCounts[i]) {
                    max = headingCounts[i];
                    mostUsedSuffix = i;
                }
            }
        }

        ArrayList<MarkPointBean> realMarks = new ArrayList<MarkPointBean>();
        MarkPointBean lastMark = null;
        // With suffix slot 1 most used, a line with the prefix word before a slot-1 heading has
        // the prefix stripped and is kept, while a slot-2 heading is dropped.
        for (MarkPointBean mark : marks) {
            if (isZhengwen || hasNumberedChapters) {
                int zhengwenIdx = mark.describe.indexOf(ZHENGWEN);
                if (zhengwenIdx > -1) {
                    mark.describe = mark.describe.substring(zhengwenIdx + 2);
                }
                if (hasNumberedChapters) {
                    int diIdx = mark.describe.indexOf(CHAPTER_CHARS.charAt(0));
                    if (diIdx < 0) continue;
                    int suffixIdx = mark.describe.indexOf(CHAPTER_CHARS.charAt(mostUsedSuffix));
                    if (suffixIdx < 0) continue;
                    // Keeps the title from the leading character onward, removing any text before
                    // it.
                    mark.describe = mark.describe.substring(diIdx);
                }
            }
            if (lastMark == null) {
                realMarks.add(mark);
            } else if ((mark.offset - lastMark.offset) > CHAPTER_MIN_LENGTH) {
                realMarks.add(mark);
            } else {
                continue;
            }
            lastMark = mark;
        }

        // 处理一边目录，一边正文的情况，把第一项改名为目录。
        if (realMarks.size() > 1) {
            // When the second title contains the first, the first is renamed to a fixed catalog
            // label.
            if (realMarks.get(1).describe.contains(realMarks.get(0).describe)) {
                realMarks.get(0).describe = "目录";
            }
        }
        return realMarks;
    }

    /**
     * 判断一行是否为章节标题:
     * 1:行首附近含"正文"
     * 2:"第"后跟数字及[章 节 卷 回 集 部 篇],且与上一个章节标题相隔足够行数
     * 3:编号章节较少时,以中文数字开头的行
     */
    private boolean isChapterLine(String line) {
        // Counts every line seen, including rejected ones.
        lastChapterLines++;
        int len = line.length();
        // Lines over 35 or under 2 characters are never headings.
        if (len > chapterMaxLength || len < 2) {
            lastLineIsChapter = false;
            return false;
        }
        int idx = line.indexOf(ZHENGWEN);
        // The prefix word must start within the first 5 characters and leave at least 4 characters
        // from its start to the line's end.
        if (idx > -1 && idx < zhengwenMaxPosition && (len - idx) > 3) {
            zhengwenAmount++;
            lastChapterLines = 0;
            lastLineIsChapter = true;
            return true;
        }
        idx = line.indexOf(CHAPTER_CHARS.charAt(0));
        if (idx > -1 && idx < firstDiMaxPosition) {
            StringBuilder numerals = new StringBuilder();
            // After the leading character, blanks are skipped, numerals collected, and the first
            // other character decides.
            for (int i = idx + 1; i < len; i++) {
                char c = line.charAt(i);
                // 优先除去空字符
                boolean isBlank = c == ' ' || c == '\t' || c == '　';
                if (isBlank) continue;

                boolean isNumeral = LARGE_NUMBERS.indexOf(c) > -1;
                if (isNumeral) {
                    numerals.append(c);
                    continue;
                }

                // 章节分割的字符
                boolean isChapterChar = CHAPTER_CHARS.indexOf(c) > 0;
                if (isChapterChar) {
                    if (4 == CHAPTER_CHARS.indexOf(c) && line.contains(EXCEPT_STRING)) {
                        lastLineIsChapter = false;
                        return false;
                    }

                    // A heading right after a heading is rejected, and lastLineIsChapter stays
                    // true, so a whole run of consecutive headings keeps only its first.
                    if (lastLineIsChapter) {
                        return false;
                    }

                    // A heading within 10 lines of the previous heading is rejected.
                    if (lastChapterLines < chapterMinLines) {
                        return false;
                    }

                    int pos = CHAPTER_CHARS.indexOf(c);
                    headingCounts[pos]++;
                    headingCounts[0]++;
                    lastChapterLines = 0;
                    lastLineIsChapter = true;
                    return true;
                }
                // Any other character ends the scan and falls through to the fallback test.
                break;
            }
        }
        // The fallback applies only while neither heading count exceeds 5.
        if (headingCounts[0] > chapterMinAmount || zhengwenAmount > chapterMinAmount) {
            lastLineIsChapter = false;
            return false;
        }
        if (getPossibleChapterString(line)) {
            lastLineIsChapter = true;
            return true;
        }

        lastLineIsChapter = false;
        return false;
    }

    /**
     * 进一步匹配字符串
     * 判断前10个字符是否以中文数字开头,且其后跟着分隔符
     */
    private boolean getPossibleChapterString(String line) {
        // Checks at most 10 characters. "一、开始" gives true: a numeral, then a separator. "（三）" also
        // gives true, because a separator before any numeral is skipped. Any other character, or
        // no separator after a numeral, gives false.
        boolean hasNumeral = false;
        int len = line.length();
        if (10 <= len) {
            len = 10;
        }
        for (int j = 0; j < len; j++) {
            char ch = line.charAt(j);
            if (SEPARATORS.indexOf(ch) > -1) {
                if (hasNumeral) {
                    return true;
                }
                continue;
            }
            if (NUMBERS.indexOf(ch) > -1) {
                hasNumeral = true;
                continue;
            }
            return false;
        }
        return false;
    }

    // 将读取到的字节 按unicode、UTF-8或GBK方式 decode成String。decode前 将无用的字节过滤

    private void analysisBytes(byte[] buffer, int len) {
        // For encoding 2, CR, space and LF count only on an even index whose next byte is zero or
        // lies past the block. That pair is then skipped as a unit.
        for (int i = 0; i < len; i++) { // 逐个字节过滤、decode
            byte b = buffer[i];
            // unicode时只有高字节为0的低字节才可能是回车、空格或换行
            boolean unit = fileEncoding != 2 || (i % 2 == 0 && (i + 1 >= len || buffer[i + 1] == 0));
            // 回车符：非unicode时直接跳过，unicode时连同下一个字节一起跳过
            if (b == 0x0d && unit) {
                if (fileEncoding != 2) {
                    continue;
                }
                // Encoding 2 skips the second byte too, so spaces and CRs are dropped entirely
                // there, while other encodings keep spaces.
                i++;
            } else if (b == 0x20 && unit) { // 空格符
                if (fileEncoding != 2) {

                    // Bytes past 60 are dropped, which is enough because lines over 35 characters
                    // are rejected anyway.
                    if (baosLen < 60) {
                        baos.write(b);
                        baosLen++;
                    }
                    continue;
                }
                i++;
            } else if (b == 0x0a && unit) {
                // An empty line adds no entry but still moves broffset.
                if (baosLen > 0) {
                    String line = null;
                    // Under 60 bytes the line is decoded whole; at 60 the cap may have split a
                    // character, so decoding stops short.
                    if (baosLen < 60) {
                        try {
                            if (fileEncoding == 2) {
                                line = StringUtil.unicodebytes2string(baos.toByteArray());
                            } else if (fileEncoding == 3) {
                                line = new String(baos.toByteArray(), "UTF-8");
                            } else {
                                line = new String(baos.toByteArray(), "GBK");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            if (fileEncoding == 2) {
                                line = StringUtil.unicodebytes2string(baos.toByteArray());
                            } else if (fileEncoding == 3) {
                                byte[] bs = baos.toByteArray();
                                int index = 0;
                                int tag = 0;
                                while (true) {
                                    // Lead-byte masks give the character length, 1 for ASCII up to
                                    // 6.
                                    int value = bs[index] & 0xff;
                                    if ((value & 0x7f) == value) {
                                        tag = 1;
                                    } else if ((value & 0xdf) == value) {
                                        tag = 2;
                                    } else if ((value & 0xef) == value) {
                                        tag = 3;
                                    } else if ((value & 0xf7) == value) {
                                        tag = 4;
                                    } else if ((value & 0xfb) == value) {
                                        tag = 5;
                                    } else if ((value & 0xfd) == value) {
                                        tag = 6;
                                    } else {
                                        tag++;
                                    }
                                    // 截断到最后一个完整字符之前
                                    if (index + tag >= bs.length) {
                                        line = new String(bs, 0, index, "UTF-8");
                                        break;
                                    }
                                    index += tag;
                                }
                            } else {
                                byte[] bs = baos.toByteArray();
                                int index = 0;
                                while (true) {
                                    int value = bs[index];
                                    int tag = 0;
                                    // GBK: a positive byte is one ASCII character, otherwise a
                                    // two-byte character.
                                    if (value > 0) {
                                        tag = 1;
                                    } else {
                                        tag = 2;
                                    }
                                    // 截断到最后一个完整字符之前
                                    if (index + tag >= bs.length) {
                                        line = new String(bs, 0, index, "GBK");
                                        break;
                                    }
                                    index += tag;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (line != null) {
                        lines.add(line);
                        // The offset of the newline before this line, -1 for the first line.
                        lineOffsets.add(broffset);
                    }
                    baos.reset();
                    baosLen = 0;
                }
                // Absolute file position of this LF; for encoding 2 its second byte is skipped
                // next.
                broffset = offset + i;
                if (fileEncoding == 2) {
                    i++;
                }
                continue;
            } else if (baosLen < 60) {
                baos.write(b);
                baosLen++;
            }
        }
    }
}
