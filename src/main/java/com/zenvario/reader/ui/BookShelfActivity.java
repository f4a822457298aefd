/*
 * Shows the reader's shelf as a list paged 20 books at a time, opens a tapped book in the text
 * reader, deletes books and starts manual shelf syncs. Data flows from the shelf store into
 * shelfData, a list the adapter shares. LoadShelfDataAsyncTask reloads the first page, while the
 * footer view and loadShelfData append later pages; shelfRecordOffset counts the loaded rows. Sync
 * threads, download callbacks and async tasks report back through Handlers created on the main
 * thread, so list changes happen there. Static fields let other screens queue book updates and a
 * last-read book, which onResume or the reload task applies and then clears.
 */
package com.zenvario.reader.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.PrintStreamPrinter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.constant.KConstants;
import com.zenvario.reader.ui.view.CommonDialog;
import com.zenvario.reader.ui.view.CommonLoadingView;
import com.zenvario.reader.ui.view.IBookShelfCallBack;
import com.zenvario.reader.ui.view.MyShelfListAdatper;
import com.zenvario.readerapi.content.AccountUtil;
import com.zenvario.readerapi.content.DownloadManager;
import com.zenvario.readerapi.content.ShelfSyncManager;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.LogUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.telnorix.ui.TextReaderActivity;

/**
 * Registered with the download manager as an observer in onCreate and unregistered in onDestroy;
 * download messages arrive through handle().
 */
