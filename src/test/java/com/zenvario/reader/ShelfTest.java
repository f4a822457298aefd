/*
 * Exercises the bookshelf screen and the local storage browser under Robolectric, with book files
 * written to disk and shelf records added directly through BookShelfManager before AppLauncher
 * starts the app. Each test begins in device(), which resets the app, clears the shelf's static
 * last-read fields and resolves the storage root. Helpers lay out ListView rows so they can be
 * read and clicked. Tests then follow each started intent through AppLauncher.nextStarted, which
 * carries them from the shelf to the reader, the browser or the jump screen. When another screen
 * returns, the shelf is paused and resumed by hand so that it reloads.
 */
package com.zenvario.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BookShelfActivity;
import com.zenvario.reader.ui.JumpActivity;
import com.zenvario.reader.ui.LocalSDCardBookActivity;
import com.zenvario.reader.ui.MainActivity;
import com.zenvario.readerapi.content.BookShelfManager;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telnorix.ui.TextReaderActivity;

/** The bookshelf and the storage browser, run from the launcher on books made here. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * Storage root from FileUtils.getSDPath; tests write the files that the browser lists and the
	 * reader opens here.
	 */
	private File root;
	/**
	 * The app's own shelf manager, so records added here are the ones the shelf screen loads.
	 */
	private BookShelfManager shelf;

	@Before
	public void device() throws Exception {
		// Runs before ReaderApp.getInstance() is read on the next line.
		AppLauncher.device();
		shelf = ReaderApp.getInstance().getBookShelfContentUtil();
		// These fields are static, so without this a book read in one test would still be the
		// last-read book in the next.
		BookShelfActivity.lastReadBookId = null;
		BookShelfActivity.lastReadLocalPath = null;
		root = new File(FileUtils.getSDPath());
	}

	private static File txt(File dir, String name) throws Exception {
		// Writes a two-line chapter in UTF-8 with CRLF line endings and returns the canonical
		// file, so every later path comparison uses the resolved path.
		return AppLauncher.write(new File(dir, name), "第一章 开始\r\n从前有座山，山里有座庙。\r\n".getBytes("UTF-8")).getCanonicalFile();
	}

	/** Puts a local book on the shelf as the storage browser does, each newer than the last. */
	private void shelve(String path, long lastRead) {
		// The id is the path itself, so a local record is keyed by its file. lastRead fixes the
		// shelf order, newest first: in tappedBook... the book shelved with now sits above the one
		// shelved with now - 1000.
		ShelfBook book = new ShelfBook(BookInfo.BookType.BookType_Local);
		book.setBookName(new File(path).getName());
		book.setBookPath(path);
		book.setBookId(path);
		book.setLastReadTime(lastRead);
		shelf.addLocalBookToShelf(book);
	}

	private static ListView list(Activity a, int id) {
		ListView list = a.findViewById(id);
		// Without populateItems a Robolectric ListView has no child rows, so getChildAt would
		// return null.
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> names(ListView list, int textId) {
		List<String> names = new ArrayList<String>();
		// Rows without the given TextView (footers, headings) are skipped, so an index into the
		// result matches getChildAt only while no skipped row comes before it.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(textId);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static View title(Activity a, int id) {
		return a.getWindow().getDecorView().findViewById(id);
	}

	/**
	 * Pausing and then resuming runs the shelf's reload after another activity was in front;
	 * settle then runs the queued main-thread work. The cast means only a BookShelfActivity may be
	 * passed.
	 */
	private static void resume(Activity a) throws Exception {
		((BookShelfActivity) a).onPause();
		((BookShelfActivity) a).onResume();
		AppLauncher.settle();
	}

	@Test
	public void shelfShowsTwentyBooksThenLoadsTheRestWithItsBanner() throws Exception {
		// Book i is i ms older than book 0, which gives a strict newest-first order.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 25; i++) {
			shelve("/books/" + i + ".txt", now - i);
		}
		Activity a = AppLauncher.launch();
		ListView list = list(a, R.id.book_list);

		// 25 books show as 20 rows plus one footer. Clicking the footer, which is the last child,
		// loads the remaining 5 and drops the footer: 25 rows and 0 footers.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(25, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void deleteAsksThenRemovesRecordAndFilesAndPagingSkipsNoBook() throws Exception {
		// The local books are dated at least 100 ms back; the online book, added next with no read
		// time, is asserted to be row 0.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 21; i++) {
			shelve("/books/" + i + ".txt", now - 100 - i);
		}
		ShelfBook online = new ShelfBook(BookInfo.BookType.BookType_TXT);
		online.setBookId("9001");
		online.setBookName("在线书");
		shelf.addTxtBookToShelf(online);
		// The online book's cache folder. Its removal is the sign that the delete's background
		// work has finished.
		File files = new File(GlobalConstants.BOOK_PATH + "/9001");
		txt(files, "9001.in");
		Activity a = AppLauncher.launch();
		ListView list = list(a, R.id.book_list);
		assertEquals("在线书", names(list, R.id.book_shift_bookname).get(0));

		// The row count before the delete is kept, to show that the adapter is unchanged until the
		// main looper runs.
		int rows = list.getAdapter().getCount();
		list.getChildAt(0).findViewById(R.id.book_shift_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_img).performClick();
		// Polls up to 250 times at 20 ms, about 5 s in all, for the folder to vanish.
		for (int i = 0; i < 250 && files.exists(); i++) {
			Thread.sleep(20);
		}
		// the delete's worker is done; the list the ListView reads changes only on the UI thread
		assertEquals(rows, list.getAdapter().getCount());
		// Running the queued main-thread work applies the delete to the list and the database.
		AppLauncher.settle();

		assertNull(shelf.getShelfBookByBookId("9001"));
		assertNull(ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath("9001"));
		assertFalse(files.exists());
		// 21 local books remain, shown as 20 rows plus the footer. The footer click must yield all
		// 21, so removing row 0 made the next page skip no book.
		list = list(a, R.id.book_list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void tappedBookOpensInTheReaderAndComesBackNamedOnTop() throws Exception {
		File first = txt(root, "甲.txt");
		File last = txt(root, "乙.txt");
		long now = System.currentTimeMillis();
		shelve(first.getPath(), now);
		shelve(last.getPath(), now - 1000);
		Activity a = AppLauncher.launch();
		ListView list = list(a, R.id.book_list);
		assertEquals("乙", names(list, R.id.book_shift_bookname).get(1));

		// Taps row 1, the older book. The started intent must target the reader and carry a
		// ReadIntent under "ChapterIntent" with that file's path.
		shadowOf(list).performItemClick(1);
		Intent open = AppLauncher.nextStarted();
		assertEquals(TextReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(last.getPath(), ((ReadIntent) open.getSerializableExtra("ChapterIntent")).getPath());
		Activity reader = AppLauncher.start(open);
		// Back from the reader, then the shelf reloads: the book just read moves to row 0 and its
		// name fills the last-read label.
		reader.onBackPressed();
		resume(a);

		list = list(a, R.id.book_list);
		assertEquals("乙", names(list, R.id.book_shift_bookname).get(0));
		assertEquals("乙", ((TextView) a.findViewById(R.id.txt_last_read)).getText().toString());
	}

	@Test
	public void signedOutSyncAsksToLogInAndHidesTheProgressBar() throws Exception {
		BookShelfActivity a = (BookShelfActivity) AppLauncher.launch();
		// Checks that showProgressbar toggles the state that isProgressbarShowing reports, then
		// hides the bar again before syncing.
		a.showProgressbar(true);
		assertTrue(a.isProgressbarShowing());
		a.showProgressbar(false);

		// Sync with no signed-in user. After the main looper idles, the title progress bar is GONE
		// and the latest dialog holds the login prompt.
		a.doSyncShelf(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, title(a, R.id.base_progressbar).getVisibility());
		assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("用户ID已失效，请重新登录才能获取正确的用户ID,是否登录?"));
	}

	@Test
	public void bookWhoseFileIsGoneIsOfferedForRemoval() throws Exception {
		// A shelf record whose file was never written.
		shelve(new File(root, "gone.txt").getPath(), System.currentTimeMillis());
		Activity a = AppLauncher.launch();
		ListView list = list(a, R.id.book_list);

		// Tapping it starts nothing. The right button of the dialog that appears removes the book
		// instead.
		shadowOf(list).performItemClick(0);
		assertNull(AppLauncher.nextStarted());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_img).performClick();

		// A sum of 0 proves that the record and the adapter are both empty.
		assertEquals(0, shelf.getBookCount() + list.getAdapter().getCount());
		assertNull(shelf.getShelfBookByBookPath(new File(root, "gone.txt").getPath()));
	}

	@Test
	public void aboutOpensItsLink() throws Exception {
		Activity a = AppLauncher.launch();
		// The left title button starts an ACTION_VIEW intent for a fixed address.
		title(a, R.id.base_tv_left).performClick();

		Intent view = AppLauncher.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://about.example/readme", view.getDataString());
	}

	@Test
	public void storageBrowserWalksFoldersFoldersFirst() throws Exception {
		// books holds one folder and three files, one of them (.doc) not a book type.
		File books = new File(root, "books");
		new File(books, "Sub").mkdirs();
		txt(books, "b.txt");
		txt(books, "A.epub");
		txt(books, "notes.doc");
		Activity a = AppLauncher.launch();
		// The right title button opens the browser, which starts at the storage root.
		title(a, R.id.base_btn_func).performClick();
		Activity browser = AppLauncher.start(AppLauncher.nextStarted());
		assertEquals(LocalSDCardBookActivity.class, browser.getClass());
		assertEquals(root.getPath(), ((TextView) browser.findViewById(R.id.txt_file_path)).getText().toString());

		ListView list = list(browser, R.id.local_book_list);
		// Tapping a folder row's name enters it. The listing shows the folder first, then A.epub
		// and b.txt, and leaves out notes.doc.
		list.getChildAt(names(list, R.id.txt_item_name).indexOf("books")).findViewById(R.id.txt_item_name).performClick();
		assertEquals(List.of("Sub", "A.epub", "b.txt"), names(list(browser, R.id.local_book_list), R.id.txt_item_name));

		// local_prev goes back up a level, where books is listed again.
		browser.findViewById(R.id.local_prev).performClick();
		assertTrue(names(list(browser, R.id.local_book_list), R.id.txt_item_name).contains("books"));
	}

	@Test
	public void addIconPutsAFileOnTheShelfOnce() throws Exception {
		File book = txt(root, "山.txt");
		Activity a = AppLauncher.launch();
		title(a, R.id.base_btn_func).performClick();
		Activity browser = AppLauncher.start(AppLauncher.nextStarted());
		ListView list = list(browser, R.id.local_book_list);
		View row = list.getChildAt(names(list, R.id.txt_item_name).indexOf("山.txt"));

		// The first tap adds the file and toasts success. The second tap toasts a different
		// message and adds no second record, since the shelf then lists exactly one row, named
		// without its extension.
		row.findViewById(R.id.img_add_local).performClick();
		assertEquals(a.getString(R.string.reader_add_local_success), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.img_add_local).performClick();
		assertEquals(a.getString(R.string.reader_add_local_continue), ShadowToast.getTextOfLatestToast());
		browser.finish();
		resume(a);

		assertEquals(List.of("山"), names(list(a, R.id.book_list), R.id.book_shift_bookname));
		assertEquals(book.getPath(), shelf.getShelfBookByBookPath(book.getPath()).getBookPath());
	}

	@Test
	public void tappedFileNameOpensInTheReaderWithoutShelving() throws Exception {
		File book = txt(root, "水.txt");
		// The browser is started on its own, with AppLauncher.device() as the intent's context.
		// Tapping a file name reads the file but leaves no shelf record.
		Activity browser = AppLauncher.start(new Intent(AppLauncher.device(), LocalSDCardBookActivity.class));
		ListView list = list(browser, R.id.local_book_list);
		list.getChildAt(names(list, R.id.txt_item_name).indexOf("水.txt")).findViewById(R.id.txt_item_name).performClick();

		Intent open = AppLauncher.nextStarted();
		assertEquals(TextReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(book.getPath(), ((ReadIntent) open.getSerializableExtra("ChapterIntent")).getPath());
		assertNull(shelf.getShelfBookByBookPath(book.getPath()));
	}

	@Test
	public void fileManagerFromTheJumpScreenBrowsesStorage() throws Exception {
		txt(root, "云.txt");
		// The jump screen's file-manager button starts MainActivity, which shows the local book
		// list with the file at the root.
		Activity jump = Robolectric.buildActivity(JumpActivity.class).setup().get();
		jump.findViewById(R.id.btn_jump_file_manager).performClick();
		Intent next = AppLauncher.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity manager = AppLauncher.start(next);
		assertNotNull(manager.findViewById(R.id.local_book_list));
		assertTrue(names(list(manager, R.id.local_book_list), R.id.txt_item_name).contains("云.txt"));
	}
}
