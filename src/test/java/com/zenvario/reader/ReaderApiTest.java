/*
 * Exercises the readerapi layer in Robolectric against the app's SQLite database and storage
 * paths: shelf, book info, chapters, accounts, read records, downloads, auto sync, drafts, comment
 * markup and network and device helpers. The @Before method gets a device with emptied tables and
 * takes the shelf and book-info managers from the ReaderApp singleton. Helpers sign in by storing
 * account JSON in preferences and reloading it, add local books keyed by path, and read
 * userreadrecord rows directly. The threaded tests block a background worker inside an observer
 * callback with latches and check state while it is paused.
 */
package com.zenvario.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.content.AccountUtil;
import com.zenvario.readerapi.content.BookInfoManager;
import com.zenvario.readerapi.content.BookShelfManager;
import com.zenvario.readerapi.content.ContentService;
import com.zenvario.readerapi.content.DownloadManager;
import com.zenvario.readerapi.content.ShelfAutoSyncManager;
import com.zenvario.readerapi.content.ShelfSyncManager;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.db.DraftDelegate;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Draft;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.network.ConnectUtil;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.CommentUtil;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readerapi calls, each on data made here. */
@RunWith(RobolectricTestRunner.class)
public class ReaderApiTest {
	/**
	 * The application from AppLauncher.device, whose database tables are emptied for this test.
	 */
	private Application app;
	/**
	 * Shelf manager held by the ReaderApp singleton.
	 */
	private BookShelfManager shelf;
	/**
	 * Book-info manager held by the ReaderApp singleton.
	 */
	private BookInfoManager books;

	@Before
	public void device() throws Exception {
		app = AppLauncher.device();
		shelf = ReaderApp.getInstance().getBookShelfContentUtil();
		books = ReaderApp.getInstance().getBookInfoManager();
	}

	/** Signs in as the app does at start: from the account stored in the preferences. */
	private void login(String uid) {
		// Writes the stored-account JSON with error_code "0" and the given uid. commit writes
		// synchronously, so the loadAccount call after it reads the new value.
		app.getSharedPreferences("txtAppPrefs", Context.MODE_PRIVATE).edit().putString("account_v12", "{\"error_code\":\"0\",\"data\":{\"userName\":\"reader\","
				+ "\"tokenId\":\"t-1\",\"uid\":\"" + uid + "\",\"balance\":\"0\",\"paid\":0,\"total\":0}}").commit();
		ReaderApp.getInstance().getAccountUtil().loadAccount();
	}

	/**
	 * Uses the path as both book id and path, and the text after the last '/' as the name. The
	 * assert makes a test fail at setup if the shelf rejects the book.
	 */
	private ShelfBook local(String path, long lastRead) {
		ShelfBook book = new ShelfBook(BookInfo.BookType.BookType_Local);
		book.setBookName(path.substring(path.lastIndexOf('/') + 1));
		book.setBookPath(path);
		book.setBookId(path);
		book.setLastReadTime(lastRead);
		assertTrue(shelf.addLocalBookToShelf(book));
		return book;
	}

	/**
	 * Reads every userid stored for the book straight from userreadrecord. The list is sorted so
	 * that row order does not affect comparisons.
	 */
	private List<String> users(String bookId) {
		List<String> out = new ArrayList<String>();
		Cursor c = DBUtils.getIntstance(app).getReadableDatabase().rawQuery("select userid from userreadrecord where bookid=?", new String[] {bookId});
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		Collections.sort(out);
		return out;
	}

	/**
	 * addTxtBookToShelf rejects a Local-type book and returns false. Removing the local book
	 * deletes its shelf record, but its BookInfo row remains.
	 */
	@Test
	public void shelfAddsLocalAndTxtBooksFindsThemAndRemovesOnlyTheRecord() throws Exception {
		ShelfBook mine = local("/books/本地.txt", 1000);
		ShelfBook online = new ShelfBook(BookInfo.BookType.BookType_TXT);
		online.setBookId("9001");
		online.setBookName("在线书");

		assertTrue(shelf.addTxtBookToShelf(online));
		assertFalse(shelf.addTxtBookToShelf(mine));
		assertEquals(2, shelf.getBookCount());
		assertEquals("在线书", shelf.getShelfBookByBookId("9001").getBookName());
		assertEquals(BookInfo.BookType.BookType_Local, shelf.getShelfBookByBookPath("/books/本地.txt").getBookType());

		assertTrue(shelf.removeBookFromShelf(mine));
		assertNull(shelf.getShelfBookByBookPath("/books/本地.txt"));
		assertEquals(1, shelf.getBookCount());
		assertNotNull(books.getBookInfoByBookIdOrPath("/books/本地.txt"));
	}

