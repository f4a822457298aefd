/*
 * Robolectric tests that drive the text reader through its real screens and check the rules
 * underneath. Most tests write a book into emulated storage with `open`, which clicks the file in
 * the storage browser. They then turn pages with synthetic taps, drags and keys, and check line
 * offsets, percent, history and bookmark rows, saved settings and drawn pixels. Every input helper
 * advances the paused main looper in fixed steps, and some also draw frames, so timed work and
 * animations finish before a check. Lower-level tests call TxtHelper, SplitString, TextLineManager
 * and the storage helpers directly. Each test starts with `AppLauncher.device()`, whose result
 * some tests use as the application context.
 */
package com.zenvario.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvario.reader.ui.LocalSDCardBookActivity;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.telnorix.TextLineManager;
import org.telnorix.TextReader;
import org.telnorix.TxtHelper;
import org.telnorix.bean.MarkPointBean;
import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.bean.SmartComposingBean;
import org.telnorix.bean.TextLineBean;
import org.telnorix.bean.ThemeBean;
import org.telnorix.core.PathHolder;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.data.HistoryManagement;
import org.telnorix.data.SharedPreferenceHelper;
import org.telnorix.ui.ReaderMoreSettiongActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.utils.Font;
import org.telnorix.utils.RandomFile;
import org.telnorix.utils.SplitString;
import org.telnorix.utils.StringUtil;
import org.telnorix.utils.Utils;
import org.telnorix.view.PaperWidget;
import org.telnorix.view.ReaderView;

