/*
 * Sets up process-wide reader state when the Android process starts. onCreate registers this
 * object as the static instance and reads the installed package's version. It then builds the
 * account, shelf, download, directory and book-info managers, records the Wi-Fi MAC address and
 * device identity, and starts automatic shelf syncing last. Other code reaches the managers
 * through getInstance(), so the instance and every manager field are null until onCreate runs. A
 * manual refresh runs SyncShelfTask, which cancels any running automatic sync, syncs, and then
 * raises the needRefresh flag.
 */
package com.zenvario.reader.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.zenvario.reader.ui.BaseProgress;
import com.zenvario.reader.ui.BookShelfActivity;
import com.zenvario.readerapi.content.AccountUtil;
import com.zenvario.readerapi.content.BookInfoManager;
import com.zenvario.readerapi.content.BookShelfManager;
import com.zenvario.readerapi.content.DirectoryManager;
import com.zenvario.readerapi.content.DownloadManager;
import com.zenvario.readerapi.content.ShelfAutoSyncManager;
import com.zenvario.readerapi.content.ShelfSyncManager;
import com.zenvario.readerapi.entity.BookStoreFilter;
import com.zenvario.readerapi.entity.OrderType;
import com.zenvario.readerapi.util.ExpiredDateUtil;
import com.zenvario.readerapi.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.telnorix.ClientReader;

public class ReaderApp extends ClientReader {

	/**
	 * Assigned by setInstance from onCreate; getInstance returns null before that.
	 */
	private static ReaderApp instance;
	
	private BookShelfActivity.BackHandler backhandler = null;
	/**
	 * These three are static and onCreate never resets them, so every caller in the process shares
	 * them; the list starts empty and the other two start as default-constructed objects.
	 */
	public static ArrayList<OrderType> ordertypes = new ArrayList<OrderType>();
	public static OrderType currentOrderType = new OrderType();
	public static BookStoreFilter bookstorefilter = new BookStoreFilter();
	
	private AccountUtil mAccountUtil = null;
	private BookShelfManager mBookShelfContentUtil = null;
	private DirectoryManager directoryCacheManager = null;
	private BookInfoManager  mBookInfoManager = null;
	private DeviceInfo deviceInfo = null;
	
	// 应用版本号
	private int versionCode = 13;
	/**
	 * onCreate replaces both this name and versionCode from PackageInfo; the initial values
	 * survive only if that lookup throws NameNotFoundException.
	 */
	private String versionName = "\ufffd\ufffd\ufffd";

	/**
	 * Fixed value returned by getDBVersion; unlike versionCode, onCreate does not overwrite it.
	 */
	private final int DBVersion = 13;
	
	// 自动同步管理器
	private ShelfAutoSyncManager shelfManager = null;
	
	/**
	 * JSON text that initDeviceInfo builds once and parseDeviceInfoToJson returns unchanged; null
	 * until onCreate reaches initDeviceInfo.
	 */
	private String strDeviceInfo = null;
	private DownloadManager mDownloadManager;
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	private String macAddress;
	
	/**
	 * initDeviceInfo reads this during onCreate, so a value set afterwards reaches getChannelId
	 * but not the cached device JSON.
	 */
	private String channelId;
	private ErrorReportHandler nonWorkThreadExceptionHandler;
	/**
	 * SyncShelfTask.onPostExecute raises this after every manual refresh, successful or not;
	 * nothing in this class clears it.
	 */
	private boolean needRefresh;
	public boolean isAddAssertBookLogin() {
		return AddAssertBookLogin;
	}
	public void setAddAssertBookLogin(boolean addAssertBookLogin) {
		AddAssertBookLogin = addAssertBookLogin;
	}
	private boolean AddAssertBookLogin;
	private boolean AddAssertBook;
	
	/**
	 * Captured in onCreate, which Android calls on the main thread; isRuningOnUiThread compares
	 * the current thread against it.
	 */
	private Thread mainThread;
	
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	public boolean isAddAssertBook() {
		return AddAssertBook;
	}
	public void setAddAssertBook(boolean addAssertBook) {
		AddAssertBook = addAssertBook;
	}
		
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public BookShelfActivity.BackHandler getBackhandler() {
		return backhandler;
	}
	public void setBackhandler(BookShelfActivity.BackHandler backhandler) {
		this.backhandler = backhandler;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs a task whose background and post-execute steps do nothing, so the first AsyncTask
		// this class starts is started from the main thread.
		new EmptyTask().execute("");
		mainThread = Thread.currentThread();
		// Registered before any manager exists, so getInstance is non-null from here on.
		ReaderApp.setInstance(this);
		ExpiredDateUtil.init(getApplicationContext());
		// The logged time covers the package lookup, manager construction and Wi-Fi query, and
		// ends before initDeviceInfo and startWork.
		long startTime = System.currentTimeMillis();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A lookup failure is only printed; onCreate carries on with the field defaults.
			setVersionCode(packageInfo.versionCode);
			setVersionName(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 初始化自动刷书架
		shelfManager = new ShelfAutoSyncManager(getApplicationContext());

		// Each manager gets the application context, which lives as long as the process, rather
		// than an activity context.
		mAccountUtil = new AccountUtil(getApplicationContext());
		mBookShelfContentUtil = new BookShelfManager(getApplicationContext());
		mDownloadManager = new DownloadManager(getApplicationContext());
		directoryCacheManager = new DirectoryManager(getApplicationContext());
		mBookInfoManager =  new BookInfoManager(getApplicationContext());
		WifiManager wifiMag=(WifiManager) getSystemService(Context.WIFI_SERVICE);         
		WifiInfo wifiInfo=wifiMag.getConnectionInfo();
		setMacAddress(wifiInfo.getMacAddress());
		long endTime = System.currentTimeMillis();
		LogUtil.t("TEST", "AppCreate Time:" + (endTime - startTime));
		// Must follow the version lookup, because the JSON it builds takes app_version from
		// getVersionName.
		initDeviceInfo();
		// Started last, once every manager and the device info are in place.
		shelfManager.startWork();
	}
	
	public static void setInstance(ReaderApp instance) {
		ReaderApp.instance = instance;
	}
	
	public static ReaderApp getInstance() {
		return instance;
	}

	public AccountUtil getAccountUtil() {
		return mAccountUtil;
	}
	
	public BookShelfManager getBookShelfContentUtil() {
		return mBookShelfContentUtil;
	}
	
	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}
	