	/**
	 * The read times rise with i, so newest first gives 4, 3, 2, 1, 0. Offset 2 with count 2 gives
	 * 2 and 1, and offset 4 gives only 0.
	 */
	@Test
	public void shelfPagesFromTheOffsetNewestReadFirst() {
		for (int i = 0; i < 5; i++) {
			local("/books/" + i + ".txt", 1700000000000L + i);
		}
		assertEquals(Arrays.asList("4.txt", "3.txt"), page(0, 2));
		assertEquals(Arrays.asList("2.txt", "1.txt"), page(2, 2));
		assertEquals(Arrays.asList("0.txt"), page(4, 2));
	}

	/**
	 * Loads one page into a new list and returns the book names in the order loaded.
	 */
	private List<String> page(int offset, int count) {
		List<ShelfBook> got = new ArrayList<ShelfBook>();
		shelf.loadShelfBooks(offset, count, got);
		List<String> names = new ArrayList<String>();
		for (ShelfBook b : got) {
			names.add(b.getBookName());
		}
		return names;
	}

	@Test
	public void shelfPageSaysWhetherRowsRemain() {
		for (int i = 0; i < 3; i++) {
			local("/books/p" + i + ".txt", 1000 + i);
		}
		List<ShelfBook> got = new ArrayList<ShelfBook>();
		assertTrue(shelf.loadShelfBooks(0, 2, got));
		assertFalse(shelf.loadShelfBooks(2, 2, got));
		assertFalse(shelf.loadShelfBooks(0, 3, got));
	}

	/**
	 * Two rounds build six new objects that share ids by type. Ending with three keys shows that
	 * equals and hashCode go by id within each type.
	 */
	@Test
	public void equalBooksChaptersAndShelfBooksAreOneKey() {
		Set<Object> keys = new HashSet<Object>();
		for (int i = 0; i < 2; i++) {
			BookInfo info = new BookInfo(BookInfo.BookType.BookType_TXT);
			info.setBookId("h-1");
			Chapter chapter = new Chapter();
			chapter.setId("c-1");
			ShelfBook book = new ShelfBook(BookInfo.BookType.BookType_Local);
			book.setBookId("/books/h.txt");
			keys.addAll(Arrays.asList(info, chapter, book));
		}
		assertEquals(3, keys.size());
	}

	/**
	 * With the file written first, getChapterFile resolves to BOOK_PATH/bookId/volumeId/id plus
	 * ".t".
	 */
	@Test
	public void chapterFileIsFoundUnderItsBookAndVolume() throws Exception {
		FileUtils.writeFromBuffer(GlobalConstants.BOOK_PATH + "/cf-1/v1", "c1.t", "正文".getBytes("UTF-8"));
		Chapter chapter = new Chapter();
		chapter.setBookId("cf-1");
		chapter.setVolumeId("v1");
		chapter.setId("c1");
		assertEquals(new File(GlobalConstants.BOOK_PATH + "/cf-1/v1", "c1.t"), chapter.getChapterFile());
	}

	/**
	 * The second uc id and the level icon URL must survive a save followed by a reload.
	 */
	@Test
	public void storedAccountKeepsItsSecondIdAndLevelIcon() {
		login("u42");
		AccountUtil account = ReaderApp.getInstance().getAccountUtil();
		account.getAccount().setUcId2("c7");
		account.getAccount().setUserLevelImgUrl("level.png");
		account.saveAccount();
		account.loadAccount();
		assertEquals("c7", account.getAccount().getUcId2());
		assertEquals("level.png", account.getAccount().getUserLevelImgUrl());
	}

