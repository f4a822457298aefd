/*
 * Unpacks a zip into folderPath: directory entries become folders, and file entries are copied by
 * FileUtils.writeFromInput, which creates their parent folders and closes each entry's stream.
 */
package com.zenvario.readerapi.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Extracts every entry of the zip under folderPath, keeping the entries' folders.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// A failed write returns null, which is ignored, so extraction goes on with
					// the next entry.
					FileUtils.writeFromInput(out.getParent(), out.getName(), zf.getInputStream(entry));
				}
			}
		} finally {
			zf.close();
		}
	}
}
