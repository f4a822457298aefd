/*
 * Opens one chapter file of a book, or a single local file, and lays its text out in lines of
 * fixed pixel height so it can be drawn, paged, scrolled and marked. setChapters builds a flat
 * chapter list from the book's volumes. initReader picks a chapter from that list, builds the
 * chapter's file path, opens it through TextLineManager and jumps to a start position. The shared
 * state is currentVerticalOffsetPX together with lineHeight: drawing, progress, bookmarks and
 * saved history all divide the offset by lineHeight to find the top line. setReaderSize (reached
 * through onSizeChanged) must run before any of this, because it is what computes lineHeight and
 * lineOfPage.
 */
package org.telnorix;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.UserFavRecord;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.telnorix.api.BackReadHelper;
import org.telnorix.bean.MarkPointBean;
import org.telnorix.bean.ReadConfigureBean;
import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.bean.TextLineBean;
import org.telnorix.bean.WordBean;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.data.HistoryManagement;
import org.telnorix.ui.TextReaderActivity;

/**
 * 阅读器引擎
 */
public class TextReader extends Reader {

    /**
     * Selectors for initReader's inPosition: START opens at offset 0, END at the file length,
     * NORMAL at the position textHelper holds, and any other value is used as an offset. An offset
     * of exactly 1, 2 or 10 is therefore read as a selector.
     */
    public static final int START = 1;
    public static final int END = 10;
    public static final int NORMAL = 2;


    /**
     * Owns the open file, its split lines, topLineNum/bottomLineNum, and the pending jump position
     * in textHelper.jumpToPosition.
     */
    public TextLineManager textLineManager;
    BackReadHelper brh;

    /**
     * Pixel height of one line including line spacing. It stays 0 until setReaderSize runs, which
     * keeps it at 1 or more.
     */
    public int lineHeight = 0;
    /**
     * 一页显示多少行
     */
    public int lineOfPage = 0;
    /**
     * Scroll position in pixels over the whole laid-out text. Dividing it by lineHeight gives the
     * index of the top visible line. scroll, resetTurnPageData and resetScrollLineData change it.
     */
    public int currentVerticalOffsetPX = 0;
    /**
     * Either 0 or 1: the number of lines a page turn repeats from the previous page. Page steps
     * move lineOfPage - keepLastLine lines, and the position and bookmark methods subtract it from
     * the current line.
     */
    public int keepLastLine = 0;
    public boolean openSuccessfully = true;
    /**
     * Bookmarks held in memory for this book id, or for this file path when the book is local.
     * addBookmark appends to it, and decideShowMark searches it.
     */
    public List<MarkPointBean> marks = new ArrayList<MarkPointBean>();
    public String mBookid;

    /**
     * All chapters of all listed volumes, in order. setChapters and getChapterByIdx lock on this
     * list, while the chapter-navigation methods synchronize on the reader object instead.
     */
    private final List<Chapter> myChapters = new ArrayList<Chapter>();
    public int myReadingChapterIdInChapters = 0;//当前正在阅读的章节在列表中的下标
    /**
     * Chapter handed to the constructor. The first initReader call uses it once and then sets it
     * to null, so later calls select by cid.
     */
    private Chapter chapter = null;
    /**
     * Chapter whose file is open. When it is null, the book is handled as one file, and bookmarks
     * are keyed by fullPath.
     */
    public Chapter contentChapter = null;

    private MarkPointBean onShowBookMark;

    /**
     * Set by initReader so that the first drawText after a file opens runs decideShowMark once,
     * when lines exist to compare offsets against.
     */
    private boolean isFirstIn;

    private ChapterChange chapterChange;

