/*
 * Maps a path's suffix to a FormatType through a table keyed by the suffix's String.hashCode, and
 * answers which files the reader accepts and which are pictures. type(String) gets the suffix from
 * StringUtil.getSuffix, and unknown suffixes map to FormatType.UNKNOW.
 */
package org.telnorix.api.util;

import android.util.SparseArray;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.telnorix.api.FormatType;
import org.telnorix.utils.StringUtil;

/**
 * 处理文件，识别可解析的文件类型
 *
 */
public class FormatFactory{

	/**
	 * Keys are int hash codes of the suffix strings, so a lookup compares hashes only.
	 */
	static final SparseArray<FormatType> TYPES = new SparseArray<FormatType>();
	static{
		//文本格式  txt epub umd pdf mobi
		TYPES.put(".txt".hashCode(), FormatType.TXT);
		TYPES.put(".epub".hashCode(), FormatType.EPUB);
		TYPES.put(".umd".hashCode(), FormatType.UMD);
		TYPES.put(".pdf".hashCode(), FormatType.PDF);
		TYPES.put(".mobi".hashCode(),FormatType.MOBI);
		//文档格式 doc docx djvu chm
		TYPES.put(".doc".hashCode(), FormatType.DOC);
		TYPES.put(".docx".hashCode(), FormatType.DOCX);
		TYPES.put(".djvu".hashCode(), FormatType.DJVU);
		TYPES.put(".chm".hashCode(), FormatType.CHM);
		//压缩格式 zip rar
		TYPES.put(".zip".hashCode(), FormatType.ZIP);
		TYPES.put(".rar".hashCode(), FormatType.RAR);
		//图片格式
		TYPES.put(".jpeg".hashCode(), FormatType.JPEG);
		TYPES.put(".png".hashCode(), FormatType.PNG);
		TYPES.put(".jpg".hashCode(), FormatType.JPG);
		TYPES.put(".gif".hashCode(), FormatType.GIF);

		//office格式
		TYPES.put(".xls".hashCode(), FormatType.XLS);
		TYPES.put(".xlsx".hashCode(), FormatType.XLSX);
		TYPES.put(".htm".hashCode(), FormatType.HTM);
		TYPES.put(".html".hashCode(), FormatType.HTML);
		TYPES.put(".xhtml".hashCode(), FormatType.XHTML);
		TYPES.put(".ttf".hashCode(), FormatType.TTF);
	}

	public static FormatType type(String path){
		return format(StringUtil.getSuffix(path));
	}

	public static FormatType type(File file){
		return type(file.getAbsolutePath());
	}

	static FormatType format(String suffix){
		FormatType type = TYPES.get(suffix.hashCode());
		return type != null ? type : FormatType.UNKNOW;
	}

	/**
	 * Accepts txt, epub, umd, rar and zip, the same formats listed by getTextFormatSet.
	 */
	public static boolean accept(String path){
		switch (type(path)) {
			case TXT:
			case EPUB:
			case UMD:
			case RAR:
			case ZIP:
				return true;
			default:
				return false;
		}
	}

	public static boolean accept(File file){
		// Directories are accepted whatever their name; files go by suffix.
		return file.isDirectory() ? true : accept(file.getAbsolutePath());
	}
	
	public static boolean isPictureFile(File file){
		return isPictureFile(file.getAbsolutePath());
	}
	
	public static boolean isPictureFile(String path){
		switch (type(path)) {
			case JPEG:
			case PNG:
			case JPG:
			case GIF:return true;
			default:return false;
		}
	}

	/**
	 * A new set on each call, so callers may add to it; getAllFormatSet does.
	 */
	public static Set<String> getTextFormatSet(){
		Set<String> set = new HashSet<String>();
		set.add(".txt");
		set.add(".epub");
		set.add(".umd");
		set.add(".zip");
		set.add(".rar");
		return set;
	}

	/**
	 * Text formats plus three web-page and four picture suffixes; pdf, mobi, office and other
	 * TYPES entries are not included.
	 */
	public static Set<String> getAllFormatSet(){
		Set<String> set = getTextFormatSet();
		set.add(".htm");
		set.add(".html");
		set.add(".xhtml");
		set.add(".png");
		set.add(".jpg");
		set.add(".jpeg");
		set.add(".gif");
		return set;
	}
}