	public DirectoryManager getDirectoryManager() {
		return directoryCacheManager;
	}
	
	public BookInfoManager getBookInfoManager() {
		return mBookInfoManager;
	}
	
	
	public int getVersionCode() {
		return versionCode;
	}
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	private void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getVersionName() {
		return this.versionName;
	}
	public void setExceptionHandler(ErrorReportHandler exceptionHandler) {
		this.nonWorkThreadExceptionHandler = exceptionHandler;
	}
	public ErrorReportHandler getExceptionHandler() {
		return this.nonWorkThreadExceptionHandler;
	}
	private void initDeviceInfo() {
		// The device id is ANDROID_ID: apps cannot read the IMEI on current Android versions.
		setDeviceInfo(new DeviceInfo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
				Build.MODEL, Build.VERSION.RELEASE));
		JSONObject json = new JSONObject();
		try {
			json.put("app_version", getVersionName());
			json.put("platform", "android");
			json.put("channelId", getChannelId());
			// Any failure here is swallowed. Keys already put stay in the object, so the string is
			// still built.
			json.put("imei", this.getDeviceInfo().getIMEI());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
		// Built once; later calls to setVersionName or setChannelId do not change this stored
		// string.
		strDeviceInfo = json.toString();
	}
	public String parseDeviceInfoToJson() {
		return strDeviceInfo;
	}
	
	public int getDBVersion() {
		return DBVersion;
	}
	
	/**
	 * 获取书自动刷新管理对象
	 */
	public ShelfAutoSyncManager getShelfAutoSyncManager() {
		return this.shelfManager;
	}
	/**
	 * 判断当前线程是否是主线程
	 * @return	boolean
	 */
	public boolean isRuningOnUiThread() {
		// True only on the thread that ran onCreate; before onCreate, mainThread is null and the
		// result is false.
		return Thread.currentThread() == mainThread;
	}
	
	// ===========================================================
	// 刷新书架
	// =========================================================== 
	public class SyncShelfTask extends AsyncTask<String, String, Boolean> {

		BaseProgress pd = null;
		ShelfSyncManager syncManager = null;
		boolean isCancelFlag = false;
		/**
		 * Holds the exception's localized message when doInBackground fails; stays null on
		 * success.
		 */
		String strErrorMsg;
		private Context mContext;
		
		public SyncShelfTask(Context context) {
			mContext = context;
		}

		/**
		 * 刷新完成之后，设置needRefresh标志，用以判断书架更新
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after doInBackground whatever it returned, so needRefresh is
			// set even when the sync threw.
			super.onPostExecute(result);
			ReaderApp.this.setNeedRefresh(true);
		}

		/**
		 * 创建书架同步管理器
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the calling thread before doInBackground uses it; each task gets its own
			// sync manager.
			syncManager = new ShelfSyncManager(mContext);
		}

		/**
		 * 执行刷新操作
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// An automatic sync already in progress is cancelled before the manual one starts,
				// so the two do not run at once.
				if (ReaderApp.getInstance().getShelfAutoSyncManager().isSyncingShelf()) {
					ReaderApp.getInstance().getShelfAutoSyncManager().cancelSyncShelf();
				}
				syncManager.doSyncShelf(null);
				return true;
				} catch (Exception e) {
					// Any exception becomes a false result, with its message kept in strErrorMsg;
					// onPostExecute does not look at the result.
					strErrorMsg = e.getLocalizedMessage();
					return false;
				}
		}
	}
		
	/**
	 * Both methods do nothing beyond returning null or calling super; onCreate is the only place
	 * in this class that executes it.
	 */
	class EmptyTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Creates a new task on each call because an AsyncTask instance can be executed only once.
	 */
	public void refreshShelf(Context context) {
			new SyncShelfTask(context).execute("");
	}
	
}
