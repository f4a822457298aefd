/*
 * Stand-in for the splash library: one splash item, an image drawn into a part of the view given
 * as fractions of its size, e.g. {"image":"splash.png","x":0,"y":0,"w":1,"h":1}.
 */
package com.thirdpart.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageItem {
	private static final String ASSETS = "assets://";
	private static final String FILE = "file://";

	private String image;
	private float x, y, w, h;
	private Bitmap bitmap;

	/** The item, or null when it names no image. */
	public static ImageItem parseImageItem(JSONObject json) {
		ImageItem item = new ImageItem();
		item.image = json.optString("image", "");
		item.x = (float) json.optDouble("x", 0);
		item.y = (float) json.optDouble("y", 0);
		item.w = (float) json.optDouble("w", 1);
		item.h = (float) json.optDouble("h", 1);
		return item.image.length() == 0 ? null : item;
	}

	/** Draws the image from basedir ("assets://dir/" or "file://dir/"); an unreadable image draws nothing. */
	public void draw(Context context, Canvas canvas, int width, int height, String basedir) {
		if (bitmap == null) {
			try {
				InputStream in = basedir.startsWith(ASSETS)
						? context.getAssets().open(basedir.substring(ASSETS.length()) + image)
						: new FileInputStream(basedir.substring(FILE.length()) + image);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				return;
			}
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, new RectF(x * width, y * height, (x + w) * width, (y + h) * height), null);
		}
	}
}
