/*
 * Keeps per-user reading records in the userreadrecord table, keyed by bookid together with
 * userid, through the DBUtils helper it is given. Several methods take the user from the app's
 * current account rather than from a parameter. constructContentValues always writes that account
 * id, and paging, the batch delete, single-record lookup and update filter by it. The methods that
 * take a String userId filter by their argument instead. insertUserFavRecord and
 * updateUserFavRecord each look the record up first and hand off to the other, so either can be
 * called whether or not the row exists. A static helper also copies a file into external storage.
 */
package com.zenvario.readerapi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.UserFavRecord;
import com.zenvario.readerapi.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserFavRecordDelegate {
    /**
     * Supplies the database handles; fixed at construction and used by every instance method.
     */
    private final DBUtils DBUtil;

    public UserFavRecordDelegate(DBUtils db) {
        this.DBUtil = db;
    }

    /**
     * 从startIndex开始分页加载当前用户的阅读记录到recordList
     */
    public boolean loadUserFavRecords(int startIndex, int loadCount, List<UserFavRecord> recordList) {
        // Rows are appended to recordList, which is never cleared, so the caller decides whether
        // to clear it between pages. A null list returns false with no query run.
        boolean result = false;
        if (recordList == null) {
            return false;
        }
        // Paging needs a non-empty current account id; without one, false is returned and nothing
        // is added.
        if (StringUtil.isNullOrEmpty(ReaderApp.getInstance().getAccountUtil().getUcId())) {
            return false;
        }
        String sql = "select * from userreadrecord where userid=? order by lastreadtime desc";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBUtil.getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(sql, new String[]{String.valueOf(ReaderApp.getInstance().getAccountUtil().getUcId())});

                // Paging skips rows in the cursor instead of using LIMIT and OFFSET: index counts
                // every row seen, and loadCounts counts the rows kept. Example: with startIndex 10
                // and loadCount 5, rows 0 to 9 are skipped and rows 10 to 14 are added. With 15
                // rows in all, moveToNext then fails and the result is false. With 16 rows, the
                // loop breaks on row 15 and the result is true.
                int index = 0;
                int loadCounts = 0;
                while (cursor.moveToNext()) {
                    if (index++ >= startIndex) {
                        // The post-increment compares the count before adding, so loadCount 5
                        // admits counts 0 to 4 and breaks at 5. A loadCount of 0 or less breaks on
                        // the first row at or past startIndex.
                        if (loadCounts++ < loadCount) {
                            UserFavRecord record = getRecordValues(cursor);
                            recordList.add(record);
                        } else {
                            break;
                        }
                    }

                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // result is false only when the cursor moved past its end, so every row was read. A
            // cursor never created, or one stopped on an unread row, both give true.
            if (cursor == null || !cursor.isAfterLast()) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 批量插入用户收藏记录
     *
     * @param userFavRecordList
     */
    public void insertUserFavRecordInBatch(List<UserFavRecord> userFavRecordList) {
        // A null or empty list returns before the database is touched, which also keeps the IN
        // list below from being empty.
        if (userFavRecordList == null || userFavRecordList.size() == 0) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        database.beginTransaction();
        // Existing rows of the current account for every listed book are deleted and the list is
        // then inserted, all in one transaction, so the batch replaces those records instead of
        // adding duplicates. The ids are spliced into the text, so each is quoted by
        // sqlEscapeString. Example: book ids 7 and 9 end the statement with bookid in ('7','9').
        String sql = "DELETE FROM userreadrecord WHERE userid=" + DatabaseUtils.sqlEscapeString(String.valueOf(ReaderApp.getInstance().getAccountUtil().getUcId())) + " and bookid in (";
        for (int i = 0; i < userFavRecordList.size(); i++) {
            if (i < userFavRecordList.size() - 1) {
                sql += DatabaseUtils.sqlEscapeString(String.valueOf(userFavRecordList.get(i).getBookId())) + ",";
            } else {
                sql += DatabaseUtils.sqlEscapeString(String.valueOf(userFavRecordList.get(i).getBookId()));
            }
        }
        sql = sql + ")";

        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each insert has its own catch, so one bad record doesn't stop the rest.
        // setTransactionSuccessful is still called afterward, so the delete and whichever inserts
        // succeeded are committed together.
        for (UserFavRecord userFavRecord : userFavRecordList) {
            try {
                database.insert("userreadrecord", null, constructContentValues(userFavRecord));
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 插入一条用户收藏记录数据
     *
     * @param userFavRecord
     */
    public void insertUserFavRecord(UserFavRecord userFavRecord) {

        if (userFavRecord == null) {
            return;
        }
        // When a row for this book and the current account exists, the call becomes an update.
        // getUserFavRecord also returns null for an empty book or account id or a failed query,
        // and then a plain insert is tried.
        if (getUserFavRecord(userFavRecord) != null) {
            updateUserFavRecord(userFavRecord);
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        database.beginTransaction();
        try {
            database.insert("userreadrecord", null, constructContentValues(userFavRecord));

            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 更新数据库中的一个用户收藏记录数据
     *
     * @param userFavRecord
     */
    public void updateUserFavRecord(UserFavRecord userFavRecord) {
        if (userFavRecord == null) {
            return;
        }
        // With no row found, the call passes to insertUserFavRecord, which repeats the lookup and
        // inserts. The two methods settle after one hand-off unless the row appears or vanishes
        // between the lookups.
        if (getUserFavRecord(userFavRecord) == null) {
            insertUserFavRecord(userFavRecord);
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        database.beginTransaction();
        try {
            // The where clause uses the current account id, the same id constructContentValues
            // writes, so the row keeps its key.
            database.update("userreadrecord", constructContentValues(userFavRecord), "bookid=? and userid=?",
                    new String[]{String.valueOf(userFavRecord.getBookId()), String.valueOf(ReaderApp.getInstance().getAccountUtil().getUcId())});
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据userId和bookId删除用户一条收藏记录数据
     *
     * @param userId
     * @param bookId
     */
    public void delUserFavRecord(String userId, String bookId) {
        // The user id comes from the argument rather than the current account. Both ids must be
        // non-empty or nothing is deleted.
        if (StringUtil.isNullOrEmpty(userId) || StringUtil.isNullOrEmpty(bookId)) {
            return;
        }
        String sql = "DELETE FROM userreadrecord WHERE bookid = ? AND userid=?";
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        database.beginTransaction();
        try {
            database.execSQL(sql, new Object[]{bookId, userId});
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据用户Id和bookId从数据库查询用户一条收藏记录
     *
     * @param userFavRecord
     */
    public UserFavRecord getUserFavRecord(UserFavRecord userFavRecord) {
        UserFavRecord record = null;
        if (userFavRecord == null) {
            return record;
        }
        if (StringUtil.isNullOrEmpty(userFavRecord.getBookId())) {
            return record;
        }

        if (StringUtil.isNullOrEmpty(ReaderApp.getInstance().getAccountUtil().getUcId())) {
            return record;
        }
        String sql = "SELECT * FROM userreadrecord WHERE bookid = ? AND userid=?";
        Cursor cursor = null;
        try {
            // Only the book id of the argument is used; the user is always the current account.
            // Any exception is swallowed and yields null, the same as not found.
            cursor = DBUtil.getReadableDatabase().rawQuery(sql,
                    new String[]{userFavRecord.getBookId(), String.valueOf(ReaderApp.getInstance().getAccountUtil().getUcId())});
            if (cursor.moveToNext()) {
                record = getRecordValues(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * 根据userId从数据库查找该用户所有的阅读记录
     *
     * @param userId
     */
    public List<UserFavRecord> getUserFavRecords(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            return new ArrayList<UserFavRecord>();
        }
        List<UserFavRecord> userFavRecords = new ArrayList<UserFavRecord>();
        // There is no ORDER BY, so row order is whatever SQLite returns, unlike the lastreadtime
        // order used for paging.
        String sql = "SELECT * FROM userreadrecord WHERE userid = ?";
        Cursor cursor = null;
        try {
            cursor = DBUtil.getReadableDatabase().rawQuery(sql, new String[]{userId});
            while (cursor.moveToNext()) {
                UserFavRecord record = getRecordValues(cursor);
                userFavRecords.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFavRecords;
    }


    /**
     * 根据userId从数据库查找该用户所有TXT书籍的阅读记录
     *
     * @param userId
     */
    public List<UserFavRecord> getUserTXTFavRecords(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            return new ArrayList<UserFavRecord>();
        }
        List<UserFavRecord> userFavRecords = new ArrayList<UserFavRecord>();
        // Only userid is bound; the book type's toString text is spliced in as a quoted literal.
        // It must equal what constructContentValues stores through getBookType().toString().
        String sql = "SELECT * FROM userreadrecord WHERE userid = ? and booktype = '" + BookInfo.BookType.BookType_TXT.toString() + "'";
        Cursor cursor = null;
        try {
            cursor = DBUtil.getReadableDatabase().rawQuery(sql, new String[]{userId});
            while (cursor.moveToNext()) {
                UserFavRecord record = getRecordValues(cursor);
                userFavRecords.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFavRecords;
    }

    /**
     * 根据userId从数据库删除该用户TXT书籍的所有阅读记录
     *
     * @param userId
     */
    public void deleteTXTShelfFavRecordsByUserId(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            return;
        }
        // Removes only the TXT-type rows for that user; rows of other book types stay.
        String sql = "DELETE FROM userreadrecord WHERE userid=? and booktype ='" + BookInfo.BookType.BookType_TXT.toString() + "'";
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        database.beginTransaction();
        try {
            database.execSQL(sql, new Object[]{userId});
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses the writable handle and its check for this read. It returns 0 for an empty id, an
     * unavailable database or a failed query, so 0 doesn't by itself mean the user has no rows.
     */
    public int getRecordCount(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            return 0;
        }
        int count = 0;
        String sql = "select count(*) from userreadrecord WHERE userid = ?";
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return count;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return count;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{userId});
            // count(*) without GROUP BY yields exactly one row, so moveToFirst needs no result
            // check.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据bookid 和 userid获取用户阅读记录
     *
     * @param bookId
     * @param userId
     * @return UserFavRecord
     */
    public UserFavRecord getUserReadRecord(String bookId, String userId) {
        // Same lookup as getUserFavRecord, but both ids come from the arguments instead of the
        // record and the current account.
        if (StringUtil.isNullOrEmpty(userId)
                || StringUtil.isNullOrEmpty(bookId)) {
            return null;
        }
        String sql = "SELECT * FROM userreadrecord WHERE bookid = ? AND userid=?";
        Cursor cursor = null;
        UserFavRecord row = null;
        try {
            cursor = DBUtil.getReadableDatabase().rawQuery(sql, new String[]{bookId, userId});
            if (cursor.moveToNext()) {
                row = getRecordValues(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return row;
    }


    /**
     * 组合SQL的更新语句里的行的值
     */
    private ContentValues constructContentValues(UserFavRecord record) {
        ContentValues values = new ContentValues();

        // userid comes from the current account, not from the record. A record read for one user
        // and written back is therefore stored under whoever is signed in.
        values.put("userid", ReaderApp.getInstance().getAccountUtil().getUcId());
        values.put("bookid", record.getBookId());
        values.put("lastreadcontent", record.getLastReadContent());
        values.put("unreadchaptercount", record.getUnReadChapterCount());
        // The unreadchapterid column holds the last-read chapter id; getRecordValues reads it back
        // into the same field.
        values.put("unreadchapterid", record.getLastReadChapterId());
        values.put("lastreadtime", record.getLastReadTime());
        // Stored as the text "true" or "false". getRecordValues reads it back with
        // Boolean.parseBoolean, which gives false for null or any other text.
        values.put("isautopay", record.isAutoPay() ? "true" : "false");
        values.put("createdate", record.getCreateDate());
        // getBookType must be non-null, or toString throws. Every caller catches that exception,
        // so that record simply isn't written.
        values.put("booktype", record.getBookType().toString());
        return values;
    }

    /**
     * 从游标里面获取一行阅读记录的内容
     */
    private UserFavRecord getRecordValues(Cursor cursor) {
        UserFavRecord record = new UserFavRecord(null);
        record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userid")));
        record.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("bookid")));
        record.setCreateDate(cursor.getLong(cursor.getColumnIndexOrThrow("createdate")));
        record.setLastReadContent(cursor.getString(cursor.getColumnIndexOrThrow("lastreadcontent")));
        record.setUnReadChapterCount(cursor.getInt(cursor.getColumnIndexOrThrow("unreadchaptercount")));
        record.setLastReadChapterId(cursor.getString(cursor.getColumnIndexOrThrow("unreadchapterid")));
        // Unlike the other columns, this uses getColumnIndex, which returns -1 instead of throwing
        // when the column is absent.
        record.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastreadtime")));
        if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("isautopay")))) {
            record.setAutoPay(true);
        } else {
            record.setAutoPay(false);
        }
        // valueOf matches constant names, so the round trip works only while BookType's toString
        // returns the name. Null or unknown text throws, and the callers catch it, giving a null
        // record or a list cut short at that row.
        record.setBookType(BookInfo.BookType.valueOf(cursor.getString(cursor
                .getColumnIndexOrThrow("booktype"))));
        return record;
    }

    /**
     * 拷贝一个文件，srcPath：源文件，destPath：外部存储下的目标相对路径, rewrite: 目标文件存在时是否先删除
     */
    public static void copyfile(File srcPath, String destPath, Boolean rewrite) {
        // Returns silently unless the source is an existing, readable regular file.
        if (!srcPath.exists()) {// 文件不存在时
            return;
        }

        if (!srcPath.isFile()) {
            return;
        }

        if (!srcPath.canRead()) {//不可读
            return;
        }


        // destPath is resolved under the external storage root. Missing parent folders are
        // created, and the result of mkdirs is not checked.
        File destFile = new File(Environment.getExternalStorageDirectory(), destPath);
        if (!destFile.getParentFile().exists()) {
            // 如果目标文件所在的目录不存在，创建目录
            destFile.getParentFile().mkdirs();
        }

        // FileOutputStream without append truncates an existing file anyway, so the copy
        // overwrites either way. A null rewrite throws on unboxing only when the destination
        // already exists.
        if (destFile.exists() && rewrite) {
            destFile.delete(); // delete the exist file
        }
        FileInputStream fis;
        try {
            fis = new FileInputStream(srcPath);
            FileOutputStream fos = new FileOutputStream(destFile);

            // Copies in 1024-byte chunks until read returns -1. Errors are swallowed, so the
            // caller gets no signal of whether the copy finished.
            byte[] datas = new byte[1024];
            int len = 0;
            while ((len = fis.read(datas)) > 0) {
                fos.write(datas, 0, len);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
        }
    }

}
