/*
 * Turns rows of the bookshelf table into ShelfBook objects. getBooks runs a select * through the
 * DBUtils helper given to the constructor and maps each row with getBookValues. After closing the
 * cursor, it has the app's book info manager calculate download info for each TXT book. A booktype
 * of "0" yields a TXT book keyed by bookid, with author, chapter and reading fields; any other
 * value yields a Local book keyed by its file path. Unparseable numeric cells fall back to
 * defaults, while a query or column error stops reading and keeps the books read so far.
 */
package com.zenvario.readerapi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDelegate {
	private DBUtils DBUtil;

	public BookShelfDelegate(DBUtils dBUtil) {
		this.DBUtil = dBUtil;
	}

	/**
	 * Column names of the bookshelf table. Several differ from their constant names:
	 * FILED_LASTREADCHAPTERID is "unreadchapterid" and FILED_AUTHORPENNAME is "authorpanname". SQL
	 * against this table should therefore use these constants.
	 */
	public static class BookShelfTable {
		public static final String TABLE_NAME = "bookshelf";
		public static final String FILED_BOOKID = "bookid";
		public static final String FILED_BOOKPATH = "bookpath";
		public static final String FILED_BOOKNAME = "bookname";
		public static final String FILED_COVERIMAGEURL = "coverimageurl";
		public static final String FILED_AUTHORID = "authorId";
		public static final String FILED_AUTHORPENNAME = "authorpanname";
		public static final String FILED_CREATEDATE = "createdate";
		public static final String FILED_LASTREADTIME = "lastreadtime";
		public static final String FILED_UNREADCHAPTERCOUNT = "unreadchaptercount";
		public static final String FILED_CHAPTERCOUNT = "chapterCount";
		public static final String FILED_ISTEMPADDFLAG = "istempaddflag";
		public static final String FILED_BOOK_TYPE = "booktype";
		public static final String FILED_LASTREADCHAPTERID = "unreadchapterid";
		public static final String FILED_LASTREADCONTENT = "lastreadcontent";
		public static final String FILED_ISAUTOPAY = "isautopay";
		public static final String FILED_LASTUPDATECHAPTERID = "lastupdatechapterid";
		public static final String FILED_LASTUPDATECHAPTERDATE = "lastupdatechapterdate";
		public static final String FILED_UPDATE = "isupdate";
		public static final String FILED_HASDOWNLOADCHAPTERCOUNT = "hasdownloadchaptercount";
		public static final String FILED_NEEDDOWNLOADTOTALCHAPTERCOUNT = "needdownloadtotalchaptercount";
		public static final String FILED_DOWNLOADCHAPTERCNT = "downloadchaptercnt";
		public static final String FILED_UPDATE_CHAPTER_COUNT = "needupdatechaptercount";
	}

	/**
	 * Maps the cursor's current row, so the caller must already have moved onto a row. Only the
	 * exact string "0" in booktype picks the TXT branch; null, "1" or any other text picks the
	 * Local branch.
	 */
	private ShelfBook getBookValues(Cursor cursor) {

		ShelfBook shelfBook = null;
		String bookType = cursor.getString(cursor
				.getColumnIndexOrThrow(BookShelfTable.FILED_BOOK_TYPE));
		if (bookType != null && bookType.equals("0")) {
			shelfBook = new ShelfBook(BookInfo.BookType.BookType_TXT);

			shelfBook.setBookId(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_BOOKID)));
			shelfBook.setBookName(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_BOOKNAME)));
			shelfBook.setAuthorId(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_AUTHORID)));
			shelfBook.setAuthorPenname(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_AUTHORPENNAME)));
			shelfBook.setCoverImageUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_COVERIMAGEURL)));

			// This table holds no download progress, so every TXT book starts at chapter id "0".
			shelfBook.setLastDownloadChapterId("0");
			// Long.parseLong throws on a null or non-numeric cell, so such a row gets a last
			// update date of 0.
			try {
				shelfBook
						.setLastUpdateDate(Long.parseLong(cursor
								.getString(cursor
										.getColumnIndexOrThrow(BookShelfTable.FILED_LASTUPDATECHAPTERDATE))));
			} catch (Exception e) {
				shelfBook.setLastUpdateDate(0);
			}

			// parseBoolean is true only for "true" in any letter case; null, "1" and "yes" all
			// give false.
			shelfBook.setIsAutoPay(Boolean.parseBoolean(cursor
					.getString(cursor
							.getColumnIndexOrThrow(BookShelfTable.FILED_ISAUTOPAY))));

			String lastReadTimeStr = cursor
					.getString(cursor
							.getColumnIndex(BookShelfTable.FILED_LASTREADTIME));
			// A null or empty cell becomes "0". A non-numeric one such as "abc" is left to the
			// swallowed parse failure below, which keeps lastReadTime at 0.
			if (lastReadTimeStr == null || lastReadTimeStr.equals("")) {
				lastReadTimeStr = "0";
			}

			long lastReadTime = 0;
			try {
				lastReadTime = Long.parseLong(lastReadTimeStr);
			} catch (Exception e) {
			}

			try {
				shelfBook.setChapterCount(Integer.parseInt(cursor
						.getString(cursor
								.getColumnIndexOrThrow(BookShelfTable.FILED_CHAPTERCOUNT))));
			} catch (Exception e) {
				shelfBook.setChapterCount(0);
			}

			// The update chapter count mirrors the total just read: 120 chapters gives 120, and a
			// bad cell gives 0.
			shelfBook.setUpdateChapterCount(shelfBook.getChapterCount());

			shelfBook.setLastReadTime(lastReadTime);

			shelfBook.setLastReadChapterId(cursor
					.getString(cursor
							.getColumnIndexOrThrow(BookShelfTable.FILED_LASTREADCHAPTERID)));
			// When unreadchaptercount won't parse, the book is treated as wholly unread. With 50
			// chapters, the unread count becomes 50, and the last read chapter id set just above
			// is reset to "0".
			try {
				shelfBook.setUnReadChapterCount(Integer.parseInt(cursor
						.getString(cursor
								.getColumnIndexOrThrow(BookShelfTable.FILED_UNREADCHAPTERCOUNT))));
			} catch (Exception e) {
				shelfBook.setUnReadChapterCount(shelfBook.getChapterCount());
				shelfBook.setLastReadChapterId("0");
			}

			shelfBook.setLastReadContent(cursor
					.getString(cursor
							.getColumnIndexOrThrow(BookShelfTable.FILED_LASTREADCONTENT)));

		} else {
			// Local books have no bookid, so bookpath serves as both id and path.
			shelfBook = new ShelfBook(BookInfo.BookType.BookType_Local);
			shelfBook.setBookId(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_BOOKPATH)));
			shelfBook.setBookName(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_BOOKNAME)));
			// A null or non-numeric createdate is skipped here; the value is read again below.
			try {
				shelfBook
						.setAddShelfDate(Long.parseLong(cursor
								.getString(cursor
										.getColumnIndexOrThrow(BookShelfTable.FILED_CREATEDATE))));
			} catch (Exception e) {
			}
			shelfBook.setBookPath(cursor.getString(cursor
					.getColumnIndexOrThrow(BookShelfTable.FILED_BOOKPATH)));
			shelfBook
					.setLastReadContent(cursor
							.getString(cursor
									.getColumnIndexOrThrow(BookShelfTable.FILED_LASTREADCONTENT)));
			String lastReadTimeStr = cursor
					.getString(cursor
							.getColumnIndex(BookShelfTable.FILED_LASTREADTIME));
			if (lastReadTimeStr == null || lastReadTimeStr.equals("")) {
				lastReadTimeStr = "0";
			}

			long lastReadTime = 0;
			try {
				lastReadTime = Long.parseLong(lastReadTimeStr);
			} catch (Exception e) {
			}
			shelfBook.setLastReadTime(lastReadTime);
		}

		// Runs for both branches and is the last write of the add-shelf date, so this getLong
		// result is what callers see.
		shelfBook
				.setAddShelfDate(cursor.getLong(cursor
						.getColumnIndexOrThrow(BookShelfTable.FILED_CREATEDATE)));

		return shelfBook;
	}

	/**
	 * Returns the bookshelf rows in query order, since there is no ORDER BY. If the query fails,
	 * for example because the table doesn't exist, the list is empty; errors are printed, not
	 * thrown.
	 */
	public List<ShelfBook> getBooks() {
		List<ShelfBook> list = new ArrayList<ShelfBook>();
		Cursor cursor = null;
		String sql = "select * from " + BookShelfTable.TABLE_NAME;
		LogUtil.d(this, "getLTXTShelfBooks sql = \n" + sql);
		try {
			cursor = DBUtil.getReadableDatabase().rawQuery(sql, null);
			// If getBookValues throws for a row, the loop stops and the rows already added stay in
			// the list.
			while (cursor.moveToNext()) {
				list.add(getBookValues(cursor));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		// Download info is computed only after the cursor is closed and only for TXT books; Local
		// books are returned exactly as read.
		for (ShelfBook book : list) {
			if (book.getBookType().equals(BookInfo.BookType.BookType_TXT)){
				updateDownloadInfo(book);
			}
		}
		
		return list;
	}

	private void updateDownloadInfo(ShelfBook book){
		ReaderApp.getInstance().getBookInfoManager().calcDownloadInfo(book.getBookInfo());
	}
}
