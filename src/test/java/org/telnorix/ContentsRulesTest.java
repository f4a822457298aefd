/*
 * Runs Robolectric tests on how a book's contents and bookmarks are built, saved and read back.
 * The chapter tests write a text file in three encodings and run chapter analysis through a
 * main-looper Handler. They then read back what ChapterManagement saved. The directory test parses
 * JSON strings into volumes and chapters. The bookmark tests write, load and delete marks through
 * DataBackupHelper and BookMarkManagement. Each test calls AppLauncher.device() first.
 */
package org.telnorix;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvario.reader.AppLauncher;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.content.JSONHandle;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telnorix.api.util.ChapterAnalysis;
import org.telnorix.bean.MarkPointBean;
import org.telnorix.core.PathHolder;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.data.ChapterManagement;
import org.telnorix.data.DataBackupHelper;
import org.telnorix.utils.RandomFile;

/** The rules the contents and bookmark pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentsRulesTest {

	/**
	 * Holds the msg.what of the last message the analysis handler got; -1 means no message has
	 * come yet.
	 */
	int what;

	/** Runs ChapterAnalysis on the file as the contents page does and returns the saved entries. */
	MarkPointBean[] analyse(File f, int encoding) throws Exception {
		// Reset so that a message left over from an earlier call cannot end the wait below early.
		what = -1;
		new ChapterAnalysis().analysis(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what = msg.what;
			}
		}, f.getAbsolutePath(), encoding);
		// Calls AppLauncher.settle() up to 100 times, stopping once the handler has stored a
		// message; if none comes, what stays -1 and the caller's assertion fails.
		for (int i = 0; i < 100 && what == -1; i++) {
			AppLauncher.settle();
		}
		// The entries are read back from storage by path, so a run that saved nothing gives null
		// here.
		return ChapterManagement.loadChapters(f.getAbsolutePath());
	}

	static String lines(int n) {
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < n; l++) {
			sb.append("　　山高水长，天地悠悠，人在其中，风吹过林间").append(l).append("。\r\n");
		}
		return sb.toString();
	}

	@Test
	public void chapterAnalysisFindsHeadingsInEachEncoding() throws Exception {
		AppLauncher.device();
		// a heading too soon after the last one, and a 回 line holding 回合, are not chapters
		String text = "第一章不归张上\r\n" + lines(12) + "第二章出山\r\n" + lines(3) + "第三章太近\r\n" + lines(12)
				+ "第四回回合之间\r\n" + lines(12) + "第五回夜雨\r\n" + lines(12);
		// The encoding number e (1 to 3) picks index e-1 here, so 1 is GBK, 2 is UTF-16LE and 3 is
		// UTF-8.
		String[] charsets = { "GBK", "UTF-16LE", "UTF-8" };
		// Only UTF-16LE gets a byte order mark (FF FE) written before the text.
		byte[][] boms = { {}, { (byte) 0xFF, (byte) 0xFE }, {} };
		for (int e = 1; e <= 3; e++) {
			File f = AppLauncher.write(new File(FileUtils.getSDPath(), "h" + e + ".txt"), boms[e - 1], text.getBytes(charsets[e - 1]));
			MarkPointBean[] marks = analyse(f, e);
			assertEquals(1, what);
			List<String> titles = new ArrayList<String>();
			for (MarkPointBean m : marks) {
				// Drops U+FEFF so that a byte order mark decoded into the first title does not
				// break the comparison.
				titles.add(m.describe.replace("\uFEFF", ""));
			}
			// Chapter three follows chapter two after only 3 lines, and chapter four's heading
			// holds 回合, so neither is expected.
			assertEquals(charsets[e - 1], Arrays.asList("第一章不归张上", "第二章出山", "第五回夜雨"), titles);
			// Offsets are checked only in GBK and UTF-8, which have no byte order mark before the
			// text.
			if (e != 2) {
				assertEquals(0, marks[0].offset);
				// The offset is a byte count: all text before 第五回 is encoded, with each CJK
				// character taking 2 bytes in GBK and 3 in UTF-8.
				assertEquals(text.substring(0, text.indexOf("第五回")).getBytes(charsets[e - 1]).length, marks[2].offset);
			}
		}
		// a book with no headings reports none and saves nothing
		File plain = AppLauncher.write(new File(FileUtils.getSDPath(), "plain.txt"), lines(60).getBytes("GBK"));
		assertNull(analyse(plain, 1));
		assertEquals(0, what);
	}

	@Test
	public void directoryFileParsedWithItsFlagsAndABadOneDeleted() throws Exception {
		AppLauncher.device();
		// The flags arrive as strings in mixed forms ("TRUE", "True", "false", "y", "n"), and all
		// of them must parse.
		List<Volume> volumes = JSONHandle.getJSONDirectory("b1", "{\"error_code\":0,\"volumeList\":[{\"id\":\"v1\",\"name\":\"正文\","
				+ "\"chapterList\":[{\"id\":\"c1\",\"isFree\":\"TRUE\",\"isVip\":\"n\",\"isSub\":\"false\"},"
				+ "{\"id\":\"c2\",\"isFree\":\"false\",\"isVip\":\"y\",\"isSub\":\"True\",\"lastUpdateDate\":\"soon\"}]}]}");
		Chapter free = volumes.get(0).getChapterList().get(0);
		Chapter vip = volumes.get(0).getChapterList().get(1);
		assertTrue(free.isFree());
		assertFalse(free.getIsVIP() || free.getChapterSubStatu());
		assertFalse(vip.isFree());
		assertTrue(vip.getIsVIP() && vip.getChapterSubStatu());
		// The book id comes from the first argument; the volume id and name come from the
		// enclosing volume.
		assertEquals(Arrays.asList("b1", "v1", "正文"), Arrays.asList(vip.getBookId(), vip.getVolumeId(), vip.getVolumeName()));
		assertTrue(JSONHandle.getJSONDirectory("b1", "{\"error_code\":\"1\",\"volumeList\":[]}").isEmpty());

		// Here volumeList is an object, not an array, so loading it must throw and the test then
		// checks that the file has been deleted.
		File in = AppLauncher.write(new File(GlobalConstants.BOOK_PATH, "bad1/bad1.in"), "{\"error_code\":\"0\",\"volumeList\":{}}".getBytes());
		try {
			ReaderApp.getInstance().getDirectoryManager().loadDirectoryInVolumes("bad1");
			fail();
		} catch (LocalDirectoryNotFoundException expected) {
		}
		assertFalse(in.exists());
	}

	@Test
	public void bookmarkFileRoundTrip() throws Exception {
		AppLauncher.device();
		String key = FileUtils.getSDPath() + "/round.txt";
		// Arguments in order: type, chapter, offset, describe, chapterId, persent; the line break
		// in describe must survive the file.
		MarkPointBean a = new MarkPointBean(0, 0, 120, "山高水长\n天地悠悠", "c1", 1234);
		a.createTime = 42;
		MarkPointBean b = new MarkPointBean(1, 0, 4000, "第二章", "-1", -1);
		assertTrue(DataBackupHelper.writeMarkPointBeans(key, new MarkPointBean[] { a, b }, ".marks"));
		MarkPointBean[] back = BookMarkManagement.loadBookMarks(key);
		assertEquals(2, back.length);
		assertEquals(Arrays.asList(0, 0, 120, "山高水长\n天地悠悠", "c1", 1234L, 42L), Arrays.asList(back[0].type, back[0].chapter,
				back[0].offset, back[0].describe, back[0].chapterId, back[0].persent, back[0].createTime));
		assertEquals(Arrays.asList(1, 4000, "第二章", "-1", -1L), Arrays.asList(back[1].type, back[1].offset, back[1].describe,
				back[1].chapterId, back[1].persent));
		// no marks: the file is removed
		assertTrue(DataBackupHelper.writeMarkPointBeans(key, null, ".marks"));
		assertNull(BookMarkManagement.loadBookMarks(key));
	}

	@Test
	public void bookmarkDeletedWhenItsFolderCannotBeMade() throws Exception {
		AppLauncher.device();
		File folder = new File(PathHolder.MARKPOINT).getParentFile();
		RandomFile.delete(folder);
		// A plain file now sits where the marks folder belongs, so the folder cannot be created.
		AppLauncher.write(folder, new byte[0]);
		try {
			assertTrue(BookMarkManagement.deleteMarks("gone.txt", new MarkPointBean(0, 0, 120, "甲", "c1", 10)));
		} finally {
			// Removes the blocking file so later tests can create the folder.
			folder.delete();
		}
	}

	@Test
	public void bookmarkDeletedByValue() throws Exception {
		AppLauncher.device();
		String key = FileUtils.getSDPath() + "/delete.txt";
		BookMarkManagement.writeBookMarks(key, new MarkPointBean[] { new MarkPointBean(0, 0, 120, "甲", "c1", 10),
				new MarkPointBean(0, 0, 400, "乙", "c2", 40) });
		// the reader deletes with its own copy of the mark, not the one loaded from the file
		assertTrue(BookMarkManagement.deleteMarks(key, new MarkPointBean(0, 0, 120, "甲", "c1", 10)));
		MarkPointBean[] left = BookMarkManagement.loadBookMarks(key);
		assertEquals(1, left.length);
		assertEquals("乙", left[0].describe);
		// the same offset in another chapter is another mark
		BookMarkManagement.deleteMarks(key, new MarkPointBean(0, 0, 400, "乙", "c1", 40));
		assertEquals(1, BookMarkManagement.loadBookMarks(key).length);
		assertTrue(BookMarkManagement.deleteMarks(key, left[0]));
		// Deleting the last mark leaves nothing stored, so loading gives null.
		assertNull(BookMarkManagement.loadBookMarks(key));
	}
}
