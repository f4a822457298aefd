package com.zenvario.readerapi.util;

import android.content.Context;
import android.os.Environment;

import com.zenvario.readerapi.exception.ErrorMsgException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on external storage. Paths are given either whole or as a folder and a file name.
 */
public class FileUtils {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean sdcardReady(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage root, or null when no storage is mounted.
	 */
	public static String getSDPath() {
		if (!sdcardReady(null)) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isFileExist(String fullPath) {
		return fullPath != null && new File(fullPath).exists();
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static boolean deleteFile(String fullPath) {
		return new File(fullPath).delete();
	}

	public static boolean deleteFile(String dir, String name) {
		return new File(dir, name).delete();
	}

	/**
	 * Deletes the file, or the folder with everything under it.
	 */
	public static boolean deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		return file.delete();
	}

	/**
	 * The name after the last '/', without its suffix unless showSuffix.
	 */
	public static String getFilename(String path, boolean showSuffix) {
		return org.telnorix.utils.StringUtil.getFilename(path, showSuffix);
	}

	/**
	 * The file's text as UTF-8, or null when it cannot be read.
	 */
	public static String readFiletoBuffer(String dir, String name) {
		try {
			return new String(readBytes(new File(dir, name)), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static String readFiletoString(String fullPath) throws ErrorMsgException {
		try {
			return new String(readBytes(new File(fullPath)), "UTF-8");
		} catch (IOException e) {
			throw new ErrorMsgException("读取文件失败");
		}
	}

	/**
	 * Writes the bytes to dir/name, creating dir. Returns the file, or null when writing failed.
	 */
	public static File writeFromBuffer(String dir, String name, byte[] data) {
		return writeFromInput(dir, name, new ByteArrayInputStream(data));
	}

	public static File writeFromBuffer(String fullPath, byte[] data) {
		File file = new File(fullPath);
		return writeFromBuffer(file.getParent(), file.getName(), data);
	}

	/**
	 * Copies the stream to dir/name, creating dir, and closes the stream. Returns the file, or
	 * null when writing failed.
	 */
	public static File writeFromInput(String dir, String name, InputStream in) {
		File file = new File(dir, name);
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
