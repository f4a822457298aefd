package org.telnorix.bean;

/**
 * A bookmark (type 0) or a chapter entry of a local book's contents (type 1). The fields are
 * stored by DataBackupHelper; the chapter name is for display only and is not stored.
 */
public class MarkPointBean {

    public int type;
    public int chapter;
    // 绝对字节偏移
    public int offset;
    // 摘要或章节标题
    public String describe;
    // 章节id, 本地书为文件路径
    public String chapterId;
    // 进度, 万分之一
    public long persent;
    public long createTime;

    private String chapterName;

    public MarkPointBean(int type, int chapter, int offset, String describe, String chapterId, long persent) {
        this.type = type;
        this.chapter = chapter;
        this.offset = offset;
        this.describe = describe == null ? "" : describe;
        this.chapterId = chapterId == null ? "" : chapterId;
        this.persent = persent;
        this.createTime = System.currentTimeMillis();
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Compares values, not identity, so a mark held in memory matches its copy loaded from file.
     * Marks at the same offset of the same chapter are the same mark (addBookMark keeps one per
     * offset).
     */
    public boolean equal(MarkPointBean mark) {
        if (mark == null) {
            return false;
        }
        return type == mark.type && offset == mark.offset && chapterId.equals(mark.chapterId);
    }
}
