package com.zenvario.readerapi.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringContentFormater {

	/**
	 * 截除字符串中的空格和换行符，制表符替换为空格
	 * @param text needFormat string content
	 * @return formatString content
	 */
	public static String replaceSpace(String text){
		String result = text;
		// replaceAll takes a regex, but a space and a tab are literal characters there.
		if(text.indexOf(" ")!=-1){
			result = text.replaceAll(" ", "");
		}
		result = replaceRN(result);
		if(result.contains("\t")){
			result = result.replaceAll("\t", " ");
		}
		return result;
	}
	
	/**
	 * 截除回车换行符
	 * @param text needFormatString content
	 * @return formatString content
	 */
	public static String replaceRN(String text){
		// Removes every CR and LF, so "a\r\nb" becomes "ab".
		return text.replaceAll("\n", "").replaceAll("\r", "");
	}
	
	/**
	 * CRLF is checked first because every CRLF also contains LF. Returns "" when the text has no
	 * line break.
	 */
	public static String checkReturn(String content){
		if(content.indexOf("\r\n")!=-1){
			return "\r\n";
		}else if(content.indexOf("\n")!=-1){
			return "\n";
		}else{
			return "";
		}
	}
	
	/**
	 * 为小说内容文本进行一次格式化，去掉空行并在每段段首加全角空格缩进
	 * @param srcContent the string need to be formatted
	 * @return formatted string
	 */
	public static String formatParagraph(String srcContent){
		if(srcContent.contains("\t")){
			srcContent = srcContent.replaceAll("\t", "");
		}
		// Collapses blank lines, including lines holding only spaces or U+3000, into one newline.
		String after = Pattern.compile("\n[\u3000 ]*\n").matcher(srcContent).replaceAll("\n");		
		Pattern pattern = Pattern.compile("\n[\u3000 ]*");
		Matcher matcher = pattern.matcher(after);	
		System.gc();
		return "\u3000" + matcher.replaceAll("\r\n\u3000");
	}
}
