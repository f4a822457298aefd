/*
 * Abstract base for rendering one book: it keeps the path, name, display size and reading
 * configuration, and builds the text Font from that configuration at construction. Subclasses
 * supply pagination, jumping, bookmarks, drawing and chapter navigation through the abstract
 * methods. This class adds shared helpers: a dotted underline bitmap and file-name lookup.
 * readConfigureBean and its currentTheme must be non-null when the constructor runs. mWidth must
 * be set before createUnderlineImage is called, and destory frees that bitmap.
 */
package org.telnorix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.zenvario.readerapi.entity.Chapter;

import org.telnorix.bean.ReadConfigureBean;
import org.telnorix.bean.TextLineBean;
import org.telnorix.utils.Font;
import org.telnorix.utils.GUtility;
import org.telnorix.utils.StringUtil;

public abstract class Reader {

	protected String fullPath = null;
	protected String bookName = null;
	public String errorMsg = null;
	
	protected int mHeight;
	protected int mWidth;
	
	/**
	 * Stays -1 unless a subclass assigns a size.
	 */
	protected int fileSize =-1;
	
	/**
	 * One dot high and mWidth wide; built by createUnderlineImage and released by destory.
	 */
	protected Bitmap dotLine =null;
	
	public Activity context;
	
	protected Rect contentRect; 
	protected Rect rawContentRect;  
	
	protected String titleName; 
	 
	protected Rect backgroundRect =null;
	protected Rect canvasRect =null;
	
	protected int underlineHight =1;
	
	public Font textFont;
	public  int descent;

	public ReadConfigureBean readConfigureBean = null;
	
	public boolean sholdShowBookMarkPic = false;
	
	public Reader(Activity context, String filePath, String bookName,ReadConfigureBean readConfigBean) {
		this.fullPath = filePath;
		this.bookName = bookName;
		this.context=context;
		this.readConfigureBean=readConfigBean;
		// Runs while subclass fields are still uninitialised, so the font may depend only on
		// context and readConfigureBean.
		setFontAndPaint();
	}
	


	public abstract void onSizeChanged(Rect rect);

	public  String getTitleName() {
		// Never returns null, so callers can display the title directly.
		return titleName==null?"":titleName;
	}
	
	public  void setFontAndPaint(){
		// Each call builds a new Font, so a theme with a non-positive shadowRadius drops any
		// shadow left by an earlier theme.
		textFont=new Font(context, readConfigureBean.fontSize,readConfigureBean.currentTheme.textColor);
		textFont.setTypeface(context,readConfigureBean.ttfPath);
		if(readConfigureBean.currentTheme.shadowRadius>0){
			setShadow();
		}
		// The float descent is truncated, e.g. 4.8 becomes 4.
		descent =(int) textFont.getPaint().descent();
	}

	public void setFontColor(int color){
		this.textFont.setFontColor(color);
	}

	
	public void setShadow(){
		textFont.setShadowLayer(readConfigureBean.currentTheme.shadowRadius, readConfigureBean.currentTheme.shadowDx,
				readConfigureBean.currentTheme.shadowDy, readConfigureBean.currentTheme.shadowColor);
	}
	
	public abstract void requestRender(boolean setFontSize, boolean setLineSpace);

	public abstract int  getPercent();

	public abstract int getPosition();

	public abstract boolean isFirstPage();

	public abstract boolean isLastPage();
	
	public abstract void jumpTo(int position);
	
	public abstract void finishJump();
	public abstract void jumpToCurrentPage(boolean isStartIndex);
	
	public abstract boolean addBookmark();
	

	/**
	 * These defaults return null or 0, or do nothing; subclasses override the ones they support.
	 */
	public Rect getContentRect() {
		return null;
	}

	public TextLineBean[] getCurrentOnShowText() {
		return null;
	}

	public void scroll(int pageIdx, float scrollPixels) {
	}

	public void setClickPoint(float x, float y) {
	}

	public abstract  void savestatus();
	
 	public abstract void resetTurnPageData(int pageIdx);

	public abstract void onDraw(View view, Canvas canvas, int pageIdx);

	public abstract String getText(int maxchar);

	public int getLineHeight() {
		return 0;
	}

	public int getLineOfPage() {
		return 0;
	}


	public abstract  boolean hasNextChapter();

	public abstract Chapter getPreviousChapter(final boolean setReadingChapter);

	public abstract Chapter getNextChapter(final boolean setReadingChapter);

	protected void createUnderlineImage(){
		int dot = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics()));
		int line = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, context.getResources().getDisplayMetrics()));
		int space = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, context.getResources().getDisplayMetrics()));

		// These floors apply on low-density screens: at a scale of 0.75, dot 0.75→0→1, line stays
		// 3, and space 1.5→1→2.
		if (dot < 1) {
			dot = 1;
		}
		if (line < 3) {
			line = 3;
		}
		if (space < 2) {
			space = 2;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(dot);
		paint.setStyle(Paint.Style.STROKE);
		// Alpha 102 of 255 draws the line at about 40% opacity of the text colour.
		paint.setColor(GUtility.setAlpha(readConfigureBean.currentTheme.textColor,102));
		// The bitmap is as tall as the stroke width; createBitmap throws if mWidth is not
		// positive.
		dotLine = Bitmap.createBitmap(mWidth, dot, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(dotLine);
		GUtility.drawDotline(canvas, paint, 0, 0, mWidth, line, space);
	}
	
	public void destory() {
		// The guard lets destory run twice, or before any bitmap exists.
		if(dotLine!=null && !dotLine.isRecycled())
			dotLine.recycle();
		dotLine = null;
	}
	
 
	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
	
	public long getFilesize() {
		return fileSize;
	}

	public String getFileName() {
		// A non-empty bookName takes priority over a name taken from the path.
		if (!TextUtils.isEmpty(bookName)) {
			return bookName;
		}
		return fullPath == null ? "" : StringUtil.getFilename(fullPath,false);
	}

	public String getFullPath() {
		// Never returns null.
		return fullPath == null ? "" : fullPath;
	}
}
