/*
 * Records one book's reading history and packs it into a byte array with DataOutputStream, which
 * getReaderHistory reads back in the same field order. The reader first tries the full layout and,
 * when that throws, re-reads the bytes using an older layout that lacks book name, cover and last
 * read file. id, bookid and publish are never written, so they come back at their defaults after a
 * round trip. Two records are equal when their full paths match.
 */
package org.telnorix.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReaderHistoryBean {

    private int id = 1;
    private boolean locked = false;        //是否加密，false为不加密，true为已加密
    private String password = "";          //加密是，用户的密码
    private String bookName = "";
    private String bookCover = "";
    private String lastReadFile = "";

    private int lastReaderPosition = 0;   // 记录阅读最后位置
    private String fullPath = "";         // 文件在手机上的绝对路径。
    private long fileSize = 0;          // 文件大小
    private long docmentSize = 0;
    private String author = "";           // 小说作者
    private String publish = "";          // 出版社
    private String describe = "";         // 小说描述
    private int encoding = 1;              // 文件编码
    private int bom = 0;                   // 文件头标志
    private long lastUpdateTime = System.currentTimeMillis();  // 最后阅读时间
    /**
     * Written last by getBytes and read last in both layouts, so the older layout still carries
     * it.
     */
    private int chapterCount = -1;        // 书籍的章节数。
    private String bookid = "-1";         // 书籍的id

    public ReaderHistoryBean() {
    }

    public ReaderHistoryBean(String fullpath) {
        this.fullPath = fullpath;
    }

    public ReaderHistoryBean(String fullpath, long filesize, int encode) {
        this.fullPath = fullpath;
        this.fileSize = filesize;
        this.encoding = encode;
        // docmentSize doubles as the value behind getPercent, so a new record reports the whole
        // file size there until setPercent is called.
        this.docmentSize = filesize;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on fullPath alone; a null path on this side makes the record unequal to
        // everything, itself included.
        if (o == null || fullPath == null) {
            return false;
        }
        ReaderHistoryBean other = (ReaderHistoryBean) o;
        return fullPath.equals(other.getFullpath());
    }

    /**
     * Writes fields in a fixed order that getReaderHistory must mirror exactly, field for field
     * and type for type. Null strings go out as empty strings, so they come back as "" rather than
     * null.
     */
    public byte[] getBytes() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            dout.writeUTF(fullPath == null ? "" : fullPath);
            dout.writeLong(fileSize);
            dout.writeUTF(bookName == null ? "" : bookName);
            dout.writeUTF(bookCover == null ? "" : bookCover);
            dout.writeUTF(lastReadFile == null ? "" : lastReadFile);
            dout.writeLong(docmentSize);
            // writeByte keeps only the low eight bits and readByte sign-extends, so encoding
            // survives a round trip only within -128 to 127; 200 comes back as -56.
            dout.writeByte(encoding);
            dout.writeUTF(password == null ? "" : password);
            dout.writeUTF(author == null ? "" : author);
            dout.writeUTF(describe == null ? "" : describe);
            dout.writeBoolean(locked);
            dout.writeInt(lastReaderPosition);
            dout.writeInt(bom);
            dout.writeLong(lastUpdateTime);
            dout.writeInt(chapterCount);

            data = bout.toByteArray();
            dout.close();
            bout.close();
        } catch (IOException e) {
            data = null;
        }

        return data;
    }

    /**
     * An array too short for the full layout throws EOFException, an IOException, which sends
     * control to the older-layout retry below; bytes that happen to parse under the full layout
     * are taken as they are.
     */
    public static final ReaderHistoryBean getReaderHistory(byte[] data) {
        ReaderHistoryBean rbean = new ReaderHistoryBean();
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            rbean.setFullpath(din.readUTF());
            rbean.setFilesize(din.readLong());
            rbean.setBookName(din.readUTF());
            rbean.setBookCover(din.readUTF());
            rbean.setLastReadFile(din.readUTF());
            rbean.setDocmentsize(din.readLong());
            rbean.setEncoding(din.readByte());
            rbean.setPassword(din.readUTF());
            rbean.setAuthor(din.readUTF());
            rbean.setDescribe(din.readUTF());
            rbean.setLocked(din.readBoolean());
            rbean.setLastReaderPosition(din.readInt());
            rbean.setBom(din.readInt());
            rbean.setUpdatetime(din.readLong());
            rbean.setChapterCount(din.readInt());
            din.close();
            bin.close();
        } catch (IOException e) {
            // The retry opens a fresh stream over the same bytes and reuses rbean; in this layout
            // document size follows file size directly.
            try {
                // 读取不含书名、封面和最后阅读文件的格式
                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                DataInputStream din = new DataInputStream(bin);
                rbean.setFullpath(din.readUTF());
                rbean.setFilesize(din.readLong());
                rbean.setDocmentsize(din.readLong());
                rbean.setEncoding(din.readByte());
                rbean.setPassword(din.readUTF());
                rbean.setAuthor(din.readUTF());
                rbean.setDescribe(din.readUTF());
                rbean.setLocked(din.readBoolean());
                rbean.setLastReaderPosition(din.readInt());
                rbean.setBom(din.readInt());
                rbean.setUpdatetime(din.readLong());
                rbean.setChapterCount(din.readInt());
                din.close();
                bin.close();
            } catch (IOException e1) {
                // Neither layout could be read to the end, so the caller gets null rather than a
                // partly filled record.
                return null;
            }
        }
        return rbean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getFilesize() {
        return fileSize;
    }

    public void setFilesize(long filesize) {
        this.fileSize = filesize;
    }

    public String getFullpath() {
        return fullPath;
    }

    public void setFullpath(String fullpath) {
        this.fullPath = fullpath;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public long getDocmentsize() {
        return docmentSize;
    }

    public void setDocmentsize(long docmentsize) {
        this.docmentSize = docmentsize;
    }

    /**
     * setPercent and getPercent read and write docmentSize, the same field as the document-size
     * accessors.
     */
    public void setPercent(long percent) {
        docmentSize = percent;
    }

    public long getPercent() {
        return docmentSize;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getPassword() {
        return password;
    }

    public int getLastReaderPosition() {
        return lastReaderPosition;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLocked(boolean isLcoked) {
        this.locked = isLcoked;
    }

    public void setLastReaderPosition(int last) {
        this.lastReaderPosition = last;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = (describe == null ? "" : describe);
    }

    public int getBom() {
        return bom;
    }

    public void setBom(int bom) {
        this.bom = bom;
    }

    public void setUpdatetime(long time) {
        this.lastUpdateTime = time;
    }

    public long getUpdatetime() {
        return lastUpdateTime;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        // Concatenating with "" turns a null argument into the text "null" rather than storing
        // null.
        this.bookCover = "" + bookCover;
    }

    public String getLastReadFile() {
        return lastReadFile;
    }

    public void setLastReadFile(String lastReadFile) {
        this.lastReadFile = lastReadFile;
    }

}
