package org.telnorix.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;

/**
 * 绘制文字用的字体: an anti-aliased fill paint whose size is given in sp.
 */
public class Font {

	private Paint paint;

	/**
	 * Widths of ASCII characters, 0 = not measured yet. CJK ideographs all share one width.
	 * Cleared whenever size or typeface changes.
	 */
	private float[] asciiWidth = new float[128];
	private float cjkWidth = 0;

	public Font(Context ctx, int size, int color) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		setSize(ctx, size);
	}

	/**
	 * size 以 sp 为单位，按屏幕密度换算成像素
	 */
	public void setSize(Context ctx, int size) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, ctx.getResources().getDisplayMetrics());
		paint.setTextSize(px);
		clearCache();
	}

	/**
	 * An empty path, a missing file or a file that cannot be loaded gives the default typeface.
	 */
	public void setTypeface(Context ctx, String ttfPath) {
		Typeface typeface = Typeface.DEFAULT;
		if (!TextUtils.isEmpty(ttfPath) && new File(ttfPath).isFile()) {
			try {
				typeface = Typeface.createFromFile(ttfPath);
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
			}
		}
		paint.setTypeface(typeface);
		clearCache();
	}

	public void setShadowLayer(float radius, float dx, float dy, int color) {
		paint.setShadowLayer(radius, dx, dy, color);
	}

	public void setFontColor(int color) {
		paint.setColor(color);
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * 字体高度, descent - ascent rounded up.
	 */
	public int getFontHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public float charWidth(char c) {
		if (c < 128) {
			float[] cache = asciiWidth;
			float w = cache[c];
			if (w == 0) {
				w = paint.measureText(String.valueOf(c));
				cache[c] = w;
			}
			return w;
		}
		if (c >= '\u4e00' && c <= '\u9fa5') {
			if (cjkWidth == 0) {
				cjkWidth = paint.measureText(String.valueOf(c));
			}
			return cjkWidth;
		}
		return paint.measureText(String.valueOf(c));
	}

	public float stringWidth(String s) {
		return paint.measureText(s);
	}

	private void clearCache() {
		asciiWidth = new float[128];
		cjkWidth = 0;
	}
}
