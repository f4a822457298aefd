/*
 * Reads and writes rows of the SQLite table "bookinfo", one row per BookInfo keyed by bookid.
 * Writes obtain the writable database, return quietly if it cannot be opened or fails
 * checkOpenDatabaseforWrite, and run inside a transaction that commits only if
 * setTransactionSuccessful was reached before endTransaction. Reads use rawQuery and close the
 * cursor in finally. constructContentValues and getBookValues map between BookInfo and columns,
 * storing counts and times as text and parsing them back with fallbacks.
 */
package com.zenvario.readerapi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.util.LogUtil;
import com.zenvario.readerapi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookInfoDelegate {
	private final DBUtils DBUtil;
	protected BookInfoDelegate(DBUtils dbUtil) {
		DBUtil = dbUtil;
	}
	/**
	 * A thrown insert skips setTransactionSuccessful, so endTransaction rolls the transaction back
	 * and nothing is written.
	 */
	public void insertBook(BookInfo bookinfo){
		if(bookinfo==null){
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e1) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			db.insert("bookinfo", null, constructContentValues(bookinfo));
			// If we did everything ok...
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			db.endTransaction();		// Commit the transaction.
		}
	}
	/**
	 * Matches on the text form of the book id; an id with no row updates nothing and still
	 * commits.
	 */
	public void updateBookInfo(BookInfo bookinfo){
		if(bookinfo==null){
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e1) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return ;
		}
		db.beginTransaction();
		try {
			ContentValues values = constructContentValues(bookinfo);
			db.update("bookinfo", values, "bookid=?" , new String[] { String.valueOf(bookinfo.getBookId()) });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();		// Commit the transaction.
		}
	}
	public void delBook(String bookid){
		if(StringUtil.isNullOrEmpty(bookid)){
			return;
		}
		String sql  = "DELETE FROM bookinfo WHERE bookid = ?";
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e1) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL(sql, new Object[] { bookid });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();		// Commit the transaction.
		}
	}
	/**
	 * Returns null for an empty id, no matching row or any query error; only the first matching
	 * row is read.
	 */
	public BookInfo getBook(String bookId){
		if(StringUtil.isNullOrEmpty(bookId)){
			return null;
		}
		final String sql = "SELECT * FROM bookinfo WHERE bookid = ?";
		Cursor bookinfoCursor = null;
		BookInfo bookInfo = null;
		try {
			bookinfoCursor = DBUtil.getReadableDatabase().rawQuery(sql, new String[] { bookId });
			if (bookinfoCursor.moveToNext()) {
				bookInfo = getBookValues(bookinfoCursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bookinfoCursor != null)
				bookinfoCursor.close();
		}
		return bookInfo;
	}
	public List<String>  getAllBookIds(){
		List<String> bookIds = new ArrayList<String>();
		final String sql = "SELECT bookid FROM bookinfo";
		Cursor bookinfoCursor = null;
		try {
			bookinfoCursor = DBUtil.getReadableDatabase().rawQuery(sql, null);
			while (bookinfoCursor.moveToNext()) {
				bookIds.add(bookinfoCursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bookinfoCursor != null)
				bookinfoCursor.close();
		}
		return bookIds;
	} 
	
	/**
	 * Counts and the update time are stored as strings, which getBookValues parses back.
	 */
	private ContentValues constructContentValues(BookInfo bookInfo) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", bookInfo.getBookId());
		cv.put("bookname", bookInfo.getBookName());
		cv.put("authorId", bookInfo.getAuthorId());
		cv.put("authorpenname", bookInfo.getAuthorPenname());
		cv.put("coverimageurl", bookInfo.getCoverImageUrl());
		cv.put("chaptercount", bookInfo.getChapterCount()+"");
		cv.put("bookpath", bookInfo.getBookPath());
		cv.put("booktype", bookInfo.getBookType().toString());
		cv.put("updatechaptercnt", bookInfo.getUdpateChapterCount()+"");
		cv.put("lastdownchapterId", bookInfo.getLastDownloadChapterID());
		cv.put("lastupdatetime", bookInfo.getLastUpdateTime()+"");
		return cv;
	}
	/**
	 * Columns are found by name, so a missing column throws IllegalArgumentException to the
	 * caller's catch. Unparseable counts become 0 and an unparseable time becomes the current
	 * time, e.g. a null chaptercount gives 0.
	 */
	private BookInfo getBookValues(Cursor cursor) {
		String bookType = cursor.getString(cursor.getColumnIndexOrThrow("booktype"));
		BookInfo book = new BookInfo(bookType);
		String bookId= cursor.getString(cursor.getColumnIndexOrThrow("bookid"));
		book.setBookId(bookId);
		String bookname = cursor.getString(cursor.getColumnIndexOrThrow("bookname"));
		book.setBookName(bookname);
		String updatechaptercnt = cursor.getString(cursor.getColumnIndexOrThrow("updatechaptercnt"));
		String lastupdatetime = cursor.getString(cursor.getColumnIndexOrThrow("lastupdatetime"));
		String coverimageurl = cursor.getString(cursor.getColumnIndexOrThrow("coverimageurl"));
		book.setCoverImageUrl(coverimageurl);
		String bookpath = cursor.getString(cursor.getColumnIndexOrThrow("bookpath"));
		book.setBookPath(bookpath);
		String authorId = cursor.getString(cursor.getColumnIndexOrThrow("authorId"));
		book.setAuthorId(authorId);
		String authorpenname = cursor.getString(cursor.getColumnIndexOrThrow("authorpenname"));
		book.setAuthorPenname(authorpenname);
		String chaptercount = cursor.getString(cursor.getColumnIndexOrThrow("chaptercount"));
		int iChaptercount = 0;
		try {
			iChaptercount = Integer.parseInt(chaptercount);
		} catch (Exception e) {
		}
		book.setChapterCount(iChaptercount);
		int iUpdateCount = 0;
		try {
			iUpdateCount= Integer.parseInt(updatechaptercnt);
		} catch (Exception e) {
		}
		// The stored update count feeds both the plain and the by-date setter, so the two start
		// equal after loading.
		book.setUdpateChapterCount(iUpdateCount);
		book.setUpateChapterCountByDate(iUpdateCount);

		String lastdownchapterId = cursor.getString(cursor.getColumnIndexOrThrow("lastdownchapterId"));
		book.setLastDownloadChapterID(lastdownchapterId);
		long lUpdateTime = System.currentTimeMillis();
		try {
			lUpdateTime= Long.parseLong(lastupdatetime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		book.setLastUpdateTime(lUpdateTime);
		return book;
	}
	
	/**
	 * Replaces rows by deleting every listed id and then inserting each book, all in one
	 * transaction. For three books the statement is "DELETE FROM bookinfo WHERE bookid in
	 * (?,?,?)". A failed delete or a failed single insert is caught, so the remaining rows are
	 * still inserted and the transaction is still marked successful.
	 */
	public void insertBookInfoInBatch(List<BookInfo> bookinfos) {
		if (bookinfos == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getWritableDatabase();
		} catch (Exception e1) {
			return;
		}
		if (!DBUtil.checkOpenDatabaseforWrite(db)) {
			return;
		}
		db.beginTransaction();
		String sql  = "DELETE FROM bookinfo WHERE bookid in (";
		// Placeholders and the bound ids are built in the same loop so their counts always match;
		// an empty list gives "in ()".
		String[] bookIds = new String[bookinfos.size()];
		for (int i = 0; i < bookinfos.size(); i++) {
			bookIds[i] = String.valueOf(bookinfos.get(i).getBookId());
			if(i<bookinfos.size()-1){
				sql += "?,";
			}else{
				sql += "?";
			}
		}
		sql += ")";
		LogUtil.t("SQL", sql);
		try {
			db.execSQL(sql, bookIds);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < bookinfos.size(); i++) {
			try {
				BookInfo bookinfo = bookinfos.get(i);
				db.insert("bookinfo", null, constructContentValues(bookinfo));
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		try {
			db.setTransactionSuccessful();// If we did everything ok...
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			db.endTransaction();		// Commit the transaction.
		}
	}
	
	public List<BookInfo> getBooksInBatch(List<String> bookIds){
		return null;
	}
}
