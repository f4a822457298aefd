/*
 * Starts screens of the reader app in Robolectric from explicit Intents and checks what each one
 * shows, toasts, broadcasts or starts. The shadow classes listed in @Config take the place of
 * Robolectric's built-in shadows for the tab classes, and a fifth makes the SDK sandbox check
 * answer false so that launching a tab's activity can go on. The @Before method gets a device with
 * emptied tables from AppLauncher.device and moves the main looper clock forward. Helpers write
 * small GBK text books under the storage root and send Back as a down/up key pair. The last test
 * calls SearchLocalBooks directly, with no activity.
 */
package com.zenvario.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.ui.BookShelfActivity;
import com.zenvario.reader.ui.FrameActivity;
import com.zenvario.reader.ui.JumpActivity;
import com.zenvario.reader.ui.LocalActivity;
import com.zenvario.reader.ui.SearchBooksActivity;
import com.zenvario.readerapi.entity.SearchLocalBooks;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The screens nothing in the app opens, each started by an explicit Intent. Robolectric's own
 * TabHost/TabActivity shadows are fakes (tabs go to a detached TabHost and no tab activity is
 * started), so the real framework classes run here. FrameActivity is never destroyed: its
 * onDestroy calls System.exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherScreensTest.RealTabHost.class, OtherScreensTest.RealTabSpec.class,
		OtherScreensTest.RealActivityGroup.class, OtherScreensTest.RealTabActivity.class, OtherScreensTest.NoSdkSandbox.class})
public class OtherScreensTest {
	// A shadow with no @Implementation methods replaces the built-in one, so TabHost's own
	// framework code runs. Extending ShadowViewGroup keeps the parent class's shadow.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	// TabSpec is a plain object, so this pass-through shadow has no parent shadow.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	// Extends ShadowActivity so that Activity-level shadow behaviour stays while ActivityGroup's
	// own methods run for real.
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {}

	// Extends the group shadow, matching TabActivity's superclass, so the shadow chain follows the
	// class chain.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {}

