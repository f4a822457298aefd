/*
 * Saves drafts into the draft table and writes their text to a file at the draft's content path,
 * and opens an input stream for a bookstore URL. Each draft call fetches the DBUtils instance for
 * the stored context; the settings preferences object is made in the constructor.
 */
package com.zenvario.readerapi.content;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.entity.BookbaseType;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Draft;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.network.ConnectUtil;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class ContentService {
	private Context context;
	private SystemSettingSharedPreferencesUtils ssp;
	private String utfBookName;
	private String nickName;
	public ContentService(Context context) {
		this.context = context;
		ssp = new SystemSettingSharedPreferencesUtils(context);
	}

	/**
	 * 得到顶级分类集合
	 * 
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws UnknownHostException
	 * @throws ErrorMsgException
	 * @throws SQLiteException
	 */
	public List<BookbaseType> getTopTypes() throws ErrorMsgException, UnknownHostException, IOException, JSONException, SQLiteException {
		// 检查网络是否可用
		AndroidUtils.isOnline(context);
		return null;

	}

	/**
	 * 保存草稿
	 * 
	 * @param draft
	 *            草稿
	 * @throws ErrorMsgException
	 */
	public void saveDraftToDraftBox(Draft draft) throws ErrorMsgException {
		// Upsert keyed on the content path: a draft already stored under that path is updated,
		// otherwise a new one is inserted.
		Draft draftFromDb = DBUtils.getIntstance(context).draftDelegate.getDraftByPath(draft.getStrContentPath());
		if (draftFromDb != null) {
			DBUtils.getIntstance(context).draftDelegate.updateDraft(draft);
		} else {
			DBUtils.getIntstance(context).draftDelegate.insertDraft(draft);
		}
		File file = new File(draft.getStrContentPath());
		if (file.exists()) {
			// The old file is removed first so the exists check after the write reflects this
			// write, not a leftover file.
			file.delete();
		}
		try {
			// UTF-8 is a charset every Java runtime must support, so this catch only logs.
			FileUtils.writeFromBuffer(draft.getStrContentPath(), draft.getContent().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!file.exists()) {
			// The database row is already written when this is thrown for a missing file.
			throw new ErrorMsgException("保存稿件失败,请检查sdcard是否可用!");
		}
	}

	public InputStream getBookStoreJsonFile(String makeURL) {
		try {
			new ConnectUtil(context);
			return ConnectUtil.getInputStream(makeURL);
		} catch (ErrorMsgException e) {
			e.printStackTrace();
			// A connection error is logged and turned into null, so callers must check for null.
			return null;
		}
	}

	public List<Chapter> getChapters(String bookId) throws ErrorMsgException {
		return null;
	}

}
