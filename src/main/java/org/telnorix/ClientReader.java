/*
 * Android Application subclass that registers itself as a static singleton in onCreate and holds
 * the book currently being read. getBook returns the held book, or rebuilds it from the last
 * reading-history entry when none is held. readBookById and readBookByPath rebuild the book from a
 * matching history entry and replace the held one. getInstance returns null until the framework
 * has run onCreate, and the history lookups need the application context, so these calls work only
 * after that.
 */
package org.telnorix;

import android.app.Application;

import org.telnorix.api.util.FormatFactory;
import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.core.Book;
import org.telnorix.data.HistoryManagement;

/**
 * for read book
 */
public class ClientReader extends Application{

	private static ClientReader instance = null;

	private Book mBook;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ClientReader getInstance() {
		return instance;
	}
	
	public void setBook(Book book) {
		// Once a book is held, book must be non-null because its path is read below.
		if (mBook == null) {
			mBook = book;
			return;
		}
		
		String newFilePath = book.getFilePath();
		if (!newFilePath.equals(mBook.getFilePath())) {
		}
		mBook = book;
	}


    public Book getBook() {
        return readBook();
    }

    /**
     * 获取历史中的最后一本
     */
    private Book readBook() {
        // With no held book, the most recent history entry supplies path and name under the fixed
        // id "-1". If history is empty, null is returned and the next call tries the lookup again.
        if (mBook == null) {
            ReaderHistoryBean histBean = HistoryManagement.getLastHistory(getApplicationContext());
            if (histBean != null) {
                String filePath = histBean.getFullpath();
                mBook = new Book(FormatFactory.type(filePath), filePath, histBean.getBookName(), "-1");
                return mBook;
            } else {
                return mBook;
            }
        } else {
            return mBook;
        }

    }

    public Book readBookById(String id) {
        // Replaces any held book. When no history entry has this id, null is returned and the old
        // book is kept.
        ReaderHistoryBean readerHistoryBean = HistoryManagement.getReaderHistoryWhithId(getApplicationContext(), id);
        if (readerHistoryBean != null) {
            String filePath = readerHistoryBean.getFullpath();
            mBook = new Book(FormatFactory.type(filePath), filePath, readerHistoryBean.getBookName(), id);
            return mBook;
        }else{
            return null;
        }
    }

    public Book readBookByPath(String path) {
        // The format type is derived from the given path rather than the entry's stored path. A
        // path with no history entry returns null and leaves the held book unchanged.
        ReaderHistoryBean readerHistoryBean = HistoryManagement.findReaderHistory(getApplicationContext(), path);
        if (readerHistoryBean != null) {
            mBook = new Book(FormatFactory.type(path), path, readerHistoryBean.getBookName(), "-1");
            return mBook;
        }else{
            return null;
        }
    }

	
}