	/** Launching a tab's activity asks the package manager about SDK sandboxes, which Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answers false for every intent, so each tab intent is handled as an ordinary activity
		 * start.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// The application returned by AppLauncher.device for this test.
	private Application app;
	// The storage root from FileUtils.getSDPath; test books are written under it.
	private File root;

	@Before
	public void device() throws Exception {
		app = AppLauncher.device();
		root = new File(FileUtils.getSDPath());
		// The device has been up a while, as the two-second Back window assumes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	// Writes a fixed chapter heading and one line, GBK-encoded with CRLF line ends. Only the file
	// name and extension matter to the scan tests.
	private static File book(File dir, String name) throws Exception {
		return AppLauncher.write(new File(dir, name), "第一章\r\n山中无甲子，寒尽不知年。\r\n".getBytes("GBK"));
	}

	// Starts FrameActivity and lets its start-up work settle. The cast holds because the intent
	// names that class.
	private FrameActivity frame() throws Exception {
		return (FrameActivity) AppLauncher.start(new Intent(app, FrameActivity.class));
	}

	// Back goes in as a down and then an up event on the decor view. The looper is then idled so
	// that the toasts and broadcasts the key posts have run before the caller asserts.
	private static void back(Activity a) {
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Only the shelf tab exists. Its content shows the add-bookshelf text, and its header is in
	// the selected state: the label is in the accent colour, the selected icon is visible and the
	// plain icon is gone.
	@Test
	public void frameShowsTheShelfInItsSelectedTab() throws Exception {
		FrameActivity frame = frame();
		TabHost tabs = frame.getTabHost();

		assertEquals(1, tabs.getTabWidget().getTabCount());
		assertTrue(frame.getCurrentActivity() instanceof BookShelfActivity);
		assertTrue(AppLauncher.texts(tabs.getTabContentView()).contains(app.getString(R.string.reader_add_bookshelf)));
		View tab = tabs.getTabWidget().getChildTabViewAt(0);
		assertEquals("书架", ((TextView) tab.findViewById(R.id.tabName)).getText().toString());
		assertEquals(Color.parseColor("#fe5b31"), ((TextView) tab.findViewById(R.id.tabName)).getCurrentTextColor());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.main_tab_image_selected).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.main_tab_image).getVisibility());
	}

	// Trace of the test: the first Back shows the prompt. Waiting 2500 ms puts the second Back
	// outside the two-second window, so it counts as a new first press: the prompt is shown a
	// second time and the frame keeps running. The third Back comes 1500 ms after the second,
	// which is inside the window, so the frame finishes.
	@Test
	public void frameExitsOnlyOnASecondBackWithinTwoSeconds() throws Exception {
		FrameActivity frame = frame();

		back(frame);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		back(frame);
		assertFalse(frame.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		back(frame);
		assertTrue(frame.isFinishing());
	}

	// The frame does not act on Back alone here. The shelf tab's handler sends the
	// com.booshelf.backroot broadcast, which the shadow application records, and the prompt toast
	// shows that the frame received it.
	@Test
	public void frameBackOnTheShelfTabGoesThroughTheShelfsBackHandler() throws Exception {
		FrameActivity frame = frame();

		back(frame);
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.contains("com.booshelf.backroot"));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
	}

	// A broadcast carrying gstitle and gstext makes the frame show a PopupWindow whose tv_msgtost
	// text is gstext. Each settle round sleeps in real time, so the loop measures wall-clock time,
	// with an 8 s cap. The 2900 ms floor allows 100 ms of slack under three seconds.
	@Test
	public void frameShowsAPushedMessageForThreeSecondsAndHearsMoreBroadCast() throws Exception {
		FrameActivity frame = frame();

		app.sendBroadcast(new Intent("com.zenvario.reader.ui.view.MsgService").putExtra("gstitle", "通知").putExtra("gstext", "新书上架"));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("新书上架", ((TextView) pop.getContentView().findViewById(R.id.tv_msgtost)).getText().toString());
		long shown = System.currentTimeMillis();
		while (pop.isShowing() && System.currentTimeMillis() - shown < 8000) {
			AppLauncher.settle();
		}
		assertFalse(pop.isShowing());
		assertTrue(System.currentTimeMillis() - shown >= 2900);

		// A com.refresh.more broadcast must not cause any toast.
		app.sendBroadcast(new Intent("com.refresh.more"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		// Back at the shelf's root is broadcast to the frame, which asks for the second press.
		app.sendBroadcast(new Intent("com.booshelf.backroot"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isFinishing());
	}

	// The started BookShelfActivity is read from the shadow application's queue of started
	// activities. The jump screen itself must not finish.
	@Test
	public void jumpScreenOpensTheShelfAndStays() throws Exception {
		Activity jump = AppLauncher.start(new Intent(app, JumpActivity.class));

		jump.findViewById(R.id.btn_jump_novel).performClick();
		assertEquals(BookShelfActivity.class.getName(), AppLauncher.nextStarted().getComponent().getClassName());
		assertFalse(jump.isFinishing());
	}

	// The first start uses the default shadow network state, in which the button text appears. The
	// second start comes after the active network is cleared, and that fresh instance shows the
	// empty-shelf text but not the button.
	@Test
	public void localScreenShowsItsEmptyShelfTextAndItsButtonOnlyWhenOnline() throws Exception {
		String empty = "书架还没有内容，您可以点击右上按钮为本地书架增加图书";
		String button = "去看看txtReader的精品";
		List<String> online = AppLauncher.texts(AppLauncher.start(new Intent(app, LocalActivity.class)).getWindow().getDecorView());
		assertTrue(online.containsAll(Arrays.asList(app.getString(R.string.reader_add_local), empty, button)));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> offline = AppLauncher.texts(AppLauncher.start(new Intent(app, LocalActivity.class)).getWindow().getDecorView());
		assertTrue(offline.contains(empty));
		assertFalse(offline.contains(button));
	}

	// The .txt book sits in a nested folder and the .EPUB book at the root. The pdf must not be
	// listed. The loop settles until the adapter has two rows, or for at most 50 rounds.
	@Test
	public void scanListsTheBooksOnStorageAndAddsOneToTheShelf() throws Exception {
		File found = book(new File(root, "下载/小说"), "云中记.txt");
		book(root, "诗集.EPUB");
		book(root, "说明.pdf");
		Activity scan = AppLauncher.start(new Intent(app, SearchBooksActivity.class));
		ListView list = scan.findViewById(R.id.search_book_result);
		for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
			AppLauncher.settle();
		}
		AppLauncher.settle();

		// Lays out the list's rows so that getChildAt returns row views.
		shadowOf(list).populateItems();
		Set<String> names = new HashSet<String>();
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.longname)).getText().toString();
			names.add(name);
			// Keeps the row for 云中记.txt; its add_local button is clicked below.
			row = name.equals("云中记.txt") ? list.getChildAt(i) : row;
		}
		assertEquals(new HashSet<String>(Arrays.asList("云中记.txt", "诗集.EPUB")), names);
		assertFalse(ShadowToast.showedToast("没找到图书。"));
		row.findViewById(R.id.add_local).performClick();
		assertEquals(app.getString(R.string.reader_add_local_success), ShadowToast.getTextOfLatestToast());
		// The shelf is looked up by the file's canonical path.
		assertNotNull(ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(found.getCanonicalPath()));
	}

	@Test
	public void scanWithNoBooksSaysSo() throws Exception {
		book(root, "说明.pdf");
		AppLauncher.start(new Intent(app, SearchBooksActivity.class));
		for (int i = 0; i < 50 && !ShadowToast.showedToast("没找到图书。"); i++) {
			AppLauncher.settle();
		}
		assertTrue(ShadowToast.showedToast("没找到图书。"));
	}

	// Expected matches: a.txt, B.TXT and c.epub match by extension in any case. d.txt.bak ends in
	// .bak, and ftxt has no dot. g.txt is a folder that the scan enters, where h.Epub matches and
	// i.doc does not.
	@Test
	public void scanMatchesFilesEndingInAKindInAnyCaseInEveryFolder() throws Exception {
		File dir = new File(root, "扫描");
		for (String name : new String[] {"a.txt", "B.TXT", "c.epub", "d.txt.bak", "e.pdf", "ftxt", "g.txt/h.Epub", "g.txt/i.doc"}) {
			// For entries with a folder part, getParentFile gives the folder under dir and getName
			// gives the bare file name.
			book(new File(dir, name).getParentFile(), new File(name).getName());
		}
		final List<String> hits = new ArrayList<String>();
		SearchLocalBooks search = new SearchLocalBooks();
		search.setFileSearchInterface(new SearchLocalBooks.FileSearchInterface() {
			public void fetchFile(String path) {
				// Keeps the path after "扫描/", which is three characters, so each hit is relative
				// to dir.
				hits.add(path.substring(path.indexOf("扫描/") + 3));
			}
		});
		search.getBooks(dir.getPath() + "/");

		// initKind returns the accepted extensions joined by '='.
		assertEquals(".txt=.epub", search.initKind());
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "B.TXT", "c.epub", "g.txt/h.Epub")), new HashSet<String>(hits));
		// The size check catches duplicate hits, which the set comparison above would hide.
		assertEquals(4, hits.size());
	}
}