	/**
	 * While logged out, the record is stored under userid "null". After login, the shelf no longer
	 * finds the book for the new user, and updating it again adds a second row under u42.
	 */
	@Test
	public void readRecordsAreKeptUnderNullWhenLoggedOutAndUnderTheUcIdWhenLoggedIn() {
		ShelfBook book = local("/books/记录.txt", 1000);
		book.setLastReadContent("2048");
		book.setLastReadTime(5000);
		assertTrue(shelf.updateUserReadRecord(book));
		assertEquals(Arrays.asList("null"), users("/books/记录.txt"));
		assertEquals("2048", shelf.getShelfBookByBookId("/books/记录.txt").getLastReadContent());

		login("u42");
		assertNull(shelf.getShelfBookByBookId("/books/记录.txt"));
		shelf.updateUserReadRecord(book);
		assertEquals(Arrays.asList("null", "u42"), users("/books/记录.txt"));
		assertEquals(1, shelf.getBookCount());
	}

	/**
	 * The nanoTime id gives this test its own folder under BOOK_PATH. The ".in" file lists three
	 * chapters in v1, and only c2 has a downloaded file, so the download info becomes last chapter
	 * c2 with one downloaded chapter, and the chapter count stays 3.
	 */
	@Test
	public void bookInfoIsStoredUpdatedRemovedAndCountsItsDownloadedChapters() throws Exception {
		String id = "info-" + System.nanoTime();
		BookInfo info = new BookInfo(BookInfo.BookType.BookType_TXT);
		info.setBookId(id);
		info.setBookName("山海");
		info.setChapterCount(3);
		books.insertBookInfo(info);
		info.setBookName("山海经");
		books.updateBookInfo(info);
		assertEquals("山海经", books.getBookInfoByBookIdOrPath(id).getBookName());

		FileUtils.writeFromBuffer(GlobalConstants.BOOK_PATH + "/" + id, id + ".in", ("{\"error_code\":\"0\",\"volumeList\":[{\"id\":\"v1\",\"name\":\"卷一\","
				+ "\"chapterList\":[{\"id\":\"c1\"},{\"id\":\"c2\"},{\"id\":\"c3\"}]}]}").getBytes("UTF-8"));
		FileUtils.writeFromBuffer(GlobalConstants.BOOK_PATH + "/" + id + "/v1", "c2.k1", "正文".getBytes("UTF-8"));
		books.updateBookDownloadInfo(id);
		BookInfo stored = books.getBookInfoByBookIdOrPath(id);
		assertEquals("c2", stored.getLastDownloadChapterID());
		assertEquals(1, stored.getUdpateChapterCount());
		assertEquals(3, stored.getChapterCount());

		books.removeBookInfo(id);
		assertNull(books.getBookInfoByBookIdOrPath(id));
	}

	/**
	 * Builds a task for the single chapter v1/c1 of the given book.
	 */
	private static DownloadManager.DownloadTask task(String bookId) {
		Chapter c = new Chapter();
		c.setVolumeId("v1");
		c.setId("c1");
		return DownloadManager.DownloadTask.getNewDownloadTask(bookId, Collections.singletonList(c));
	}

