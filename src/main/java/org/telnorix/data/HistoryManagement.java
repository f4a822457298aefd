/*
 * Keeps a reading-history record per book in the SQLite table "History", opened through
 * HistoryHelper, and turns each row into a ReaderHistoryBean through getHistory. Each method
 * builds its own helper and database handle and closes the handle before returning on its normal
 * path. add replaces any rows with the same path by a fresh one, while update looks the path up
 * first and then either updates that row by id or inserts a new one. getAllReadHistory loads every
 * row and, while external storage is mounted, drops each record whose file is gone from both the
 * list and the table.
 */
package org.telnorix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.telnorix.bean.ReaderHistoryBean;

public class HistoryManagement
{
	static final String TAG = "HistoryManagement";

	/**
	 * Appends to the caller's list without clearing it first. When external storage is not
	 * mounted, no record is pruned, even if its file cannot be reached.
	 */
	public static void getAllReadHistory(final Context context,final ArrayList<ReaderHistoryBean> rh)
	{
		loadAllHistory(context, rh);
		Log.v(TAG, "Read history record count: "+rh.size());
		String stats = Environment.getExternalStorageState();
		if (stats.equals(Environment.MEDIA_MOUNTED))
		{
			checkBooks(context, rh);
		}
	}

	/**
	 * Missing records are gathered into undealed and removed after the loop, because removing them
	 * from rh inside the for-each would throw ConcurrentModificationException. Each one is also
	 * deleted from the table by its path. The list is only created once a missing file turns up.
	 */
	private static void checkBooks(final Context context,
			final ArrayList<ReaderHistoryBean> rh)
	{
		if (rh.size() == 0)
			return;
		ArrayList<ReaderHistoryBean> undealed = null;
		for (ReaderHistoryBean rhb : rh)
		{
			File f = new File(rhb.getFullpath());
			if (!f.exists())
			{
				if (undealed == null)
					undealed = new ArrayList<ReaderHistoryBean>();
				undealed.add(rhb);
				deleteHistory(context, rhb);
			}
		}
		if (undealed != null)
			rh.removeAll(undealed);
	}