    /**
     * Lets a message be sent from any thread while the toast is always shown on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only 0x1002 is handled; the only sender is startDownloadVolumeThread.
                case 0x1002:
                    // msg.obj must be a String.
                    Toast.makeText(ReaderApp.getInstance(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * bookid "-1" marks a local file: bookmarks are loaded by fullPath and no directory is loaded.
     * Any other id loads bookmarks by book id and loads the directory inline, before initReader,
     * so myChapters is filled when a chapter is chosen. bookid must not be null.
     */
    public TextReader(Activity context, String path, String bookName,
                      ReadConfigureBean readConfigureBean, String bookid, Chapter chapter) {
        super(context, path, bookName, readConfigureBean);
        this.context = context;
        this.chapter = chapter;
        textLineManager = new TextLineManager(this);
        brh = new BackReadHelper(this);
        // Turns the setting into 0 or 1 because keepLastLine is used in page arithmetic.
        if (readConfigureBean.keepLastLine) {
            keepLastLine = 1;
        } else {
            keepLastLine = 0;
        }
        brh.startWork();
        if (!bookid.equals("-1")) {
            mBookid = bookid;
            MarkPointBean[] marks = BookMarkManagement
                    .loadBookMarks(bookid);
            if (marks != null) {
                this.marks.clear();
                this.marks.addAll(Arrays.asList(marks));
            }
            startDownloadVolumeThread(bookid);
        } else {
            MarkPointBean[] marks = BookMarkManagement
                    .loadBookMarks(fullPath);
            if (marks != null) {
                this.marks.clear();
                this.marks.addAll(Arrays.asList(marks));
            }
        }
        // NORMAL jumps to whatever textHelper.jumpToPosition holds once setFile has run.
        initReader(context, bookid, "", NORMAL);
    }



    /**
     * 此方法用于初始化reader中所有与file相关的对象
     **/
    public void initReader(final Activity context, String bookid, String cid, int inPosition) {
        // Chooses the chapter in this order: the constructor's chapter, the chapter whose id
        // equals cid, the saved history index, the account's favourite record, and finally the
        // first chapter. It then opens that chapter's file and jumps according to inPosition.
        isFirstIn = true;
        if (chapter != null) {
            this.contentChapter = chapter;
            // If the passed chapter is not in the list, the index keeps its previous value.
            for (int i = 0; i < myChapters.size(); i++) {
                if (contentChapter.getId().equals(myChapters.get(i).getId())) {
                    myReadingChapterIdInChapters = i;
                    break;
                }
            }
            chapter = null;
        } else {
            // There is no break, so the last match wins. If cid matches nothing, contentChapter
            // and the index keep their values from the previous call.
            for (int i = 0; i < myChapters.size(); i++) {
                Chapter c = myChapters.get(i);
                if (cid.equals(c.getId())) {
                    this.contentChapter = c;
                    myReadingChapterIdInChapters = i;
                }
            }
        }

        // 查询阅读历史中上次阅读章节id：
        if (contentChapter == null) {
            ReaderHistoryBean history = HistoryManagement.findReaderHistory(
                    context, fullPath);
            if (history != null) {
                if (history.getChapterCount() >= 0 && history.getChapterCount() < myChapters.size()) {
                    // The stored chapter count is used directly as an index into myChapters; one
                    // the list no longer holds falls through to the next fallbacks.
                    myReadingChapterIdInChapters = history.getChapterCount();
                    contentChapter = myChapters.get(myReadingChapterIdInChapters);
                }
            }
            if (contentChapter == null) {
                if (!(myChapters.size() == 0)) {
                    Account account = ReaderApp.getInstance().getAccountUtil().getAccount();
                    if (account != null) {
                        // Uses the first favourite record of this account whose book id equals
                        // bookid. An unknown last-read chapter id gives null, and the first
                        // chapter is used instead.
                        List<UserFavRecord> afrs = DBUtils.getIntstance(context).userFavRecordDelegate.getUserFavRecords(account.getUcId());
                        for (int i = 0; i < afrs.size(); i++) {
                            UserFavRecord afr = afrs.get(i);
                            if (afr.getBookId().equals(bookid)) {
                                contentChapter = getChapterById(afr.getLastReadChapterId());
                                break;
                            }
                        }
                    }
                    if (contentChapter == null) {
                        contentChapter = myChapters.get(0);
                    } else {
                        // The chapter object came out of myChapters, so indexOf finds it.
                        myReadingChapterIdInChapters = myChapters
                                .indexOf(contentChapter);
                    }
                }
            }
        }
        if (this.contentChapter != null) {
            // Chapter files live at BOOK_PATH/bookId/volumeId/chapterId.k1. Without a chapter,
            // fullPath stays the path given to the constructor.
            fullPath = (GlobalConstants.BOOK_PATH + "/" + contentChapter.getBookId() + "/"
                    + contentChapter.getVolumeId()).intern()
                    + "/" + contentChapter.getId() + ".k1";
        }
        FileUtils.isFileExist(fullPath);
        // The listener gets the index before the file is opened, so it is called even when the
        // open then fails.
        if (chapterChange != null) {
            chapterChange.onChange(myReadingChapterIdInChapters);
        }
        if (contentChapter != null) {
            this.titleName = contentChapter.getName();
        }
        boolean isLocal = bookid.equals("-1");

        // On failure only errorMsg is set and no jump happens. onSizeChanged checks errorMsg and
        // skips layout in that case.
        openSuccessfully = textLineManager.setFile(context, fullPath, isLocal);
        if (!openSuccessfully) {
            errorMsg = context.getString(R.string.reader_open_file_error);
            return;
        }
        // An empty file is reported the same way as a file that failed to open.
        if (textLineManager.FILE_LENGTH < 1) {
            errorMsg = context.getString(R.string.reader_open_file_error);
            return;
        }
        fileSize = textLineManager.FILE_LENGTH;
        switch (inPosition) {
            case START:
                jumpTo(0);
                finishJump();
                break;
            case END:
                jumpTo(fileSize);
                finishJump();
                break;
            case NORMAL:
                jumpTo(textLineManager.textHelper.jumpToPosition);
                finishJump();
                break;
            default:
                jumpTo(inPosition);
                finishJump();
                break;
        }
    }

