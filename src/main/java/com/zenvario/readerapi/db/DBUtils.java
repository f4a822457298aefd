/*
 * Provides the app's SQLite database file TXTDB.db through a single lazily created
 * SQLiteOpenHelper whose schema version comes from the app. onCreate builds the bookinfo,
 * userreadrecord, draft, chapters and message tables from the nested table classes, which also
 * hold the column-name constants. createDataBase can seed the file by copying a bundled asset over
 * a freshly created database. upgraduateDatabase recreates missing tables and, for old version
 * codes 8 to 11, moves rows from the old bookshelf table into bookinfo and userreadrecord. The
 * three delegate fields are built once per helper and give table-specific access through that same
 * helper.
 */
package com.zenvario.readerapi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.UserFavRecord;
import com.zenvario.readerapi.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBUtils extends SQLiteOpenHelper {

	/**
	 * Set only inside the synchronized getIntstance, so at most one helper is created.
	 */
	private static DBUtils instance;
	private final Context context;
	public static final String DB_NAME = "TXTDB.db";
	/**
	 * Fixed folder where checkDataBase looks for DB_NAME and copyDataBase writes it; it is not
	 * derived from the Context.
	 */
	private static String DB_PATH = "/data/data/com.zenvario.reader/databases/";
	/**
	 * Version code of the previously installed app, static and writable from outside.
	 * upgraduateDatabase moves bookshelf rows only when this is between 8 and 11, so the default
	 * of 1 means no rows move.
	 */
	public static int oldAppVersionCode = 1;

	private DBUtils(Context context) {
		// The schema version comes from ReaderApp. Because onUpgrade is empty, raising the version
		// alone alters no table.
		super(context, DB_NAME, null, ReaderApp.getInstance().getDBVersion());
		this.context = context;
	}
	
	/**
	 * Table delegates that share this helper. The initializer block builds them during
	 * construction, after the SQLiteOpenHelper super call and before context is assigned.
	 */
	public BookInfoDelegate bookInfoDelegate;
	public UserFavRecordDelegate userFavRecordDelegate;
	public DraftDelegate draftDelegate;
	
	{
		bookInfoDelegate = new BookInfoDelegate(this);
		userFavRecordDelegate = new UserFavRecordDelegate(this);
		draftDelegate = new DraftDelegate(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when it opens a file that has no schema yet, and
		// upgraduateDatabase calls it directly. Every statement is CREATE TABLE IF NOT EXISTS, so
		// a repeat call keeps existing tables and rows. No bookshelf table is created here.
		LogUtil.d(this, "create all tables");
		BookInfoTable.createTable(db);
		UserFavRecordTable.createTable(db);
		DraftTable.createTable(db);
		ChapterTable.createTable(db);
		MsgPushTable.createTable(db);
	}

	/**
	 * Creates the android_metadata table that Android reads the locale from. It has no IF NOT
	 * EXISTS, so it throws SQLiteException if the table is already there.
	 */
	public void createMetaData(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE android_metadata ('locale' TEXT DEFAULT 'en_US')");
	}

	/**
	 * The table has no key, so each call adds another en_US row.
	 */
	public void insertMetaData(SQLiteDatabase db) {
		db.execSQL("INSERT INTO 'android_metadata' VALUES ('en_US');");
	}

	/**
	 * The Context from the first call is kept for the process; contexts passed later are ignored.
	 */
	public static synchronized DBUtils getIntstance(Context ct) {
		if (instance == null) {
			instance = new DBUtils(ct);
		}
		return instance;
	}

	/**
	 * Seeds the database when checkDataBase can't open the file. Opening and closing a readable
	 * database first makes the helper create the file and run onCreate; copyDataBase then
	 * overwrites that file with the asset. An IOException from copying is rethrown as an Error.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Reports whether DB_PATH + DB_NAME opens read-only. A missing or unreadable file raises
	 * SQLiteException, which counts as absent, and an opened handle is closed right away.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the asset to DB_PATH + DB_NAME, replacing any file already there.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open("database.mp3");
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. A 3000-byte asset is written as
		// chunks of 1024, 1024 and 952 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Only a closed database fails this check; locks held by this thread or by others are just
	 * logged.
	 */
	public boolean checkOpenDatabaseforWrite(SQLiteDatabase db) {
		if (db.isDbLockedByCurrentThread()) {
			LogUtil.d(this,
					"checkOpenDatabaseforWrite(): database is locked by current thread, it is ok");
		}
		if (db.isDbLockedByOtherThreads()) {
			LogUtil.d(this,
					"checkOpenDatabaseforWrite(): database is isDbLockedByOtherThreads");
		}
		if (!db.isOpen()) {
			LogUtil.d(this,
					"checkOpenDatabaseforWrite(): database couldn't be open");
			return false;
		}
		return true;
	}

	/**
	 * Stricter than the write check: a lock held by this thread, a lock held by another thread and
	 * a closed database all return false.
	 */
	public boolean checkOpenDatabaseforRead(SQLiteDatabase db) {
		if (db.isDbLockedByCurrentThread()) {
			LogUtil.d(this,
					"checkOpenDatabaseforRead(): database isDbLockedByCurrentThread");
			return false;
		}
		if (db.isDbLockedByOtherThreads()) {
			LogUtil.d(this,
					"checkOpenDatabaseforRead(): database is isDbLockedByOtherThreads");
			return false;
		}
		if (!db.isOpen()) {
			LogUtil.d(this,
					"checkOpenDatabaseforRead(): database couldn't be open");
			return false;
		}
		return true;
	}

	/**
	 * Empty, so a version bump changes no table; rebuilding happens only when upgraduateDatabase
	 * is called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Counts the stored messages visible to the current account. The count comes from the cursor's
	 * row count, and the cursor is closed before returning; an exception from rawQuery propagates
	 * to the caller.
	 */
	public int getMsgCount() {
		SQLiteDatabase db = DBUtils.getIntstance(context).getReadableDatabase();
		Cursor cursor = null;
		String sql;
		String[] args = null;

		// Logged-in users see messages with no user name plus those addressed to their name, which
		// is bound as the ? argument. Signed-out users see only messages with no user name. The
		// ordering does not affect the count.
		if (ReaderApp.getInstance().getAccountUtil().isLogined()) {
			sql = "select * from "
					+ MsgPushTable.TABLE_NAME
					+ " where (msgusername is null or msgusername=?) order by msgid desc";
			args = new String[] { String.valueOf(ReaderApp.getInstance()
					.getAccountUtil().getUserName()) };
		} else
			sql = "select * from " + MsgPushTable.TABLE_NAME
					+ " where (msgusername is null) order by msgid desc";

		cursor = db.rawQuery(sql, args);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Recreates tables and can carry old bookshelf rows over. The old rows must be read before the
	 * drop, since they exist only in the bookshelf table. Any exception is swallowed, so a failure
	 * partway through leaves the steps that already ran in place.
	 */
	public void upgraduateDatabase(boolean copyOldBookShelfToNew) {
		LogUtil.d(this, " DB onUpgrade...");

		SQLiteDatabase db;
		List<ShelfBook> oldBookList = new ArrayList<ShelfBook>();
		try {
			db = getWritableDatabase();
			if (copyOldBookShelfToNew) {
				// Example: an oldAppVersionCode of 9 reads every bookshelf row; 7 or 12 reads
				// nothing, but the table is still dropped.
				if (oldAppVersionCode >= 8 && oldAppVersionCode <= 11) {
					BookShelfDelegate bookShelfDelegate = new BookShelfDelegate(
							DBUtils.this);
					oldBookList.addAll(bookShelfDelegate.getBooks());
				}
				db.execSQL("drop table IF EXISTS " + BookShelfDelegate.BookShelfTable.TABLE_NAME);
			}
			// Tables that already exist are kept; only missing ones are created.
			onCreate(db);

			// Each old ShelfBook is split into a BookInfo and a UserFavRecord, and both lists are
			// inserted in batches. When copyOldBookShelfToNew is false, the list is empty and the
			// batches get no items.
			if (oldAppVersionCode >= 8 && oldAppVersionCode <= 11) {
				List<BookInfo> bis = new ArrayList<BookInfo>();
				List<UserFavRecord> ufrs = new ArrayList<UserFavRecord>();
				for (ShelfBook book : oldBookList) {
					bis.add(book.getBookInfo());
					ufrs.add(book.getReadInfo());
				}

				DBUtils.getIntstance(context).bookInfoDelegate
						.insertBookInfoInBatch(bis);
				DBUtils.getIntstance(context).userFavRecordDelegate
						.insertUserFavRecordInBatch(ufrs);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Book metadata keyed by bookid; every column is TEXT, including the counts and times.
	 */
	public static class BookInfoTable {
		public static final String TABLE_NAME = "bookinfo";
		public static final String FILED_BOOKID = "bookid";
		public static final String FILED_BOOKPATH = "bookpath";
		public static final String FILED_BOOKNAME = "bookname";
		public static final String FILED_COVERIMAGEURL = "coverimageurl";
		public static final String FILED_AUTHORID = "authorId";
		public static final String FILED_AUTHORPENNAME = "authorpenname";
		public static final String FILED_CHAPTERCOUNT = "chaptercount";
		public static final String FILED_BOOKTYPE = "booktype";
		public static final String FILED_UPDATECHAPTERCNT = "updatechaptercnt";
		public static final String FILED_LASTDOWNCHAPTERID = "lastdownchapterId";
		public static final String FILED_LASTUPDATE_TIME = "lastupdatetime";

		public static void createTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ FILED_BOOKID + " TEXT NOT NULL PRIMARY KEY,"
					+ FILED_BOOKNAME + " TEXT," + FILED_AUTHORID + " TEXT,"
					+ FILED_AUTHORPENNAME + " TEXT," + FILED_COVERIMAGEURL
					+ " TEXT," + FILED_CHAPTERCOUNT + " TEXT," + FILED_BOOKTYPE
					+ " TEXT," + FILED_BOOKPATH + " TEXT,"
					+ FILED_UPDATECHAPTERCNT + " TEXT,"
					+ FILED_LASTUPDATE_TIME + " TEXT,"
					+ FILED_LASTDOWNCHAPTERID + " TEXT" + ")";
			db.execSQL(sql);

		}

	}

	/**
	 * Drafts keyed by content_path, so there is one row per content path.
	 */
	public static class DraftTable {
		public static final String TABLE_NAME = "draft";
		public static final String FILED_DRAFTNAME = "draftname";
		public static final String FILED_CONTENT_PATH = "content_path";
		public static final String FILED_WORDCOUNT = "worldcount";
		public static final String FILED_LASTUPDATEDATE = "lastupdatedate";
		public static final String FILED_CREATEDATE = "createdate";

		public static void createTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ FILED_CONTENT_PATH + " TEXT NOT NULL PRIMARY KEY,"
					+ FILED_DRAFTNAME + " TEXT," + FILED_WORDCOUNT + " TEXT,"
					+ FILED_LASTUPDATEDATE + " TEXT," + FILED_CREATEDATE
					+ " TEXT" + ")";

			db.execSQL(sql);
			LogUtil.d(DraftTable.class, "onCreate > draft sql = \n " + sql);
		}
	}

	/**
	 * Reading records with a composite key of userid and bookid, so there is one row per user per
	 * book.
	 */
	public static class UserFavRecordTable {
		public static final String TABLE_NAME = "userreadrecord";
		public static final String FILED_BOOKID = "bookid";
		public static final String FILED_USERID = "userid";
		public static final String FILED_LASTREADCONTENT = "lastreadcontent";
		public static final String FILED_UNREADCHAPTERCOUNT = "unreadchaptercount";
		public static final String FILED_LASTREADCHAPTERID = "unreadchapterid";
		public static final String FILED_CREATEDATE = "createdate";
		public static final String FILED_LASTREADTIME = "lastreadtime";
		public static final String FILED_BOOKTYPE = "booktype";
		public static final String FILED_ISAUTOPAY = "isautopay";

		public static void createTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ FILED_USERID + " TEXT," + FILED_BOOKID + " TEXT,"
					+ FILED_LASTREADCONTENT + " TEXT,"
					+ FILED_UNREADCHAPTERCOUNT + " TEXT,"
					+ FILED_LASTREADCHAPTERID + " TEXT," + FILED_CREATEDATE
					+ " TEXT," + FILED_LASTREADTIME + " TEXT,"
					+ FILED_BOOKTYPE + " TEXT," + FILED_ISAUTOPAY + " TEXT,"
					+ "PRIMARY KEY(" + FILED_USERID + "," + FILED_BOOKID + ")"
					+ ")";

			db.execSQL(sql);
		}
	};

	public static class ChapterTable {

		public static final String TABLE_NAME = "chapters";
		public static final String FILED_ID = "id";
		public static final String FILED_TYPE = "type";
		public static final String FILED_ORDER_IDX = "order_idx";
		public static final String FILED_BOOKID = "bookid";
		public static final String FILED_NAME = "name";
		public static final String FILED_PRICE = "price";
		public static final String FILED_WORDCOUNT = "wordcount";
		public static final String FILED_ISFREE = "isfree";
		public static final String FILED_ISVIP = "isVip";
		public static final String FILED_ISSUB = "isSub";
		public static final String FILED_LASTUDPATEDATE = "lastUpdateDate";
		public static final String FILED_VOLUMEID = "volumeid";

		public static final int Type_Volume = 1;
		public static final int Type_Chapter = 0;

		public static void createTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ FILED_ID + " TEXT NOT NULL PRIMARY KEY," + FILED_TYPE
					+ " TEXT," + FILED_ORDER_IDX + " TEXT," + FILED_BOOKID
					+ " TEXT," + FILED_NAME + " TEXT," + FILED_PRICE + " TEXT,"
					+ FILED_WORDCOUNT + " TEXT," + FILED_ISFREE + " TEXT,"
					+ FILED_ISVIP + " TEXT," + FILED_ISSUB + " TEXT,"
					+ FILED_LASTUDPATEDATE + " TEXT," + FILED_VOLUMEID
					+ " TEXT" 
					+ ")";

			db.execSQL(sql);

			LogUtil.d(DraftTable.class, "onCreate > chapters sql = \n "
					+ sql);
		}

	}
	
	/**
	 * Push messages. msgid is the only integer column, and AUTOINCREMENT gives each new row a
	 * larger id than any before, so getMsgCount's order by msgid desc lists the newest inserts
	 * first.
	 */
	public static class MsgPushTable {
		public static final String TABLE_NAME = "msgpushtab";

		public static final String FILED_RES = "msgres";
		public static final String FILED_BODY = "msgbody";
		public static final String FILED_SUMMARY = "msgsummary";
		public static final String FILED_USERNAME = "msgusername";
		public static final String FILED_VALUE = "msgvalue";
		public static final String FILED_KEY = "msgkey";
		public static final String FILED_SENDTYPE = "msgsendtype";
		public static final String FILED_READER = "msgreader";
		public static final String FILED_MSGTIME = "msgtime";
		public static final String FILED_TYPE = "msgtype";
		public static final String FILED_MSGTITLE = "msgtitle";
		public static final String FILED_MSGTEXT = "msgtext";
		public static final String FILED_MSGID = "msgid";
		public static final String FILED_RESOURCE_ID = "resource_id";
		public static final String FILED_SENRECOMUSERID = "senRecomUserId";
		public static final String FILED_SENRECOMNICKNAME = "senRecomnickName";

		public static void createTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ FILED_MSGID + " integer primary key autoincrement,"
					+ FILED_TYPE + " TEXT," + FILED_MSGTITLE + " TEXT,"
					+ FILED_MSGTEXT + " TEXT," + FILED_MSGTIME + " TEXT,"
					+ FILED_SENRECOMUSERID + " TEXT,"
					+ FILED_SENRECOMNICKNAME + " TEXT," + FILED_RESOURCE_ID
					+ " TEXT, TEXT," + FILED_READER + " TEXT,"
					+ FILED_SENDTYPE + " TEXT," + FILED_KEY
					+ " TEXT," + FILED_VALUE + " TEXT,"
					+ FILED_USERNAME + " TEXT," + FILED_SUMMARY
					+ " TEXT," + FILED_BODY + " TEXT," + FILED_RES + " TEXT" + ")";
			db.execSQL(sql);
		}
	}

}
