/*
 * Breaks a block of text into display lines whose pixel width, measured with the Font, fits
 * lineWidth. It also gives each line the byte offset where it starts in the source encoding.
 * splitString walks the characters, collects runs of letters and digits into wordBuffer, and
 * builds each line in stringBuffer with every piece followed by "\n"; addOneLine then closes the
 * line into txtLine. All working state lives in fields and is cleared by reset at the start of
 * each call, except smartParagraphAnalysis. That flag is settled on the first call and decides how
 * every later call treats line breaks.
 */
package org.telnorix.utils;

import java.util.ArrayList;

import org.telnorix.bean.SmartComposingBean;
import org.telnorix.bean.TextLineBean;

/**
 * 分行算法
 * 此类非线程安全
 */
public class SplitString {

	private ArrayList<TextLineBean> txtLine;//保存系统记录的行信息

	private TextLineBean currentTxtLine;//当前一行的相关属性
	
	/**
	 * Byte position of the last consumed character, so a new line starts at currentCharOffset + 1.
	 */
	private int currentCharOffset; //当前已分行的字偏移量
	
	private StringBuffer stringBuffer= new StringBuffer();//用于保存每一行的字符串数据
	
	private StringBuffer wordBuffer = new StringBuffer();//用于保存组成词的字符
	
	private float currentLineWidth;//当前行已有字体宽度
	
	/**
	 * Largest gap, in bytes, between two paragraph breaks seen during the first, NOT_START pass;
	 * it is compared against PARAGRAPH_MIN_LENGTH.
	 */
	private int paragraphMaxSize;//曾今见过的最长段落(以字节为单位)

	private int lastParagraphOffset;//上个段落的字偏移
	
	private int encoding;//文章字符编码
	
	private int lineWidth;//行宽
	
	private Font font;//画笔
	
	private SmartComposingBean smartComposingBean;//排版参数
	
	/**
	 * Holds NOT_START, NO_NEED_SMART_PARAGRAPH_ANALYSIS or NEED_SMART_PARAGRAPH_ANALYSIS; reset
	 * leaves it unchanged, so it carries over between calls.
	 */
	private int smartParagraphAnalysis;//段落分析处理标志
	
	private final int NOT_START = 0;//非起始阶段
	
	private final int NO_NEED_SMART_PARAGRAPH_ANALYSIS=1;//无需智能段落分析处理
	
	private final int NEED_SMART_PARAGRAPH_ANALYSIS=2;//需要智能段落分析处理
	
	private final int PARAGRAPH_MIN_LENGTH = 110;//段落最小分析长度
	
	/**
	 * Pixel width of the first-line indent; it is 0 when indenting is off, so currentLineWidth ==
	 * tabLength means nothing but the indent is on the line.
	 */
	private float tabLength;//缩进宽度
	
	/**
	 * 分行算法
	 * @param encoding 文章字符编码
	 * @param lineWidth 行宽
	 * @param font 画笔
	 * @param smartComposingBean 排版参数
	 */
	public SplitString(int encoding,int lineWidth,Font font,SmartComposingBean smartComposingBean){
		
		this.encoding = encoding;
		this.lineWidth = lineWidth;
		this.font = font;
		if(null == smartComposingBean){
			this.smartComposingBean = new SmartComposingBean();
		}else{
			this.smartComposingBean = smartComposingBean; 
		}
		// The analysis mode starts at NOT_START only when smart analysis is enabled; otherwise
		// line breaks are always taken as paragraph ends.
		if(this.smartComposingBean.isSmartParagraphAnalysis()){
			this.smartParagraphAnalysis = NOT_START;
		}else{
			this.smartParagraphAnalysis = NO_NEED_SMART_PARAGRAPH_ANALYSIS;
		}
		// The indent is the measured width of a two-character string, so it scales with the font.
		if(this.smartComposingBean.isTwoBlankBeginParagraph()){
			tabLength = font.stringWidth("安阅");
		}else{
			tabLength = 0;
		}
	}

