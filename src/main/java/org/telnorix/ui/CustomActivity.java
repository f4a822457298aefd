/*
 * Shows a book's chapter directory, its bookmarks and a comment form as three pages of a
 * ViewPager, with the book chosen by intent extras. onCreate reads the extras, initView inflates
 * the pages, setListener wires the handlers and setData picks the first page and the data source.
 * A bookId of "-1" is a local file: its directory comes from filePath, and ChapterAnalysis may
 * first parse the file and report to loaclDirectoryhandler. Other books run MyLoadChaptersTask and
 * then GetRemoteChapterList, whose background thread fills the shared volumes field and posts to
 * mHanlder so that myUpdateView refreshes both lists on the UI thread.
 */
package org.telnorix.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.ui.BaseActivity;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.ExpiredDateUtil;
import com.zenvario.readerapi.util.PromptManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.telnorix.api.util.ChapterAnalysis;
import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.data.HistoryManagement;
import org.telnorix.ui.adapter.BookMarkAdapter;
import org.telnorix.ui.adapter.DirectioryAdapter;
import org.telnorix.ui.adapter.LoaclBookDirectoryAdapter;
import org.telnorix.ui.adapter.LocalBookMarkAdapter;
import org.telnorix.ui.adapter.ViewPagerAdapter;
import org.telnorix.view.QuickScroll;

/**
 * Acts as its own page-change, click and touch listener, so one instance handles the tab icons,
 * the close and submit buttons, and touches on the comment scroll view.
 */
