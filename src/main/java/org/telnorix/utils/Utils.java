/*
 * Static Android helpers that check whether a package is installed, save, read and date files in
 * the app's private files directory, share text and an optional image through a chooser, render a
 * font file's name in that font into a PNG, and format byte counts as M, K or B strings. The three
 * file helpers resolve names against the same files directory, so a name written by app_save can
 * be read back by app_read and dated by app_filetime. createFontPreview writes its bitmap through
 * saveBitmap. Most failures become false, null, -1 or a quiet return, while saveBitmap passes its
 * exceptions to the caller.
 */
package org.telnorix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Utils {

	public final static boolean apkExist(Context context, String packageName) {
		// A null or empty name is rejected before asking the package manager; an unknown package
		// makes the lookup throw, which yields false.
		if ((packageName == null) || ("".equals(packageName))) {
			return false;
		}
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final static boolean app_save(Context context, final String val_FileName, final byte[] val_data) {

		try {
			String TargetPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			File file = new File(TargetPath, val_FileName);
			// The stream replaces any existing file of that name.
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(val_data);
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final static byte[] app_read(Context context, final String val_FileName) {
		byte[] byteArray;
		try {
			String TargetPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			File userFile = new File(TargetPath, val_FileName);
			// The buffer is sized from the file's current length, and null signals any failure.
			byteArray = new byte[(int) userFile.length()];
			FileInputStream fileInputStream;
			fileInputStream = new FileInputStream(userFile);
			fileInputStream.read(byteArray);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return byteArray;
	}

	// 读文件的时间
	public final static long app_filetime(Context context, final String val_FileName) {
		// -1 is returned both when the file is missing and when the lookup fails; otherwise the
		// value is milliseconds since the epoch.
		long nTime = -1;
		try {
			String TargetPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			File userFile = new File(TargetPath, val_FileName);
			if (userFile.exists()) nTime = userFile.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nTime;
	}

	public static final void sharetoweibo(Context context, String text, File picture) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (picture != null && picture.exists()) {
				// The stream extra is attached only for an existing picture, so a text-only share
				// still opens the chooser.
				Uri uri = Uri.parse("file://" + picture.getAbsolutePath());
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			// Starting an activity from a non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(intent, "分享"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final static void saveBitmap(String fileName, Bitmap bitmap) throws Exception {
		FileOutputStream fos = new FileOutputStream(fileName);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}

	public final static void createFontPreview(File file, File outFile, int color, int size) {
		Typeface font = null;
		try {
			font = Typeface.createFromFile(file.getAbsolutePath());
		} catch (Exception e) {
			return;
		}
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(size);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(font);
		try {
			String fontName = file.getAbsolutePath();
			// The last four characters, such as a ".ttf" extension, are dropped before taking the
			// part after the final slash.
			fontName = fontName.substring(0, fontName.length() - 4);
			int i = fontName.lastIndexOf('/');
			if (i > 0) {
				fontName = fontName.substring(i + 1);
			}
			// 请注意，每个字体因为它们的设计不同，这部分的高度和宽度也有区别
			int width = (int) textPaint.measureText(fontName);
			int height = (int) textPaint.getTextSize();
			Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas textCanvas = new Canvas(preview);
			// The baseline sits at minus the ascent, so the tops of the glyphs start at the
			// bitmap's top edge.
			textCanvas.drawText(fontName, 0, 0 - textPaint.ascent(), textPaint);
			// 保存位图
			saveBitmap(outFile.getAbsolutePath(), preview);
			preview.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int K = 1024;
	/**
	 * 1024 * 1024 = 1048576 bytes, the megabyte threshold.
	 */
	private static final int MILLION = K * K;

	public final static String sizeString(long size) {
		StringBuffer sb = new StringBuffer();
		sizeString(sb, size);
		return sb.toString();
	}

	public static void sizeString(StringBuffer sb, long size) {
		// 1572864 gives "1.50M" (remainder 512 KB, 50 hundredths of a megabyte), and 1 MB plus 50 KB
		// gives "1.04M".
		// Exactly 1048576 gives "1024K", and zero or negative gives "0B".
		if (size > MILLION) {
			long megabytes = size / MILLION;
			sb.append(megabytes);
			sb.append('.');
			// remainder in hundredths of a megabyte, cut down to at most two digits
			size = (size - MILLION * megabytes) * 100 / MILLION;
			while (size > 99) {
				size = size / 10;
			}
			if (size < 10) {
				sb.append('0');
			}

			sb.append(size);
			sb.append("M");

		} else if (size > K) {
			sb.append(size / K);
			sb.append("K");
		} else if (size > 0) {
			sb.append(size);
			sb.append("B");
		} else {
			sb.append("0B");
		}

	}
}
