/*
 * Wraps one private SharedPreferences file with typed read and write helpers, and gathers the key
 * names the app stores there. The constructor opens the file and creates one editor, which every
 * save method reuses and commits synchronously, so each write is stored before the call returns.
 * Readers fall back to defaults when a key is missing: false for readBool, true for
 * isLoadPicCover, 0 for ints and floats, and an empty string for strings.
 */
package com.zenvario.readerapi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 系统设置操作类
 */
public class SystemSettingSharedPreferencesUtils {
	
	private static final String appPrefs = "txtAppPrefs";
	/**
	 * Private mode makes the file readable and writable only by this app.
	 */
	private static final int MODE = Context.MODE_PRIVATE;// 默认读取模式

	// 是否第一次打开
	public static final String isFirstRunKey = "firstRun";

	// 是否开启下载过程中下载封面
	public static final String downloadBookCoverKey = "isCheckedCover";
	
	// 是否已经提示过流量提醒
	public static final String selectedKey = "selected";
	
	// 是否需要到书架 防止按返回键出现不能进行下一步操作
	public static final String isStartFromShelfActivityKey = "startActivityKey";
	
	// 书籍下载状态
	public static final String downLoadStatus = "downloadStatusFlag";
	
	// 是否正在下载书籍
	public static final String downloadingStatus = "downloadingFlag";
	
	public static final String WRITE_SITE = "createbookwritesite";
	
	// 阅读更多 磁铁推书次数
	public static final String BACK_TIME = "backtime";
	
	// 中国移动道具描述
	public static final String chinaMobileDesc = "chinamobiledesc";
	
	// 首次打开lastReadBook的Key
	public static final String firstOpenBook = "FirstOpenBookKey";

	// 群组用户名
	public static final String PUSH_USERNAME = "pushusername";

	//书架最后阅读
	public static final String shelfLastReadBookName = "shelfLastReadBookNameKey";
	//本地书籍最后阅读
	public static final String localLastReadBookName = "localLastReadBookNameKey";

	/**
	 * 最后阅读书籍
	 */
	public static final String lastReadBookName = "LastReadBookNameKey";

	/**
	 * 服务器是否需要过的弹出手机号码验证码
	 */
	public static final String needBindMobileCode = "needBindMobileCode";

	/**
	 * 书城Json最后版本
	 */
	public static String BOOKSTORE_JSON_VERSION_CODE = "bookstorejsonversioncode";

	/**
	 * 阅读器云同步本地最后同步书籍
	 */
	public static final String syncBookShelf = "syncBookShelf";

	public static final String pushSettingKey = "pushSettingKey";

	/**
	 * 推送登录时，接收到的用户名
	 */
	public static final String LOGINUSERNAME = "loginusername";

	/**
	 * 书籍最后更新章节日期
	 */
	public static final String lastUpdateShelfDateKey = "lastUpdateShelfDateKey";

	/**
	 * 用户登录 Token
	 */
	public static final String userTokenId = "userTokenId";

	/**
	 * 推送时，因为网络原因没有加入到书架的id
	 */
	public static final String needAddToShelfBookIdsKey = "needAddToShelfBookIdsKey";
	
	/**
	 * 保存本地章节文件时，如果存在同名文件是否需要把原文件删除
	 */
	public static final String shouldReDownloadChapters = "shouldReDownloadChapters";

	private SharedPreferences sp;
	/**
	 * One editor is shared by all writes on this instance, so a commit also stores any other edits
	 * still pending on it.
	 */
	private SharedPreferences.Editor editor;

	public SystemSettingSharedPreferencesUtils(Context context) {
		sp = context.getSharedPreferences(appPrefs, MODE);
		editor = sp.edit();
	}

	public SharedPreferences getSharedPreferences(){
		return sp;
	}

	/**
	 * Returns the result of commit, which is true when the value was written; the other save
	 * methods ignore that result.
	 */
	public boolean saveBool(String key, Boolean value) {
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean readBool(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public boolean readBool(String key) {
		return sp.getBoolean(key, false);
	}

	/**
	 * Unlike readBool, a missing key gives true, so covers are loaded until a false value is
	 * saved.
	 */
	public boolean isLoadPicCover(String key) {
		return sp.getBoolean(key, true);
	}

	public void saveStr(String key, String value) {
		// A null or empty key or a null value is ignored, which leaves any existing entry
		// unchanged rather than removing it.
		if (key == null || value == null || "".equals(key)) {
			return;
		}
		editor.putString(key, value);
		editor.commit();
	}

	private String getStr;

	public String readStr(String key) {
		// A missing key gives an empty string, and the catch also turns a failed read, such as a
		// ClassCastException when the key holds a non-string value, into an empty string.
		try {
			getStr = sp.getString(key, "");
		} catch (Exception e) {
			getStr = "";
		}
		return getStr;
	}

	/**
	 * 聆听SharedPreferences对象发生变化时候返回值。
	 */
	public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences holds listeners only weakly, so the caller must keep a strong
		// reference to the listener for callbacks to keep arriving.
		sp.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public void putInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getInt(String key){
		return sp.getInt(key, 0);
	}

	public void putFloat(String key, float value){
		editor.putFloat(key, value);
		editor.commit();
	}

	public float getFloat(String key){
		return sp.getFloat(key, 0);
	}

	public long readLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveBooleanInBatch(HashMap<String, Boolean> kv) {
		if (kv == null || kv.size() < 0) { return; }
		Iterator<String> iterator = kv.keySet().iterator();
		Boolean v = false;
		while (iterator.hasNext()) {
			String k = iterator.next();
			// A null value is stored as false, so a map of a=true and b=null writes a=true and
			// b=false.
			if (kv.get(k) == null) {
				v = false;
			}
			else {
				v = kv.get(k);
			}
			editor.putBoolean(k, v);
		}
		// All entries are written by this one commit instead of one commit per key.
		editor.commit();
	}
}
