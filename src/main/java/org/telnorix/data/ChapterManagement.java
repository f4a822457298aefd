/*
 * Stores each book's chapter list as a ".chapters" file through DataBackupHelper. It also gives
 * subclasses a suffix-aware existence check.
 */
package org.telnorix.data;

import java.io.File;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.core.PathHolder;

public class ChapterManagement
{
	private static final String	SUFFIX	= ".chapters";

	/**
	 * The file is named bookid.hashCode() plus the suffix, so ids with the same hash map to the
	 * same file. Calling this also creates the MARKPOINT directory if it is missing.
	 */
	protected static final boolean exist(String bookid, String suffix)
	{
		File path = PathHolder.getDirByAbs(PathHolder.MARKPOINT);
		return path == null || bookid == null ? false : PathHolder.fileExist(path.getAbsolutePath() + "/" + bookid.hashCode() + suffix);
	}

	public static final MarkPointBean[] loadChapters(String bookid)
	{
		return DataBackupHelper.loadMarkPointBeans(bookid, SUFFIX);
	}

	public static final boolean writeChapters(String fullpath, MarkPointBean[] marks)
	{
		return DataBackupHelper.writeMarkPointBeans(fullpath, marks, SUFFIX);
	}
	
	public static byte[] loadData(String fullpath)
	{
		return DataBackupHelper.loadMarkPointBeanBytes(fullpath, SUFFIX);
	}
	
	public static boolean exist(String fullpath)
	{
		return exist(fullpath, SUFFIX);
	}

}