/** The reader: books opened from the storage browser and read through the real screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderTest {

	/**
	 * Builds a book of numbered paragraphs, each ending in CRLF; the number keeps every paragraph
	 * distinct, so a line found on screen can be matched to one place in the text.
	 */
	static String book(int paragraphs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs; i++) {
			sb.append("第").append(i).append("段，天地玄黄宇宙洪荒日月盈昃辰宿列张寒来暑往秋收冬藏闰余成岁律吕调阳。\r\n");
		}
		return sb.toString();
	}

	/** Writes the book to storage, taps its name in the storage browser and starts the reader it asks for. */
	static ActivityController<TextReaderActivity> open(String name, byte[] data) throws Exception {
		// The file goes under FileUtils.getSDPath(), the folder the browser lists, before the
		// browser starts.
		AppLauncher.write(new File(FileUtils.getSDPath(), name), data);
		Activity browser = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), LocalSDCardBookActivity.class));
		ListView list = browser.findViewById(R.id.local_book_list);
		// Only rows the list has laid out as children are searched, and every row whose name
		// matches is clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.txt_item_name);
			if (row.getText().toString().equals(name)) {
				row.performClick();
			}
		}
		// setup() runs create, start and resume on the reader built from the intent the click
		// started.
		ActivityController<TextReaderActivity> reader = Robolectric.buildActivity(TextReaderActivity.class, AppLauncher.nextStarted()).setup();
		// The book is opened on a background task behind a placeholder reader on path "-1".
		for (int i = 0; i < 100 && !reader.get().isFinishing() && "-1".equals(reader.get().getReader().getFullPath()); i++) {
			AppLauncher.settle();
		}
		return reader;
	}

	/**
	 * Moves the paused main looper's clock forward and runs whatever falls due in that span.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch at a fraction of the view, sent through the window as the screen does. */
	static void touch(View v, int action, float fx, float fy) {
		// The view's window position plus a fraction of its size gives the event point: 0.9 across
		// a view 360 pixels wide at x 0 lands at 324. Sending it to the root lets overlays and
		// controls above the view take the touch first.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + fx * v.getWidth(), at[1] + fy * v.getHeight(), 0));
		idle(10);
	}

	/** Draws frames for the given time, as the screen does while an animation runs. */
	static void frames(View v, int ms) {
		// One bitmap is reused as the target for every frame.
		View root = v.getRootView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// One draw every 16 ms: 1400 ms gives 88 frames, so anything stepped from the draw pass
		// advances as it would on a device.
		for (int t = 0; t < ms; t += 16) {
			idle(16);
			root.draw(new Canvas(b));
		}
	}

	/**
	 * A tap is a drag that never moves: down, four moves at the same point, up, then the full
	 * frame run.
	 */
	static void tap(View v, float fx, float fy) {
		drag(v, fx, fy, fx, fy);
	}

	static void drag(View v, float fx, float fy, float tx, float ty) {
		touch(v, MotionEvent.ACTION_DOWN, fx, fy);
		// Four evenly spaced moves: from 0.8 to 0.2 they fall at 0.65, 0.5, 0.35 and 0.2.
		for (int i = 1; i <= 4; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fx + (tx - fx) * i / 4, fy + (ty - fy) * i / 4);
		}
		touch(v, MotionEvent.ACTION_UP, tx, ty);
		frames(v, 1400);
	}

	static void key(Activity a, int code) {
		// Down and up both go through the activity, so its key handling sees a complete press
		// before 600 ms of frames.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(a.getWindow().getDecorView(), 600);
	}

	static View shown(View root, int id) {
		// Depth-first search returning the first view with the id whose ancestors are all visible,
		// so hidden copies of a control are skipped. The result is null when none is shown, and a
		// caller's click then throws NullPointerException.
		View found = root.getId() == id && root.isShown() ? root : null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = shown(((ViewGroup) root).getChildAt(i), id);
		}
		return found;
	}

	static void click(Activity a, int id, int... times) {
		// Only the first value of `times` is read, and no value means one click. Each click is
		// followed by 500 ms so the resulting layout work runs.
		for (int i = 0; i < (times.length > 0 ? times[0] : 1); i++) {
			shown(a.getWindow().getDecorView(), id).performClick();
			idle(500);
		}
	}

	static TextReader reader(Activity a) {
		return (TextReader) ((TextReaderActivity) a).getReader();
	}

	/** The line at the top of the page. */
	static TextLineBean top(Activity a) {
		TextReader r = reader(a);
		// getCurrentLine() is the index of the top line in the manager's line list.
		return r.textLineManager.getTxtLineList(r.getCurrentLine());
	}

	/** The first line on the page that holds text: a blank line between paragraphs is dropped when a page starts on it. */
	static TextLineBean text(Activity a) {
		TextReader r = reader(a);
		TextLineBean l = top(a);
		// Lines whose text is shorter than two characters are treated as blank and skipped; the
		// scan has no end bound.
		for (int n = r.getCurrentLine() + 1; l.str.length() < 2; n++) {
			l = r.textLineManager.getTxtLineList(n);
		}
		return l;
	}

	/**
	 * One book in GBK, UTF-8, UTF-8 with a BOM and UTF-16LE with a BOM must report encoding codes
	 * 1, 3, 3 and 2, and start with the first paragraph indented by two full-width spaces. After
	 * 25 pages, the bottom pixel row shows the progress bar: getPercent() is in hundredths of a
	 * percent, so 3000 on a 360-pixel view puts the boundary at 108. The pixel just left of it has
	 * the read colour and the pixel just right of it is black. The left half of the top band,
	 * scanned row by row, must hold more than 20 pixels that differ from the corner colour. An
	 * empty file finishes the reader with an error toast.
	 */
	@Test
	public void opensEachEncodingWithTitleAndProgressAndRefusesAnEmptyFile() throws Exception {
		AppLauncher.device();
		String text = book(300);
		Object[][] books = {{"gbk.txt", text.getBytes("GBK"), 1}, {"utf8.txt", text.getBytes("UTF-8"), 3},
				{"bom.txt", ("\uFEFF" + text).getBytes("UTF-8"), 3}, {"utf16.txt", ("\uFEFF" + text).getBytes("UTF-16LE"), 2}};
		for (Object[] b : books) {
			TextReaderActivity a = open((String) b[0], (byte[]) b[1]).get();
			assertEquals(b[2], reader(a).textLineManager.ENCODING);
			assertTrue(b[0] + "", top(a).getComposingString().startsWith("　　第0段，天地玄黄宇宙洪荒"));
		}
		TextReaderActivity a = open("gbk.txt", text.getBytes("GBK")).get();
		tap(a.getReaderView(), 0.9f, 0.5f);
		for (int i = 0; i < 25; i++) {
			key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		ReaderView v = a.getReaderView();
		Bitmap page = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(page));
		int read = reader(a).getPercent() * v.getWidth() / 10000;
		assertTrue(read > v.getWidth() / 4);
		assertEquals(0xffff3300, page.getPixel(read - 2, v.getHeight() - 1));
		assertEquals(0xff000000, page.getPixel(read + 2, v.getHeight() - 1));
		int ink = 0;
		for (int i = 0; i < v.getWidth() / 2 * a.readConfigureBean.topPadding; i++) {
			ink += page.getPixel(i % (v.getWidth() / 2), i / (v.getWidth() / 2)) != page.getPixel(0, 0) ? 1 : 0;
		}
		assertTrue("the title band shows the book name", ink > 20);

		a = open("empty.txt", new byte[0]).get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.reader_open_file_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first tap only dismisses the first-run hint. A page is lines per page times line height
	 * in pixels, and the offset must move exactly one page per turn in each animation mode. In
	 * mode 3 an upward drag scrolls forward by some amount and a downward drag returns to the top.
	 * In modes 1, 2 and 4 a right-to-left drag turns forward and a left-to-right drag turns back.
	 * Mode 0 is checked by taps and keys only. Three forward keys reach three pages, three back
	 * keys return, and one more back key at the start shows the first-page toast. A one-line book
	 * refuses to go forward with the last-page toast.
	 */
	@Test
	public void turnsPagesByTapDragAndKeysWithEachAnimation() throws Exception {
		AppLauncher.device();
		TextReaderActivity a = open("turn.txt", book(300).getBytes("GBK")).get();
		ReaderView v = a.getReaderView();
		TextReader r = reader(a);
		tap(v, 0.9f, 0.5f);
		assertEquals("the first tap only closes the first-run hint", 0, r.currentVerticalOffsetPX);
		int page = r.getLineOfPage() * r.getLineHeight();
		for (int mode : new int[] {0, 1, 2, 4, 3}) {
			v.setAnimation(mode);
			tap(v, 0.9f, 0.5f);
			assertEquals(page, r.currentVerticalOffsetPX);
			tap(v, 0.1f, 0.5f);
			assertEquals(0, r.currentVerticalOffsetPX);
			if (mode == 3) {
				drag(v, 0.5f, 0.8f, 0.5f, 0.5f);
				assertTrue(r.currentVerticalOffsetPX > 0);
				drag(v, 0.5f, 0.3f, 0.5f, 0.8f);
			} else if (mode != 0) {
				drag(v, 0.8f, 0.7f, 0.2f, 0.6f);
				assertEquals(page, r.currentVerticalOffsetPX);
				drag(v, 0.2f, 0.3f, 0.8f, 0.3f);
			}
			assertEquals("mode " + mode, 0, r.currentVerticalOffsetPX);
			for (int k : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_VOLUME_DOWN}) {
				key(a, k);
			}
			assertEquals("mode " + mode, 3 * page, r.currentVerticalOffsetPX);
			for (int k : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP}) {
				key(a, k);
			}
			assertEquals("mode " + mode, 0, r.currentVerticalOffsetPX);
		}
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(a.getString(R.string.read_view_is_the_first_page), ShadowToast.getTextOfLatestToast());

		a = open("short.txt", "短短的一页书。\r\n".getBytes("GBK")).get();
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(a.getString(R.string.read_view_is_the_last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(0, reader(a).currentVerticalOffsetPX);
	}

	/**
	 * The saved position is the top line's offset, which may be a blank line. On reopening, the
	 * first line holding text must be the one that was shown, since a page starting on a blank
	 * line drops it. Back, then pause, stop and destroy, run the lifecycle that writes the history
	 * row. That row is looked up by the canonical path.
	 */
	@Test
	public void leavingOnTheLastPageSavesItAndReopeningShowsThatPage() throws Exception {
		AppLauncher.device();
		byte[] data = book(80).getBytes("UTF-8");
		ActivityController<TextReaderActivity> c = open("pos.txt", data);
		while (!reader(c.get()).isLastPage()) {
			key(c.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		int saved = top(c.get()).offset;
		TextLineBean left = text(c.get());
		key(c.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		String path = new File(FileUtils.getSDPath(), "pos.txt").getCanonicalPath();
		assertEquals(saved, HistoryManagement.findReaderHistory(c.get(), path).getLastReaderPosition());

		TextReaderActivity a = open("pos.txt", data).get();
		assertEquals(left.offset, text(a).offset);
		assertEquals(left.getComposingString(), text(a).getComposingString());
		// The placeholder reader also saves a row for "-1"; the newest row, which a fresh start reads back, is the book.
		assertEquals(path, HistoryManagement.getLastHistory(a).getFullpath());
	}

	/**
	 * Font size starts at 18, so one add gives 19. Twenty-two more would reach 41 but stop at 40,
	 * and 31 decreases stop at 10. Six adds then leave 16. The three spacing buttons set the line
	 * height to 150, 110 and 130 percent of the font height, and the shown line stays on the page
	 * throughout. Theme 3 sets the text colour, night mode replaces it, and a second night click
	 * restores it. Brightness moves in steps of 5, with the window's screenBrightness set to
	 * level/255, and the auto button sets 25. Rotation is asked for, then simulated with a
	 * qualifier change. Pause and resume log one more "No fill." entry. A later open restores size
	 * 16, line space 30, theme 3, brightness 25, landscape and the same line.
	 */
	@Test
	public void controlsRelayoutThePageAndAreKeptForTheNextOpen() throws Exception {
		AppLauncher.device();
		byte[] data = book(300).getBytes("GBK");
		ActivityController<TextReaderActivity> c = open("look.txt", data);
		TextReaderActivity a = c.get();
		ReaderView v = a.getReaderView();
		tap(v, 0.9f, 0.5f);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		int shown = text(a).offset;
		int lines = reader(a).getLineOfPage();
		tap(v, 0.5f, 0.5f);

		click(a, R.id.reader_bottom_control_font);
		click(a, R.id.reader_t_font_adding);
		assertEquals(19, a.readConfigureBean.fontSize);
		assertTrue(reader(a).getLineOfPage() < lines);
		assertEquals(shown, text(a).offset);
		click(a, R.id.reader_t_font_adding, 22);
		assertEquals(40, a.readConfigureBean.fontSize);
		click(a, R.id.reader_t_font_decrease, 31);
		assertEquals(10, a.readConfigureBean.fontSize);
		click(a, R.id.reader_t_font_adding, 6);
		int height = reader(a).textFont.getFontHeight();
		click(a, R.id.reader_paragraph_hight);
		assertEquals(height * 150 / 100, reader(a).getLineHeight());
		assertEquals(shown, text(a).offset);
		click(a, R.id.reader_paragraph_low);
		assertEquals(height * 110 / 100, reader(a).getLineHeight());
		click(a, R.id.reader_paragraph_middle);
		assertEquals(height * 130 / 100, reader(a).getLineHeight());
		assertEquals(shown, text(a).offset);

		click(a, R.id.reader_bottom_control_font);
		click(a, R.id.reader_bottom_control_style);
		click(a, R.id.btn_reader_theme3);
		assertEquals(0xff2b3a2b, reader(a).textFont.getPaint().getColor());
		click(a, R.id.reader_bottom_control_night);
		assertEquals("night", SharedPreferenceHelper.getCurrentThemeBean(a).name);
		assertEquals(0xff8c8c8c, reader(a).textFont.getPaint().getColor());
		click(a, R.id.reader_bottom_control_night);
		assertEquals(0xff2b3a2b, reader(a).textFont.getPaint().getColor());

		click(a, R.id.reader_bottom_control_style);
		click(a, R.id.reader_bottom_control_brightenss);
		View bar = shown(a.getWindow().getDecorView(), R.id.reader_control_brightness_seekbar);
		touch(bar, MotionEvent.ACTION_DOWN, 0.1f, 0.5f);
		touch(bar, MotionEvent.ACTION_MOVE, 0.4f, 0.5f);
		touch(bar, MotionEvent.ACTION_UP, 0.4f, 0.5f);
		int level = a.readConfigureBean.brightness;
		assertTrue(level > 5 && level % 5 == 0);
		assertEquals(level / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		click(a, R.id.reader_control_brightness_auto);
		assertEquals(25, a.readConfigureBean.brightness);

		click(a, R.id.reader_bottom_control_cross_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle(500);
		assertTrue(v.getWidth() > v.getHeight());
		assertEquals(shown, text(a).offset);

		// Counts before the pause so that the difference after resume is the one extra request.
		long asked = noFill();
		c.pause().resume();
		idle(100);
		assertEquals("an interstitial is asked for again", asked + 1, noFill());
		c.pause().stop().destroy();

		a = open("look.txt", data).get();
		assertEquals(16, a.readConfigureBean.fontSize);
		assertEquals(30, a.readConfigureBean.lineSpace);
		assertEquals("theme3", a.readConfigureBean.currentTheme.name);
		assertEquals(25, a.readConfigureBean.brightness);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(shown, text(a).offset);
	}

	/**
	 * The hint is drawn before the dismissing tap and the plain page after it. Each hint box is
	 * checked along one row, 12 pixels inside its edge, between the left and right strips. With a
	 * 360-pixel width, the third is 120, x runs from 130 to 219, and more than 45 of the 90 pixels
	 * must differ. After a bookmark is added, a pixel near the top-right corner has the bookmark
	 * colour.
	 */
	@Test
	public void firstRunHintAndBookmarkIconArePaintedWhole() throws Exception {
		AppLauncher.device();
		TextReaderActivity a = open("hint.txt", book(300).getBytes("GBK")).get();
		ReaderView v = a.getReaderView();
		int w = v.getWidth(), h = v.getHeight(), third = w / 3;
		Bitmap hint = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(hint));
		tap(v, 0.9f, 0.5f);
		Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(page));
		// the top and bottom hint boxes, between the left and right strips, just inside their edge
		int top = 0, bottom = 0, row = third - 30;
		for (int x = third + 10; x < 2 * third - 20; x++) {
			top += hint.getPixel(x, 12) != page.getPixel(x, 12) ? 1 : 0;
			bottom += hint.getPixel(x, h - third / 2 + 12) != page.getPixel(x, h - third / 2 + 12) ? 1 : 0;
		}
		assertTrue(top + " of " + row, top > row / 2);
		assertTrue(bottom + " of " + row, bottom > row / 2);

		assertTrue(reader(a).addBookmark());
		v.draw(new Canvas(page));
		assertEquals(0xffff3300, page.getPixel(w - 4, 10));
	}

	@Test
	public void fontSizeOrLineSpacingAloneRelaysOutThePage() throws Exception {
		AppLauncher.device();
		TextReaderActivity a = open("alone.txt", book(300).getBytes("GBK")).get();
		tap(a.getReaderView(), 0.9f, 0.5f);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		TextReader r = reader(a);
		int shown = text(a).offset, glyphs = text(a).str.length();
		a.readConfigureBean.lineSpace = 50;
		r.requestRender(false, true);
		assertEquals(r.textFont.getFontHeight() * 150 / 100, r.getLineHeight());
		assertEquals(shown, text(a).offset);
		a.readConfigureBean.fontSize = 30;
		r.requestRender(true, false);
		assertTrue(text(a).str.length() < glyphs);
		assertEquals(shown, text(a).offset);
	}

	static long noFill() {
		// Counts log entries under tag "TAG" whose message is exactly "No fill.".
		return ShadowLog.getLogsForTag("TAG").stream().filter(item -> "No fill.".equals(item.msg)).count();
	}

	/** Opens More settings from the open menu, clicks there, and returns its result to the reader. */
	static void moreSettings(TextReaderActivity a, int... switches) {
		// The settings button starts the More settings screen for a result, and the test builds
		// that screen from the captured intent itself.
		click(a, R.id.reader_bottom_control_setting);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		ActivityController<ReaderMoreSettiongActivity> c = Robolectric.buildActivity(ReaderMoreSettiongActivity.class, asked.intent).setup();
		for (int id : switches) {
			click(c.get(), id);
		}
		// finish() comes before the result code is read, and that code goes back to the reader
		// with no data, so the reader sees only the code.
		c.get().finish();
		int code = shadowOf(c.get()).getResultCode();
		c.pause().stop().destroy();
		shadowOf(a).receiveResult(asked.intent, code, null);
		idle(500);
	}

	static int animation(View v) throws Exception {
		// Reads PaperWidget's private animateType by reflection; the view passed in must be a
		// PaperWidget instance or getInt throws.
		Field f = PaperWidget.class.getDeclaredField("animateType");
		f.setAccessible(true);
		return f.getInt(v);
	}

	/**
	 * One visit turns on the simulation animation (type 1), clears the window's fullscreen flag,
	 * turns off subscribe notify and stops volume keys from turning pages. Arrow keys still turn
	 * pages. A middle tap afterwards leaves the cover view gone. Vertical reading sets type 3, and
	 * a visit with no clicks keeps it. Choosing the cover animation while vertical leaves type 3
	 * showing. Turning vertical off then shows type 2 and sets the fullscreen flag again.
	 */
	@Test
	public void moreSettingsAreAppliedOnReturn() throws Exception {
		AppLauncher.device();
		TextReaderActivity a = open("more.txt", book(300).getBytes("GBK")).get();
		tap(a.getReaderView(), 0.9f, 0.5f);
		tap(a.getReaderView(), 0.5f, 0.5f);
		moreSettings(a, R.id.reader_moresetting_fullscreen_switch, R.id.reader_moresetting_voicectrans_switch,
				R.id.reader_moresetting_subscribe_notify_switch, R.id.reader_more_setting_animation_simulation);
		assertEquals(1, animation(a.getReaderView()));
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertFalse(SharedPreferenceHelper.getSubscribeNotify(a));
		tap(a.getReaderView(), 0.5f, 0.5f);
		assertEquals(View.GONE, a.findViewById(R.id.view_cover_content).getVisibility());
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("volume keys no longer turn", 0, reader(a).currentVerticalOffsetPX);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(reader(a).currentVerticalOffsetPX > 0);
		tap(a.getReaderView(), 0.5f, 0.5f);

		moreSettings(a, R.id.reader_moresetting_vertical_read_switch);
		assertEquals(3, animation(a.getReaderView()));
		moreSettings(a);
		assertEquals("opening the settings keeps vertical reading", 3, animation(a.getReaderView()));
		moreSettings(a, R.id.reader_more_setting_animation_cover);
		assertEquals("a page animation is only remembered while reading vertically", 3, animation(a.getReaderView()));
		moreSettings(a, R.id.reader_moresetting_vertical_read_switch, R.id.reader_moresetting_fullscreen_switch);
		assertEquals(2, animation(a.getReaderView()));
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void customThemeKeepsItsTitleColorsAndTheSettingsSummaryHidesThePassword() throws Exception {
		// A theme's title colours must survive both a serialize and deserialize round trip and a
		// save and load through preferences.
		Application app = AppLauncher.device();
		ThemeBean theme = new ThemeBean();
		theme.titlePicColor = 0xff112233;
		theme.titleTextColor = 0xff445566;
		ThemeBean back = ThemeBean.deserialize(theme.serialize());
		SharedPreferenceHelper.saveCustomThemeBean(app, theme);
		ThemeBean saved = SharedPreferenceHelper.getCustomThemeBean(app);
		assertEquals(Arrays.asList(0xff112233, 0xff445566, 0xff112233, 0xff445566),
				Arrays.asList(back.titlePicColor, back.titleTextColor, saved.titlePicColor, saved.titleTextColor));
		SharedPreferenceHelper.savePassword(app, "kx71");
		// A saved password must not appear in the settings summary string.
		assertFalse(SharedPreferenceHelper.getChangeConfigure(app).contains("kx71"));
	}

	@Test
	public void historyUpdateKeepsOneRowAndItsStoredNameCoverAndLastFile() throws Exception {
		// The update on a path with no row creates one; 4 matches the byte length of the two GBK
		// characters written. After name, cover and last file are stored with add, an update that
		// only moves the position keeps those three fields.
		Application app = AppLauncher.device();
		String path = AppLauncher.write(new File(FileUtils.getSDPath(), "kept.txt"), "甲乙".getBytes("GBK")).getPath();
		ArrayList<ReaderHistoryBean> rows = new ArrayList<ReaderHistoryBean>();
		HistoryManagement.update(app, new ReaderHistoryBean(path, 4, 1));
		HistoryManagement.getAllReadHistory(app, rows);
		assertEquals("a book with no row gets one", 1, rows.size());
		ReaderHistoryBean row = rows.get(0);
		row.setBookName("山河");
		row.setBookCover("cover.jpg");
		row.setLastReadFile("c1.k1");
		HistoryManagement.add(app, row);
		ReaderHistoryBean moved = new ReaderHistoryBean(path, 4, 1);
		moved.setLastReaderPosition(2);
		HistoryManagement.update(app, moved);
		row = HistoryManagement.findReaderHistory(app, path);
		assertEquals(Arrays.asList(2, "山河", "cover.jpg", "c1.k1"),
				Arrays.asList(row.getLastReaderPosition(), row.getBookName(), row.getBookCover(), row.getLastReadFile()));
	}


	/**
	 * One heading line and one text line, each ending in CRLF, as a fixture for the encoding
	 * probe.
	 */
	static final String TEXT = "第一章 天地玄黄\r\n宇宙洪荒，日月盈昃。\r\n";

	/** Checks a new file; encoding 0 means it must not open. Returns "encoding/bom/start". */
	static String check(Application app, String name, byte[] data, int encoding) throws Exception {
		// checkFile must return true exactly when an encoding is expected. The result string then
		// shows what was found: for a UTF-8 BOM "3/3/3" means encoding 3, a 3-byte mark, and
		// reading starts past it.
		File f = AppLauncher.write(new File(FileUtils.getSDPath(), name), data);
		TxtHelper h = new TxtHelper(RandomFile.getRandomFile(f.getPath(), true));
		assertEquals(name, encoding > 0, h.checkFile(app, f.getPath()));
		return h.ENCODING + "/" + h.BOM_LENGTH + "/" + h.jumpToPosition;
	}

	@Test
	public void checkFileTakesEncodingAndBomFromTheBytesOrTheHistory() throws Exception {
		Application app = AppLauncher.device();
		byte[] utf8 = TEXT.getBytes("UTF-8");
		assertEquals("1/0/0", check(app, "gbk.txt", TEXT.getBytes("GBK"), 1));
		assertEquals("3/0/0", check(app, "utf8.txt", utf8, 3));
		assertEquals("3/3/3", check(app, "bom.txt", ("\uFEFF" + TEXT).getBytes("UTF-8"), 3));
		assertEquals("2/2/2", check(app, "le.txt", ("\uFEFF" + TEXT).getBytes("UTF-16LE"), 2));
		check(app, "two.txt", "ab".getBytes(), 0);

		ReaderHistoryBean row = new ReaderHistoryBean(new File(FileUtils.getSDPath(), "utf8.txt").getPath(), utf8.length, 1);
		row.setLastReaderPosition(12);
		HistoryManagement.add(app, row);
		assertEquals("the history row is taken without probing", "1/0/12", check(app, "utf8.txt", utf8, 1));
	}

	@Test
	public void utf8ProbeAndLineOffsetsCountRealBytes() throws Exception {
		// A GBK heading with a digit must not be taken for UTF-8. In UTF-8 the first line is a
		// supplementary character (4 bytes), two more of 3 bytes each and CRLF (2), so the second
		// line starts at byte 12.
		Application app = AppLauncher.device();
		assertEquals("a GBK heading with a digit is not UTF-8", "1/0/0", check(app, "vol.txt", "卷1\r\n".getBytes("GBK"), 1));
		assertEquals("[0:\uD842\uDFB7野家|, 12:甲乙|]", split(3, 10, options(false, false, false, false), "\uD842\uDFB7野家\r\n甲乙\r\n").toString());
	}

	@Test
	public void fileNameSizeAndStorageFolderHelpers() throws Exception {
		// The file name is the URL's last path segment. Sizes are cut, not rounded, to two
		// decimals: 1,150,976 bytes is 1.0966 MB and prints "1.09M", and 1,101,824 bytes is 1.0508
		// MB and prints "1.04M". A folder is found while storage is writable, and the same path
		// asked for with true gives null once storage is read-only.
		AppLauncher.device();
		assertEquals("book.txt", StringUtil.retrieveFileNameFromURL("http://example.com/books/book.txt"));
		assertEquals("1.09M", Utils.sizeString(1024 * 1024 + 99 * 1024));
		assertEquals("1.04M", Utils.sizeString(1024 * 1024 + 50 * 1024));
		assertNotNull(PathHolder.getDirByRel("TXTReader/rel", false));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertNull(PathHolder.getDirByRel("TXTReader/rel", true));
	}

	/** Lines as offset:text, glyph separators dropped and a paragraph end shown as "|". */
	static List<String> split(int encoding, int chars, SmartComposingBean options, String text) {
		Font font = new Font(RuntimeEnvironment.getApplication(), 18, 0xff000000);
		// The width holds `chars` glyphs as wide as '中' plus half a glyph, so exactly that many
		// full-width characters fit on a line.
		int width = (int) (font.charWidth('中') * (chars + 0.5f));
		List<String> out = new ArrayList<String>();
		for (TextLineBean line : new SplitString(encoding, width, font, options).splitString(0, text, true)) {
			// An indented line (tabLength above zero) is prefixed "__". The line feed is dropped
			// and a carriage return shows as "|".
			out.add(line.offset + ":" + (line.tabLength > 0 ? "__" : "") + line.str.replace("\n", "").replace("\r", "|"));
		}
		return out;
	}

	static SmartComposingBean options(boolean indent, boolean deleteBlank, boolean blankBetween, boolean hardWrapped) {
		SmartComposingBean b = new SmartComposingBean();
		b.setTwoBlankBeginParagraph(indent);
		b.setDeleteBlankLine(deleteBlank);
		b.setBlankLineBetweenParagraph(blankBetween);
		b.setSmartParagraphAnalysis(hardWrapped);
		return b;
	}

	@Test
	public void splitStringBreaksLinesWithItsParagraphAndBlankLineOptions() throws Exception {
		AppLauncher.device();
		String text = "甲乙丙丁戊己庚辛壬癸子丑\r\n\r\n寅卯 ab\r\n";
		SmartComposingBean none = options(false, false, false, false);
		assertEquals("[0:甲乙丙丁戊己庚辛壬癸, 20:子丑|, 26:|, 28:寅卯 ab|]", split(1, 10, none, text).toString());
		assertEquals("[0:甲乙丙丁戊己庚辛壬癸, 30:子丑|, 38:|, 40:寅卯 ab|]", split(3, 10, none, text).toString());
		assertEquals("[0:甲乙丙丁戊己庚辛壬癸, 20:子丑|, 28:|, 32:寅卯 ab|]", split(2, 10, none, text).toString());
		assertEquals("[0:__甲乙丙丁戊己庚辛, 16:壬癸子丑|, 26:__|, 28:__寅卯 ab|]", split(1, 10, options(true, false, false, false), text).toString());
		assertEquals("[0:甲乙丙丁戊己庚辛壬癸, 20:子丑|, 25:|, 28:寅卯 ab|, 36:|]", split(1, 10, options(false, true, true, false), text).toString());
		// The full-width comma stays at the end of the full line instead of starting the next one,
		// so the second line starts at 22 (11 glyphs of 2 bytes).
		assertEquals("punctuation hangs at the line end", "[0:甲乙丙丁戊己庚辛壬癸，, 22:子。|]", split(1, 10, none, "甲乙丙丁戊己庚辛壬癸，子。\n").toString());

		StringBuilder wrapped = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			wrapped.append(i % 60 == 0 ? "第" + i + "章\n" : "天地玄黄宇宙洪荒日月\n");
		}
		// With paragraph analysis, the lines merge into one line per chapter. The second starts at
		// 1245: 6 bytes for the first heading plus 59 lines of 21 bytes (ten 2-byte glyphs and a
		// line feed). Without analysis, every source line stays its own line.
		List<String> merged = split(1, 1000, options(false, false, false, true), wrapped.toString());
		assertEquals(2, merged.size());
		assertTrue(merged.get(1), merged.get(1).startsWith("1245:第60章天地玄黄"));
		assertEquals(120, split(1, 1000, none, wrapped.toString()).size());
	}

	/** The line numbered n, waiting for the window's background read. Null past the end of the file. */
	static TextLineBean line(TextLineManager m, int n) throws InterruptedException {
		// Polls every 5 ms for up to about 2 s while the background read fills the window. Null is
		// accepted only once the last line has been read and n is at or past bottomLineNum.
		for (int i = 0; i < 400; i++) {
			TextLineBean l = m.getTxtLineList(n);
			if (l != null || m.lastLineHasRead && n >= m.bottomLineNum) {
				return l;
			}
			Thread.sleep(5);
		}
		fail("line " + n + " was never read");
		return null;
	}

	@Test
	public void linesReadForwardAndBackAcrossThe8KBlockWindowMatchTheFile() throws Exception {
		AppLauncher.device();
		String text = book(600);
		Object[][] books = {{"gbk.txt", "GBK", 0, ""}, {"le.txt", "UTF-16LE", 2, "\uFEFF"}};
		for (Object[] b : books) {
			TextReaderActivity a = open((String) b[0], (b[3] + text).getBytes((String) b[1])).get();
			TextLineManager m = reader(a).textLineManager;
			assertTrue(m.FILE_LENGTH > 5 * 8192);
			List<TextLineBean> lines = new ArrayList<TextLineBean>();
			int at = 0;
			for (TextLineBean l = line(m, 0); l != null; l = line(m, lines.size())) {
				lines.add(l);
				// replaceFirst with "^$" changes nothing on a non-empty line, so only indented
				// lines lose their leading full-width spaces.
				String shown = l.getComposingString().replace("\r\n", "").replaceFirst(l.tabLength > 0 ? "^　　" : "^$", "");
				while (text.startsWith("\r\n", at)) {
					at += 2;
				}
				if (shown.length() > 0) {
					assertEquals((int) b[2] + text.substring(0, at).getBytes((String) b[1]).length, l.offset);
					assertTrue(b[0] + " line " + lines.size() + ": " + shown, text.startsWith(shown, at));
					at += shown.length();
				}
			}
			assertEquals(text.length(), at);
			// Going back, each block is read again from the line break before the one shown.
			for (int n = lines.size() - 1; n >= 0; n--) {
				TextLineBean again = line(m, n);
				assertEquals(lines.get(n).getComposingString(), again.getComposingString());
				if (lines.get(n).str.length() > 1) {
					assertEquals(lines.get(n).offset, again.offset);
				}
			}
		}
	}

	@Test
	public void percentAndBookmarkFollowTheTopLine() throws Exception {
		AppLauncher.device();
		TextReaderActivity a = open("mark.txt", book(300).getBytes("UTF-8")).get();
		TextReader r = reader(a);
		for (int i = 0; i < 5; i++) {
			key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		int top = top(a).offset;
		assertEquals((int) (top * 10000L / r.textLineManager.FILE_LENGTH), r.getPercent());
		assertTrue(r.addBookmark());
		String path = new File(FileUtils.getSDPath(), "mark.txt").getCanonicalPath();
		MarkPointBean mark = BookMarkManagement.loadBookMarks(path)[0];
		assertEquals(top, mark.offset);
		assertEquals(r.getPercent(), mark.persent);
		assertEquals(path, mark.chapterId);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertFalse(r.sholdShowBookMarkPic);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(r.sholdShowBookMarkPic);
	}
}
