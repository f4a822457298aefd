/*
 * Reads and writes rows of the draft table through the DBUtils helper it is given, with
 * content_path as the key for single-draft lookup, update and delete. Each public method asks the
 * helper for its own database handle. When opening fails, or for most methods when the helper's
 * open check fails, the method returns quietly with null, nothing or an empty list. Writes run
 * inside a transaction that is marked successful only if no exception is thrown before that point.
 * constructContentValues and getDraftValues are the two places that map Draft fields to column
 * names, so renaming a column means changing both.
 */
package com.zenvario.readerapi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenvario.readerapi.entity.Draft;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class DraftDelegate {
    /**
     * Supplies the readable and writable handles; set once by the constructor and used by every
     * method.
     */
    private DBUtils DBUtil;

    public DraftDelegate(DBUtils db) {
        this.DBUtil = db;
    }

    /**
     * 根据草稿内容路径得到草稿的信息
     *
     * @param path
     */
    public Draft getDraftByPath(String path) {
        Draft draft = null;
        String quertString = "select * from draft where content_path= ?";
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getReadableDatabase();
        } catch (Exception e) {
            return null;
        }
        if (!DBUtil.checkOpenDatabaseforRead(database)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // String.valueOf turns a null path into the text "null", so a null argument matches
            // only rows whose content_path is literally "null".
            cursor = database.rawQuery(quertString, new String[]{String.valueOf(path)});
            // Only the first matching row is read. The method returns null when nothing matches,
            // when the database can't be opened or checked, or when the query or mapping throws.
            if (cursor.moveToNext()) {
                draft = getDraftValues(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return draft;
    }

    public void delDraftById(String path) {
        String sql = "delete from draft where content_path = ?";
        SQLiteDatabase database = null;
        try {
            database = DBUtil.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        if (!DBUtil.checkOpenDatabaseforWrite(database)) {
            return;
        }
        // setTransactionSuccessful is reached only if execSQL did not throw; endTransaction in
        // finally then commits, or otherwise rolls back. Every row with this content_path is
        // removed, not just one.
        database.beginTransaction();
        try {
            database.execSQL(sql, new Object[]{String.valueOf(path)});
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 插入一个草稿的信息
     *
     * @param draft
     */
    public void insertDraft(Draft draft) {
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
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and
            // that value isn't read, so the caller gets no sign of whether a row was added.
            database.insert("draft", null, constructContentValues(draft));
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }
    }

    public void updateDraft(Draft draft) {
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
            // The row is found by the path the Draft holds now. constructContentValues also writes
            // content_path, so the key column is rewritten with the same value and only the other
            // columns really change.
            database.update("draft", constructContentValues(draft)
                    , "content_path=?", new String[]{String.valueOf(draft.getStrContentPath())});
            database.setTransactionSuccessful();
            LogUtil.d(this, "updateDraft successfully");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 返回所有的草稿的数据
     */
    public List<Draft> getDrafts() throws ErrorMsgException {
        SQLiteDatabase database = null;
        // Newest first by lastupdatedate. The result is a fresh list, empty rather than null when
        // opening or the query fails. If mapping throws partway, the rows read before the failure
        // are kept.
        String querystring = "select * from draft order by lastupdatedate desc";
        Cursor cursor = null;
        List<Draft> drafts = new LinkedList<Draft>();
        try {
            database = DBUtil.getReadableDatabase();
            cursor = database.rawQuery(querystring, null);
            while (cursor.moveToNext()) {
                Draft draft = getDraftValues(cursor);
                drafts.add(draft);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return drafts;
    }

    /**
     * 组合SQL的更新语句里的行的值
     */
    private ContentValues constructContentValues(Draft draft) {
        // These column names must match those read in getDraftValues; the word count goes to the
        // column named worldcount.
        ContentValues values = new ContentValues();
        values.put("draftname", draft.getDraftName());
        values.put("content_path", draft.getStrContentPath());
        values.put("createdate", draft.getStrCreateDate());
        values.put("lastupdatedate", draft.getStrUpdateDate());
        values.put("worldcount", draft.getStrWordCount());
        return values;
    }

    /**
     * 从游标里面获取一行草稿数据的内容
     */
    private Draft getDraftValues(Cursor cursor) {
        // getColumnIndexOrThrow raises IllegalArgumentException for a missing column. The callers
        // catch it, so a schema mismatch shows up as a null draft or a shortened list.
        Draft draft = new Draft();
        draft.setDraftName(cursor.getString(cursor.getColumnIndexOrThrow("draftname")));
        draft.setStrCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("createdate")));
        draft.setStrUpdateDate(cursor.getString(cursor.getColumnIndexOrThrow("lastupdatedate")));
        draft.setStrWordCount(cursor.getString(cursor.getColumnIndexOrThrow("worldcount")));
        draft.setStrContentPath(cursor.getString(cursor.getColumnIndexOrThrow("content_path")));
        return draft;
    }
}
