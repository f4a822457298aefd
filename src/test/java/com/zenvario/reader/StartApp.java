package com.zenvario.reader;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user would (README): prints the screen that shows after
 * the splash with its texts and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity shown = AppLauncher.launch();
		File png = new File("target/start.png");
		AppLauncher.screenshot(shown, png);
		System.out.println("Screen: " + shown.getClass().getName());
		System.out.println("Texts: " + AppLauncher.texts(shown.getWindow().getDecorView()));
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
