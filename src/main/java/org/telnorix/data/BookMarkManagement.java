/*
 * Keeps each book's bookmarks, newest first, in a ".marks" file beside the chapter files. Reading
 * and writing go through DataBackupHelper with this suffix. addBookMark moves or prepends the new
 * mark before saving, and deleteMarks removes the file once no marks remain.
 */
package org.telnorix.data;

import java.util.Vector;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.core.PathHolder;
import org.telnorix.utils.RandomFile;

public class BookMarkManagement extends ChapterManagement
{
	private static final String	SUFFIX	= ".marks";

	/**
	 * If a stored mark has the same offset, the list is shifted and newMark takes its place at the
	 * front. For example, offsets [10,20,30] plus a new 30 give [30,10,20]. Otherwise newMark is
	 * prepended, so [10,20] plus 5 gives [5,10,20]. When the match is already at index 0, neither
	 * branch runs and the stored entry stays as it was.
	 */
	public static final boolean addBookMark(String bookid, MarkPointBean newMark)
	{
		if (bookid == null || newMark == null) { return false; }

		MarkPointBean[] marks = loadBookMarks(bookid);
		if (marks != null)
		{
			int start = -1;
			boolean found = false;
			for (int i = 0; i < marks.length; i++)
			{
				if (marks[i].offset == newMark.offset)
				{
					start = i;
					found = true;
					break;
				}
			}
			if (found && start > 0)
			{
				while (start > 0)
				{
					marks[start] = marks[start - 1];
					start--;
				}
				marks[0] = newMark;
			}
			else if (start == -1)
			{// 如果没找到
				MarkPointBean[] temp = new MarkPointBean[marks.length + 1];
				System.arraycopy(marks, 0, temp, 1, marks.length);
				marks = temp;
				marks[0] = newMark;
			}
		}
		else
			marks = new MarkPointBean[] { newMark };
		return writeBookMarks(bookid, marks);
	}

	/**
	 * Keeps only the marks that are not equal to the given one. An empty result, or a file that
	 * could not be loaded, leads to deleting the file instead of rewriting it.
	 */
	public static final boolean deleteMarks(String bookid, MarkPointBean mark)
	{
		if (bookid == null || mark == null) { return false; }

		MarkPointBean[] marks = loadBookMarks(bookid);
		if (marks != null)
		{
			Vector <MarkPointBean>kept = new Vector<MarkPointBean>();
			for (int i = 0; i < marks.length; i++)
				if (!marks[i].equal(mark)) kept.add(marks[i]);
			marks = new MarkPointBean[kept.size()];
			for (int i = 0; i < marks.length; i++)
				marks[i] = kept.elementAt(i);
		}
		return marks == null || marks.length == 0 ? RandomFile.delete(PathHolder.MARKPOINT + bookid.hashCode() + SUFFIX) : writeBookMarks(bookid, marks);
	}

	public static final MarkPointBean[] loadBookMarks(String bookid)
	{
		return DataBackupHelper.loadMarkPointBeans(bookid, SUFFIX);
	}

	public static final boolean writeBookMarks(String bookid, MarkPointBean[] marks)
	{
		return DataBackupHelper.writeMarkPointBeans(bookid, marks, SUFFIX);
	}

	public static byte[] loadData(String bookid)
	{
		return DataBackupHelper.loadMarkPointBeanBytes(bookid, SUFFIX);
	}
	
	/**
	 * Delegates to the protected overload inherited from ChapterManagement, passing the ".marks"
	 * suffix.
	 */
	public static boolean exist(String bookid)
	{
		return exist(bookid, BookMarkManagement.SUFFIX);
	}

}
