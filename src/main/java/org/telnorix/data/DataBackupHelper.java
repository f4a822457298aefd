/*
 * Serializes MarkPointBean arrays to one binary file per book under MARKPOINT, named by the bookid
 * hash plus a suffix. The format is an int count, then for each mark: type, chapter and offset as
 * ints, describe and chapterId as modified UTF, and persent and createTime as longs. The reader
 * and writer must keep this field order identical. A null array passed to the writer deletes the
 * file.
 */
package org.telnorix.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.core.PathHolder;
import org.telnorix.utils.RandomFile;

public class DataBackupHelper
{

	/**
	 * Returns null if the directory cannot be made, bookid is null, the file is missing or
	 * unreadable, or any read fails, for example on a truncated file; a partial list is never
	 * returned. A stored count of 0 gives an empty array.
	 */
	public static final MarkPointBean[] loadMarkPointBeans(String bookid, String suffix)
	{
		File path = PathHolder.getDirByAbs(PathHolder.MARKPOINT);
		if (path == null || bookid == null) { return null; }
		Vector <MarkPointBean>vector = new Vector<MarkPointBean>();
		String fullpath = path.getAbsolutePath() + "/" + bookid.hashCode() + suffix;
		if (PathHolder.fileExist(fullpath))
		{
			try (FileInputStream fis = new FileInputStream(fullpath); DataInputStream dis = new DataInputStream(fis))
			{
				int length = dis.readInt();
				for (int i = 0; i < length; i++)
				{
					int type = dis.readInt();
					int chapter = dis.readInt();
					int offset = dis.readInt();
					String describe = dis.readUTF();
					String chapterId = dis.readUTF();
					long persent = dis.readLong();

					MarkPointBean addMark = new MarkPointBean(type, chapter, offset, describe, chapterId, persent);
					// createTime is not a constructor argument, so it is set after construction.
					addMark.createTime = dis.readLong();

					vector.add(addMark);
				}
				dis.close();
				fis.close();
				MarkPointBean[] marks = new MarkPointBean[vector.size()];
				for (int i = 0; i < marks.length; i++)
					marks[i] = vector.elementAt(i);
				return marks;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public static final byte[] loadMarkPointBeanBytes(String bookid, String suffix)
	{
		File path = PathHolder.getDirByAbs(PathHolder.MARKPOINT);
		if (path == null || bookid == null) { return null; }
		String fullpath = path.getAbsolutePath() + "/" + bookid.hashCode() + suffix;
		if (PathHolder.fileExist(fullpath))
		{
			File file = new File(fullpath);
			// Raw file bytes, with the buffer sized from the file length cast to int.
			byte[] data = new byte[(int) file.length()];
			try
			{
				FileInputStream fis = new FileInputStream(file);
				fis.read(data);
				fis.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return data;
		}
		return null;
	}

	/**
	 * A null describe or chapterId makes writeUTF throw, as does a string over 65535 encoded
	 * bytes. The exception is caught, false is returned and the file is left untouched. The whole
	 * record is built in memory before RandomFile.write is called.
	 */
	public static final boolean writeMarkPointBeans(String bookid, MarkPointBean[] marks, String suffix)
	{
		File path = PathHolder.getDirByAbs(PathHolder.MARKPOINT);
		if (path == null || bookid == null) { return false; }
		String fullpath = path.getAbsolutePath() + "/" + bookid.hashCode() + suffix;
		if (marks != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try
			{
				int length = marks.length;
				dos.writeInt(length);
				for (int i = 0; i < length; i++)
				{
					MarkPointBean mark = marks[i];
					dos.writeInt(mark.type);
					dos.writeInt(mark.chapter);
					dos.writeInt(mark.offset);
					dos.writeUTF(mark.describe);
					dos.writeUTF(mark.chapterId);
					dos.writeLong(mark.persent);
					dos.writeLong(mark.createTime);
				}
				dos.close();
				bos.close();
				return RandomFile.write(fullpath, bos.toByteArray());
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return RandomFile.delete(fullpath);
	}
}
