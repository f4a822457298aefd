/*
 * Stores on/off flags and integer values in one private SharedPreferences file, each under a fixed
 * string key. Each public flag method passes its key constant to the private getBoolean or
 * setBoolean helper. Every helper opens the file by name again on each call instead of keeping a
 * reference. A flag that was never set reads as false. Boolean and string writes are saved through
 * apply, which picks a blocking or background save by platform level.
 */
package com.zenvario.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPrefsUtils
{
	@SuppressWarnings("unused")
	private static final String TAG = "SharedPrefsUtils";
	/**
	 * All keys share this one file, so a key stored as one type and read as another throws
	 * ClassCastException.
	 */
	private static final String PREFS_FILE = "_freefile";

	/**
	 * The constructor is private because the class is only used through its static methods.
	 */
	private SharedPrefsUtils()
	{
	}
	
	public static boolean isCollection(Context ctx)
	{
		// Returns false until setCollection has stored a value under this key.
		return getBoolean(ctx, KEY_isCollection, false);		
	}
	private final static String KEY_isCollection = "isCollection";
	public static void setCollection(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isCollection, b);
	}
	
	
	public static boolean isSearch(Context ctx)
	{
		return getBoolean(ctx, KEY_isSearch, false);		
	}
	private final static String KEY_isSearch = "isSearch";
	public static void setSearch(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isSearch, b);
	}
	
	
	
	public static boolean isMove(Context ctx)
	{
		return getBoolean(ctx, KEY_isMove, false);		
	}
	private final static String KEY_isMove = "isMove";
	public static void setMove(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isMove, b);
	}
	
	public static boolean isPic(Context ctx)
	{
		return getBoolean(ctx, KEY_isPic, false);		
	}
	private final static String KEY_isPic = "isPic";
	public static void setPic(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isPic, b);
	}
	
	
	
	public static boolean isDoc(Context ctx)
	{
		return getBoolean(ctx, KEY_isDoc, false);		
	}
	private final static String KEY_isDoc = "isDoc";
	public static void setDoc(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isDoc, b);
	}
	
	
	/**
	 * The class only writes this key and has no method that reads it back.
	 */
	public static void setZip(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isZip, b);
	}
	private final static String KEY_isZip = "isZip";
	
	
	public static void setApk(Context ctx, boolean b)
	{
		setBoolean(ctx, KEY_isApk, b);
	}
	private final static String KEY_isApk = "isApk";
	
	
	/**
	 * Callers choose the key, so it must not match one of the boolean key constants in the same
	 * file.
	 */
	public static void setInt(Context ctx, String prefsKey, int value)
	{
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefsKey, value);
        editor.apply();
	}
	
	/**
	 * Returns defaultValue when the key is absent.
	 */
	public static int getInt(Context ctx, String prefsKey, int defaultValue)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		 return prefs.getInt(prefsKey, defaultValue);
	}
	
	private static void setString(Context ctx, String prefsKey, String value)
	{
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefsKey, value);
        apply(editor);
	}
	
	private static String getString(Context ctx, String prefsKey, String defaultValue)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		 return prefs.getString(prefsKey, defaultValue);
	}
	
	private static void setBoolean(Context ctx, String prefsKey, boolean value)
	{
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefsKey, value);
        apply(editor);
	}
	
	private static boolean getBoolean(Context ctx, String prefsKey, boolean defaultValue)
	{
		 SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		 return prefs.getBoolean(prefsKey, defaultValue);
	}
	/**
	 * Editor.apply only exists from API level 9. At FROYO (level 8) or older, commit saves
	 * synchronously instead.
	 */
	public static void apply(SharedPreferences.Editor editor)
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
