/*
 * Holds the open book's format, file path, display name and id, all fixed at construction, plus
 * whether reading records go to the database.
 */
package org.telnorix.core;

import org.telnorix.api.FormatType;

/**
 * The book currently open in the reader. A bookid of "-1" means a local file.
 */
public class Book {

    private FormatType type;
    private String filePath;
    private String bookName;
    private String bookid;
    // 是否保存阅读记录到数据库
    private boolean save2Database;

    /**
     * Short form that saves reading records to the database.
     */
    public Book(FormatType type, String filePath, String bookName, String bookid) {
        this(type, filePath, bookName, bookid, true);
    }

    /**
     * Pass false for save2Database to open a book whose reading record is not saved.
     */
    public Book(FormatType type, String filePath, String bookName, String bookid, boolean save2Database) {
        this.type = type;
        this.filePath = filePath;
        this.bookName = bookName;
        this.bookid = bookid;
        this.save2Database = save2Database;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookid() {
        return bookid;
    }

    public boolean isSave2Database() {
        return save2Database;
    }
}