public class BookShelfActivity extends BaseActivity  implements
		DownloadManager.IDownloadMsgCallBack,IBookShelfCallBack {
	/**
	 * Page size: each load asks the shelf store for at most this many books, starting at
	 * shelfRecordOffset.
	 */
	public static final int maxLoadRecordCount = 20;

	protected static final int SHOWNOTI = 0;

	public final static String _TXTReadTabStr = "TAB_Shelf";

	public final static String _localTabStr = "TAB_Local";

	/**
	 * Paths of local books whose stored record changed. onResume reads and clears them, and so
	 * does the end of each full reload.
	 */
	public static List<String> needUpdateBookPaths = new ArrayList<String>();

	/**
	 * Created in onCreate; a message with what == 1100 starts doSyncShelf(true).
	 */
	public static Handler RefreshHandler = null;

	public static Handler timerHandler = null;

	/**
	 * Id of the book read last. When set, the next onResume or reload moves its row to the top,
	 * scrolls to row 0 and resets this to null.
	 */
	public static String lastReadBookId;
	/**
	 * Same as lastReadBookId but for local books; the probe built from it uses the path as both
	 * path and id.
	 */
	public static String lastReadLocalPath;

	// C列表相关
	private RelativeLayout bookListLay;
	/**
	 * Shared by reference with shelfAdapter, so changes show only after notifyDataSetChanged or
	 * setData; it is changed from main-thread callbacks only.
	 */
	private List<ShelfBook> shelfData = new ArrayList<ShelfBook>();

	private MyShelfListAdatper shelfAdapter;
	private ListView shelfListView;
	private LinearLayout ll_notic_gonggao;
	private RelativeLayout rl_book_shelf_zhuanti;
	private ImageView iv_bookshelk_close;
	private TextView tv_notic_gonggao_btncenter;
	private TextView notic_gonggao_cancel;
	private TextView notic_gongao_tousu;

	private Dialog dialog;

	private View localBackView;

	/**
	 * Starts as the shelf tab; BackHandler walks up folders only when this equals _localTabStr.
	 */
	private String curTabStr = _TXTReadTabStr;

	private File curFile;

	private int msgid;

	private ReaderApp mAPP = null;

	private BackHandler backHandler = null;

	SystemSettingSharedPreferencesUtils sp;
	boolean showad=false;

	/**
	 * Only doAsyncOk acts: it refreshes the last-read label, reloads the first page and clears the
	 * global refresh flag so the next onResume does not reload a second time.
	 */
	CommonDialog.SyncShelfCallBack loginCallBack = new CommonDialog.SyncShelfCallBack() {

		@Override
		public void doCancel() {
		}

		@Override
		public void doOK() {
		}

		@Override
		public void doAsyncOk() {
			initLastReadView();
			new LoadShelfDataAsyncTask().execute("");
			GlobalConstants.bShelfNeedRefresh = false;
		}

		@Override
		public void doLogFailed() {

		}

		@Override
		public void doLogInOk() {

		}

	};

	/**
	 * Number of rows loaded from the store, where the next page starts. The loaders, removeItem
	 * and addLocalBook keep it in step with shelfData.size().
	 */
	private int shelfRecordOffset = 0;
	private TextView txtLastReadBookName;

	@Override
	public void onPause() {
		super.onPause();
		// The auto-sync observer is set only while the screen is in front, so sync results that
		// arrive while it is paused do not reach notify.
		ReaderApp.getInstance().getShelfAutoSyncManager()
				.setSyncShelfObserver(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(this, "onResume");
		sendHeartbreak();

		ReaderApp.getInstance().getShelfAutoSyncManager()
				.setSyncShelfObserver(notify);

		initLastReadView();

		boolean bListNeesRefresh = false;
		// onCreate sets this flag, so the first resume always takes this path. The async reload
		// does the pending-update and last-read work itself, and the early return also skips the
		// sync checks at the end of this method for that resume.
		if (GlobalConstants.bShelfNeedRefresh) {

			new LoadShelfDataAsyncTask().execute("");
			GlobalConstants.bShelfNeedRefresh = false;
			return;

		} else {
			// Fresh records replace books queued by id, but only books already loaded into the
			// list. A probe holding just the type and id is matched through ShelfBook's equals,
			// and indexOf finds the row to replace.
			Iterator iteratorBookIds = GlobalConstants.needUpdateBookIds
					.iterator();
			while (iteratorBookIds.hasNext()) {
				String currentBookId = (String) iteratorBookIds.next();
				if (currentBookId == null)
					continue;
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
				probe.setBookId(currentBookId);
				if (shelfData.contains(probe)) {
					ShelfBook storedBook = ReaderApp.getInstance()
							.getBookShelfContentUtil()
							.getShelfBookByBookId(currentBookId);
					if (storedBook == null)
						continue;
					int k = shelfData.indexOf(storedBook);
					if (k >= 0 && k < shelfData.size())
						shelfData.set(k, storedBook);
				}
			}

			// Cleared after the pass, so each queued id is applied once, even an id that is not on
			// a loaded page.
			GlobalConstants.needUpdateBookIds.clear();

			Iterator iteratorBookPaths = needUpdateBookPaths.iterator();
			while (iteratorBookPaths.hasNext()) {
				String currentBookPath = (String) iteratorBookPaths.next();
				if (currentBookPath == null)
					continue;
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_Local);
				probe.setBookPath(currentBookPath);
				if (shelfData.contains(probe)) {
					ShelfBook storedBook = ReaderApp.getInstance()
							.getBookShelfContentUtil()
							.getShelfBookByBookPath(currentBookPath);
					if (storedBook == null)
						continue;
					int k = shelfData.indexOf(storedBook);
					if (k >= 0 && k < shelfData.size())
						shelfData.set(k, storedBook);
				}
			}

			needUpdateBookPaths.clear();
		}

		// Moves the last-read local book to row 0. The flag scrolls the list to the top even when
		// that book is not among the loaded rows.
		if (lastReadLocalPath != null && !lastReadLocalPath.equals("")) {
			ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_Local);
			probe.setBookPath(lastReadLocalPath);
			probe.setBookId(lastReadLocalPath);
			if (shelfData.contains(probe)) {
				int k = shelfData.indexOf(probe);
				if (k >= 0 && k < shelfData.size()) {
					ShelfBook movedBook = shelfData.remove(k);
					shelfData.add(0, movedBook);
				}
			}
			lastReadLocalPath = null;
			bListNeesRefresh = true;
		}

		if (lastReadBookId != null && !lastReadBookId.equals("")) {
			ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
			probe.setBookId(lastReadBookId);
			if (shelfData.contains(probe)) {
				int k = shelfData.indexOf(probe);
				if (k >= 0 && k < shelfData.size()) {
					ShelfBook movedBook = shelfData.remove(k);
					shelfData.add(0, movedBook);
				}
			}
			lastReadBookId = null;
			bListNeesRefresh = true;
		}
		if (shelfAdapter != null) {
			shelfAdapter.notifyDataSetChanged();
		}
		if (bListNeesRefresh) {
			shelfListView.setSelection(0);
		}
		// One-time stored flag: when it is true a sync starts and false is written back, so later
		// resumes skip this.
		if(sp.readBool("firstbookshelf", false)){
			doSyncShelf(true);
			sp.saveBool("firstbookshelf", false);
		}
		// The application-wide refresh request is cleared after it starts one sync.
		if(ReaderApp.getInstance().isNeedRefresh()){
			doSyncShelf(true);
			ReaderApp.getInstance().setNeedRefresh(false);
		}
	}

	/**
	 * Returns at once without a network. It also returns when the time stored under heartbreak is
	 * less than 3 * 60 * 60 * 1000 = 10,800,000 ms old; a stored value of 0 lets the first call
	 * pass the check.
	 */
	private void sendHeartbreak() {
		if(!AndroidUtils.isNetworkAvailable(this)) return;
		SharedPreferences sp = this.getSharedPreferences("shuku", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		long savedTime = sp.getLong("heartbreak", 0);
		long currentTime = System.currentTimeMillis();
		if ((currentTime - savedTime) < 3 * 60 * 60 * 1000) {
			return;
		}

	}

	/**
	 * Login prompt shown through syncShelfHandler; either button only dismisses the dialog.
	 */
	private void processTokenExpired() {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			}
		};
		new BaseDialog(this).setMessage(
				"用户ID已失效，请重新登录才能获取正确的用户ID,是否登录?").setPositiveButton(
				listener).setNegativeButton(listener).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(this, "onCreate");
		setContentView(R.layout.fgself);
		// sp must be set before initView, which reaches initLastReadView and reads preferences
		// through it; syncManager must exist before a manual sync runs.
		sp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
		syncManager = new ShelfSyncManager(BookShelfActivity.this);

		// The update queues start empty because the reload forced by bShelfNeedRefresh loads fresh
		// records anyway.
		GlobalConstants.needUpdateBookIds.clear();
		needUpdateBookPaths.clear();
		initView();
		// Handlers built without a looper argument bind to the looper of the thread creating them,
		// here the main thread, so their handleMessage runs on the UI thread whoever sends.
		RefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1100) {
					doSyncShelf(true);
				}
			}
		};

		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtil.t("XXX","book shelfactivity handleMessage");
				if (msg == null)
					return;
				switch (msg.what) {
				// Download message 1: if it carries a BookInfo for a loaded TXT book, that row's
				// info is replaced in place. The adapter is refreshed for every message 1.
				case 1:
					if(msg.obj !=null && (msg.obj instanceof BookInfo)){
						ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
						BookInfo bookInfo = (BookInfo)msg.obj;
						probe.setBookId(bookInfo.getBookId());
						if(shelfData.contains(probe)){
							ShelfBook shelfbook = shelfData.get(shelfData.indexOf(probe));
							shelfbook.setBookInfo(bookInfo);
							LogUtil.t("XXX","book shelfactivity bookINfo:"+bookInfo.getUdpateChapterCount());
						}
						
					}
					
					LogUtil.t("XXX","book shelfactivity notifyDataSetChanged");
					shelfAdapter.notifyDataSetChanged();

					break;
				// Message 3 carries a String, which is shown as a short toast.
				case 3:
					Toast.makeText(BookShelfActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		
		// Paired with unregisterObserver in onDestroy, so the manager stops calling back once the
		// screen is gone.
		ReaderApp.getInstance().getDownloadManager().registerObserver(this);

		mAPP = (ReaderApp) this.getApplication();
		backHandler = new BackHandler();
		// Hands the application this screen's BackHandler, which acts on back-press message 191.
		mAPP.setBackhandler(backHandler);

		// Makes the first onResume reload the shelf through LoadShelfDataAsyncTask.
		GlobalConstants.bShelfNeedRefresh = true;
		// TIMER_REFRESHBOOKSHELF reloads the first page synchronously on the main thread.
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null)
					return;
				switch (msg.what) {
				case KConstants.TIMER_REFRESHBOOKSHELF:
					initShelfData();
					break;
				}
			}
		};
		PackageManager manager=getPackageManager();
		try {
			manager.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}

		if(showad){
			AccountUtil auc = new AccountUtil(this);
			Account account = auc.getAccount();
			if(account != null){
				if(account.isMonthly()&&account.getExpiredDate()>=System.currentTimeMillis()){
					if(Integer.parseInt(account.getBlance())!=0){
						showad = false;
					}else{
						showad = true;
					}
				}else{
					showad = true;
				}
			}
		}

		// Local books need storage access. On API 30 (R) and newer, the all-files settings screen
		// opens if the app is not yet an external storage manager. Older versions ask for the
		// runtime permissions with request code 1.
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
			/*
			 * 	在android 11中不让随意访问sdcard，
			 * 	需要申请“所有文件”权限才行。
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					startActivity(intent);
					Log.e("fffpzf", "a111");
					Toast.makeText(this, getString(R.string.permission_manager), Toast.LENGTH_LONG).show();
				}
			} else {
				ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE,1);
				Log.e("fffpzf", "a222");
			}

		}
	}

	/**
	 * Permissions asked for on versions before API 30.
	 */
	private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReaderApp.getInstance().getDownloadManager().unregisterObserver(this);
	}
	
	/**
	 * Sets the title-bar buttons, builds the list, lets the close icon hide the topic banner and
	 * loads the banner ad.
	 */
	private void initView() {
		super.setTitle(getString(R.string.reader_add_bookshelf));
		super.setRightButton(getString(R.string.reader_add_local));
		super.setLeftButton(getString(R.string.reader_add_about));

		iv_bookshelk_close = (ImageView) findViewById(R.id.iv_bookshelk_close);
		rl_book_shelf_zhuanti = (RelativeLayout) findViewById(R.id.rl_book_shelf_zhuanti);

		bookListLay = (RelativeLayout) this.findViewById(R.id.bookshilf_list_lay);
		initShelfView();

		iv_bookshelk_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_book_shelf_zhuanti.setVisibility(View.GONE);
			}
		});
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void btn_left_click(){//关于按钮
		Uri uri = Uri.parse("https://about.example/readme");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void btn_left2_click() {//首页
		Intent intent = new Intent(BookShelfActivity.this,
				MainActivity.class);
		BookShelfActivity.this.startActivity(intent);

	}

	@Override
	public void btn_right_click(){//添加本地小说
		Intent intent = new Intent(BookShelfActivity.this,
				LocalSDCardBookActivity.class);
		BookShelfActivity.this.startActivity(intent);

	}
	// 初始化C列表
	private void initShelfView() {
		shelfListView = (ListView) findViewById(R.id.book_list);
		shelfAdapter = new MyShelfListAdatper(BookShelfActivity.this, shelfData);
		// When the adapter reports it has no rows left, the list layout is hidden and the empty
		// view is shown.
		shelfAdapter.setListDataHadNoListener(new MyShelfListAdatper.ListDataHadNoListener() {
			@Override
			public void onDataHadno() {
				setBookLayoutVisible();
			}
		});
		shelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes shelfData directly. TXT books open the text reader at once;
				// local books first need the card mounted and the file present.
				final ShelfBook clickedBook = shelfData.get(position);
				if (clickedBook != null) {
					if (clickedBook.getBookType() == BookInfo.BookType.BookType_TXT) {
						Intent intent = setReadingShelfBookIntent(clickedBook);
						intent.setClass(BookShelfActivity.this,TextReaderActivity.class);
						startActivity(intent);
					} else if (clickedBook.getBookType() == BookInfo.BookType.BookType_Local) {
						if (FileUtils.sdcardReady(getApplicationContext()) == false) {
							Toast.makeText(BookShelfActivity.this,
									"无法检测到手机SDCard,请仔细检查自己的手机扩展卡是否正常",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A local book whose file is gone is offered for removal. Confirming drops
						// the row, refreshes the last-read label and deletes the shelf record.
						if (!FileUtils.isFileExist(clickedBook.getBookPath())) {
							DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									if (which == DialogInterface.BUTTON_POSITIVE) {
										shelfData.remove(clickedBook);
										initLastReadView();
										shelfAdapter.notifyDataSetChanged();

										ReaderApp
												.getInstance()
												.getBookShelfContentUtil()
												.removeBookFromShelf(
														clickedBook);
									}

								}
							};
							new BaseDialog(BookShelfActivity.this)
									.setMessage("图书已从SDCard卡上删除，是否从书架中删除本书？")
									.setPositiveButton(onclick)
									.setNegativeButton(onclick).show();
						} else {
							Intent intent = setReadingLocalBookIntent(clickedBook);
							startActivity(intent);
						}
					}
				}

			}
		});
		shelfListView.setAdapter(shelfAdapter);

		shelfAdapter.notifyDataSetChanged();

		// Must be looked up before initLastReadView, which writes into it.
		txtLastReadBookName = (TextView) this.findViewById(R.id.txt_last_read);
		initLastReadView();

	}

	/**
	 * TXT books are removed only after a confirmation dialog. Local books are removed from the
	 * store and from the list at once, on the main thread.
	 */
	public void delBookShelf(final int position) {
		final ShelfBook book = shelfData.get(position);
		if (book.getBookType() == BookInfo.BookType.BookType_TXT) {
			LayoutInflater factory = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View textEntryView = factory.inflate(R.layout.jgwwog, null);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						// 取消，啥都不干
						dialog.dismiss();

					} else if (which == DialogInterface.BUTTON_NEUTRAL) {

						dialog.dismiss();
						// NEUTRAL runs the task with delFlag true; its background step then
						// cancels any running download but keeps the shelf record.
						new DelShelfBookAsynTask(true, position)
								.execute(true);
					} else if (which == DialogInterface.BUTTON_POSITIVE) {
						// POSITIVE runs the task with delFlag false, so the background step also
						// removes the record from the shelf store.
						dialog.dismiss();
						// 删除书架中的图书
						new DelShelfBookAsynTask(false, position)
								.execute(false);
					}
				}
			};

			new BaseDialog(BookShelfActivity.this).setView(textEntryView)
					.setPositiveButton(listener).setNegativeButton(listener)
					.setNegativeButton(listener).show();

		} else {
			ReaderApp.getInstance().getBookShelfContentUtil()
					.removeBookFromShelf(book);
			Toast.makeText(BookShelfActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
			removeItem(position);
		}

	}


	/**
	 * 
	 * 删除书架上的图书（仅删除书架上的图书/将删除图书）
	 * 
	 */
	private class DelShelfBookAsynTask extends
			AsyncTask<Boolean, String, ResultInfo> {
		private BaseProgress pd;
		private boolean delDownload = false;
		private int delPosition = 0;
		private boolean isCancelFlag = false;
		private ShelfBook book;

		/**
		 * The book is read from shelfData when the task is built. The store work uses that object,
		 * while the row removed afterwards is chosen by delPosition.
		 */
		private DelShelfBookAsynTask(boolean delFlag, int position) {

			pd = new BaseProgress(BookShelfActivity.this,
					R.style.ProgressDialog);

			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog only sets a flag. The background work still
					// runs, and onPostExecute then leaves the list unchanged.
					isCancelFlag = true;
				}
			});
			delPosition = position;
			delDownload = delFlag;
			book = shelfData.get(delPosition);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			try {
				pd.dismiss();

			} catch (Exception exc) {
			}
			if (isCancelFlag)
				return;
			pd = null;
			if (result.nRet) {
				Toast.makeText(BookShelfActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// result.position is the position given when the task was built; removeItem
				// ignores it if it is outside the list.
				removeItem(result.position);
			} else {
				Toast.makeText(BookShelfActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
			CommonLoadingView loadingView = new CommonLoadingView(BookShelfActivity.this);
			loadingView.getmTitleName().setText("正在删除...");
			pd.setContentView(loadingView);

		}

		@Override
		protected ResultInfo doInBackground(Boolean... params) {

			// Runs on a worker thread. Any active download of the book is cancelled before the
			// record is removed, and the result is always success with the saved position.
			if (ReaderApp.getInstance().getDownloadManager()
					.checkBookIsDownloadingById(book.getBookId())) {// 判断该图书是否正在下载中
				// 如果正在下载中，则取消下载
				ReaderApp.getInstance().getDownloadManager()
						.cancelTaskByBookId(book.getBookId());
			}
			if (delDownload == false) {
				ReaderApp.getInstance().getBookShelfContentUtil()
						.removeBookFromShelf(book);
			}
			return new ResultInfo(true, delPosition);
		}
	}

	private View loadMoreFooterView;

	/**
	 * Footer shown while more books remain. A click appends the next page on the main thread and
	 * refreshes the adapter.
	 */
	private View getFooterView() {// 创建加载更多时 需要的footer view
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.dgzxmore, null);
		View.OnClickListener onclk = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadShelfData();
				shelfAdapter.notifyDataSetChanged();
			}
		};
		v.setOnClickListener(onclk);
		return v;
	}

	private void loadShelfData() {
		// Rows removed from shelfData (deleted books) no longer count, so the next page starts right
		// after the rows still shown.
		shelfRecordOffset = shelfData.size();
		List<ShelfBook> totalShelfData = new ArrayList<ShelfBook>();
		ReaderApp.getInstance().getBookShelfContentUtil()
				.loadShelfBooks(shelfRecordOffset, maxLoadRecordCount,
						totalShelfData);
		shelfData.addAll(totalShelfData);
		// Example with 45 stored books: the offset goes 0, 20, 40, 45. The footer stays while the
		// offset is below 45 and is removed after the third page.
		shelfRecordOffset += totalShelfData.size();

		if (shelfRecordOffset < ReaderApp.getInstance()
				.getBookShelfContentUtil().getBookCount()) {

			// The null check keeps at most one footer in the list. Setting the field back to null
			// after removal lets a later page add a new one.
			if (loadMoreFooterView == null) {
				loadMoreFooterView = getFooterView();
				shelfListView.addFooterView(loadMoreFooterView);
			}
		} else {
			if (loadMoreFooterView != null) {
				shelfListView.removeFooterView(loadMoreFooterView);
				loadMoreFooterView = null;
			}

		}
	}

	/**
	 * Picks the list or the empty view by adapter count; does nothing before the adapter exists.
	 */
	public void setBookLayoutVisible() {
		if (shelfAdapter != null) {
			if (shelfAdapter.getCount() > 0) {
				bookListLay.setVisibility(View.VISIBLE);
				showEmpt(false);
			} else {
				bookListLay.setVisibility(View.GONE);
				showEmpt(true);
			}
		}
	}

	/**
	 * Reloads the first page on the calling thread: clears the rows and the offset, then loads
	 * again; timerHandler calls it.
	 */
	private void initShelfData() {
		shelfData.clear();
		shelfRecordOffset = 0;
		loadShelfData();

		shelfListView.setAdapter(shelfAdapter);

		View tv = this.findViewById(R.id.go_to_account_info);

		if (shelfData.size() <= 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SystemSettingSharedPreferencesUtils settingUtil = new SystemSettingSharedPreferencesUtils(
							BookShelfActivity.this);
					settingUtil.saveStr(
							"selectedTab", "2");
					Intent it = new Intent(BookShelfActivity.this,
							FrameActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra(
							"tab_activity_id",
							"AccountPersonCenterActivity");
					BookShelfActivity.this.startActivity(it);
				}

			});
		} else {
			tv.setVisibility(View.GONE);
		}
		tv.setVisibility(View.GONE);

		shelfAdapter.notifyDataSetChanged();
	}

	/**
	 * Outcome of a deletion: a success flag and the list position to remove.
	 */
	private class ResultInfo {
		public ResultInfo(boolean nRet, int position) {
			this.nRet = nRet;
			this.position = position;
		}

		boolean nRet;
		int position;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	Handler mainHandler ;

	/**
	 * Posts the id and data to mainHandler as what and obj, so they are handled on the main thread
	 * whichever thread calls this.
	 */
	@Override
	public void handle(int msgId, Object data) {
		mainHandler.sendMessage(mainHandler.obtainMessage(msgId, data));
		
	}

	/**
	 * 同步所有图书书架
	 */
	public void doSyncShelf(boolean needCheckTokenId) {

		// Refused while any download runs, or when there is no network. Without a login, the
		// progress bar shows and a message to syncShelfHandler brings up the login prompt, which
		// hides the bar again.
		if (ReaderApp.getInstance().getDownloadManager().isDownloading()) {// 书架中有图书正在下载、请先停止下载再进行同步操作
			Toast.makeText(BookShelfActivity.this,
					"书架中有图书正在下载、请先停止下载再进行同步操作", Toast.LENGTH_SHORT).show();

		} else if (AndroidUtils.isNetworkAvailable(BookShelfActivity.this)) {
			if (!ReaderApp.getInstance().getAccountUtil()
					.isLogined()) {
				showProgressbar(true);
				// Not signed in: the login prompt hides the progress bar again.
				syncShelfHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
			} else {
				// A running auto-sync is cancelled first, so the manual sync does not run
				// alongside it.
				if (ReaderApp.getInstance().getShelfAutoSyncManager()
						.isSyncingShelf()) {// 自动同步进程正在同步。
					ReaderApp.getInstance().getShelfAutoSyncManager()
							.cancelSyncShelf();// 取消自动同步
				}

				// true starts doSyncShelfRunnable, which only posts the login-prompt message.
				// false runs syncManager.doSyncShelf on a new thread, which reports through
				// notify.
				if (needCheckTokenId) {
					showProgressbar(true);
					new Thread(doSyncShelfRunnable).start();
				} else {
					showProgressbar(true);
					new Thread(doSyncShelfRunnableWithoutCheckTokenId).start();
				}
			}
		} else {
			Toast.makeText(BookShelfActivity.this,
					"检测到当前网络不可用、请仔细检查您的手机网络设置。", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Message codes for syncShelfHandler; they only need to differ from each other within that
	 * handler.
	 */
	private final int MSG_UPDATE_PROGRESS_TIP_INFO = 4097;
	private final int MSG_SHOW_LOGIN_DIALOG = 4099;
	private final int MSG_SYNC_SHELF_SUCCESS = 4100;
	private final int MSG_SYNC_SHELF_FAILDED = 4101;

	// 在主线程中处理同步结果
	Handler syncShelfHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.t("BOOK","handleMessage...");
			// Writes the handler's queue state to standard output for each message.
			BookShelfActivity.this.syncShelfHandler.dump(new PrintStreamPrinter(
					System.out), "");
			switch (msg.what) {
			case MSG_SHOW_LOGIN_DIALOG:
				showProgressbar(false);
				processTokenExpired();
				break;
			// Success reloads the first page. The reload task shows its own progress dialog, so
			// the sync progress bar is hidden here.
			case MSG_SYNC_SHELF_SUCCESS:
				LogUtil.t("BOOK","LoadShelfDataAsyncTask...");
				new LoadShelfDataAsyncTask().execute("");
				BookShelfActivity.this.showProgressbar(false);
				break;
			// The failure text from the sync manager replaces the default message when one is
			// given.
			case MSG_SYNC_SHELF_FAILDED:
				BookShelfActivity.this.showProgressbar(false);
				String strTip = "刷新失败";
				if (msg.obj != null) {
					strTip = msg.obj.toString();
				}
				Toast.makeText(BookShelfActivity.this, strTip,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * 同步结果回调
	 */
	private ShelfSyncManager.ISyncShelfNotify notify = new ShelfSyncManager.ISyncShelfNotify() {
		// Both results are posted to syncShelfHandler, so toasts and list reloads run on the main
		// thread whichever thread calls back.
		@Override
		public void doSyncFailed(String failedMsg) {
			// 同步失败、刷新列表
			syncShelfHandler.sendMessage(syncShelfHandler.obtainMessage(
					MSG_SYNC_SHELF_FAILDED, failedMsg));
		}

		@Override
		public void doSyncOk() {
			// 同步成功后在主线程中刷新列表
			syncShelfHandler.sendMessage(syncShelfHandler
					.obtainMessage(MSG_SYNC_SHELF_SUCCESS));
		}

	};

	/**
	 * 提示重新登录
	 */
	Runnable doSyncShelfRunnable = new Runnable() {
		// Posts only the login-prompt message; this path starts no sync.
		@Override
		public void run() {
			syncShelfHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
		}
	};

	Runnable doSyncShelfRunnableWithoutCheckTokenId = new Runnable() {
		@Override
		public void run() {
			// Passes the same notify object that the auto-sync observer gets, so both kinds of
			// sync end in syncShelfHandler.
			syncManager.doSyncShelf(BookShelfActivity.this.notify);
		}

	};

	/**
	 * 手动触发书架同步。
	 */
	private ShelfSyncManager syncManager = null;

	/**
	 * @param position
	 *            删除指定书架位置上的图书
	 */
	@Override
	public void removeItem(int position) {
		// A position out of range leaves the list unchanged but still updates the visible layout.
		// The offset drops by one so it keeps matching the loaded row count.
		if (position < shelfData.size() && position >= 0) {
			shelfData.remove(position);
			initLastReadView();
			shelfRecordOffset--;
			shelfAdapter.setData(shelfData);
		}
		setBookLayoutVisible();
	}


	/**
	 * 添加图书到列表顶部
	 */
	@Override
	public void addLocalBook(ShelfBook book) {
		// The new book goes to row 0 and counts as a loaded row, which keeps the offset equal to
		// the row count.
		shelfData.add(0, book);
		shelfRecordOffset++;
	}

	/**
	 * Handles back-press message 191. On the local tab with a current folder, it steps up one
	 * folder. At the top (no parent, "/" or "/mnt") or on any other tab, it broadcasts
	 * com.booshelf.backroot instead.
	 */
	public final class BackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			switch (msg.what) {
			case 191:// 处理点击返回事件,
				if (curFile != null && curTabStr != null
						&& curTabStr.equals(_localTabStr)) {
					if (curFile.getParent() == null
							|| curFile.getParent().toLowerCase().equals("/")
							|| curFile.getParent().toLowerCase()
									.equals("/mnt")) {
						Intent intent = new Intent("com.booshelf.backroot");
						sendBroadcast(intent);

					} else {
						curFile = curFile.getParentFile();
						if (curFile == null) {
							localBackView.setVisibility(View.GONE);
						}
					}

				} else {
					Intent intent = new Intent("com.booshelf.backroot");
					sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Puts folders before files, then sorts by name ignoring case; for example [b.txt, Docs,
	 * a.txt] becomes [Docs, a.txt, b.txt].
	 */
	static class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.isDirectory() && !file2.isDirectory())
				return -1;
			else if (!file1.isDirectory() && file2.isDirectory())
				return 1;
			else
				return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}

	/**
	 * 初始化上次阅读的书籍供。
	 */
	public void initLastReadView() {
		// The stored value is either a TXT book id or "local:" followed by a file path.
		String id = sp.readStr("LastReadBookNameKey");
		String lastReadBookName = "";
		if (id != null && !id.equals("")) {
			// "local:" is 6 characters, so substring(6) leaves the path. For example
			// "local:/sdcard/a.b.txt" gives the path "/sdcard/a.b.txt", and the name "a.b.txt" is
			// cut at its last dot to "a.b".
			if (id.startsWith("local:")) {
				id = id.substring(6);
				ShelfBook lastReadBook = ReaderApp.getInstance()
						.getBookShelfContentUtil().getShelfBookByBookPath(id);
				if (lastReadBook != null) {
					lastReadBookName = lastReadBook.getBookName();
					if (lastReadBookName != null) {
						int dotIndex = lastReadBookName.lastIndexOf('.');
						if (dotIndex > -1) {
							lastReadBookName = lastReadBookName.substring(0,
									dotIndex);
						}
					}
				} else {
					// A stored value whose book is no longer on the shelf is cleared, so later
					// calls skip the lookup.
					sp.saveStr("LastReadBookNameKey", "");
				}
			} else {
				ShelfBook lastReadBook = ReaderApp.getInstance()
						.getBookShelfContentUtil().getShelfBookByBookId(id);
				if (lastReadBook != null) {
					lastReadBookName = lastReadBook.getBookName();
				} else {
					sp.saveStr("LastReadBookNameKey", "");
				}
			}
		}
		// An empty name leaves the label's previous text in place.
		if (lastReadBookName != null && !lastReadBookName.equals("")) {
			txtLastReadBookName.setText(lastReadBookName);

		}
	}

	/**
	 * 设置阅读为书架图书的Extras Intent
	 */
	private Intent setReadingShelfBookIntent(ShelfBook book) {
		// The target class is not set here; the click handler sets TextReaderActivity. The chapter
		// id is empty and the source type is ST_BOOKINTRODUCTION.
		ReadIntent chapterIntent = new ReadIntent();
		chapterIntent.setChapterId("");
		chapterIntent.setSourceType(SOURCE_TYPE.ST_BOOKINTRODUCTION);
		Bundle b = new Bundle();
		Intent intent = new Intent();
		chapterIntent.setShelfBook(book);
		b.putSerializable("ChapterIntent", chapterIntent);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LogUtil.d(BookShelfActivity.this,
				"setReadingShelfBookIntent() set Intent m_bookName = "
						+ book.getBookName());
		LogUtil.d(BookShelfActivity.this,
				"setReadingShelfBookIntent() set Intent m_bookId = "
						+ book.getBookId());
		return intent;
	}

	/**
	 * 本地TXT阅读的intent
	 */
	private Intent setReadingLocalBookIntent(ShelfBook book) {
		// Same extras as for a shelf book, but with source type ST_LOCALFILE and the reader class
		// set here.
		ReadIntent chapterIntent = new ReadIntent();
		chapterIntent.setShelfBook(book);
		chapterIntent.setSourceType(SOURCE_TYPE.ST_LOCALFILE);
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putSerializable("ChapterIntent", chapterIntent);
		intent.putExtras(b);
		intent.setClass(BookShelfActivity.this, TextReaderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LogUtil.d(BookShelfActivity.this,
				"setReadingLocalIntent() set Intent path = " + book.getBookPath());
		return intent;
	}

	/**
	 * Reloads the first page in three steps. onPreExecute empties the list and resets the offset
	 * on the main thread, and doInBackground reads the store into its own list. onPostExecute
	 * swaps that list in, then applies pending updates and the last-read reorder.
	 */
	public class LoadShelfDataAsyncTask extends
			AsyncTask<String, String, Boolean> {
		BaseProgress pd = null;
		List<ShelfBook> data = new ArrayList<ShelfBook>();

		@Override
		protected Boolean doInBackground(String... params) {
			// Reads shelfRecordOffset, which onPreExecute has just set to 0, so this normally
			// fetches the first page of up to 20 books.
			List<ShelfBook> firstPage = new ArrayList<>();
			ReaderApp.getInstance().getBookShelfContentUtil()
					.loadShelfBooks(shelfRecordOffset, maxLoadRecordCount, firstPage);
			data.addAll(firstPage);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// pd was created in onPreExecute; any error from dismiss is ignored so the list
				// update below still runs.
				pd.dismiss();

			} catch (Exception exc) {
			}
			shelfData.clear();
			shelfData.addAll(data);
			shelfRecordOffset = shelfData.size();

			// Same footer rule as loadShelfData: the footer stays only while fewer rows are loaded
			// than getBookCount reports.
			if (shelfRecordOffset < ReaderApp.getInstance()
					.getBookShelfContentUtil().getBookCount()) {

				if (loadMoreFooterView == null) {
					loadMoreFooterView = getFooterView();
					shelfListView.addFooterView(loadMoreFooterView);
				}
			} else {
				if (loadMoreFooterView != null) {
					shelfListView.removeFooterView(loadMoreFooterView);
					loadMoreFooterView = null;
				}

			}

			shelfListView.setAdapter(shelfAdapter);

			View tv = BookShelfActivity.this
					.findViewById(R.id.go_to_account_info);

			if (shelfData.size() <= 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SystemSettingSharedPreferencesUtils settingUtil = new SystemSettingSharedPreferencesUtils(
								BookShelfActivity.this);
						settingUtil.saveStr(
								"selectedTab", "2");
						Intent it = new Intent(BookShelfActivity.this,
								FrameActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.putExtra("tab_activity_id",
								"AccountPersonCenterActivity");
						BookShelfActivity.this.startActivity(it);
					}

				});
			} else {
				tv.setVisibility(View.GONE);
			}
			tv.setVisibility(View.GONE);
			// Pending id updates are applied only after the new rows are in place, and then
			// cleared.
			Iterator iteratorBookIds = GlobalConstants.needUpdateBookIds
					.iterator();
			while (iteratorBookIds.hasNext()) {
				String currentBookId = (String) iteratorBookIds.next();
				if (currentBookId == null)
					continue;
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
				probe.setBookId(currentBookId);
				if (shelfData.contains(probe)) {
					ShelfBook storedBook = ReaderApp.getInstance()
							.getBookShelfContentUtil()
							.getShelfBookByBookId(currentBookId);
					if (storedBook == null)
						continue;
					int k = shelfData.indexOf(storedBook);
					if (k >= 0 && k < shelfData.size())
						shelfData.set(k, storedBook);
				}
			}

			GlobalConstants.needUpdateBookIds.clear();

			Iterator iteratorBookPaths = needUpdateBookPaths.iterator();
			while (iteratorBookPaths.hasNext()) {
				String currentBookPath = (String) iteratorBookPaths.next();
				if (currentBookPath == null)
					continue;
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_Local);
				probe.setBookPath(currentBookPath);

			}

			needUpdateBookPaths.clear();

			boolean bListNeesRefresh = false;
			// The last-read reorder runs against the reloaded rows, then both last-read fields are
			// reset.
			if (lastReadLocalPath != null && !lastReadLocalPath.equals("")) {
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_Local);
				probe.setBookPath(lastReadLocalPath);
				probe.setBookId(lastReadLocalPath);
				if (shelfData.contains(probe)) {
					int k = shelfData.indexOf(probe);
					if (k >= 0 && k < shelfData.size()) {
						ShelfBook movedBook = shelfData.remove(k);
						shelfData.add(0,movedBook);
					}
				}
				lastReadLocalPath = null;
				bListNeesRefresh = true;

			}

			if (lastReadBookId != null && !lastReadBookId.equals("")) {
				ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
				probe.setBookId(lastReadBookId);
				if (shelfData.contains(probe)) {
					int k = shelfData.indexOf(probe);
					if (k >= 0 && k < shelfData.size()) {
						ShelfBook movedBook = shelfData.remove(k);
						shelfData.add(0,movedBook);
					}
				}

				lastReadBookId = null;
				bListNeesRefresh = true;
			}

			if (shelfAdapter != null) {
				shelfAdapter.notifyDataSetChanged();
			}
			if (bListNeesRefresh) {
				shelfListView.setSelection(0);
			}
			// Chooses the list or the empty view now that the reload has finished.
			setBookLayoutVisible();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new BaseProgress(BookShelfActivity.this,
					R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.show();
			View loadingView = new CommonLoadingView(BookShelfActivity.this);
			pd.setContentView(loadingView);
			// Clearing the rows and removing the footer before loading keeps old rows from showing
			// under the progress dialog and restarts paging at 0.
			shelfData.clear();
			if (loadMoreFooterView != null) {
				shelfListView.removeFooterView(loadMoreFooterView);
				loadMoreFooterView = null;
			}
			shelfRecordOffset = 0;
			shelfAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * Single callback for work that runs once the login id is valid.
	 */
	interface IdoTokenExpired {
		void doWhenTokenIdIsOk();
	}
}
