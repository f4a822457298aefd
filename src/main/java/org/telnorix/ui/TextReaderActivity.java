/*
 * Reader screen for a book file, built on ReadActivity. onCreate takes the Book held by the
 * ClientReader application and assigns an initial TextReader. InitReader then builds the real
 * TextReader off the main thread, swaps it in, and shows the VIP page when the opening chapter has
 * to be paid for. reOpen and DownLoadChapterTask switch chapters by replacing the application's
 * Book with one built from the chapter file and reinitialising the reader, downloading the file
 * first when it is absent. Back handling writes reading progress into the shelf record and sets
 * the shared flags that make the shelf refresh.
 */
package org.telnorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BookShelfActivity;
import com.zenvario.reader.ui.ReadActivity;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.ExpiredDateUtil;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.StringUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import org.telnorix.ClientReader;
import org.telnorix.TextReader;
import org.telnorix.api.FormatType;
import org.telnorix.api.util.FormatFactory;
import org.telnorix.bean.MarkPointBean;
import org.telnorix.core.Book;
import org.telnorix.utils.SplitString;

public class TextReaderActivity extends ReadActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.book = ((ClientReader) this.getApplication()).getBook();
		// InitReader.onPostExecute replaces this reader with the one it builds, unless opening
		// fails and the activity finishes.
		reader = new TextReader(this, "-1", "", readConfigureBean, "-1", null);
		new InitReader().execute();

	}

	/**
	 * Loads the book in the background. Its Chapter argument is optional; onCreate starts it
	 * without one.
	 */
	class InitReader extends AsyncTask<Chapter, Void, Boolean> {
		
		private TextReader myTextReader;
		@Override
		protected void onPreExecute() {
			showLoading("正在加载图书");
			super.onPreExecute();
		}
		
		
		@Override
		protected Boolean doInBackground(Chapter... chapters) {
			// With no argument the inherited chapter field picks the starting chapter; otherwise
			// chapters[0] is used.
			if (chapters == null || 0 == chapters.length) {
				myTextReader = new TextReader(TextReaderActivity.this, book.getFilePath(), book
						.getBookName(),	readConfigureBean,bookid,chapter);
			}else{
				myTextReader = new TextReader(TextReaderActivity.this, book.getFilePath(), book
						.getBookName(),	readConfigureBean,bookid, chapters[0]);
			}
			return true;
		}

		
		
		@Override
		protected void onPostExecute(Boolean result) {
			Chapter tmpRead = myTextReader.contentChapter;
			// A local file that is empty or cannot be read shows the engine's error and closes.
			if (tmpRead == null && myTextReader.errorMsg != null) {
				Toast.makeText(getApplicationContext(), myTextReader.errorMsg, Toast.LENGTH_SHORT).show();
				myTextReader.destory();
				finish();
				return;
			}
			initLayout();
			reader = myTextReader;
			// onStart is called directly so readerView repaints with the reader just swapped in.
			if(TextReaderActivity.this != null && !TextReaderActivity.this.isFinishing()){
				TextReaderActivity.this.onStart();
			}
			showLoading(false);
			if (tmpRead != null) {
				boolean _isFree = tmpRead.isFree();
				// The condition below parses as (account present && monthly && VIP chapter) ? ...
				// : !_isFree. Every other reader takes the VIP path exactly when the chapter is
				// not free.
				Account account = ReaderApp.getInstance().getAccountUtil().getAccount();
				// monthly members only hit the VIP page when the chapter is unsubscribed and the membership has expired
				if (account != null && account.isMonthly() && tmpRead.getIsVIP() ? 
						!(tmpRead.getChapterSubStatu()
						|| ExpiredDateUtil.getSystemTime(TextReaderActivity.this) <= account.getExpiredDate())
						: !_isFree) {
					try {
						// A price of "0" skips to the next chapter and reopens it. Any other price
						// records the chapter's index and shows the VIP page. A non-numeric price
						// throws, is caught, and leaves vipLay as it was.
						if (Integer.parseInt(tmpRead.getChapterPrice()) == 0) {
							Chapter next = myTextReader.getNextChapter(true);
							reOpen(next, TextReader.START, !next.isFree(), ReOpenType.READINGOPEN);
						} else {
							reader.myReadingChapterIdInChapters = reader
									.getChapters().indexOf(tmpRead);
							setVipPage(myTextReader.contentChapter,shelfBook, 2);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}else{
					vipLay.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Only BOOKMARKOPEN changes behaviour in reOpen; the other values take the same path.
	 */
	public enum ReOpenType{
		READINGOPEN,VIPOPEN,BOOKMARKOPEN,DIRECTORYOPEN
	}
	
	/**
	 * Returns true once the chapter is opened or its download has started. Returns false when the
	 * VIP page is shown instead or any exception is caught, for example a null chapter passed with
	 * isVIP false.
	 */
	public boolean reOpen(Chapter chapter, int offset, boolean isVIP,ReOpenType reOpenType) {
		try {
			if (isVIP && chapter != null) {
				// A zero-priced VIP chapter passes straight on to the next one. The recursion
				// continues while following chapters are also priced 0 and not free, and a null
				// next chapter ends it in the catch below.
				if(Integer.parseInt(chapter.getChapterPrice()) == 0){
					Chapter next = reader.getNextChapter(true);
					reOpen(next, TextReader.START, !next.isFree(), ReOpenType.READINGOPEN);
				}else{
					reader.myReadingChapterIdInChapters = reader
							.getChapters().indexOf(chapter);
					setVipPage(chapter, shelfBook, 2);
				}
				return false;
			} else {
				if(reOpenType == ReOpenType.BOOKMARKOPEN){
					reader.sholdShowBookMarkPic = true;
				}
				// Chapter files sit at BOOK_PATH/bookId/volumeId/chapterId.k1. For example, book
				// "12", volume "3" and chapter "45" give BOOK_PATH/12/3/45.k1.
				String chapPath = (GlobalConstants.BOOK_PATH + "/" + chapter.getBookId() + "/"
						+ chapter.getVolumeId()).intern()
						+ "/" + chapter.getId() + ".k1";

				vipLay.setVisibility(View.GONE);
				// The splitter is created once, on first reopen. Text files get the
				// smart-composing settings, and other formats get null.
				if (reader.textLineManager.getSplitString() == null) {
					if (reader.textLineManager.textHelper.isTxt) {
						SplitString splitString = new SplitString(
								reader.textLineManager.ENCODING,
								reader.getWidth(), reader.textFont,
								reader.readConfigureBean.smartComposingBean);
						reader.textLineManager.setSplitString(splitString);
					} else {
						SplitString splitString = new SplitString(
								reader.textLineManager.ENCODING,
								reader.getWidth(), reader.textFont, null);
						reader.textLineManager.setSplitString(splitString);
					}

				}
				// A missing file is fetched by DownLoadChapterTask, which finishes opening
				// asynchronously, so this branch returns true before the chapter is shown.
				if(!FileUtils.isFileExist(chapPath)){
					new DownLoadChapterTask(this, chapter.getId(),offset).execute();
				}else{
					// The application's Book is replaced so later getBook calls see the chapter
					// file. The book name and id carry over from the current Book.
					ClientReader app = (ClientReader) this.getApplication();
					Book book = app.getBook();
					FormatType type = FormatFactory.type(chapPath);
					Book chapterBook = new Book(type, chapPath, book.getBookName(),
							(app).getBook().getBookid());
					app.setBook(chapterBook);
					reader.initReader(this, bookid, chapter.getId(), offset);
					onStart();
				}
				return true;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Downloads one chapter and then opens it at positon, the same way reOpen opens a local file.
	 */
	class DownLoadChapterTask extends AsyncTask<Void, Void, String>{

		private Activity context;
		private int positon;
		private String chapterId;
		
		public DownLoadChapterTask(Activity context,String chapterId, int positon) {
			this.context = context;
			this.positon = positon;
			this.chapterId = chapterId;
		}
		@Override
		protected String doInBackground(Void... params) {
			// checkAndDowloadFile returns the local path; a null or empty result means nothing
			// usable was downloaded.
			return reader.checkAndDowloadFile(chapterId);
		}
		
		@Override
		protected void onPostExecute(String chapPath) {
			if (!StringUtil.isNullOrEmpty(chapPath)) {
				ClientReader app = (ClientReader) context.getApplication();
				Book book = app.getBook();
				FormatType type = FormatFactory.type(chapPath);
				Book chapterBook = new Book(type, chapPath, book.getBookName(), book
						.getBookid());
				app.setBook(chapterBook);
				reader.initReader(context, bookid, chapterId, positon);
				onStart();
			}else{
				// When the download returns no path, positon END moves to the next chapter and any
				// other value moves to the previous one.
				if (positon == TextReader.END) {
					reader.getNextChapter(true);
				}else{
					reader.getPreviousChapter(true);
				}
			}
			showLoading(false);
			super.onPostExecute(chapPath);
		}
		@Override
		protected void onPreExecute() {
			showLoading("正在加载图书");
			super.onPreExecute();
		}
		
		
	}

	@Override
	protected void onStart() {
		// Repaints before the superclass onStart, which InitReader, reOpen and the download task
		// all rely on after swapping the book.
		readerView.repaint();
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void createTopBarItem() {
		super.createTopBarItem();
	}

	@Override
	protected void createBottomBarItem() {
		super.createBottomBarItem();
		addBackKey();
		addBottomItemAround();
		addBottomItemJump();
		addBottomItemLight();
		addBottomItemCustomSet();
		addBottomItemProgress();
	}


	@Override
	protected void selectOneChapter(MarkPointBean markPointBean) {
		reader.jumpTo(markPointBean.offset);
		reader.finishJump();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ShelfBook shelfBook = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(reader.mBookid);
		if(shelfBook != null && reader.openSuccessfully){
			// Unread chapters are counted after the current index. With 10 chapters and index 3,
			// that gives 10 - 3 - 1 = 6.
			int remainChapterCount = reader.getChapters().size() - reader.myReadingChapterIdInChapters -1;
			shelfBook.setLastReadTime(System.currentTimeMillis());
			shelfBook.setLastReadChapterId(reader.getReadingChapter() == null ? "0" : reader.getReadingChapter().getId());
			shelfBook.setUnReadChapterCount(remainChapterCount);
			shelfBook.setUpdateChapterCount(0);
			ReaderApp.getInstance().getBookShelfContentUtil().updateUserReadRecord(shelfBook);
			BookShelfActivity.lastReadBookId = reader.mBookid;
			GlobalConstants.needUpdateBookIds.add(reader.mBookid);
			ReaderApp.getInstance().getBookInfoManager().updateBookInfo(shelfBook.getBookInfo());
		}
		// Set whether or not a shelf record was found, so a book with no shelf entry still has its
		// path remembered.
		BookShelfActivity.lastReadLocalPath = book.getFilePath();
		// The shelf's "last read" label reads this key: a shelf book's id, else "local:" + path.
		new SystemSettingSharedPreferencesUtils(this).saveStr(SystemSettingSharedPreferencesUtils.lastReadBookName,
				shelfBook != null && reader.openSuccessfully ? reader.mBookid : "local:" + book.getFilePath());
		GlobalConstants.bShelfNeedRefresh = true;
	}
	/**
	 * The back key records the same progress as onBackPressed, but finds the shelf entry by
	 * book.getBookid() and does not write the lastReadBookName key. The event is then passed on to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		if(keycode == KeyEvent.KEYCODE_BACK){
			ShelfBook shelfBook = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(book.getBookid());
			if(shelfBook != null && reader.openSuccessfully){
				shelfBook.setUnReadChapterCount(reader.getChapters().size() - reader.myReadingChapterIdInChapters -1);
				shelfBook.setUpdateChapterCount(0);
				shelfBook.setLastReadTime(System.currentTimeMillis());
				shelfBook.setLastReadChapterId(reader.getReadingChapter() == null ? "0" : reader.getReadingChapter().getId());
				ReaderApp.getInstance().getBookShelfContentUtil().updateUserReadRecord(shelfBook);
				ReaderApp.getInstance().getBookInfoManager().updateBookInfo(shelfBook.getBookInfo());
				BookShelfActivity.lastReadBookId = reader.mBookid;
				GlobalConstants.needUpdateBookIds.add(reader.mBookid);
			}
			BookShelfActivity.lastReadLocalPath = book.getFilePath();
			GlobalConstants.bShelfNeedRefresh = true;
		}
		return super.onKeyDown(keycode, keyevent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Exactly one source is handled, in this order: directory, bookmark, local directory, and
		// otherwise a VIP purchase intent.
		boolean fromDirectory = bundle.getBoolean("fromdirectory");
		boolean fromBookMark = bundle.getBoolean("fromBookMark");
		boolean fromLocalDirectory = bundle.getBoolean("fromLocalDirectory");
		if(fromDirectory){
			ReadIntent readIntent = (ReadIntent) bundle.get("ChapterIntent");
			Chapter chapter = readIntent.getChapter();
			reOpen(chapter, TextReader.START, !chapter.isFree(), ReOpenType.DIRECTORYOPEN);
		}else if(fromBookMark){
			String chapterId = bundle.getString("chapterId");
			int fileOffset = bundle.getInt("fileoffset");
			// A bookmark supplies only the chapter id and a file offset. The Chapter built here
			// carries just the id, and reOpen is told it is not VIP.
			Chapter chapter = new Chapter();
			chapter.setId(chapterId);
			reOpen(chapter, fileOffset, false, ReOpenType.BOOKMARKOPEN);
		}else if(fromLocalDirectory){
			int fileOffset = bundle.getInt("fileoffset");
			// A local directory entry moves within the content already loaded, without reopening a
			// chapter.
			reader.jumpTo(fileOffset);
			reader.finishJump();
		}else{
			ReadIntent vipIntent = (ReadIntent) bundle
					.getSerializable("ChapterIntent");
			// Reached after a purchase, so the chapter is reopened with isVIP false and skips the
			// paid check.
			reOpen(vipIntent.getChapter(), TextReader.START, false, ReOpenType.VIPOPEN);
		}
		super.onNewIntent(intent);
	}

	

}