	/**
	 * The first task's worker is held inside its MSG_SHOW_TOAST callback, and only that first
	 * toast blocks. The q-2 task, added while it is held, must reach zero chapters left within 3
	 * s. Then a book with no BookInfo row must leave isDownloading false within 5 s.
	 */
	@Test
	public void queuedBookGetsItsOwnWorkerAndABookWithoutInfoFreesItsSlot() throws Exception {
		for (String id : new String[] {"q-1", "q-2"}) {
			BookInfo info = new BookInfo(BookInfo.BookType.BookType_TXT);
			info.setBookId(id);
			books.insertBookInfo(info);
		}
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch resume = new CountDownLatch(1);
		DownloadManager downloads = new DownloadManager(app);
		downloads.registerObserver(new DownloadManager.IDownloadMsgCallBack() {
			public void handle(int msg, Object obj) {
				if (msg == DownloadManager.MSG_SHOW_TOAST && held.getCount() > 0) {
					held.countDown();
					try {
						resume.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		downloads.addDownloadTask(task("q-1"));
		assertTrue(held.await(5, TimeUnit.SECONDS));
		DownloadManager.DownloadTask second = task("q-2");
		downloads.addDownloadTask(second);
		for (int i = 0; i < 30 && second.getNeedDownloadChapterCount() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, second.getNeedDownloadChapterCount());
		resume.countDown();

		downloads.addDownloadTask(task("no-info"));
		for (int i = 0; i < 50 && downloads.isDownloading(); i++) {
			Thread.sleep(100);
		}
		assertFalse(downloads.isDownloading());
	}

	/**
	 * The observer records the thread that calls doSyncOk, gives it an uncaught-exception handler
	 * and blocks it. stopWork runs while that thread is blocked. Once released, the thread must
	 * end within 5 s without throwing.
	 */
	@Test
	public void autoSyncStoppedDuringASyncEndsItsThreadWithoutError() throws Exception {
		ReaderApp.getInstance().getShelfAutoSyncManager().stopWork(); // its own first check would sync and date the next
		login("u42");
		final CountDownLatch syncing = new CountDownLatch(1);
		final CountDownLatch resume = new CountDownLatch(1);
		final Thread[] looper = new Thread[1];
		final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		ShelfAutoSyncManager auto = new ShelfAutoSyncManager(app);
		auto.setSyncShelfObserver(new ShelfSyncManager.ISyncShelfNotify() {
			public void doSyncOk() {
				looper[0] = Thread.currentThread();
				looper[0].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						thrown.add(e);
					}
				});
				syncing.countDown();
				try {
					resume.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}

			public void doSyncFailed(String errorMsg) {
			}
		});
		auto.startWork();
		assertTrue(syncing.await(5, TimeUnit.SECONDS));
		auto.stopWork();
		resume.countDown();
		looper[0].join(5000);
		assertFalse(looper[0].isAlive());
		assertEquals(Collections.emptyList(), thrown);
	}

	/**
	 * Saving the same Draft twice leaves one row and one content path. The word count "12" is the
	 * length of the second content, punctuation included: 5 + 1 + 5 + 1.
	 */
	@Test
	public void draftIsSavedToItsFileAndResavedUnderTheSamePath() throws Exception {
		ContentService service = new ContentService(app);
		Draft draft = new Draft();
		draft.setDraftName("第一稿");
		draft.setContent("春眠不觉晓");
		service.saveDraftToDraftBox(draft);
		draft.setContent("春眠不觉晓，处处闻啼鸟。");
		service.saveDraftToDraftBox(draft);

		DraftDelegate drafts = DBUtils.getIntstance(app).draftDelegate;
		assertEquals(1, drafts.getDrafts().size());
		assertEquals("12", drafts.getDraftByPath(draft.getStrContentPath()).getStrWordCount());
		assertEquals("春眠不觉晓，处处闻啼鸟。", FileUtils.readFiletoString(draft.getStrContentPath()));
	}

	@Test
	public void commentMarkupWithOddNamesTitlesAndLevelsIsFiltered() throws Exception {
		assertEquals("好书@小(明.$1&nbsp;读《三体(上)$2》", CommentUtil.commentContentFilter("[fanslevel=]好书[@=小(明.$1:42]读[book=三体(上)$2:7]"));
		Thread at = new Thread(() -> CommentUtil.getAtMsg("@" + "书".repeat(20000)));
		at.setDaemon(true);
		at.start();
		at.join(5000);
		assertFalse(at.isAlive());
	}

	/**
	 * A URL with a space must raise ErrorMsgException from each of the three request methods. The
	 * private nested proxy client is built by reflection, and its target must take host, port 8080
	 * and scheme from the URL, not from the proxy.
	 */
	@Test
	public void badUrlsAreErrorsAndTheProxyTargetKeepsItsPort() throws Exception {
		ConnectUtil net = new ConnectUtil(app);
		assertThrows(ErrorMsgException.class, () -> net.get("http://a b/"));
		assertThrows(ErrorMsgException.class, () -> net.getNew("http://a b/"));
		assertThrows(ErrorMsgException.class, () -> net.get("http://a b/", 1000, 1000));
		Constructor<?> proxy = Class.forName("com.zenvario.readerapi.network.ConnectUtil$DefaultHttpClientSupportedProxy").getDeclaredConstructor(String.class, HttpHost.class);
		proxy.setAccessible(true);
		Method target = proxy.getDeclaringClass().getMethod("getProxyTarget");
		target.setAccessible(true);
		assertEquals(new HttpHost("books.example", 8080, "http"), target.invoke(proxy.newInstance("http://books.example:8080/a", new HttpHost("proxy.example", 3128))));
	}

	/**
	 * Without phone-state permission, getAutoUserPwd must still return a value, and two calls must
	 * return different values. With the mobile network info cleared, checkGprsStatus must report
	 * false.
	 */
	@Test
	public void autoAccountAndMobileStatusWithoutPhoneIdOrMobileNetwork() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9a3f41c2d07be615");
		String pwd = AndroidUtils.getAutoUserPwd(app);
		assertNotNull(pwd);
		assertNotEquals(pwd, AndroidUtils.getAutoUserPwd(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(new AndroidUtils() {}.checkGprsStatus(app));
	}

	@Test
	public void downloadTaskTellsItsObserversAndCanBeCancelled() throws Exception {
		BookInfo info = new BookInfo(BookInfo.BookType.BookType_TXT);
		info.setBookId("dl-1");
		info.setBookName("下载书");
		books.insertBookInfo(info);
		List<Chapter> chapters = new ArrayList<Chapter>();
		for (String id : new String[] {"c1", "c2"}) {
			Chapter c = new Chapter();
			c.setVolumeId("v1");
			c.setId(id);
			chapters.add(c);
		}
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		final CountDownLatch resume = new CountDownLatch(1);
		final CountDownLatch last = new CountDownLatch(1);
		DownloadManager downloads = new DownloadManager(app);
		downloads.registerObserver(new DownloadManager.IDownloadMsgCallBack() {
			public void handle(int msg, Object obj) {
				// Records the message code followed by the book id for a BookInfo, or the object's
				// text otherwise.
				heard.add(msg + (obj instanceof BookInfo ? ((BookInfo) obj).getBookId() : obj.toString()));
				try {
					if (msg == DownloadManager.MSG_SHOW_TOAST) {
						done.countDown();
						resume.await(5, TimeUnit.SECONDS);
					} else {
						last.countDown();
					}
				} catch (InterruptedException e) {
				}
			}
		});

		downloads.addDownloadTask(DownloadManager.DownloadTask.getNewDownloadTask("dl-1", chapters));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(downloads.checkBookIsDownloadingById("dl-1"));
		assertTrue(downloads.isDownloading());
		downloads.cancelTaskByBookId("dl-1");
		assertFalse(downloads.checkBookIsDownloadingById("dl-1"));
		assertFalse(downloads.isDownloading());
		resume.countDown();
		assertTrue(last.await(5, TimeUnit.SECONDS));
		// Expected sequence: message 3 carries the completion text and blocks. While it is
		// blocked, the book counts as downloading until it is cancelled. After release, message 1
		// arrives with the BookInfo for dl-1.
		assertEquals(Arrays.asList("3<<下载书>>下载任务完成", "1dl-1"), heard);
	}

	/**
	 * The account starts logged out and logs in from stored preferences. loginOut clears it, so
	 * the uc id reads "null", and a new AccountUtil reading the same preferences also finds no
	 * login.
	 */
	@Test
	public void storedAccountIsLoggedInUntilLoginOut() {
		AccountUtil account = ReaderApp.getInstance().getAccountUtil();
		assertFalse(account.isLogined());
		login("u42");
		assertTrue(account.isLogined());
		assertEquals("u42", account.getUcId());

		assertTrue(account.loginOut());
		assertFalse(account.isLogined());
		assertEquals("null", account.getUcId());
		assertFalse(new AccountUtil(app).isLogined());
	}
}
