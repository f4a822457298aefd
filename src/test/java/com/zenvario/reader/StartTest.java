/*
 * Checks app start-up under Robolectric. The ReaderApp instance records Build.MODEL and the OS
 * release as its device info. Launching through AppLauncher ends on the bookshelf after the
 * splash, with the three database tables created and init.json written to the splash folder.
 */
package com.zenvario.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BookShelfActivity;
import com.zenvario.readerapi.db.DBUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartRecordsTheDevice() throws Exception {
		ReaderApp app = ReaderApp.getInstance();

		assertEquals(Build.MODEL, app.getDeviceInfo().getMobileInfo());
		assertEquals(Build.VERSION.RELEASE, app.getDeviceInfo().getOSInfo());
	}

	@Test
	public void splashSetsUpAFreshInstallAndOpensTheShelf() throws Exception {
		Activity shown = AppLauncher.launch();

		assertEquals(BookShelfActivity.class, shown.getClass());
		// sqlite_master has one row per table name, so a count of 3 means all three tables exist.
		Cursor c = DBUtils.getIntstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select name from sqlite_master where name in ('bookinfo','userreadrecord','draft')", null);
		assertEquals(3, c.getCount());
		c.close();
		assertTrue(new File(GlobalConstants.SPLASH_PATH, "init.json").exists());
	}
}
