/*
 * Wraps the book-info database delegate and keeps per-book "directory needs refresh" flags in
 * shared preferences. updateBookDownloadInfo and calcDownloadInfo fetch a book's chapter directory
 * from the app's directory manager. They scan it backwards for the newest downloaded chapter,
 * recording that chapter's id and how many chapters follow it; only updateBookDownloadInfo then
 * stores the result. Flags live under keys "needUpdateDirectory:" plus the book id and read back
 * as true when never set.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.db.BookInfoDelegate;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.StringUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

public class BookInfoManager
{
  private final Context mContext;
  private final SystemSettingSharedPreferencesUtils myShareUtils;
  private final BookInfoDelegate bookInfoDelegate;

  public BookInfoManager(Context context)
  {
    this.mContext = context;
    // Reuses the delegate held by the shared DBUtils instance instead of creating its own.
    this.bookInfoDelegate = DBUtils.getIntstance(this.mContext).bookInfoDelegate;
    this.myShareUtils = new SystemSettingSharedPreferencesUtils(context);
  }

  public void updateBookInfo(BookInfo bookInfo)
  {
    this.bookInfoDelegate.updateBookInfo(bookInfo);
  }

  public void updateBookDownloadInfo(String book_id)
  {
    if (StringUtil.isNullOrEmpty(book_id)) return;

    BookInfo bookInfo = getBookInfoByBookIdOrPath(book_id);
    if (bookInfo != null) {
      List<String[]> directory = null;
      // Directory failures are only logged; directory stays null and nothing is updated.
      try {
        directory = ReaderApp.getInstance().getDirectoryManager().getSimpleDircetory(book_id);
      } catch (ErrorMsgException e) {
        e.printStackTrace();
      } catch (LocalDirectoryNotFoundException e) {
        e.printStackTrace();
      }

      if (directory != null) {
        // Defaults for when no chapter is downloaded: id "0", with every chapter counted as
        // pending.
        bookInfo.setLastDownloadChapterID("0");
        bookInfo.setUdpateChapterCount(directory.size());

        // Scans from the newest entry; pair[0] and pair[1] go to Chapter.hasDownload, and pair[1]
        // is saved as the chapter id. Example: with 10 entries and the newest download at index 6,
        // the count is 10 - 6 - 1 = 3.
        for (int i = directory.size() - 1; i >= 0; --i) {
          String[] pair = directory.get(i);
          if (Chapter.hasDownload(book_id, pair[0], pair[1])) {
            bookInfo.setLastDownloadChapterID(pair[1]);
            bookInfo.setUdpateChapterCount(directory.size() - i - 1);
            break;
          }

        }

        // calcDownloadInfo fetches the directory again and recomputes the same fields, and the row
        // is written only if that second fetch succeeds.
        if (calcDownloadInfo(bookInfo))
          updateBookInfo(bookInfo);
      }
    }
  }

  /**
   * Fills the same download fields without saving. Returns true only when the book has an id and
   * its directory was fetched; otherwise it returns false and leaves bookInfo unchanged.
   */
  public boolean calcDownloadInfo(BookInfo bookInfo)
  {
    boolean result = false;
    if ((bookInfo != null) && (!StringUtil.isNullOrEmpty(bookInfo.getBookId()))) {
      if (bookInfo != null) {
        List<String[]> directory = null;
        try {
          directory = ReaderApp.getInstance().getDirectoryManager().getSimpleDircetory(bookInfo.getBookId());
        } catch (ErrorMsgException e) {
          e.printStackTrace();
        } catch (LocalDirectoryNotFoundException e) {
          e.printStackTrace();
        }

        if (directory != null) {
          bookInfo.setLastDownloadChapterID("0");
          bookInfo.setUdpateChapterCount(directory.size());

          for (int i = directory.size() - 1; i >= 0; --i) {
            String[] pair = directory.get(i);
            if (Chapter.hasDownload(bookInfo.getBookId(), pair[0], pair[1])) {
              bookInfo.setLastDownloadChapterID(pair[1]);
              bookInfo.setUdpateChapterCount(directory.size() - i - 1);
              break;
            }

          }

          result = true;
        }

      }

    }

    return result;
  }

  public void removeBookInfo(String book_id)
  {
    this.bookInfoDelegate.delBook(book_id);
  }

  public void insertBookInfo(BookInfo bookInfo)
  {
    this.bookInfoDelegate.insertBook(bookInfo);
  }

  public BookInfo getBookInfoByBookIdOrPath(String bookId)
  {
    return this.bookInfoDelegate.getBook(bookId);
  }

  public List<BookInfo> getBookInfoByBookIdOrPathInBatch(List<String> bookIds)
  {
    return this.bookInfoDelegate.getBooksInBatch(bookIds);
  }

  public boolean needUpdateDirectory(String bookId)
  {
    if (StringUtil.isNullOrEmpty(bookId)) return false;

    // Defaults to true, so a book that was never flagged is treated as needing a directory
    // refresh.
    return this.myShareUtils.readBool("needUpdateDirectory:" + bookId, true);
  }

  /**
   * Collects all flags into one map so the preferences helper can write them as a single batch.
   * Ids are used as given, whereas the single-book setter skips empty ids.
   */
  public void setNeedUpdateDirectoryInBatch(List<String> bookIds, boolean flag)
  {
    HashMap myKVList = new HashMap();
    for (int i = 0; i < bookIds.size(); ++i) {
      myKVList.put("needUpdateDirectory:" + bookIds.get(i), Boolean.valueOf(flag));
    }
    this.myShareUtils.saveBooleanInBatch(myKVList);
  }

  public void setNeedUpdateDirectory(String bookId, boolean needUpdateFlag)
  {
    if (StringUtil.isNullOrEmpty(bookId)) return;

    this.myShareUtils.saveBool("needUpdateDirectory:" + bookId, needUpdateFlag);
  }

  public List<String> getAllBookIds()
  {
    return this.bookInfoDelegate.getAllBookIds();
  }

  void insertBookInfoInBatch(List<BookInfo> bookInfoList)
  {
    this.bookInfoDelegate.insertBookInfoInBatch(bookInfoList);
  }
}
