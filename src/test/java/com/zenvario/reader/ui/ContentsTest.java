/*
 * Drives the reader's contents, bookmark and chapter-list screens with books built on disk. The
 * local books are GBK text of numbered chapters. The online books have their directory JSON and
 * chapter files written into the cache, are shelved by AddBookToShelfTask and are tapped open from
 * the shelf. Helpers tap the page with raw touch events, open the menu and the contents screen,
 * and hand the contents screen's choice back to the live reader controller. Tests assert on the
 * reader's current chapter id, byte position and first shown line.
 */
package com.zenvario.reader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zenvario.reader.AppLauncher;
import com.zenvario.reader.R;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.view.AddBookToShelfTask;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.core.PathHolder;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.data.HistoryManagement;
import org.telnorix.data.SharedPreferenceHelper;
import org.telnorix.ui.TextReaderActivity;

/** Contents, bookmarks and online books read from their cached files, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

	/** A GBK book of n chapters headed 第N章 风起, twelve lines each. */
	static byte[] book(int n) throws Exception {
		// With upTo at 99 every chapter is kept for n below 99. GBK is the encoding the byte
		// offsets in the tests are measured in.
		return text(n, 99).getBytes("GBK");
	}

	static String text(int n, int upTo) {
		StringBuilder sb = new StringBuilder();
		// upTo is exclusive: text(6, 4) holds chapters 1 to 3, so its GBK length is the byte
		// offset where chapter 4 begins.
		for (int c = 1; c <= n && c < upTo; c++) {
			sb.append("第").append(c).append("章 风起\r\n");
			for (int l = 0; l < 12; l++) {
				// Each line ends with its chapter and line number, so no two lines are alike.
				sb.append("　　山高水长，天地悠悠，人在其中，风吹过林间").append(c).append('-').append(l).append("。\r\n");
			}
		}
		return sb.toString();
	}

	/** The intent the storage browser sends to read a local file. */
	static ActivityController<TextReaderActivity> readLocal(File f) throws Exception {
		// Only the path and name are set, with the local book type and ST_LOCALFILE as the source.
		ShelfBook book = new ShelfBook(BookInfo.BookType.BookType_Local);
		book.setBookPath(f.getAbsolutePath());
		book.setBookName(f.getName());
		ReadIntent ri = new ReadIntent();
		ri.setShelfBook(book);
		ri.setSourceType(SOURCE_TYPE.ST_LOCALFILE);
		Bundle b = new Bundle();
		b.putSerializable("ChapterIntent", ri);
		return read(new Intent(RuntimeEnvironment.getApplication(), TextReaderActivity.class).putExtras(b));
	}

	static ActivityController<TextReaderActivity> read(Intent intent) throws Exception {
		// setup runs create, start and resume; settle then drains queued work before the
		// controller is returned.
		ActivityController<TextReaderActivity> rc = Robolectric.buildActivity(TextReaderActivity.class, intent).setup();
		AppLauncher.settle();
		return rc;
	}

	static void tap(View v, float x, float y) throws Exception {
		// A DOWN and an UP at the same point 50 ms apart make a tap. After settling, the clock
		// moves on 2 s so delayed tasks posted by the tap also run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppLauncher.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Opens the menu, then taps its catalog button; returns the contents page. */
	static Activity contents(TextReaderActivity r) throws Exception {
		// The catalog button lives in the menu's bottom bar, so the menu must be open first.
		menu(r, true);
		r.findViewById(R.id.reader_bottom_control_catalog).performClick();
		return AppLauncher.start(AppLauncher.nextStarted());
	}

	static boolean shown(View root, int id) {
		View v = root.findViewById(id);
		return v != null && v.isShown();
	}

	/** Taps the right edge of the page (closing the bottom bar first) until the chapter changes or the VIP page shows. */
	static void forwardPastChapter(TextReaderActivity r) throws Exception {
		View root = r.getWindow().getDecorView();
		// view_cover_content shows while the menu is open; a centre tap closes it so that the edge
		// taps turn pages.
		if (shown(root, R.id.view_cover_content)) {
			tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
		}
		String id = r.reader.contentChapter.getId();
		// At most 30 taps at 90% of the width. The loop stops once the chapter id changes or the
		// VIP page shows, and returns quietly otherwise, leaving the check to the caller.
		for (int i = 0; i < 30 && id.equals(r.reader.contentChapter.getId()) && !r.isVipOnShow(); i++) {
			tap(root, root.getWidth() * 0.9f, root.getHeight() / 2f);
		}
	}

	/** The first line of the page shown. */
	static String top(TextReaderActivity r) {
		// Takes the page text from offset 0, trims it, then keeps its first line, trimmed again.
		return r.reader.getText(0).strip().split("\n")[0].strip();
	}

	static void click(View row, int id) throws Exception {
		row.findViewById(id).performClick();
	}

	/** Delivers the intent the app just started to the singleTask reader. */
	static void back(ActivityController<TextReaderActivity> rc) throws Exception {
		// newIntent delivers the intent to the existing reader instead of building a new activity,
		// so the reader's state is kept.
		Intent next = AppLauncher.nextStarted();
		assertEquals(TextReaderActivity.class.getName(), next.getComponent().getClassName());
		rc.newIntent(next);
		AppLauncher.settle();
	}

	static String chapterJson(String id, String name, boolean free) {
		// A free chapter gets price "0" and isVip "N"; a paid one gets "20" and "Y". That 20 is
		// the price shown on the subscribe button.
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"chapterPrice\":\"" + (free ? "0" : "20")
				+ "\",\"wordCount\":\"900\",\"isFree\":\"" + free + "\",\"isVip\":\"" + (free ? "N" : "Y") + "\",\"isSub\":\"false\"}";
	}

	static byte[] chapterText(String word, int lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < lines; l++) {
			// Lines end with "\n" only. readOnline gives c2 40 lines and the other chapters 3 or
			// 4.
			sb.append("　　").append(word).append("，山高水长，天地悠悠，人在其中").append(l).append("。\n");
		}
		return sb.toString().getBytes("UTF-8");
	}

	/**
	 * An online book from its cached files (作品相关 with 序言, then 正文 with two free chapters and a VIP
	 * one), put on the shelf as AddBookToShelfTask does, tapped on the shelf; returns the reader.
	 */
	static ActivityController<TextReaderActivity> readOnline(String id) throws Exception {
		Activity shelf = AppLauncher.launch();
		File dir = new File(GlobalConstants.BOOK_PATH, id);
		// Directory: volume v0 holds c0, and volume v1 holds free c1 and c2 and paid c3. Each
		// chapter file lives at <volume>/<chapter>.k1 beside the .in file.
		AppLauncher.write(new File(dir, id + ".in"), ("{\"error_code\":\"0\",\"volumeList\":["
				+ "{\"id\":\"v0\",\"name\":\"作品相关\",\"chapterList\":[" + chapterJson("c0", "序言", true) + "]},"
				+ "{\"id\":\"v1\",\"name\":\"正文\",\"chapterList\":[" + chapterJson("c1", "第一章 出山", true) + ","
				+ chapterJson("c2", "第二章 入城", true) + "," + chapterJson("c3", "第三章 夜雨", false) + "]}]}").getBytes("UTF-8"));
		AppLauncher.write(new File(dir, "v0/c0.k1"), chapterText("序言", 3));
		AppLauncher.write(new File(dir, "v1/c1.k1"), chapterText("出山", 4));
		AppLauncher.write(new File(dir, "v1/c2.k1"), chapterText("入城", 40));
		AppLauncher.write(new File(dir, "v1/c3.k1"), chapterText("夜雨", 4));
		ShelfBook book = new ShelfBook(BookInfo.BookType.BookType_TXT);
		book.setBookId(id);
		book.setBookName("山河");
		// The task's work finishes only after settle. A fresh shelf is then started so it loads
		// the new record, and its row 0 is tapped.
		new AddBookToShelfTask(shelf, book, false).execute();
		AppLauncher.settle();
		Activity reopenedShelf = AppLauncher.start(new Intent(shelf, BookShelfActivity.class));
		ListView books = reopenedShelf.findViewById(R.id.book_list);
		books.performItemClick(books.getChildAt(0), 0, 0);
		return read(AppLauncher.nextStarted());
	}

	static List<String> ids(List<Chapter> chapters) {
		List<String> out = new ArrayList<String>();
		for (Chapter c : chapters) {
			out.add(c.getId());
		}
		return out;
	}

	@Test
	public void localContentsFoundAndJumpedTo() throws Exception {
		AppLauncher.launch();
		// Thirty chapter headings, so the contents list must hold 30 entries.
		File f = AppLauncher.write(new File(FileUtils.getSDPath(), "books/tian.txt"), book(30));
		ActivityController<TextReaderActivity> rc = readLocal(f);
		TextReaderActivity r = rc.get();

		Activity contents = contents(r);
		ListView list = contents.findViewById(R.id.reader_setting_more_directiory_list);
		assertEquals(30, list.getCount());
		assertEquals("第1章 风起", AppLauncher.texts(list).get(0));
		// the quick-scroll handle dragged to the bottom brings the last chapter into view
		View handle = contents.findViewById(R.id.quickscroll);
		// A tap near the bottom of the quick-scroll handle must bring the last entry, position 29,
		// into view.
		tap(handle, handle.getWidth() / 2f, handle.getHeight() - 1);
		assertEquals(29, list.getLastVisiblePosition());
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("第30章 风起", AppLauncher.texts(last).get(0));
		click(last, R.id.loacl_directory_item_name_lay);
		back(rc);
		// Choosing an entry finishes the contents screen and sends the reader to chapter 30's
		// heading.
		assertTrue(contents.isFinishing());
		assertEquals("第30章 风起", top(r));

		// a second open lists the saved .chapters file as it is; its first entry opens at the book's start
		File saved = new File(PathHolder.MARKPOINT, f.getAbsolutePath().hashCode() + ".chapters");
		// The saved chapter list is named by the hash of the file's absolute path. Its
		// modification time is pinned, and it stays unchanged after the second listing, so that
		// listing read the file without rewriting it.
		assertTrue(saved.setLastModified(1000000000000L));
		list = contents(r).findViewById(R.id.reader_setting_more_directiory_list);
		assertEquals(30, list.getCount());
		assertEquals(1000000000000L, saved.lastModified());
		click(list.getChildAt(0), R.id.loacl_directory_item_name_lay);
		back(rc);
		assertEquals("第1章 风起", top(r));
	}

	/** Taps the page's centre until the menu is open (or closed); returns the top-right bookmark icon shown. */
	static int menu(TextReaderActivity r, boolean open) throws Exception {
		View root = r.getWindow().getDecorView();
		// At most three centre taps, stopping once the menu's shown state matches open.
		for (int i = 0; i < 3 && shown(root, R.id.view_cover_content) != open; i++) {
			tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
		}
		// Reports which bookmark icon the menu shows, or 0 if neither does.
		return shown(root, R.id.reader_add_bookmark) ? R.id.reader_add_bookmark
				: shown(root, R.id.reader_delete_bookmark) ? R.id.reader_delete_bookmark : 0;
	}

	@Test
	public void bookmarksMadeFromTheMenuListedOpenedAndDeleted() throws Exception {
		AppLauncher.launch();
		File f = AppLauncher.write(new File(FileUtils.getSDPath(), "books/mark.txt"), book(6));
		ActivityController<TextReaderActivity> rc = readLocal(f);
		TextReaderActivity r = rc.get();
		View root = r.getWindow().getDecorView();
		// The byte offset where chapter 4 starts, used as the page to mark.
		int fourth = text(6, 4).getBytes("GBK").length;
		// jumpTo moves the position and finishJump completes the move, so that getPosition reads
		// fourth afterwards.
		r.reader.jumpTo(fourth);
		r.reader.finishJump();
		// the bottom bar's bookmark button is hidden from API 28 on; the menu's top-right icon marks the page
		assertEquals(R.id.reader_add_bookmark, menu(r, true));
		assertNotEquals(View.VISIBLE, r.findViewById(R.id.reader_bottom_control_bookmark).getVisibility());
		r.findViewById(R.id.reader_add_bookmark).performClick();
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		// After adding a mark, the icon switches to delete and stays so across closing and
		// reopening the menu.
		assertEquals(R.id.reader_delete_bookmark, menu(r, true));
		menu(r, false);
		assertEquals(R.id.reader_delete_bookmark, menu(r, true));
		r.findViewById(R.id.reader_delete_bookmark).performClick();
		// Deleting the only mark leaves loadBookMarks returning null for the file.
		assertNull(BookMarkManagement.loadBookMarks(f.getAbsolutePath()));
		assertEquals(R.id.reader_add_bookmark, menu(r, true));
		r.findViewById(R.id.reader_add_bookmark).performClick();
		menu(r, false);
		// Up to three taps at 10% of the width turn back until the position leaves fourth; there
		// the add icon shows, since the mark is on a later page.
		for (int i = 0; i < 3 && r.reader.getPosition() == fourth; i++) {
			tap(root, root.getWidth() * 0.1f, root.getHeight() / 2f);
		}
		assertTrue(r.reader.getPosition() < fourth);
		assertEquals(R.id.reader_add_bookmark, menu(r, true));

		Activity contents = contents(r);
		ViewPager pager = contents.findViewById(R.id.reader_setting_more_viewpager);
		contents.findViewById(R.id.reader_setting_more_bookmark).performClick();
		AppLauncher.settle();
		// The bookmark tab is page 1 of the pager.
		assertEquals(1, pager.getCurrentItem());
		ListView marks = contents.findViewById(R.id.reader_setting_more_bookmark_list);
		assertEquals(1, marks.getCount());
		// The percentage in hundredths. For example, fourth = 2000 in a 10000-byte file gives 2000
		// * 10000 / 10000 = 2000, which prints as "20.00%".
		long percent = fourth * 10000L / f.length();
		String row = AppLauncher.texts(marks).get(0);
		// The row starts with that percentage and shows chapter 4's heading on an indented line.
		assertTrue(row, row.startsWith(String.format("%d.%02d%%", percent / 100, percent % 100)) && row.contains("\n　　第4章 风起"));
		click(marks.getChildAt(0), R.id.bookmark_item_name_lay);
		back(rc);
		// Opening the mark returns to exactly the marked byte.
		assertEquals(fourth, r.reader.getPosition());

		// an online book's bookmark, listed under its volume, opens its chapter
		rc = readOnline("7101");
		// The online mark is made at c1's start, and the reader then moves on to c2. The bookmark
		// list shows the volume heading row, then the mark as the chapter name, "--" and the
		// percentage.
		r = rc.get();
		assertEquals(R.id.reader_add_bookmark, menu(r, true));
		r.findViewById(R.id.reader_add_bookmark).performClick();
		menu(r, false);
		forwardPastChapter(r);
		assertEquals("c2", r.reader.contentChapter.getId());
		contents = contents(r);
		contents.findViewById(R.id.reader_setting_more_bookmark).performClick();
		marks = contents.findViewById(R.id.reader_setting_more_bookmark_list);
		List<String> rows = AppLauncher.texts(marks);
		assertEquals("正文", rows.get(0));
		assertTrue(rows.get(1).startsWith("第一章 出山--0.00%"));
		click(marks.getChildAt(1), R.id.bookmark_item_name_lay);
		back(rc);
		// Opening the mark goes back to c1 even though c2 was on screen.
		assertEquals("c1", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("出山"));
	}

	@Test
	public void onlineBookReadAcrossAChapterEdge() throws Exception {
		TextReaderActivity r = readOnline("7102").get();
		// The book opens at c1. The reader's chapter list holds only c1 to c3, without the first
		// volume's c0.
		assertEquals("c1", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("出山"));
		assertEquals(Arrays.asList("c1", "c2", "c3"), ids(r.reader.getChapters()));

		forwardPastChapter(r);
		assertEquals("c2", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("入城"));
	}

	@Test
	public void commentsOpenOnTheirPageAndABookmarkRowDropsAReusedHeadingsBackground() throws Exception {
		TextReaderActivity r = readOnline("7105").get();
		menu(r, true);
		r.findViewById(R.id.reader_add_bookmark).performClick();
		r.findViewById(R.id.reader_bottom_control_catalog).performClick();
		// The extra "to" set to TOCOMMENT opens the pager on page 2, with the comment input shown.
		Activity contents = AppLauncher.start(AppLauncher.nextStarted().putExtra("to", ReadActivity.TOCOMMENT));
		assertEquals(2, ((ViewPager) contents.findViewById(R.id.reader_setting_more_viewpager)).getCurrentItem());
		assertTrue(shown(contents.getWindow().getDecorView(), R.id.et_bookintro_recomcomtent));
		ListView marks = contents.findViewById(R.id.reader_setting_more_bookmark_list);
		// The heading's view is passed as convertView for the bookmark row at position 1, which
		// must come back with no background.
		View heading = marks.getAdapter().getView(0, null, marks);
		assertNull(marks.getAdapter().getView(1, heading, marks).getBackground());
	}

	@Test
	public void vipPageSlidesInEachTimeAndTakesTheNextVipChapter() throws Exception {
		TextReaderActivity r = readOnline("7105").get();
		Chapter vip = r.reader.getChapters().get(2);
		// For each direction value passed, 10 then 1, setVipPage starts the slide animation, and 1
		// s of looper time ends it.
		for (int direction : new int[] {10, 1}) {
			r.setVipPage(vip, r.getShelfBook(), direction);
			assertTrue(r.isVipIsAni());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(r.isVipIsAni());
		}
		// The subscribe button carries the price 20 from the directory JSON.
		assertTrue(AppLauncher.texts(r.findViewById(R.id.reader_vip_and_paylay_lay)).contains("订阅本章 20k币"));
	}

	@Test
	public void onlineBookOpensWhenItsHistoryNamesAChapterPastItsDirectory() throws Exception {
		// left by an earlier, longer directory of the book
		ReaderHistoryBean row = new ReaderHistoryBean(GlobalConstants.BOOK_PATH + "/7106/v1/c2.k1", 100, 3);
		// This history row names c2 and a chapter count of 9, while the cache lists three chapters
		// in the main volume. The reader still opens at c1.
		row.setBookid("7106");
		row.setChapterCount(9);
		HistoryManagement.add(RuntimeEnvironment.getApplication(), row);
		TextReaderActivity r = readOnline("7106").get();
		assertEquals("c1", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("出山"));
	}

	@Test
	public void directoryListedAndOpenedFromBothContentsPages() throws Exception {
		ActivityController<TextReaderActivity> rc = readOnline("7103");
		TextReaderActivity r = rc.get();
		List<String> own = ids(r.reader.getChapters());
		// Expected rows: the main volume's heading, then its three chapters. The first volume and
		// its chapter are absent, so row 2 is c2.
		List<String> rows = Arrays.asList("正文", "第一章 出山", "第二章 入城", "第三章 夜雨");

		ListView list = contents(r).findViewById(R.id.reader_setting_more_directiory_list);
		assertEquals(rows, AppLauncher.texts(list));
		click(list.getChildAt(2), R.id.directory_item_name_lay);
		back(rc);
		assertEquals("c2", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("入城"));
		// the contents page dropped 作品相关 from the cached directory; the reader's own list is as it was
		assertEquals(own, ids(r.reader.getChapters()));

		// The out-of-reader chapter list, opened with the ShelfBook extra, lists the same rows.
		Intent intent = new Intent(r, ChapterContentActivity.class).putExtra(ShelfBook.class.getName(), r.getShelfBook());
		list = AppLauncher.start(intent).findViewById(R.id.chaptercontent_chapterlist);
		assertEquals(rows, AppLauncher.texts(list));
		// the locked chapter's row, reused for a free chapter, drops its lock
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list);
		// The view is built for row 3 (paid c3) and then reused for row 1 (free c1). Its lock
		// image must no longer come from the lock drawable.
		ImageView lock = reused.findViewById(R.id.out_reader_directory_lockimg);
		assertNotEquals(R.drawable.fsdfock, shadowOf(lock.getDrawable()).getCreatedFromResId());
		// Row 1 is c1; choosing it returns to the reader, whose own chapter list is unchanged.
		click(list.getChildAt(1), R.id.out_directory_item_name_lay);
		back(rc);
		assertEquals("c1", r.reader.contentChapter.getId());
		assertTrue(top(r).contains("出山"));
		assertEquals(own, ids(r.reader.getChapters()));
	}

	@Test
	public void vipChapterShowsTheSubscribePage() throws Exception {
		TextReaderActivity r = readOnline("7104").get();
		// The first forward pass reaches c2. The second shows the VIP page in front of paid c3
		// while c2 stays the current chapter.
		SharedPreferenceHelper.saveSubscribeNotify(r, true);
		forwardPastChapter(r);
		forwardPastChapter(r);
		assertTrue(r.isVipOnShow());
		assertEquals("c2", r.reader.contentChapter.getId());
		assertTrue(AppLauncher.texts(r.findViewById(R.id.reader_vip_and_paylay_lay)).contains("订阅本章 20k币"));

		// Subscribing one chapter asks for confirmation. Confirming closes the dialog but leaves
		// the VIP page and c2 in place.
		r.findViewById(R.id.reader_vip_subscribe_one).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppLauncher.texts(confirm.getWindow().getDecorView()).contains("您确定要订阅本章VIP章节？"));
		confirm.findViewById(R.id.btn_right_img).performClick();
		AppLauncher.settle();
		assertFalse(confirm.isShowing());
		// no billing here: the chapter stays unpaid behind the subscribe page
		assertTrue(r.isVipOnShow());
		assertEquals("c2", r.reader.contentChapter.getId());

		// Subscribing all while signed out only shows the login toast.
		r.findViewById(R.id.reader_vip_subscribe_all).performClick();
		assertEquals("未登录，请先登录账号!", ShadowToast.getTextOfLatestToast());
	}
}