    /**
     * Returns the chapter's file path when the file exists on disk. It returns "" when the id is
     * not in the list or the file is missing, and it stops at the first id match.
     */
    public String checkAndDowloadFile(String id) {
        for (int i = 0; i < myChapters.size(); i++) {
            Chapter c = myChapters.get(i);
            if (c.getId().equals(id)) {
                String chapterFileName = (GlobalConstants.BOOK_PATH + "/" + c.getBookId() + "/" + c.getVolumeId())
                        .intern()
                        + "/" + c.getId() + ".k1";
                if (FileUtils.isFileExist(chapterFileName))
                    return chapterFileName;
                else
                    break;
            }
        }
        return "";
    }

    /**
     * Linear search by id; returns null when no chapter has that id.
     */
    private Chapter getChapterById(String id) {
        for (int i = 0; i < myChapters.size(); i++) {
            Chapter c = myChapters.get(i);
            if (c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    public void setChapterChange(ChapterChange chapterChange) {
        this.chapterChange = chapterChange;
    }

    /**
     * A null argument leaves the list unchanged. Otherwise the list is rebuilt, skipping every
     * volume with the one fixed name tested below. The reading index is not adjusted, so it now
     * points into the new list.
     */
    public void setChapters(List<Volume> chapts) {
        if (chapts == null) {
            return;
        } else {
            synchronized (myChapters) {
                myChapters.clear();
                for (Volume v : chapts) {
                    if (!v.getName().equals("作品相关")) {
                        myChapters.addAll(v.getChapterList());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the index falls outside the list.
     */
    public synchronized Chapter getReadingChapter() {
        final List<Chapter> chapters = getChapters();
        if (chapters != null && myReadingChapterIdInChapters >= 0 && myReadingChapterIdInChapters < chapters.size())
            return chapters.get(myReadingChapterIdInChapters);
        return null;
    }

    @Override
    public synchronized Chapter getNextChapter(boolean setReadingChapter) {
        if (hasNextChapter()) {
            if (setReadingChapter)
                return getChapters().get(++myReadingChapterIdInChapters);
            else
                return getChapters().get(myReadingChapterIdInChapters + 1);
        }
        return null;
    }

    @Override
    public synchronized Chapter getPreviousChapter(boolean setReadingChapter) {
        if (hasPreviousChapter()) {
            if (setReadingChapter)
                return getChapters().get(--myReadingChapterIdInChapters);
            else
                return getChapters().get(myReadingChapterIdInChapters - 1);
        }
        return null;
    }

    public synchronized boolean hasPreviousChapter() {
        // False on the first chapter or when the list is empty.
        return myReadingChapterIdInChapters > 0 && getChapters().size() > 0;
    }

    public final String getReadingBookId() {
        return mBookid;
    }

    public List<Chapter> getChapters() {
        return myChapters;
    }



    @Override
    public synchronized boolean hasNextChapter() {
        // With 10 chapters, index 9 gives 9 < 9, so false. An empty list gives size - 1 = -1, also
        // false.
        return myReadingChapterIdInChapters < getChapters().size() - 1;
    }

    public synchronized int getReadingChapterIdx() {
        return myReadingChapterIdInChapters;
    }



    /**
     * Runs on the calling thread. It fetches the directory again when the preference flag is set
     * or no local directory exists, and clears the flag only after a fetch succeeds. Fetch errors
     * are printed and ignored, then the local directory is loaded into myChapters.
     */
    public void startDownloadVolumeThread(final String bookId) {
        SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(context);
        if (sp.readBool("shouldReDownloadChapters")) {
            try {
                ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(bookId);
                sp.saveBool("shouldReDownloadChapters", false);
            }catch (ErrorMsgException e) {
                e.printStackTrace();
            }
        }
        if (!ReaderApp.getInstance().getDirectoryManager().ifVolumesDirectoryExist(bookId)) {
            try {
                ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(bookId);
                sp.saveBool("shouldReDownloadChapters", false);
            }catch (ErrorMsgException e) {
                e.printStackTrace();
            }
        }
        try {
            setChapters(ReaderApp.getInstance().getDirectoryManager().loadDirectoryInVolumes(bookId));
        } catch (LocalDirectoryNotFoundException e) {
            // removeMessages matches the object by identity. Both calls use the same string
            // literal, so a copy still in the queue is dropped before the new one is sent.
            mainHandler.removeMessages(0x1002, "无法获取图书目录,请检查手机网络/手机扩展卡是否正常!");
            mainHandler.sendMessage(mainHandler.obtainMessage(0x1002, "无法获取图书目录,请检查手机网络/手机扩展卡是否正常!"));
        }
    }

    /**
     * Returns null for any index outside the list, including a negative one.
     */
    public Chapter getChapterByIdx(int index) {
        synchronized (myChapters) {
            if (index < 0 || index >= myChapters.size())
                return null;
            return myChapters.get(index);
        }
    }






    @Override
    public void jumpToCurrentPage(boolean isStartIndex) { // 跳到当前最顶行
        // lineHeight is the divisor below and stays 0 until setReaderSize has run.
        if (lineHeight <= 0) {
            return;
        }

        int line = currentVerticalOffsetPX / lineHeight;

        TextLineBean txtLine = textLineManager.getTxtLineList(line);
        if (txtLine != null) {
            // With true, the reader jumps to that line's offset. With false, the offset is only
            // stored in jumpToPosition, where a later NORMAL open or onSizeChanged picks it up.
            if (isStartIndex) {
                jumpTo(txtLine.offset);
            } else {
                textLineManager.textHelper.jumpToPosition = txtLine.offset;
            }
        }
    }

    @Override
    public void jumpTo(int pos) {

        // Only records the target; finishJump is what applies it.
        textLineManager.setJumpPosition(pos);
    }

    @Override
    public void finishJump() {
        textLineManager.finishJump();
    }


    public int getCurrentLine() {
        // Returns -1 before layout, when lineHeight has not been set yet.
        if (lineHeight < 1) {
            return -1;
        } else {
            return currentVerticalOffsetPX / lineHeight;
        }
    }

    public void resetFirstLine() {
        // Snaps the offset down to a line boundary: with a lineHeight of 30, an offset of 95
        // becomes 90. lineHeight must be above zero.
        int remainder = currentVerticalOffsetPX % lineHeight;
        currentVerticalOffsetPX -= remainder;
    }

    @Override
    public void onSizeChanged(Rect r) {
        // A copy is kept as the raw rect because setReaderSize changes r.bottom. The text is split
        // again and the position restored only when opening did not fail.
        rawContentRect = new Rect(r);
        setReaderSize(r);
        if (errorMsg == null || errorMsg.length() <= 0) {
            textLineManager.setSplitString(mWidth, textFont, readConfigureBean.smartComposingBean);
            jumpTo(textLineManager.textHelper.jumpToPosition);
            finishJump();
        }
    }

    // 根据新的字体和行距重新排版,然后跳到原来的位置
    @Override
    public void requestRender(boolean setFontSize, boolean setLineSpace) {
        if(((TextReaderActivity)context).isVipOnShow()) {
            return;
        }
        // Takes the offset of the top line before re-layout so the same text stays on top
        // afterwards. This needs lineHeight above zero. A font size change alters the line height
        // and the line breaks, a line spacing change the line height, so either one re-measures,
        // re-splits and jumps back to that line.
        if (setFontSize || setLineSpace) {
            int line = currentVerticalOffsetPX / lineHeight;
            TextLineBean currentline = textLineManager.getTxtLineList(line); // 得到行开头当前的位置
            textLineManager.textHelper.jumpToPosition = currentline.offset;

        }

        // The new paint gives setReaderSize the new font height for lineHeight.
        setFontAndPaint();
        if (setFontSize || setLineSpace){
            // setReaderSize takes width and height from rawContentRect, so the bottom is trimmed
            // from the raw rect each time instead of shrinking again on every call.
            setReaderSize(contentRect);
        }
        if (setFontSize || setLineSpace) {
            textLineManager.setSplitString(mWidth, textFont, readConfigureBean.smartComposingBean);
            jumpTo(textLineManager.textHelper.jumpToPosition);
        }

    }

    /**
     * 设置当前视图的大小,根据大小和行高算出行数
     */
    private void setReaderSize(Rect r) {
        contentRect = r;

        mWidth = rawContentRect.width();
        mHeight = rawContentRect.height();

        // For example, a font height of 40 with lineSpace 25 gives 40 * 125 / 100 = 50.
        lineHeight = textFont.getFontHeight() * (100 + readConfigureBean.lineSpace) / 100;
        if (lineHeight <= 0) {
            lineHeight = 1;
        }
        // With a raw height of 1020 and a lineHeight of 50: 20 lines, mHeight 1000, and r.bottom
        // moves up 20 px, so the content area holds only whole lines.
        lineOfPage = mHeight / lineHeight;
        mHeight = lineHeight * lineOfPage;
        r.bottom = rawContentRect.bottom - (rawContentRect.height() - mHeight);
        createUnderlineImage();
    }

    public int getCurrentVerticalOffsetPX() {
        return currentVerticalOffsetPX;
    }

    @Override
    public Rect getContentRect() {
        return contentRect;
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public int getLineOfPage() {
        return lineOfPage;
    }


    @Override
    public void onDraw(View view, Canvas mCanvas, int pageIdx) {
        mCanvas.save();
        int scrollPix = getCurrentVerticalOffsetPX() + pageIdx
                * ((lineOfPage - keepLastLine) * lineHeight);
        // From API 28, clip operations that widen the clip, such as REPLACE, are not allowed, so
        // the plain intersecting clipRect is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCanvas.clipRect(contentRect);
        } else {
            mCanvas.clipRect(contentRect, Region.Op.REPLACE);
        }
        int pageHeight = lineOfPage * lineHeight;
        int line = scrollPix / lineHeight;
        // Integer division rounds toward zero, so a negative offset such as -10 / 50 gives 0.
        // Subtracting 1 makes it line -1.
        if (scrollPix < 0) {
            line -= 1;
        }
        int offDrawLineY = (line + 1) * lineHeight - scrollPix
                + contentRect.top - descent;
        // Draws one line past the page height so that a partly visible bottom line is drawn too.
        while (offDrawLineY < pageHeight + lineHeight + contentRect.top) {
            TextLineBean txtLine = null;
            // Lines above topLineNum are skipped and left blank.
            if (line >= textLineManager.topLineNum) {
                txtLine = textLineManager.getTxtLineList(line);
                drawText(mCanvas, textFont.getPaint(), txtLine,
                        contentRect.left, offDrawLineY, mWidth);
            }
            offDrawLineY += lineHeight;
            line++;
        }
        mCanvas.restore();
    }

    public void drawText(Canvas canvas, Paint paint, TextLineBean txt, final float x,
                         final float y, float maxWidth) {
        if (txt == null) {
            return;
        }
        final WordBean[] list = txt.calculateWordLocation(paint, x, maxWidth);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                canvas.drawText(list[i].word, list[i].xOffset, y, paint);
            }
        }
        // Runs only on the first draw after initReader.
        if (isFirstIn) {
            decideShowMark();
            isFirstIn = false;
        }
    }

    @Override
    public int getPercent() { // 获取进度(万分数)
        // Result is in ten-thousandths of the file. An offset of 2500 in a 10000-character file
        // gives 2500. The long multiplication keeps offsets above about 214000 from overflowing
        // int.
        int x = getCurrentLine() - keepLastLine;
        TextLineBean txd = textLineManager.getTxtLineList(x);
        if (txd != null) {
            return (int) ((txd.offset * 10000L) / textLineManager.FILE_LENGTH);
        } else {
            return 0;
        }
    }

    @Override
    public boolean addBookmark() {// 添加书签
        // The top line is found after taking keepLastLine off, and no mark is added when that line
        // lies outside the text. The summary joins up to two lines, and the last argument is the
        // position in ten-thousandths.
        int currentLine = getCurrentLine() - keepLastLine;

        if (textLineManager.isBooMarkendOutOfTxt(currentLine)
                || textLineManager.isBooMarkStartOutOfTxt(currentLine)) {
            return false;
        }
        MarkPointBean bmb = null;
        StringBuffer summary = new StringBuffer();

        int endLine = currentLine;
        int start = textLineManager.getTxtLineList(endLine).offset;
        try {
            int lineCount = 0;
            while (!textLineManager.isEndOutOfTxt(endLine) && lineCount < 2) { // 生成摘要
                TextLineBean txt = textLineManager.getTxtLineList(endLine);
                String lineText = txt.getComposingString();
                if (lineText != null)
                    summary.append(lineText);
                lineCount++;
                endLine++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Chapter bookmarks carry the chapter id and are stored under the book id. Local files use
        // fullPath for both.
        if (contentChapter != null) {
            try {
                bmb = new MarkPointBean(0, 0, start, summary.toString(),
                        contentChapter.getId(), ((start * 10000L) / getFilesize()));

                boolean result = BookMarkManagement.addBookMark(mBookid, bmb);
                if (result) {
                    marks.add(bmb);
                    onShowBookMark = bmb;
                    sholdShowBookMarkPic = true;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            bmb = new MarkPointBean(0, 0, start, summary.toString(), fullPath,
                    ((start * 10000L) / getFilesize()));

            boolean result = BookMarkManagement.addBookMark(fullPath, bmb);
            if (result) {
                marks.add(bmb);
                onShowBookMark = bmb;
                sholdShowBookMarkPic = true;

            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getPosition() {
        // Returns -1 when no line exists at that index.
        int line = getCurrentLine() - keepLastLine;
        TextLineBean txd = textLineManager.getTxtLineList(line);
        if (txd != null) {

            return txd.offset;
        }
        return -1;
    }

    @Override
    public String getText(int maxchar) {
        // Joins the composing strings of up to lineOfPage lines starting at the top line, and
        // stops at the first missing line.
        int line = getCurrentLine();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lineOfPage; i++) {
            TextLineBean txd = textLineManager.getTxtLineList(line + i);
            if (txd == null) {
                break;
            }
            text.append(txd.getComposingString());
        }
        return text.toString();
    }

    @Override
    public void savestatus() {// 记录当前阅读位置
        // Saves only when the application's book is flagged for the database. The history record
        // is looked up by fullPath, or created with the file length, encoding and BOM length, then
        // updated with the top line's offset and the chapter index.
        if (((ClientReader) context.getApplication()).getBook()
                .isSave2Database()) {
            int line = getCurrentLine();
            TextLineBean txd = textLineManager.getTxtLineList(line);
            if (txd != null) {
                ReaderHistoryBean history = HistoryManagement
                        .findReaderHistory(context, fullPath);
                if (history == null) {
                    history = new ReaderHistoryBean(fullPath,
                            textLineManager.FILE_LENGTH,
                            textLineManager.ENCODING);
                    history.setBom(textLineManager.BOM_LENGTH);
                    history.setChapterCount(myReadingChapterIdInChapters);
                    history.setBookid(mBookid);
                    if (!TextUtils.isEmpty(bookName)) {
                        history.setBookName(bookName);
                    }
                }
                try {
                    history.setLastReaderPosition(txd.offset);
                    history.setUpdatetime(System.currentTimeMillis());
                    history.setBookid(mBookid);
                    history.setChapterCount(myReadingChapterIdInChapters);
                    HistoryManagement.add(context, history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no line at the top, position 0 is stored, and the update time is left
                // unchanged.
                ReaderHistoryBean history = HistoryManagement
                        .findReaderHistory(context, fullPath);
                if (history == null) {
                    history = new ReaderHistoryBean(fullPath,
                            textLineManager.FILE_LENGTH,
                            textLineManager.ENCODING);
                    history.setBom(textLineManager.BOM_LENGTH);
                    history.setChapterCount(0);
                    history.setBookid(mBookid);
                    if (!TextUtils.isEmpty(bookName)) {
                        history.setBookName(bookName);
                    }
                }
                try {
                    history.setLastReaderPosition(0);
                    history.setChapterCount(myReadingChapterIdInChapters);
                    history.setBookid(mBookid);
                    HistoryManagement.add(context, history);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public boolean isFirstPage() {
        int line = getCurrentLine();

        return textLineManager.isStartOutOfTxt(line);
    }

    @Override
    public boolean isLastPage() {
        // The page is the last one when the line just below it is outside the text.
        int line = getCurrentLine() + lineOfPage;
        return textLineManager.isEndOutOfTxt(line);
    }

    @Override
    public void resetTurnPageData(int pageIdx) {
        // For example, pageIdx 1 with 20 lines, keepLastLine 1 and lineHeight 50 adds 950 px. The
        // bookmark marker is then checked again for the new top line.
        currentVerticalOffsetPX += pageIdx * ((lineOfPage - keepLastLine) * lineHeight);

        decideShowMark();

    }

    /**
     * Shows the marker when a bookmark lies within 2 characters of the top line's offset. When a
     * chapter is open, only bookmarks of that chapter count. An exception is printed and leaves
     * the flag as it was.
     */
    private void decideShowMark() {
        try {
            if (marks == null) {
                sholdShowBookMarkPic = false;
                return;
            }
            int currentLine = getCurrentLine() - keepLastLine;

            if (textLineManager.isBooMarkendOutOfTxt(currentLine)
                    || textLineManager.isBooMarkStartOutOfTxt(currentLine)) {
                sholdShowBookMarkPic = false;
                return;
            }
            int start = textLineManager.getTxtLineList(currentLine).offset;

            for (int i = 0; i < marks.size(); i++) {
                MarkPointBean mark = marks.get(i);
                if (contentChapter != null) {
                    if (mark.chapterId.equals(contentChapter.getId())) {
                        if (Math.abs(start - mark.offset) < 3) {
                            sholdShowBookMarkPic = true;
                            onShowBookMark = mark;
                            return;
                        }
                    } else {
                        continue;
                    }

                } else if (Math.abs(start - mark.offset) < 3) {
                    sholdShowBookMarkPic = true;
                    onShowBookMark = mark;
                    return;
                }
            }
            sholdShowBookMarkPic = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * num 为变动的行数
     */
    public void resetScrollLineData(int num) {
        // For example, num -3 with lineHeight 50 moves the offset back 150 px.
        currentVerticalOffsetPX += num * lineHeight;
    }

    @Override
    public void setClickPoint(float x, float y) { // 更新或恢复点击的位置点,用于判断划线显示,隐藏位置.
        super.setClickPoint(x, y);
    }

    @Override
    public void destory() {
        // Stops the helper started in the constructor before the line manager is destroyed.
        super.destory();
        brh.stopWork();
        textLineManager.destroy();
    }

    @Override
    public void scroll(int pageIdx, float scrollPixels) {
        // A positive scrollPixels moves toward the start. The result is clamped to [topLineNum,
        // bottomLineNum - lineOfPage] lines: with 50 px lines, bottomLineNum 100 and 20 lines per
        // page, the maximum is 4000 px.
        currentVerticalOffsetPX -= scrollPixels;
        if (currentVerticalOffsetPX < lineHeight * textLineManager.topLineNum) {
            currentVerticalOffsetPX = lineHeight * textLineManager.topLineNum;
        } else if (currentVerticalOffsetPX > lineHeight
                * (textLineManager.bottomLineNum - lineOfPage)) {
            currentVerticalOffsetPX = lineHeight
                    * (textLineManager.bottomLineNum - lineOfPage);
        }
    }

    @Override
    public TextLineBean[] getCurrentOnShowText() {
        int start = getCurrentLine();
        // Holds lineOfPage - keepLastLine entries; an entry is null where no line exists.
        TextLineBean[] txts = new TextLineBean[lineOfPage - keepLastLine];
        for (int i = 0; i < txts.length; i++) {
            TextLineBean txtLine = textLineManager.getTxtLineList(i + start);
            txts[i] = txtLine;
        }
        return txts;
    }

    public TextLineBean[] getTextLine(int line, int count) {
        TextLineBean[] txts = new TextLineBean[count];
        for (int i = 0; i < txts.length; i++) {
            TextLineBean txtLine = textLineManager.getTxtLineList(i + line);
            txts[i] = txtLine;

        }
        return txts;

    }

    public MarkPointBean getOnShowBookMark() {
        return onShowBookMark;
    }

    /**
     * Removes the mark only from the in-memory list; stored bookmarks are not touched here.
     */
    public void clearMemoryBookMark(MarkPointBean mark) {
        this.marks.remove(mark);
    }

    /**
     * Called by initReader with the chapter index just chosen.
     */
    public interface ChapterChange {
        void onChange(int position);
    }
}