	/**
	 * 分行方法
	 * @param offset 当前字偏移量
	 * @param input 要分行的字符串
	 * @param isNewParagraph 是否为新段落的开始
	 * @return 分好的行
	 */
	public ArrayList<TextLineBean> splitString(int offset,String input,boolean isNewParagraph){

		// reset must run before initCurrentTxtLine, because the first line's offset is taken from
		// the freshly set currentCharOffset.
		reset(offset);//重置部分数据
		initCurrentTxtLine(isNewParagraph);//初始化行信息对象
		
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The quote, colon and hyphen count as part of a word only once a word has started, so
			// "MP3" or "don't" stay whole, while a leading ':' goes to the punctuation branch.
			if(c[i] >='0' && c[i] <= '9' || c[i] >='A' && c[i] <= 'Z'|| c[i] >='a' && c[i] <= 'z' || (wordBuffer.length()> 0 && (c[i] == '\'' || c[i] == ':' || c[i] == '-'))){
				wordBuffer.append(c[i]); //积累数字/字母/数字字母（如：MP3）
			}else if('\r' == c[i]){
				//回车符
				currentCharOffset += getCharByteLength(c[i]);//包含换行符在内的偏移量
				if(wordBuffer.length()> 0)decideEnglishWordOrNumeral(wordBuffer);//清空wordBuffer并分行
				// A "\r\n" pair is consumed as a single break, and its bytes are counted before
				// analysisParagraph records the paragraph length.
				if(c.length>i+1 && '\n' == c[i+1]){
					currentCharOffset += getCharByteLength(c[i+1]);//换行符
					i++;
				}
				//段落分析处理
				analysisParagraph(c,i);
			}else if('\n' == c[i]){
				//换行符
				currentCharOffset += getCharByteLength(c[i]);//包含换行符在内的偏移量
				if(wordBuffer.length()> 0)decideEnglishWordOrNumeral(wordBuffer);//清空wordBuffer并分行
				//段落分析处理
				analysisParagraph(c,i);
			}else if(' ' == c[i]){
				//空格
				//空格需要考虑到wordBuffer中尚未换行的英文单词，否则出现BUG（如：we 是一个单词，不进行以下处理，则变为 w e）
				boolean hasWord = false;
				if(wordBuffer.length()> 0){
					decideEnglishWordOrNumeral(wordBuffer);//清空wordBuffer并分行
					hasWord = true;
				}
				// A blank at the start of an indented line is dropped but its bytes are still
				// counted, so the offsets stay aligned with the source.
				if(currentLineWidth == tabLength && smartComposingBean.twoBlankBeginParagraph){
					//如果当前行尚无字符，且开启了段落缩进排版，则不再添加空格	
				}else if(currentLineWidth > tabLength && smartComposingBean.isDeleteBlankInLine()){
					if(hasWord){
						float charWidth = font.charWidth(' ');
						if(currentLineWidth + charWidth> lineWidth){
							addOneLine(false);
						}else{
							stringBuffer.append(' ').append("\n");
							currentLineWidth+=charWidth;
						}
					}else{
						//忽略行内空格
					}
				}else{
					//不需要删除行内空格
					float charWidth = font.charWidth(' ');
					// A space that would overflow is not drawn; the line is closed instead and the
					// space's bytes are still counted after this branch.
					if(currentLineWidth + charWidth> lineWidth){
						addOneLine(false);
					}else{
						stringBuffer.append(' ').append("\n");
						currentLineWidth+=charWidth;
					}
				}
				currentCharOffset += getCharByteLength(c[i]);//空格
			}else if('\u3000' == c[i]){
				//全角空格
				boolean hasWord = false;
				if(wordBuffer.length()> 0){
					decideEnglishWordOrNumeral(wordBuffer);//清空wordBuffer并分行
					hasWord = true;
				}
				if(currentLineWidth == tabLength && smartComposingBean.twoBlankBeginParagraph){
					//如果当前行尚无字符，且开启了段落缩进排版，则不再添加空格
				}else if(currentLineWidth > tabLength && smartComposingBean.isDeleteBlankInLine()){
					if(hasWord){
						float charWidth = font.charWidth(' ');
						if(currentLineWidth + charWidth> lineWidth){
							addOneLine(false);
						}else{
							stringBuffer.append(' ').append("\n");
							currentLineWidth+=charWidth;
						}
					}else{
						//忽略行内空格
					}
				}else{
					//不需要删除行内空格
					float charWidth = font.charWidth('\u3000');
					if(currentLineWidth + charWidth> lineWidth){
						addOneLine(false);
					}else{
						stringBuffer.append('\u3000').append("\n");
						currentLineWidth+=charWidth;
					}
				}
				currentCharOffset += getCharByteLength(c[i]);//全角空格
			}else if('\t' == c[i]){
				//制表符
				boolean hasWord = false;
				if(wordBuffer.length()> 0){
					decideEnglishWordOrNumeral(wordBuffer);//清空wordBuffer并分行
					hasWord = true;
				}
				if(currentLineWidth == tabLength && smartComposingBean.twoBlankBeginParagraph){
					//如果当前行尚无字符，且开启了段落缩进排版，则不再添加空格
				}else if(currentLineWidth > tabLength && smartComposingBean.isDeleteBlankInLine()){
					if(hasWord){
						float charWidth = font.charWidth(' ');
						if(currentLineWidth + charWidth> lineWidth){
							addOneLine(false);
						}else{
							stringBuffer.append(' ').append("\n");
							currentLineWidth+=charWidth;
						}
					}else{
						//忽略行内空格
					}
				}else{
					//不需要删除行内空格
					float charWidth = font.charWidth('\u3000');
					// A tab is drawn as two full-width spaces, so both widths must fit; otherwise
					// the line breaks and the tab is not drawn.
					if(currentLineWidth + charWidth * 2> lineWidth){
						addOneLine(false);
					}else{
						stringBuffer.append('\u3000').append('\u3000').append("\n");
						currentLineWidth+=charWidth;
						currentLineWidth+=charWidth;
					}
				}
				currentCharOffset += getCharByteLength(c[i]);//制表符
			}else{
				//清空英文字母缓存区
				if(wordBuffer.length()> 0) decideEnglishWordOrNumeral(wordBuffer);
				float charWidth = font.charWidth(c[i]);
				// On overflow, closing punctuation may hang past lineWidth on the current line
				// rather than begin the next one; any other character moves to a new line.
				if(currentLineWidth + charWidth > lineWidth){
					//换行前字符串结尾为标点时的处理
					if(isEndLinePunctuation(c[i])){
						stringBuffer.append(c[i]).append("\n");
						currentLineWidth+=charWidth;
						currentCharOffset += getCharByteLength(c[i]);//当前字符
						addOneLine(false);
						continue;
					}else{
						addOneLine(false);//换行
					}
				}
				stringBuffer.append(c[i]).append("\n");
				currentLineWidth+=charWidth;
				currentCharOffset += getCharByteLength(c[i]);//当前字符
			}
		}
		//添加最后一行数据
		addLastLine();
		//分析当前文章的段落情况
		if(this.smartParagraphAnalysis == NOT_START){
			// After one full pass, for example 1200 characters with no paragraph longer than 100
			// bytes, the text is split again with NEED_SMART_PARAGRAPH_ANALYSIS. reset clears the
			// partial result, and the recursive call returns with the mode already decided.
			if(this.paragraphMaxSize < PARAGRAPH_MIN_LENGTH && c.length > 1100){//如果经过一段时间的观察，段落最大长度依旧过小，且字符数量已有一定规模，则视为无需分段/不明文层
				this.smartParagraphAnalysis = NEED_SMART_PARAGRAPH_ANALYSIS;//采用特殊方式排版
				//再次排版一次
				splitString(offset,input,isNewParagraph);
			}else{
				this.smartParagraphAnalysis = NO_NEED_SMART_PARAGRAPH_ANALYSIS;//当前书不再做段落分析
			}
		}
		return txtLine;
	}

	/**
	 * 段落分析处理
	 * @param c
	 * @param i 当前换行符的索引
	 */
	private void analysisParagraph(char[] c,int i) {
		// Only the first pass measures paragraph lengths. Example: with offset 100 and breaks
		// counted at 180 and 400, the gaps are 80 and 220, so paragraphMaxSize becomes 220.
		switch (this.smartParagraphAnalysis) {
		case NOT_START:
			//添加当前行到缓存中
			addOneLine(true);
			int currentFragmentLength = currentCharOffset - lastParagraphOffset;
			this.paragraphMaxSize = this.paragraphMaxSize < currentFragmentLength ? currentFragmentLength:this.paragraphMaxSize;
			this.lastParagraphOffset = currentCharOffset;
			break;
		case NO_NEED_SMART_PARAGRAPH_ANALYSIS:
			//添加当前行到缓存中
			addOneLine(true);
			break;
		case NEED_SMART_PARAGRAPH_ANALYSIS:
			//需要智能段落分析处理
			if(c.length==i+1|| isNewLine(c[i+1])){
				addOneLine(true);
			}
			break;
		}
	}

	/**
	 * 初始化行信息对象
	 */
	private void initCurrentTxtLine(boolean isNewParagraph){
		// The new line begins one byte after the last consumed character. Example: reset(100) sets
		// currentCharOffset to 99, so the first line's offset is 100.
		currentTxtLine = new TextLineBean(currentCharOffset + 1);// 偏移量
		if(isNewParagraph){
			//新段的开始/记录已经发生段落缩进长度
			currentTxtLine.tabLength = tabLength;
			currentLineWidth = tabLength;
		}else{
			currentLineWidth = 0;// 该行已有像素长度重置为0
			currentTxtLine.tabLength = 0;// 段落缩进长度为0
		}
	}


	/**
	 * 重置数据
	 */
	private void reset(int offset) {
		txtLine = new ArrayList<TextLineBean>(400);//保存系统记录的行信息，用于初始化
		wordBuffer.delete(0, wordBuffer.length());//清空上次可能出现的残留内容
		stringBuffer.delete(0, stringBuffer.length());
		currentLineWidth = 0;
		// The offset starts one before the requested position; each character then adds its byte
		// length, so after "ab" in a one-byte encoding it is 101.
		currentCharOffset = offset - 1;//需要根据 getCharByteLength(c[i]) 分行方法而定
		paragraphMaxSize = 0;
		lastParagraphOffset = offset;
	}
	
	/**
	 * 根据不同的字节编码获取该字符的字节长度
	 * @param ch 当前字节字符
	 * @return 字节长度
	 */
	private int getCharByteLength(char ch){
		// Gives the byte length of one char in the text's encoding: for 1, ASCII takes 1 byte and
		// anything else 2; for 2, every char takes 2; any other code gives 1.
		int byteLength = 1;
		if(1 == encoding){
			if (ch <= 0x007F) {
				//以一个字节编码
				byteLength = 1;
			} else {
				//以二个字节进行编码
				byteLength = 2;
			}
		}else if(3 == encoding){
			// For 3 the counts follow the UTF-8 ranges: 1 byte up to 0x7F, 2 up to 0x7FF and 3
			// above. A char can never exceed 0xFFFF, so the 4-to-6-byte branches are not reached.
			if (ch <= 0x007F) {
				//以一个字节编码
				byteLength = 1;
			} else if (ch > 0x07FF) {
				if(Character.isSurrogate(ch)){
					//代理对的每一半计两个字节，合为四个字节
					byteLength = 2;
				}else if(ch <= 0xFFFF){
					//以三个字节进行编码
					byteLength = 3;	
				}else if(ch <= 0x1FFFFF){
					//以四个字节进行编码
					byteLength = 4;	
				}else if(ch <= 0x3FFFFFF){
					//以五个字节进行编码
					byteLength = 5;	
				}else{
					//以六个字节进行编码
					byteLength = 6;	
				}
			} else {
				//以二个字节进行编码
				byteLength = 2;
			}
		}else if(2 == encoding){
			//汉字二个字节
			byteLength = 2;
		}else{
			byteLength = 1;
		}
		return byteLength;
	}
	
	/**
	 * 判断当前英文单词是否构成数字
	 * @param word
	 */
	private void decideEnglishWordOrNumeral(StringBuffer word){
		// Word characters are ASCII letters, digits and three marks, so each counts 2 bytes only
		// in encoding 2 and otherwise 1.
		int charByteLength = 1;
		if(2 == encoding){
			charByteLength = 2;	
		}
		String s=word.toString();
		float currentWordWidth = font.stringWidth(s);
		// A word wider than a whole line is cut into pieces that fill the remaining width, and
		// each piece closes a line. A word that fits a fresh line but not the current one moves to
		// the next line whole.
		while(currentWordWidth > lineWidth){
			int suiteChars = getSuiteChars(s,lineWidth - currentLineWidth,font);
			s=s.substring(0,suiteChars);
			stringBuffer.append(s).append("\n");
			currentCharOffset += suiteChars * charByteLength;
			currentLineWidth += font.stringWidth(s);
			word.delete(0, suiteChars);
			s=word.toString();
			addOneLine(false);
			currentWordWidth = font.stringWidth(s);
		}
		if(currentLineWidth + currentWordWidth > lineWidth){
			addOneLine(false);
		}
		stringBuffer.append(s).append("\n");
		currentCharOffset += word.length() * charByteLength;
		currentLineWidth+=currentWordWidth;
		word.delete(0, word.length());
	}
	
	/**
	 *	添加一行数据
	 * @param isNewParagraph
	 */
	private void addOneLine(boolean isNewParagraph){
		currentTxtLine.str = stringBuffer.toString();//添加行数据
		if(currentTxtLine.str == null)return;//行数据为空，返回
		// Every stored character carries a trailing "\n", so trailing spaces show up as " \n"
		// pairs; each one removed also takes one space's width off the line.
		while(currentTxtLine.str.endsWith(" \n")){//如果该行后面有多余的无效的空格，则去掉
			currentTxtLine.str = currentTxtLine.str.substring(0,currentTxtLine.str.length()-2);
			currentLineWidth-=font.charWidth(' ');
		}
		//判断該行是否为无效空行
		if(currentTxtLine.str.length()<=0 && smartComposingBean.isDeleteBlankLine()){
			if(isNewParagraph && txtLine.size()-1>0){
				//如果此为空行，且为一个段落或一段段落的结尾，则为前一行添加上一个类似于回车符结尾的标志
				TextLineBean bean = txtLine.get(txtLine.size()-1);
				if(null != bean && null != bean.str && !bean.str.endsWith("\r")){
					bean.str = bean.str + "\r";
					stringBuffer.delete(0, stringBuffer.length());
					if(smartComposingBean.isBlankLineBetweenParagraph()){
						//如果开启了段间添加空行，则添加一个空行
						currentTxtLine = new TextLineBean(currentCharOffset);
						currentTxtLine.str = currentTxtLine.str + "\r";
						addLine(currentTxtLine);
					}
					initCurrentTxtLine(isNewParagraph);
				}
			}
			//更新偏移
			currentTxtLine.offset = currentCharOffset + 1;
		}else{
			// The width is recorded before "\r" is added, so the paragraph mark never counts
			// toward stringLength.
			currentTxtLine.stringLength = currentLineWidth;//当前行数据像素长度
			if(isNewParagraph){
				currentTxtLine.str = currentTxtLine.str + "\r";
			}
			addLine(currentTxtLine);////添加行数据
			stringBuffer.delete(0, stringBuffer.length());//清空缓冲行
			if(isNewParagraph && smartComposingBean.isBlankLineBetweenParagraph()){
				//如果开启了段间添加空行，则添加一个空行
				currentTxtLine = new TextLineBean(currentCharOffset);
				currentTxtLine.str = currentTxtLine.str + "\r";
				addLine(currentTxtLine);
			}
			//初始化行信息对象
			initCurrentTxtLine(isNewParagraph);
		}
	}

	/**
	 * 添加最后一行数据
	 */
	private void addLastLine() {
		currentTxtLine.str = stringBuffer.toString();//最后一行字符串数据
		// The text is saved only when non-empty, and without a paragraph mark, because the input
		// may end mid-paragraph.
		if(currentTxtLine.str.length()>0){//最后一行数据大于0位,则添加记录当前行数据
			currentTxtLine.stringLength = currentLineWidth;//最后一行数据像素长度
			addLine(currentTxtLine);////添加行数据
		}
	}
	
	/**
	 * 添加一行的数据
	 * @param oneTextLine
	 */
	private void addLine(TextLineBean oneTextLine){
		txtLine.add(oneTextLine);
	}
	
	/** 
	 * 判断余下字符可以放在一行里面的个数
	 * @param word 行字符串
	 * @param surplusLineWidth 剩余行宽
	 * @param font 文字画笔
	 * @return 可放入的字符个数
	 */
	private int getSuiteChars(String word,float surplusLineWidth , Font font){
		// Counts how many leading characters fit the remaining width. Example: with 15px left and
		// 6px letters, 15 drops to 9, then 3, then -3, so it returns 2.
		int i = 0; 
		for(;i < word.length();i++){
			surplusLineWidth-=font.charWidth(word.charAt(i));
			if(surplusLineWidth < 0){
				return i;
			}
		}
		return i;
	}
	
	/**
	 * 当前字符是否为行尾标点符号
	 * @param endChar
	 * @return
	 */
	public boolean isEndLinePunctuation(char endChar){
		boolean result = false;
		// Both ASCII and full-width closing marks are listed; a match may hang past the right
		// margin instead of starting the next line.
		result = (endChar == ',' ||
				  endChar == '.' || 
				  endChar == ';' || 
				  endChar == ':' || 
				  endChar == '?' || 
				  endChar == '!' || 
				  endChar == ')' || 
				  endChar == ']' || 
				  endChar == '}' || 
				  endChar == '\"' || 
				  endChar == '\'' || 
				  endChar == '，' || 
				  endChar == '。' || 
				  endChar == '？' || 
				  endChar == '！' || 
				  endChar == '、' || 
				  endChar == '；' || 
				  endChar == '：' || 
				  endChar == '\u2019' || 
				  endChar == '\u201d' || 
				  endChar == '】' || 
				  endChar == '》' || 
				  endChar == '）' || 
				  endChar == '}'
				);
		return result;
	}
	
	/**
	 * 某字符是否开始另一个段落的标识符
	 * @param nextChar
	 * @return
	 */
	public boolean isNewLine(char nextChar){
		boolean result = false;
		// In smart mode a break followed by a blank, a tab, '第' or '正' is taken as a real
		// paragraph start.
		result = (nextChar == ' ' || 
				  nextChar == '\u3000' || 
				  nextChar == '\t' || 
				  nextChar == '第' || 
				  nextChar == '正' 
				);
		return result;
	}

}
