/*
 * Builds paths under the external storage root, creates directories on demand and picks file names
 * that are not yet taken. getRoot drops a trailing slash, so the constants below join with exactly
 * one slash; they are built when the class loads, so Environment must be usable by then.
 * getDirByAbs and getDirByRel return null when a directory cannot be made or used. getNotExistName
 * keeps calling getRenameString until the name is free.
 */
package org.telnorix.core;

import android.os.Environment;

import java.io.File;

public final class PathHolder
{
	/** 章节数据 */
	public static final String	MARKPOINT			= getRoot() + "/TXTReader/chapters/";
	/** 字库 */
	public static final String	FONT				= getRoot() + "/TXTReader/fonts/";
	/** 历史纪录数据库的名称，程序初始化功能注意 */
	public static final String	HISTORY_NAME		= "history.db";

	/** 返回外存卡的根目录. */
	public static String getRoot()
	{
		String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		return rootpath.endsWith("/") ? rootpath.substring(0, rootpath.length() - 1) : rootpath;
	}

	/** 返回系统的挂载目录. */
	public static String getMNT()
	{
		// Parent of the external storage directory, as a path string.
		return Environment.getExternalStorageDirectory().getParent();
	}

	static boolean mkdir(File dir)
	{
		if (!dir.exists()) return dir.mkdirs();
		else return true;
	}

	/**
	 * Recurses once per taken name, so "a.txt" becomes "a(1).txt" and then "a(2).txt" until a free
	 * name is found.
	 */
	public static String getNotExistName(String path, String fname)
	{
		File f = new File(path, fname);
		if (f.exists()) return getNotExistName(path, getRenameString(fname));
		else return fname;
	}

	/**
	 * Bumps a trailing "(n)" or appends "(1)" before the extension. For example, "a.txt" gives
	 * "a(1).txt" and "a(1).txt" gives "a(2).txt". "a(01).txt" gives "a(01)(1).txt", because "01"
	 * does not round-trip through Integer. A "(" at index 0 is ignored, so "(1).txt" gives
	 * "(1)(1).txt".
	 */
	public static String getRenameString(String name)
	{
		// 括号位置按完整文件名查找
		String original = name;
		String type = "";
		{// 先提出文件类型
			int index = name.lastIndexOf(".");
			// A dot at the very end counts as no extension.
			if (index != -1 && index != name.length() - 1)
			{
				type = name.substring(index);
				name = name.substring(0, index);
			}
		}

		int index = original.lastIndexOf("(");
		if (index > 0)
		{
			if (!name.endsWith(")")) name += "(1)";
			else
			{
				String numberText = name.substring(index + 1, name.length() - 1);

				try
				{
					int number = Integer.valueOf(numberText);

					// The length comparison rejects leading zeros, and parsing rejects text that
					// is not a number.
					if (numberText.length() == String.valueOf(number).length()) name = name.substring(0, index + 1) + (number + 1) + ")";
					else name += "(1)";

				} catch (NumberFormatException e)
				{
					e.printStackTrace();
					name += "(1)";
				}
			}
		}
		else name += "(1)";

		return name + type;
	}

	public static File getDirByAbs(String abspath)
	{
		return getDirByAbs(abspath, true);
	}

	public static File getDirByAbs(String abspath, boolean canWrite)
	{
		File f = new File(abspath);
		// Null when mkdirs fails for a directory that does not exist; canWrite plays no part here.
		return (true != mkdir(f)) ? null : f;
	}

	public static File getDirByRel(String relpath, boolean canWrite)
	{
		File result = null;
		String status = Environment.getExternalStorageState();
		// A read-write mount is accepted whatever canWrite is. A read-only mount is accepted only
		// when canWrite is false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(status) || !canWrite && android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
			try
			{
				// "books" and "/books" both resolve to root + "/books". A path already under the
				// root is used as given.
				String mounted_root = Environment.getExternalStorageDirectory().getAbsolutePath();
				File file;
				if (relpath.startsWith(mounted_root)) file = new File(relpath);
				else
				{
					if (relpath.startsWith("/")) relpath = mounted_root + relpath;
					else relpath = mounted_root + "/" + relpath;

					file = new File(relpath);
				}

				// An existing directory is accepted if it is readable, or writable when canWrite
				// is set. Otherwise it is created and the same test is applied.
				if (file.exists() && (file.canRead() || canWrite && file.canWrite())) result = file;
				else if (file.mkdirs()) if (file.canRead() || canWrite && file.canWrite()) result = file;

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		return result;
	}

	public static boolean fileExist(String fullpath)
	{
		File f = new File(fullpath);
		// Requires read access, not just existence.
		return f.exists() && f.canRead();
	}

	public static String getSuffix(String name)
	{
		// "Book.TXT" gives ".txt". A name with no dot, or only a leading dot, is returned
		// unchanged.
		if (name == null || name.endsWith("/")) { return ""; }
		int pos = name.lastIndexOf('.');
		if (pos > 0) { return name.substring(pos).toLowerCase(); }
		return name;
	}
}
