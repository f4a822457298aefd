/*
 * Holds fixed reading limits and mutable global values: battery level and scale, and three font
 * sizes. initialize replaces the default font sizes with the text sizes of the context's theme, so
 * it must run before they are read.
 */
package org.telnorix.core.util;

import android.content.Context;
import android.widget.TextView;

/**
 * 阅读参数
 */
public final class ReadArg
{
	public static final int		CACHE_LINES				= 4096;
	public static final int		READ_BUFFER_SIZE				= 16 * 1024;
	public static final int		LOGIN_FORM					= 100;

	/**
	 * 当前电池电量
	 */
	public static int			BATTERY_LEVEL				= 100;
	/**
	 * 电池最大电量
	 */
	public static int			BATTERY_SCALE				= 100;
	/**
	 * 最大字号
	 */
	public static float			FONT_LARGE_SIZE				= 36;
	/**
	 * 中间字号
	 */
	public static float			FONT_MEDIUM_SIZE			= 24;
	/**
	 * 最小字号
	 */
	public static float			FONT_SMALL_SIZE				= 12;

	
	/**
	 * Each TextView takes its style from a theme attribute passed as defStyleAttr. getTextSize
	 * returns that size in pixels.
	 */
	public static void initialize(Context context){
		TextView text = new TextView(context,null,android.R.attr.textAppearanceLarge);
		FONT_LARGE_SIZE = text.getTextSize();
		text = new TextView(context,null,android.R.attr.textAppearanceMedium);
		FONT_MEDIUM_SIZE = text.getTextSize();
		text = new TextView(context,null,android.R.attr.textAppearanceSmall);
		FONT_SMALL_SIZE = text.getTextSize();
	}

}