public class CustomActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

	private TextView directioryIcon;// 目录图标
	private TextView bookmarkIcon;// 书签图标

	private ImageView close;
	private LayoutInflater inflater;

	/**
	 * Position of the previously selected page. onPageSelected reads it as the start of the
	 * indicator translation before overwriting it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Page index from 0 to 2, written by setData, onPageSelected and onClick; onClick passes it to
	 * setCurrentItem.
	 */
	private int currentPage;// 当前Tab
	/**
	 * Horizontal indicator offset for page 1. shiftingTwo is derived from it in InitImageView.
	 */
	private int shiftingOne;
	private int shiftingTwo;
	private List<View> mViewDatas;

	// /////////////////// 目录 页//////////////
	private RelativeLayout commenOutLay;
	private View commenView;
	private ScrollView scroll;
	private View directioryView;

	private TextView bookNameIcon;
	private TextView authorNameIcon;

	private List<Object> datas;// 列表加载数据
	private ListView directiory;// 目录列表
	private LinearLayout directoryEmpty;// 目录列表为空

	private LinearLayout commenEmpty;

	/**
	 * Starts as an empty list so adapters never receive null. GetRemoteChapterList replaces it
	 * from its background thread, and myUpdateView passes it to both adapters.
	 */
	private List<Volume> volumes;

	/**
	 * The value "-1" marks a local book whose directory and bookmarks come from filePath instead
	 * of the directory manager.
	 */
	private String bookId;
	private String bookname;
	private String authorName;
	/**
	 * The value "tocomment" opens the comment page first; any other value opens the directory.
	 */
	private String from;

	private QuickScroll quickScrol;

	/** 书评 */
	private EditText readerBookTalk;
	private ImageButton talkSubmit;
	/** 目录 */
	private DirectioryAdapter directioryAdapter;

	private BookMarkAdapter bookMarkAdapter;

	private LoaclBookDirectoryAdapter localDirectioryAdapter;

	/**
	 * Passed to DirectioryAdapter together with the book name and id.
	 */
	private String readingChapterId;

	/** 书签 */
	private View bookmarkView;
	private ListView bookMarkListview;
	private LinearLayout bookMarkEmpty;

	private ViewPager pages;

	private ViewPagerAdapter pagerAdapter;

	// 本地书籍目录文件路径
	private String filePath;

	// //////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		setNotitle(true);
		setContentView(R.layout.hgfy);

		// setData calls from.equals, so the "to" extra must be present.
		Bundle bundle = getIntent().getExtras();
		from = bundle.getString("to");
		bookId = bundle.getString("bookid");
		bookname = bundle.getString("bookname");
		authorName = bundle.getString("authorName");
		readingChapterId = bundle.getString("readingChapterId");
		// 本地书籍目录文件路径
		filePath = bundle.getString("filePath");

		// Must be set before initView, which uses it to inflate all three page layouts.
		inflater = LayoutInflater.from(this);

		// Order matters: initView creates the views that setListener and setData dereference.
		initView();
		InitImageView();
		setListener();
		setData();
	}

	private void setListener() {
		pages.setOnPageChangeListener(this);
		directioryIcon.setOnClickListener(this);
		bookmarkIcon.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		close.setOnClickListener(this);
		talkSubmit.setOnClickListener(this);
	}

	private void setData() {
		if (from.equals("tocomment")) {
			// 设置起始页
			currentPage = 2;
			pages.setCurrentItem(2, true);

		} else {
			// 设置起始页
			currentPage = 0;
			pages.setCurrentItem(0, true);
		}

		// Putting the literal first keeps this check from throwing when the bookid extra is
		// missing.
		if ("-1".equals(bookId)) {
			localDirectioryAdapter = new LoaclBookDirectoryAdapter(this,
					filePath);
			directiory.setAdapter(localDirectioryAdapter);
			quickScrol.init(3, directiory, localDirectioryAdapter, 1);
			quickScrol.setHandlebarColor(Color.parseColor("#ff3300"),
					Color.parseColor("#ff3300"), Color.parseColor("#ff3300"));

			// An empty adapter means the file has no parsed chapters yet. The file is parsed with
			// the encoding stored in its reading history, so a history entry for filePath must
			// exist here.
			if (localDirectioryAdapter.getCount() <= 0) {
				ReaderHistoryBean history = HistoryManagement.findReaderHistory(
						getApplicationContext(), filePath);
				ChapterAnalysis analysis = new ChapterAnalysis();
				analysis.analysis(loaclDirectoryhandler, filePath,
						history.getEncoding());
			} else {
				// 更新数据
				localDirectioryAdapter.setDataSetChange(filePath);
			}

			LocalBookMarkAdapter adapter = new LocalBookMarkAdapter(this,
					filePath);
			// The bookmark adapter is attached only when it has entries; otherwise the empty view
			// stays.
			if (adapter.getCount() <= 0) {
				bookMarkEmpty.setVisibility(View.VISIBLE);
			} else {
				bookMarkEmpty.setVisibility(View.GONE);
				bookMarkListview.setAdapter(adapter);
			}
			// Local books have no comment content, so the comment layout is hidden and its empty
			// view shown.
			commenOutLay.setVisibility(View.GONE);
			commenEmpty.setVisibility(View.VISIBLE);
		} else {
			// Online, the directory is refreshed from the server first, and the cached list is
			// loaded once that refresh ends, whether or not it succeeded. Offline, the cached
			// list is loaded directly.
			if (AndroidUtils.isOnline(this)) {
				loadChatpters();
			} else {
				new GetRemoteChapterList().execute(bookId);
				commenEmpty.setVisibility(View.GONE);
				commenOutLay.setVisibility(View.VISIBLE);
			}

		}

		bookNameIcon.setText(bookname);
		authorNameIcon.setText(authorName);

	}

	private MyLoadChaptersTask task;

	/**
	 * 动态加载目录
	 */
	private void loadChatpters() {
		// A load that is still running is cancelled, so only the newest task keeps going;
		// cancel(true) allows its thread to be interrupted.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new MyLoadChaptersTask();
		task.execute(bookId);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		volumes = new ArrayList<Volume>();
		directioryIcon = (TextView) this
				.findViewById(R.id.reader_setting_more_directiory);
		bookmarkIcon = (TextView) this
				.findViewById(R.id.reader_setting_more_bookmark);
		pages = (ViewPager) findViewById(R.id.reader_setting_more_viewpager);
		bookNameIcon = (TextView) this.findViewById(R.id.reader_setting_bookname);
		authorNameIcon = (TextView) this
				.findViewById(R.id.reader_setting_authorname);
		close = (ImageView) this.findViewById(R.id.reader_setting_more_close);

		// Each page is inflated with no parent; ViewPagerAdapter attaches it to the pager.
		commenView = inflater.inflate(R.layout.gfsmenl, null);
		commenOutLay = (RelativeLayout) commenView
				.findViewById(R.id.reader_setting_more_commen_outlay);

		commenEmpty = (LinearLayout) commenView
				.findViewById(R.id.reader_setting_more_commen_list_empt);

		scroll = (ScrollView) commenView
				.findViewById(R.id.reader_setting_more_commen_lay);

		readerBookTalk = (EditText) commenView
				.findViewById(R.id.et_bookintro_recomcomtent);
		talkSubmit = (ImageButton) commenView
				.findViewById(R.id.ib_bookintro_recomsubmit);

		directioryView = inflater.inflate(R.layout.hgforyl, null);
		directoryEmpty = (LinearLayout) directioryView
				.findViewById(R.id.reader_setting_more_directiory_list_empt);
		directiory = (ListView) directioryView
				.findViewById(R.id.reader_setting_more_directiory_list);
		quickScrol = (QuickScroll) directioryView.findViewById(R.id.quickscroll);

		bookmarkView = inflater.inflate(R.layout.ffgdwarkl, null);
		bookMarkListview = (ListView) bookmarkView
				.findViewById(R.id.reader_setting_more_bookmark_list);
		bookMarkEmpty = (LinearLayout) bookmarkView
				.findViewById(R.id.reader_setting_more_bookmark_list_empt);

		directiory.setCacheColorHint(Color.parseColor("#ffffff"));

		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.color.blue);
		ImageView img2 = new ImageView(this);
		img2.setBackgroundResource(R.color.red);
		// Pager order is index 0 for the directory, index 1 for bookmarks and index 2 for
		// comments. onPageSelected, onClick and setData rely on this order.
		mViewDatas = new ArrayList<View>();
		mViewDatas.add(directioryView);
		mViewDatas.add(bookmarkView);
		mViewDatas.add(commenView);
		pagerAdapter = new ViewPagerAdapter(mViewDatas);
		pages.setAdapter(pagerAdapter);
	}

	/**
	 * Rewrites each chapter's free flag and sets a desc tag in place, then returns the same
	 * volume. For monthly accounts and VIP chapters, a chapter becomes paid only when it is
	 * unsubscribed and the system time is past the account's expiry date; otherwise the chapter's
	 * own flag is kept. The tag combines the flag with the download state: free and downloaded
	 * gives "", free and not downloaded "nodownload", paid and downloaded "vip", paid and not
	 * downloaded "vipundownload". Example: a monthly account past expiry, an unsubscribed VIP
	 * chapter that is downloaded, gives isFree false and the tag "vip".
	 */
	private Volume dynamicBuildChapterList(Volume volume) {

		// A null account, meaning no logged-in user, leaves every chapter's own free flag
		// unchanged.
		Account account = ReaderApp.getInstance().getAccountUtil().getAccount();

		for (Chapter chapter : volume.getChapterList()) {
			// 免费为true,收费为false;
			boolean isFree = chapter.isFree();

			if (account != null && account.isMonthly() && chapter.getIsVIP()) {
				// 未订阅且大于过期时间，不是包月
				if (!chapter.getChapterSubStatu()
						&& ExpiredDateUtil.getSystemTime(this) > account
								.getExpiredDate()) {
					isFree = false;
				} else {
					isFree = true;
				}

				// The recomputed flag is written back as the string "true" or "false", so later
				// readers of the chapter see the account-based value.
				chapter.setIsFree(String.valueOf(isFree));

			}

			if (isFree) {
				// true 免费 false为收费

				if (Chapter.hasDownload(bookId, chapter.getVolumeId(),
						chapter.getId())) {
					chapter.setDesc("");
				} else {
					chapter.setDesc("nodownload");
				}
			} else {
				if (Chapter.hasDownload(bookId, chapter.getVolumeId(),
						chapter.getId())) {
					chapter.setDesc("vip");
				} else {
					chapter.setDesc("vipundownload");
				}
			}

		}
		return volume;
	}

	/**
	 * On the first call it creates both adapters and attaches them; later calls only push the
	 * current volumes list into them. It touches views, so it must run on the UI thread, which the
	 * mHanlder route ensures.
	 */
	public void myUpdateView() {
		if (directioryAdapter == null) {
			directioryAdapter = new DirectioryAdapter(this, volumes);
			directioryAdapter.setbookNameAndID(bookname, bookId,
					readingChapterId);
			directiory.setAdapter(directioryAdapter);
			quickScrol.init(3, directiory, directioryAdapter, 1);
			quickScrol.setHandlebarColor(Color.parseColor("#ff3300"),
					Color.parseColor("#ff3300"), Color.parseColor("#ff3300"));
		} else {
			directioryAdapter.setDataSetChange(volumes);
		}

		if (bookMarkAdapter == null) {
			bookMarkAdapter = new BookMarkAdapter(this, bookId, volumes);
			bookMarkListview.setAdapter(bookMarkAdapter);
		} else {
			bookMarkAdapter.setDataSetChange(volumes);
		}
		// The bookmark empty view follows the adapter count after each refresh.
		if (bookMarkAdapter.getCount() <= 0) {
			bookMarkEmpty.setVisibility(View.VISIBLE);
		} else {
			bookMarkEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 页卡切换
	 * 
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		// The translation runs from the previous page's offset to the new one's. For example,
		// going from page 0 to page 2 moves from 0 to shiftingTwo.
		Animation animation = null;
		switch (position) {
		case 0:
			currentPage = 0;
			if (currIndex == 1) {
				animation = new TranslateAnimation(shiftingOne, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(shiftingTwo, 0, 0, 0);
			}
			break;
		case 1:
			currentPage = 1;
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, shiftingOne, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(shiftingTwo, shiftingOne, 0,
						0);
			}
			break;
		case 2:
			currentPage = 2;
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, shiftingTwo, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(shiftingOne, shiftingTwo, 0,
						0);
			}
			break;
		}
		// The comment page has no tab icon, so selecting it clears both icons.
		if (position == 0) {
			directioryIcon.setSelected(true);
			bookmarkIcon.setSelected(false);
		} else if (position == 1) {
			directioryIcon.setSelected(false);
			bookmarkIcon.setSelected(true);
		} else if (position == 2) {
			directioryIcon.setSelected(false);
			bookmarkIcon.setSelected(false);
		}

		// Updated only after the switch, because each case needs the previous position.
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void InitImageView() {
		// The offset to the third tab is twice the offset to the second.
		shiftingTwo = shiftingOne * 2;// 页卡1 -> 页卡3 偏移量
	}

	@Override
	public void onClick(View v) {
		// The tab clicks also change the page, which fires onPageSelected and sets the same
		// selection state again.
		switch (v.getId()) {
		case R.id.reader_setting_more_directiory:
			currentPage = 0;
			directioryIcon.setSelected(true);
			bookmarkIcon.setSelected(false);
			pages.setCurrentItem(currentPage, true);
			break;
		case R.id.reader_setting_more_bookmark:
			currentPage = 1;
			directioryIcon.setSelected(false);
			bookmarkIcon.setSelected(true);
			pages.setCurrentItem(currentPage, true);
			break;
		case R.id.ib_bookintro_recomsubmit:
			// 判断内容长度是否大于2000
			int readerbooktalklen = readerBookTalk.length();
			if (readerbooktalklen >= 2000) {
				PromptManager
						.showToast(getApplicationContext(), "评论不超过2000字,现在字数是"
								+ readerbooktalklen, Toast.LENGTH_SHORT);
			} else {
				if (System.currentTimeMillis() - 0 > 4000) {
					senRecommnd();
					System.currentTimeMillis();
				} else {
					PromptManager.showToast(getApplicationContext(),
							"发送过于频发，请等待4秒!", Toast.LENGTH_SHORT);
				}

			}
			break;
		case R.id.reader_setting_more_close:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * When the comment cannot be sent, an empty text is reported before a missing network
	 * connection.
	 */
	private void senRecommnd() {
		String content = readerBookTalk.getText().toString();
		boolean isLogin = ReaderApp.getInstance().getAccountUtil().isLogined();
		boolean isOnline = AndroidUtils.isOnline(getApplicationContext());
		boolean isEmpty = content.equals("");
		if (!isLogin || !isOnline || isEmpty) {
			if (isEmpty) {
				PromptManager.showToast(getApplicationContext(), "内容不能为空!", Toast.LENGTH_SHORT);
			} else if (!isOnline) {
				PromptManager.showToast(getApplicationContext(),
						"无法连接互联网,请先检查网络连接状态!", Toast.LENGTH_SHORT);
			} else if (isLogin) {
				PromptManager.showToast(getApplicationContext(),
						"服务器忙，请稍后再发!", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 加载章节列表
	 */
	private class MyLoadChaptersTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Refreshes the stored directory from the server; a failure only changes the
				// result to false.
				ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(params[0]);

			} catch (ErrorMsgException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading indicator is reset and the cached list loaded even when
			// updateDirectoryById threw ErrorMsgException, so a failed refresh shows the cache.
			showLoading(false);

			// Chapter list loading always follows the refresh, and the comment layout replaces its
			// empty view.
			new GetRemoteChapterList().execute(bookId);
			commenEmpty.setVisibility(View.GONE);
			commenOutLay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void btn_left_click() {
		super.btn_left_click();
	}

	/**
	 * Performs the same base action as btn_left_click.
	 */
	@Override
	public void btn_left2_click() {
		super.btn_left_click();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		// On finger lift, polling of the scroll position starts 5 ms later with the view passed as
		// the message object. Returning false lets the ScrollView still handle the touch itself.
		if (motion.getAction() ==MotionEvent.ACTION_UP) {

			handler.sendMessageDelayed(
					handler.obtainMessage(touchEventId, view), 5);
		}
		return false;
	}

	/**
	 * Last sampled scrollY, the message tag for the polling messages, and the number of unchanged
	 * samples seen.
	 */
	private int lastY = 0;
	private int touchEventId = -9983761;
	private int handlercount = 0;

	// 轮询滚动位置，直到滚动停止
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View scrollView = (View) msg.obj;
			// A changed position is recorded and checked again after 1 ms. An unchanged position
			// increments handlercount and is checked again until the count exceeds 2; after that,
			// no further message is posted.
			if (msg.what == touchEventId) {
				if (lastY == scrollView.getScrollY()) {
					if (handlercount > 2) {
						int bomPange = (int) AndroidUtils.dip2px(
								getApplicationContext(), 50);
						int height = ((ScrollView) scrollView).getChildAt(0)
								.getMeasuredHeight();
						int scrollViewMeasuredHeight = scrollView.getScrollY()
								+ scrollView.getHeight();

					} else {
						handler.sendMessageDelayed(
								handler.obtainMessage(touchEventId, scrollView),
								1);
						lastY = scrollView.getScrollY();
						handlercount++;
					}
				} else {
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, scrollView), 1);
					lastY = scrollView.getScrollY();
				}
			}
		}
	};

	private class GetRemoteChapterList extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showLoading("正在加载目录");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Becomes false only when no local directory can be loaded, even after a refresh
			// attempt.
			boolean loaded = true;
			String volumeBookId = params[0];
			// With no stored directory, a server refresh is tried first. Its failure is ignored;
			// the load below then throws and sets loaded to false.
			if (!ReaderApp.getInstance().getDirectoryManager().ifVolumesDirectoryExist(volumeBookId)) {
				try {
					ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(volumeBookId);
				} catch (ErrorMsgException e) {
					e.printStackTrace();
				}
			}
			try {
				// A copy the UI thread can walk while this thread drops and marks volumes.
				volumes = new CopyOnWriteArrayList<Volume>(ReaderApp.getInstance().getDirectoryManager().loadDirectoryInVolumes(volumeBookId));
				loaded = true;
			} catch (LocalDirectoryNotFoundException e) {
				e.printStackTrace();
				loaded = false;
			}

			// If the load threw, volumes keeps its previous list, which starts empty.
			if (volumes != null) {
				for (int i = 0; i < volumes.size(); i++) {
					Volume volume = volumes.get(i);
					// Volumes with this exact name are dropped. Decrementing i keeps the next
					// volume from being skipped: removing index 1 of 3 sets i to 0, and the loop
					// then visits the former index 2 as index 1.
					if (volume.getName().equals("作品相关")) {
						volumes.remove(volume);
						i--;
					} else {
						dynamicBuildChapterList(volumes.get(i));
						// One refresh is posted per processed volume, so the lists fill in while
						// the loop runs.
						mHanlder.sendEmptyMessage(0);
					}
				}
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading indicator may already be hidden by mHanlder, hence the check; a final
			// refresh is then posted.
			if (isLoadShowing()) {
				showLoading(false);
			}
			mHanlder.sendEmptyMessage(0);
			super.onPostExecute(result);
		}
	}

	/**
	 * A Handler built without a looper uses the looper of the thread that creates it, here the
	 * thread constructing the activity. As a result, background posts from GetRemoteChapterList
	 * run myUpdateView there.
	 */
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isLoadShowing()) {
				showLoading(false);
			}
			myUpdateView();
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit uses these animations.
		this.overridePendingTransition(R.anim.lin, R.anim.riout);
	}

	//本地书籍获取目录
	Handler loaclDirectoryhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with what 1 means local chapters are available, so the adapter reloads
			// from filePath; any other value shows the empty directory view.
			if (msg.what == 1) {
				directoryEmpty.setVisibility(View.GONE);
				localDirectioryAdapter.setDataSetChange(filePath);
			} else {
				directoryEmpty.setVisibility(View.VISIBLE);
			}
		}
	};
}
