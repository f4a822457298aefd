/*
 * SQLite helper for history.db, holding one History table of per-book reading state. onCreate
 * builds the version-2 schema directly. onUpgrade brings a version-1 database up by adding three
 * text columns. onDeleteTable drops a table and rebuilds History when that table is the one named.
 * Column names are kept as public constants, and queries must use these exact strings.
 */
package org.telnorix.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this makes Android call onUpgrade with the old number. Only the 1-to-2 step is
	 * handled, so any new version needs its own branch.
	 */
	private static final int	VERSION					= 2;
	public static final String	DB_NAME					= "history.db";
	// 历史记录///////////////////////////////////////////////////////////////////////////
	/**
	 * 表名称
	 */
	public static final String	HISTORY_TABLE_NAME	= "History";
	public static final String	HISTORY_ID				= "id";
	public static final String	HISTORY_PATH			= "path";
	public static final String	HISTORY_LOCKED			= "locked";
	/**
	 * 打开密码
	 */
	public static final String	HISTORY_PASSWORD		= "password";
	/**
	 * 书名
	 */
	public static final String	HISTORY_BOOK_NAME		= "book_name";
	/**
	 * 封面路径
	 */
	public static final String	HISTORY_BOOK_COVER	= "book_cover";
	/**
	 * book_name, book_cover and this column are the three columns onUpgrade adds to version-1
	 * tables.
	 */
	public static final String	HISTORY_LAST_READ_FILE	= "last_read_file";
	public static final String	HISTORY_OFFSET			= "offset";
	public static final String	HISTORY_FILE_SIZE		= "filesize";
	public static final String	HISTORY_DOCUMENT_SIZE	= "documentsize";
	/**
	 * 作者
	 */
	public static final String	HISTORY_AUTHOR			= "auhtor";
	/**
	 * 出版商
	 */
	public static final String	HISTORY_PUBLISHER		= "publish";
	/**
	 * 描叙
	 */
	public static final String	HISTORY_DESCRIBE		= "describe";
	/**
	 * 编码
	 */
	public static final String	HISTORY_ENCODING		= "encodeing";
	/**
	 * BOM 长度
	 */
	public static final String	HISTORY_BOM_LENTH		= "bom";
	/**
	 * 更新时间
	 */
	public static final String	HISTORY_UPDATE_TIME	= "updatetime";
	/**
	 * 总章节数
	 */
	public static final String	HISTORY_CHAPTERCOUNT	= "chaptercount";
	/**
	 * 书标识
	 */
	public static final String	HISTORY_BOOKID			= "bookid";

	public HistoryHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createHistoryTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any other pair of versions leaves the schema unchanged.
		if ((oldVersion == 1) && (newVersion == VERSION))
		{
			db.execSQL("ALTER TABLE " + HISTORY_TABLE_NAME + " ADD " + HISTORY_BOOK_NAME + " text");
			db.execSQL("ALTER TABLE " + HISTORY_TABLE_NAME + " ADD " + HISTORY_BOOK_COVER + " text");
			db.execSQL("ALTER TABLE " + HISTORY_TABLE_NAME + " ADD " + HISTORY_LAST_READ_FILE + " text");
		}
	}

	/**
	 * 删除表,并为本类中已知的表创建新的表
	 */
	public void onDeleteTable(String table)
	{
		try
		{
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL("DROP TABLE IF EXISTS " + table);
			// The check is a suffix test, so dropping a table named "story" also recreates
			// History.
			if (HISTORY_TABLE_NAME.endsWith(table)) createHistoryTable(database);
			database.close();
		} catch (SQLiteException ex)
		{
			ex.printStackTrace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void createHistoryTable(SQLiteDatabase database)
	{
		// The column list must stay consistent with the columns onUpgrade adds, so fresh and
		// upgraded databases end up with the same fields. IF NOT EXISTS makes a repeated call
		// harmless.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE_NAME + " (" + HISTORY_ID + " integer primary key autoincrement, " + HISTORY_PATH + " TEXT, " + HISTORY_LOCKED + " INTEGER, " + HISTORY_PASSWORD + " TEXT, " + HISTORY_BOOK_NAME + " TEXT, " + HISTORY_BOOK_COVER + " TEXT, " + HISTORY_LAST_READ_FILE + " TEXT, " + HISTORY_OFFSET + " INTEGER, " + HISTORY_FILE_SIZE + " INTEGER, " + HISTORY_DOCUMENT_SIZE + " INTEGER, " + HISTORY_AUTHOR + " TEXT, " + HISTORY_PUBLISHER + " TEXT, " + HISTORY_DESCRIBE + " TEXT, " + HISTORY_ENCODING + " INTEGER, " + HISTORY_BOM_LENTH + " INTEGER, " + HISTORY_UPDATE_TIME + " INTEGER, " + HISTORY_CHAPTERCOUNT + " INTEGER, " + HISTORY_BOOKID + " INTEGER)");
	}
}