	/**
	 * Rows are added in the order the unordered select returns them. On SQLiteException the open
	 * handles are closed and the table name is passed to helper.onDeleteTable. Rows already added
	 * before the failure stay in rh.
	 */
	private static void loadAllHistory(Context context,
			ArrayList<ReaderHistoryBean> rh)
	{
		HistoryHelper helper = new HistoryHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = helper.getWritableDatabase();
			cursor = db.rawQuery("select * from History", null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					rh.add(getHistory(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (final SQLiteException e)
		{
			if (db != null)
			{
				if (cursor != null)
					cursor.close();
				db.close();
			}
			helper.onDeleteTable("History");
		}
	}

	/**
	 * Reads the row the cursor already points at, so the caller must position it first. Column
	 * names such as "auhtor" and "encodeing" must match the table exactly. A non-zero locked value
	 * maps to true. updatetime is read as a string and parsed with Long.parseLong, so a null or
	 * non-numeric value throws NumberFormatException.
	 */
	private static ReaderHistoryBean getHistory(Cursor cursor)
	{
		ReaderHistoryBean rh = new ReaderHistoryBean();

		rh.setId(cursor.getInt(cursor.getColumnIndex("id")));
		rh.setFullpath(cursor.getString(cursor.getColumnIndex("path")));
		rh.setLocked(cursor.getInt(cursor.getColumnIndex("locked")) != 0);
		rh.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		rh.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
		rh.setBookCover(cursor.getString(cursor.getColumnIndex("book_cover")));
		rh.setLastReadFile(cursor.getString(cursor
				.getColumnIndex("last_read_file")));
		rh.setLastReaderPosition(cursor.getInt(cursor.getColumnIndex("offset")));
		rh.setFilesize(cursor.getInt(cursor.getColumnIndex("filesize")));
		rh.setDocmentsize(cursor.getInt(cursor.getColumnIndex("documentsize")));
		rh.setAuthor(cursor.getString(cursor.getColumnIndex("auhtor")));
		rh.setPublish(cursor.getString(cursor.getColumnIndex("publish")));
		rh.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
		rh.setEncoding(cursor.getInt(cursor.getColumnIndex("encodeing")));
		rh.setBom(cursor.getInt(cursor.getColumnIndex("bom")));
		rh.setUpdatetime(Long.parseLong(cursor.getString(cursor
				.getColumnIndex("updatetime"))));
		rh.setChapterCount(cursor.getInt(cursor.getColumnIndex("chaptercount")));
		rh.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
		TextUtils.isEmpty(rh.getBookName());
		return rh;
	}

	public static final void deleteAllHistory(Context context)
	{
	}

	/**
	 * Takes the last row of the unordered select. It returns null when the table is empty, on
	 * SQLiteException, or when the path is empty or ends in ".html". For example, "/sdcard/a.html"
	 * gives null, while "/sdcard/a.txt" gives its record.
	 */
	public static ReaderHistoryBean getLastHistory(Context context)
	{
		HistoryHelper helper = new HistoryHelper(context);
		SQLiteDatabase db;
		try
		{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from History", null);
			if (cursor != null && cursor.moveToLast())
			{
				ReaderHistoryBean rh = getHistory(cursor);
				cursor.close();
				db.close();
				String fullpath = rh.getFullpath();
				if(TextUtils.isEmpty(fullpath))
					return null;
				if(fullpath.endsWith(".html"))
					return null;
				return rh;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true as soon as the first count is positive. Otherwise it counts again and answers
	 * from that second count alone.
	 */
	public static boolean hasHistory(Context context)
	{
		final int countAtStart = getHistoryCount(context);
		if (countAtStart > 0)
			return true;

		Log.v(TAG, "Read history record maybe is loss and it need load from backup");
		int countAtEnd = getHistoryCount(context);
		Log.v(TAG, "It load history from backup after and read history record count: "+countAtEnd);
		return countAtEnd > 0;
	}

	/**
	 * The count comes from the cursor over every row. An empty table, or any exception, yields 0.
	 */
	private static int getHistoryCount(Context context)
	{
		HistoryHelper helper = new HistoryHelper(context);
		SQLiteDatabase db;
		try
		{
			db = helper.getReadableDatabase();

			Cursor cursor = db.rawQuery("select * from History", null);
			if (cursor != null && cursor.moveToFirst())
			{
				int count = cursor.getCount();
				cursor.close();
				db.close();
				return count;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The delete of all rows with this path and the insert of the new row commit or roll back
	 * together. updatetime is stamped with the current time, not taken from the bean. locked is
	 * stored as "1" or "0", which getHistory reads back through getInt.
	 */
	public static final void add(Context context, ReaderHistoryBean rh)
	{
		if (rh == null)
			return;
		HistoryHelper helper = new HistoryHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.delete("History", "path = ?",
					new String[] { rh.getFullpath() });
			ContentValues values = new ContentValues();
			values.put("path", rh.getFullpath());
			values.put("locked", (rh.isLocked() ? "1" : "0"));
			values.put("password", rh.getPassword());
			values.put("book_name", rh.getBookName());
			values.put("book_cover", rh.getBookCover());
			values.put("last_read_file", rh.getLastReadFile());
			values.put("offset", rh.getLastReaderPosition());
			values.put("filesize", rh.getFilesize());
			values.put("documentsize", rh.getDocmentsize());
			values.put("auhtor", rh.getAuthor());
			values.put("publish", rh.getPublish());
			values.put("describe", rh.getDescribe());
			values.put("encodeing", rh.getEncoding());
			values.put("bom", rh.getBom());
			values.put("updatetime", System.currentTimeMillis());
			values.put("chaptercount", rh.getChapterCount());
			values.put("bookid", rh.getBookid());
			db.insert("History", "", values);
			db.setTransactionSuccessful();
		} finally
		{
			// Without setTransactionSuccessful being reached, endTransaction rolls the delete
			// back, so the old rows survive a failed insert.
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Refreshes updatetime to the current time on both paths. When no row exists yet, the inserted
	 * row has no book_name, book_cover or last_read_file, because values never carries them.
	 */
	public static final void update(Context context,ReaderHistoryBean rh)
	{
		if (rh == null)
			return;
		// The lookup decides below between inserting a new row and updating the stored one.
		// findReaderHistory closes its own connection before this one opens.
		ReaderHistoryBean oldrh = findReaderHistory(context,rh.getFullpath());

		HistoryHelper helper = new HistoryHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// book_name, book_cover and last_read_file are not put here, so an updated row keeps
			// its stored values for them.
			ContentValues values = new ContentValues();
			values.put("path", rh.getFullpath());
			values.put("locked", rh.isLocked() ? 1 : 0);
			values.put("password", rh.getPassword());
			values.put("offset", rh.getLastReaderPosition());
			values.put("filesize", rh.getFilesize());
			values.put("documentsize", rh.getDocmentsize());
			values.put("auhtor", rh.getAuthor());
			values.put("publish", rh.getPublish());
			values.put("describe", rh.getDescribe());
			values.put("encodeing", rh.getEncoding());
			values.put("bom", rh.getBom());
			values.put("updatetime", System.currentTimeMillis());
			values.put("chaptercount", rh.getChapterCount());
			values.put("bookid", rh.getBookid());

			if (oldrh == null)
			{
				db.insert("History", "", values);
			} else
			{
				// Targets the single row whose id was found for this path, so other rows sharing
				// the path are left unchanged.
				db.update("History", values, "id = ?",
						new String[] { oldrh.getId() + "" });
			}
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * delete a readerhistory and committed to database
	 * 
	 * @param rh
	 *            history record of the book whose path is deleted
	 * @return false if rh is null, otherwise true
	 */
	public static final boolean deleteHistory(Context context,
			final ReaderHistoryBean rh)
	{
		if (rh == null)
			return false;
		SQLiteDatabase db = new HistoryHelper(context).getWritableDatabase();
		try
		{
			// Removes every row whose path matches, not just one. An exception here is only
			// printed, and the method still returns true.
			db.delete("History", "path = ?",
					new String[] { rh.getFullpath() });
			db.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * If opening a readable database throws, it calls System.gc and then opens a writable one
	 * instead. The finally block closes the cursor and the database on both the null return and
	 * the found return. When several rows share the path, the first one the query returns wins.
	 */
	public static final ReaderHistoryBean findReaderHistory(Context context,
			String path)
	{
		if (path == null)
			return null;
		SQLiteDatabase db;
		HistoryHelper helper = new HistoryHelper(context);
		try
		{
			db = helper.getReadableDatabase();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.gc();
			db = helper.getWritableDatabase();
		}
		if (db == null)
			return null;
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("select * from History where path = ?",
					new String[] { path });
			if (cursor == null || !cursor.moveToFirst())
				return null;
			return getHistory(cursor);
		} finally
		{
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}

	/**
	 * Matches on the bookid column rather than the row id, and takes the last matching row the
	 * query returns. The database is opened with the same writable fallback as findReaderHistory.
	 */
	public static final ReaderHistoryBean getReaderHistoryWhithId(
			Context context, String id)
	{
		if (id == null)
			return null;
		SQLiteDatabase db;
		HistoryHelper helper = new HistoryHelper(context);
		try
		{
			db = helper.getReadableDatabase();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.gc();
			db = helper.getWritableDatabase();
		}
		if (db == null)
			return null;
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("select * from History where bookid = ? ",
					new String[] { id });
			if (cursor == null || !cursor.moveToLast())
				return null;
			return getHistory(cursor);
		} finally
		{
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}

}
