package org.telnorix.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GUtility {

	/**
	 * Replaces the alpha byte of color, e.g. setAlpha(0xFF000000, 102) gives 0x66000000.
	 */
	public static int setAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/**
	 * 画虚线: dashes of dashLen separated by gapLen, from x to x + width. y is the top of the
	 * line, which is as thick as the paint's stroke width.
	 */
	public static void drawDotline(Canvas c, Paint p, int x, int y, int width, int dashLen, int gapLen) {
		float cy = y + Math.max(p.getStrokeWidth(), 1) / 2f;
		int end = x + width;
		for (int start = x; start < end; start += dashLen + gapLen) {
			c.drawLine(start, cy, Math.min(start + dashLen, end), cy, p);
		}
	}
}
