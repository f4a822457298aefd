/*
 * Static resource helpers that hold the current id for each resource type, read entries out of
 * resource zip archives, and build Drawables from colors, app resources, absolute files or assets.
 * The resource-id and path overloads of getDrawable decode a Bitmap and pass it to the Bitmap
 * overload. That overload applies tiling, dithering and fill gravity in one place.
 */
package org.telnorix.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Res
{
	public static final String RES_TYPE = "res-type";

	public static final int RES_TYPE_COVER = 0;
	public static final int RES_TYPE_SKIN = 1;
	public static final int RES_TYPE_FONT = 2;
	public static final int RES_TYPE_THEME = 3;
	static final int TYPE_BACKGROUND_READ = 4;
	public static final int RES_TYPE_RES = 8;

	private static final String RES_CONFIG_NAME = "Env_Config.xml";

	static long SkinId = 0;
	static long CoverId = 0;
	static long FontId = 0;
	static long ThemeId = 0;

	private static boolean ResSkinConfigChanged = false;

	/**
	 * Reads the flag and resets it in the same call, so only the first caller after it is set sees
	 * true.
	 */
	public static boolean isResSkinConfigChanged()
	{
		boolean res = ResSkinConfigChanged;
		ResSkinConfigChanged = false;
		return res;
	}

	/**
	 * Any type other than cover, skin or font falls through to ThemeId, including
	 * TYPE_BACKGROUND_READ and RES_TYPE_RES.
	 */
	static long getCurrentResId(int type)
	{
		switch (type)
		{
		case RES_TYPE_COVER:
			return CoverId;
		case RES_TYPE_SKIN:
			return SkinId;
		case RES_TYPE_FONT:
			return FontId;
		}
		return ThemeId;
	}

	/**
	 * The ZipFile stays open while the returned stream is read, and closing the stream closes it.
	 * The entry must exist, since ZipFile.getInputStream(null) throws NullPointerException.
	 * Returns null on IOException.
	 */
	static InputStream getInputStream(String reszip, String entryname)
	{
		try
		{
			final ZipFile zipFile = new ZipFile(reszip);
			ZipEntry entry = zipFile.getEntry(entryname);
			return new FilterInputStream(zipFile.getInputStream(entry))
			{
				@Override
				public void close() throws IOException
				{
					super.close();
					zipFile.close();
				}
			};
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the name of the first entry in archive order whose name ends in ".xml", not
	 * specifically RES_CONFIG_NAME. For example, "skin/a.xml" listed before "Env_Config.xml" is
	 * the one returned. It returns null when no entry matches or on any exception, and
	 * try-with-resources closes the archive in every case.
	 */
	static String getConfigBy(String ResName)
	{
		try (ZipFile zipFile = new ZipFile(ResName))
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.endsWith(".xml"))
				{
					return name;
				}
			}
		} catch (Exception e)
		{
		}
		return null;
	}

	private static Bitmap getBitmap(Context context, int resid)
	{
		return BitmapFactory.decodeResource(context.getResources(), resid);
	}

	/**
	 * A path starting with "/" is decoded as a file. Anything else is opened relative to the
	 * assets root. It returns null when the asset cannot be opened or decoding fails.
	 */
	private static Bitmap getBitmap(Context context, String fullpath)
	{
		if (fullpath.startsWith("/"))
		{
			return BitmapFactory.decodeFile(fullpath);
		} else
		{
			try
			{
				InputStream is = context.getAssets().open(fullpath);
				Bitmap res = BitmapFactory.decodeStream(is);
				is.close();
				return res;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Drawable getDrawable(int color)
	{
		return new ColorDrawable(color);
	}

	public static Drawable getDrawable(Context context, int resid,
			boolean tiled)
	{
		return getDrawable(context, getBitmap(context, resid), tiled);
	}

	public static Drawable getDrawable(Context context, String fullpath,
			boolean tiled)
	{
		return getDrawable(context, getBitmap(context, fullpath), tiled);
	}

	public static Drawable getDrawable(Context context, Bitmap bitmap,
			boolean tiled)
	{
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
		// A tiled bitmap repeats on both axes.
		if (tiled)
		{
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		// LEFT|RIGHT together with TOP|BOTTOM equals Gravity.FILL, so an untiled bitmap is
		// stretched to the drawable's bounds.
		bd.setDither(true);
		bd.setGravity(Gravity.LEFT | Gravity.TOP | Gravity.RIGHT
				| Gravity.BOTTOM);
		return bd;
	}

	public static Bitmap getIconBySuffix(final Context context,
			final String fullpath)
	{
		int resId = -1;

		Bitmap res = BitmapFactory.decodeResource(context.getResources(),
				resId);
		return res;
	}

	public static Bitmap getFileIcon(Context context, File file)
	{
		file.isDirectory();
		return getIconBySuffix(context, file.getAbsolutePath());
	}

	public static Drawable getReadBackground(Context context)
	{
		return null;
	}

	static void applyinnerTheme(Context c)
	{
	}
}
