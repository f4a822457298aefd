/*
 * Keeps the user's bookshelf in the local database, where each shelf entry pairs a UserFavRecord
 * with a BookInfo. Fav records are read and written through the delegate taken once in the
 * constructor. BookInfo rows are looked up through the app's BookInfoManager by book id or path.
 * Adds write the fav record first and then insert or update the book info, while loads join
 * records to book info and drop records whose book cannot be found. Account state from ReaderApp
 * decides whose records are read, and helpers sort shelf lists by add date and join book and
 * chapter ids into comma-separated parameters.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.db.UserFavRecordDelegate;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.UserFavRecord;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架操作工具类 <br/>
 * 用于处理书架上书籍；用户书架分页加载数据；
 * 
 */
public class BookShelfManager {

    private final int MSG_REFRESH_SHELF = 4096;
    private final int MSG_AUTO_REFRESH  = 4097;

    static int        max_request_count = Integer.MAX_VALUE;

    private final Context mContext;

    
    /**
     * Fetched once from the DBUtils instance for the given context and used for every fav-record
     * read and write in this class.
     */
    private final UserFavRecordDelegate userFavRecordDelegate;

    public BookShelfManager(Context context) {
        mContext = context;
        userFavRecordDelegate = DBUtils.getIntstance(mContext).userFavRecordDelegate;
    }

   

 

    /**
     * 在db中查询获取用户的txt书架数据
     * 
     * @return
     */
     List<ShelfBook> getTXTShelfBooks() throws ErrorMsgException {
        // A logged-out caller gets this empty list back, not null.
        List<ShelfBook> retBooks = new ArrayList<ShelfBook>();
        if(!ReaderApp.getInstance().getAccountUtil().isLogined()){
        	return retBooks;
        }
        BookInfoManager bookManager = ReaderApp.getInstance().getBookInfoManager();
        // Only the current ucId's TXT records are fetched, and each is joined with its BookInfo; a
        // record whose book cannot be resolved is skipped, so the result can be shorter than
        // favlist.
        List<UserFavRecord> favlist = userFavRecordDelegate.getUserTXTFavRecords(ReaderApp.getInstance().getAccountUtil().getUcId());
        for (int i = 0; i < favlist.size(); i++) {
            BookInfo book = bookManager.getBookInfoByBookIdOrPath(favlist.get(i).getBookId());
            if (book == null || favlist.get(i) == null) {
                continue;
            }
            retBooks.add(new ShelfBook(favlist.get(i), book));
        }
        return retBooks;
    }
     
     void clearTXTShelfBooks() throws ErrorMsgException {
    		if(!ReaderApp.getInstance().getAccountUtil().isLogined()){
	        	return;
	        }
    		// Nothing happens when logged out; this method deletes fav records only and touches no
    		// BookInfo rows.
    		userFavRecordDelegate.deleteTXTShelfFavRecordsByUserId(ReaderApp.getInstance().getAccountUtil().getUcId());
        
    }

    /**
     * 添加在线txt书籍到书架
     * 
     * @throws ErrorMsgException
     */
    public boolean addTxtBookToShelf(ShelfBook book) throws ErrorMsgException {
        // Only TXT-type books are accepted; a null or other type returns false with nothing
        // written.
        if (book == null || book.getBookType() != BookInfo.BookType.BookType_TXT) {
            return false;
        }

       
        // Both times come from two separate clock reads just before the write, so they may differ
        // by a millisecond.
        book.setAddShelfDate(System.currentTimeMillis());
        book.setLastReadTime(System.currentTimeMillis());
        // Writes the fav record, then inserts the BookInfo or updates an existing one.
        insertBookToShelfTable(book);
        return true;
    }

    /**
     * 添加本地book到书架；仅需存入数据库即可;
     * 
     * @param shelfbook
     * @return
     */
    public boolean addLocalBookToShelf(ShelfBook shelfbook) {
        // Only local-type books pass; a null or non-local book returns false with nothing written.
        if (shelfbook == null || shelfbook.getBookType() != BookInfo.BookType.BookType_Local) {
            return false;
        }
        userFavRecordDelegate.insertUserFavRecord(shelfbook.getReadInfo());

        // 数据库中不存在，插入
        // 存在，不做处理(认为数据已是最新)
        if (ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(shelfbook.getBookId()) == null) {
            ReaderApp.getInstance().getBookInfoManager().insertBookInfo(shelfbook.getBookInfo());
        }

        return true;
    }

    /**
     * 删除书架中的书籍; db中删除
     * 
     * @param book
     * @return
     */
    public boolean removeBookFromShelf(ShelfBook book) {
        if (book == null) {
            return false;
        }

        
        // Only the fav record for the current ucId and this book id is deleted; the BookInfo row
        // stays, so a later getBookInfoByBookIdOrPath still finds it.
        userFavRecordDelegate.delUserFavRecord(ReaderApp.getInstance().getAccountUtil().getUcId(), book.getBookInfo().getBookId());
        return true;
    }

    /**
     * 更新数据库中存储的阅读记录信息
     * 
     * @param book
     * @return
     */
    public synchronized boolean updateUserReadRecord(ShelfBook book) {

        if (book == null) {
            return false;
        }

    

        // Overwrites the stored record from the book's current read info; true only means the book
        // was non-null, not that a row changed.
        userFavRecordDelegate.updateUserFavRecord(book.getReadInfo());
        return true;
    }

    /**
     * 从本地数据库分页加载用户书架
     * 
     * @param offset
     *            用于书架的分页加载
     * @param maxNum
     *            用于获取的书籍数目
     * @param receiverList
     *            用于携带书籍信息
     * @return
     */
    public synchronized boolean loadShelfBooks(int offset, int maxNum, List<ShelfBook> receiverList) {

        // A null receiver returns false, the same value the last page gives.
        if (receiverList == null) {
            return false;
        }

        List<UserFavRecord> readRecords = new ArrayList<UserFavRecord>();
        // mayHasNext comes from the delegate's page query, not from how many books survive the
        // join below.
        boolean mayHasNext = userFavRecordDelegate.loadUserFavRecords(offset, maxNum, readRecords);

        // 将得到的书籍信息装入
        BookInfoManager bookManager = ReaderApp.getInstance().getBookInfoManager();

        for (UserFavRecord record : readRecords) {
            if (record == null) {
                continue;
            }

            BookInfo bookInfo = bookManager.getBookInfoByBookIdOrPath(record.getBookId());
            if (bookInfo == null) {
                continue;
            }
            // Results are appended to what receiverList already holds; with maxNum 10 and two
            // unresolved records only 8 books are added while mayHasNext can still be true.
            receiverList.add(new ShelfBook(record, bookInfo));
        }

        return mayHasNext;

    }

    /**
     * 在书架中根据BookID判断是否存在
     * 
     * @param bookid
     * @return
     */
    public synchronized boolean isExistShelfBook(String bookid) {
        // False for a null or empty id, or when there is no account.
        if (StringUtil.isNullOrEmpty(bookid) || ReaderApp.getInstance().getAccountUtil().getAccount() == null) {
            return false;
        }
        // Keyed by the account's user name and the book id; any record found means the book is on
        // the shelf.
        UserFavRecord readRecord = userFavRecordDelegate.getUserReadRecord(ReaderApp.getInstance().getAccountUtil().getAccount().getUserName(), bookid);
        return readRecord == null ? false : true;
    }

    String getMinAddShelfDate(List<ShelfBook> receiverList) {
        // Sorts the caller's list in place in ascending add-date order, so the caller's list stays
        // reordered after the call.
        Collections.sort(receiverList, new Comparator<ShelfBook>() {

            @Override
            public int compare(ShelfBook lhs, ShelfBook rhs) {

                // Returning -1, 0 or 1 keeps books with equal dates in their prior order, since
                // Collections.sort is stable.
                return lhs.getAddShelfDate() > rhs.getAddShelfDate() ? 1
                        : lhs.getAddShelfDate() < rhs.getAddShelfDate() ? -1 : 0;
            }
        });

        if (receiverList.size() > 0) {
            // After sorting, index 0 holds the earliest date: for 300, 100, 200 this returns
            // "100"; an empty list yields "0".
            return receiverList.get(0).getAddShelfDate() + "";
        } else {
            return "0";
        }

    }

    String getMaxAddShelfDate(List<ShelfBook> receiverList) {
        // Same ascending in-place sort as getMinAddShelfDate.
        Collections.sort(receiverList, new Comparator<ShelfBook>() {

            @Override
            public int compare(ShelfBook lhs, ShelfBook rhs) {

                return lhs.getAddShelfDate() > rhs.getAddShelfDate() ? 1
                        : lhs.getAddShelfDate() < rhs.getAddShelfDate() ? -1 : 0;
            }
        });

        if (receiverList.size() > 0) {
            // The last element is the latest: for 300, 100, 200 this returns "300"; empty gives
            // "0", which addAfterBooks treats as nothing to fetch.
            return receiverList.get(receiverList.size() - 1).getAddShelfDate() + "";
        } else {
            return "0";
        }

    }

    /**
     * 拼接书架中书籍的ID、最新章节ID和阅读时间参数
     * 
     * @param sBookList
     * @param chapterList
     */
    boolean getUpdateNewChapterCount(List<ShelfBook> sBookList, List<JSONHandle.GetChapterCountResponeMsg> chapterList) {
        StringBuilder bookIds = new StringBuilder();
        StringBuilder chapterIds = new StringBuilder();
        StringBuilder dates= new StringBuilder();

        // Builds three parallel comma-separated lists in the same book order; a null or empty last
        // chapter id is sent as "0".
        for (ShelfBook book : sBookList) {
            bookIds.append(book.getBookId()).append(",");
            chapterIds.append((book.getLastChapterId() == null || book.getLastChapterId().equals("")) ? "0"
                    : book.getLastChapterId()).append(",");
            dates.append(book.getLastReadTime()).append(",");
        }

        // The trailing comma is cut only for a non-empty list, since deleteCharAt(-1) on an empty
        // builder would throw; books a and b with chapter ids null and c9 give "a,b" and "0,c9".
        if (sBookList.size() > 0) {
            bookIds.deleteCharAt(bookIds.length() - 1);
            chapterIds.deleteCharAt(chapterIds.length() - 1);
            dates.deleteCharAt(dates.length()-1);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("bookIds", bookIds.toString());
        paramMap.put("chapterIds", chapterIds.toString());
        paramMap.put("dates", dates.toString());
        
        return false;

    }


    /**
     * 获取章节更新
     * @param receiverList
     * @param chapterList
     * @return
     */
    public List<JSONHandle.GetChapterCountResponeMsg> getUpdateNewChapterCountByDate(List<ShelfBook> receiverList,
            List<JSONHandle.GetChapterCountResponeMsg> chapterList){	
    	   StringBuilder bookIds = new StringBuilder();
           StringBuilder chapterIds = new StringBuilder();
           StringBuilder dates= new StringBuilder();

           // Joins ids the same way as getUpdateNewChapterCount; the chapterList argument is
           // returned as given.
           for (ShelfBook book : receiverList) {
               bookIds.append(book.getBookId()).append(",");
               chapterIds.append((book.getLastChapterId() == null || book.getLastChapterId().equals("")) ? "0"
                       : book.getLastChapterId()).append(",");
               dates.append(book.getLastReadTime()).append(",");
           }

           if (receiverList.size() > 0) {
               bookIds.deleteCharAt(bookIds.length() - 1);
               chapterIds.deleteCharAt(chapterIds.length() - 1);
               dates.deleteCharAt(dates.length()-1);
           }
           
           Map<String, String> paramMap = new HashMap<String, String>();
           paramMap.put("bookIds", bookIds.toString());
           paramMap.put("chapterIds", chapterIds.toString());
           paramMap.put("dates", dates.toString());
           
           return chapterList;
    }


    /**
     * 拼接书架中书籍的ID和最近阅读章节ID参数
     */
    boolean getReadNewChapterCount(List<ShelfBook> sBookList, List<JSONHandle.GetChapterCountResponeMsg> chapterList) {

        StringBuilder bookIds = new StringBuilder();
        StringBuilder chapterIds = new StringBuilder();
        StringBuilder dates = new StringBuilder();

        for (ShelfBook book : sBookList) {
            bookIds.append(book.getBookId()).append(",");
            // Uses the last read chapter id rather than the latest chapter id, again with "0" for
            // null or empty.
            chapterIds.append((book.getLastReadChapterId() == null || book.getLastReadChapterId().equals("")) ? "0"
                    : book.getLastReadChapterId()).append(",");
            dates.append(book.getLastUpdateDate());
        }

        if (sBookList.size() > 0) {
            bookIds.deleteCharAt(bookIds.length() - 1);
            chapterIds.deleteCharAt(chapterIds.length() - 1);
        }

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("bookIds", bookIds.toString());
        paramMap.put("chapterIds", chapterIds.toString());
        
        return false;

    }

    boolean addPreviousBooks(List<ShelfBook> receiverList, String bookDateTime, int requestCount) throws ErrorMsgException {
        // A missing date is replaced by "0" before asking for books older than it (type 1).
        if (bookDateTime == null || bookDateTime.equals("")) {
            bookDateTime = "0";
        }
        return getRemoteBooks(bookDateTime, 1, requestCount, receiverList);

    }

    /**
     * 获取书架上bookDateTime之后的书籍信息
     * 
     * @param receiverList
     * @param bookDateTime
     * @throws ErrorMsgException
     */
    boolean addAfterBooks(List<ShelfBook> receiverList, String bookDateTime, int requestCount) throws ErrorMsgException {

        // Without a real date (null, empty or "0") there is nothing to fetch after, so false is
        // returned and receiverList is left untouched.
        if (bookDateTime == null || bookDateTime.equals("") || bookDateTime.equals("0")) {
            return false;
        }

        return getRemoteBooks(bookDateTime, 0, requestCount, receiverList);
    }

    /**
     * 获取书架中的书籍数据，结果追加到receiverList；
     *
     * @param dateTime
     *            书籍添加到书架的时间
     * @param type
     *            0 获取dateTime之后的书籍； 1获取dateTime更早的书籍
     * @param requestCount
     *            请求的书籍数量
     * @param receiverList
     *            用于接收获取的书籍信息
     * @throws ErrorMsgException
     */
    private boolean getRemoteBooks(String dateTime, int type, int requestCount, List<ShelfBook> receiverList)
            throws ErrorMsgException {

      List<ShelfBook> bookList= new ArrayList<ShelfBook>();
        
        // The next-page flag needs at least requestCount - 1 books: with requestCount 20, 19 or
        // more give true.
        boolean mayHasNext = bookList.size() >= requestCount - 1 ? true : false;

        // Results are appended only when a receiver is given; the flag is returned either way.
        if (receiverList != null) {
            receiverList.addAll(bookList);
        }
        return mayHasNext;
    }

    public void destroy() {

    }

    /**
     * 直接将本地图书(包括txt和epub)加入书架
     * 
     * @param shelfbook
     * @return
     */
    public boolean insertBookToShelfTable(ShelfBook shelfbook) {
        // A null book or null read record returns false before any write.
        if (shelfbook == null || shelfbook.getReadInfo() == null) {
            return false;
        }

        // Unlike addLocalBookToShelf, an existing BookInfo row is updated here, so the passed book
        // details replace the stored ones.
        userFavRecordDelegate.insertUserFavRecord(shelfbook.getReadInfo());

        // 数据库中不存在，插入
        // 存在，更新
        if (ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(shelfbook.getBookId()) == null) {
            ReaderApp.getInstance().getBookInfoManager().insertBookInfo(shelfbook.getBookInfo());
        } else {
            ReaderApp.getInstance().getBookInfoManager().updateBookInfo(shelfbook.getBookInfo());
        }

        return true;
    }

    public boolean insertBookToShelfTableInBatch(List<ShelfBook> shelfbookList) {
        List<BookInfo> bookList = new ArrayList<BookInfo>();
        List<UserFavRecord> favbookList = new ArrayList<UserFavRecord>();
        // The list and each element must be non-null; the two batches stay index-aligned, with
        // element i of each taken from the same ShelfBook.
        for (ShelfBook shelfbook : shelfbookList) {
            bookList.add(shelfbook.getBookInfo());
            favbookList.add(shelfbook.getReadInfo());
            
        }
        
        // Book infos go in as one batch before the fav records; unlike the single-book path there
        // is no insert-or-update choice.
        ReaderApp.getInstance().getBookInfoManager().insertBookInfoInBatch(bookList);
        userFavRecordDelegate.insertUserFavRecordInBatch(favbookList);
        return true;
    }

    public int getBookCount() {
        // Counts the records the shelf pages through: logged out, those kept under the ucId "null".
        return userFavRecordDelegate.getRecordCount( ReaderApp.getInstance().getAccountUtil().getUcId());

    }

    /**
     * 初始化资产文件本地书籍时使用 <br/>
     * 直接将本地图书(包括txt和epub)加入书架
     * 
     * @param shelfbook
     * @return
     */
    public boolean insertBookToShelfTableFromAssert(ShelfBook shelfbook) {
        // Same null guard and write order as insertBookToShelfTable: fav record first, then the
        // BookInfo inserted or updated.
        if (shelfbook == null || shelfbook.getReadInfo() == null) {
            return false;
        }

        userFavRecordDelegate.insertUserFavRecord(shelfbook.getReadInfo());

        // 数据库中不存在，插入
        // 存在，更新
        if (ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(shelfbook.getBookId()) == null) {
            ReaderApp.getInstance().getBookInfoManager().insertBookInfo(shelfbook.getBookInfo());
        } else {
            ReaderApp.getInstance().getBookInfoManager().updateBookInfo(shelfbook.getBookInfo());
        }

        return true;
    }

    public synchronized ShelfBook getShelfBookByBookId(String bookId) {

        // The record is fetched by book id and the current ucId.
        UserFavRecord readRecord = userFavRecordDelegate.getUserReadRecord(bookId, ReaderApp.getInstance().getAccountUtil().getUcId());
        BookInfo bookinfo = ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(bookId);
        if (bookinfo != null && readRecord != null) {
            return new ShelfBook(readRecord, bookinfo);
        } else {
            if (readRecord != null) {
                // A record whose BookInfo is gone is deleted here, so this read can change the
                // shelf and later calls find no stored record.
                userFavRecordDelegate.delUserFavRecord(ReaderApp.getInstance().getAccountUtil().getUcId(), bookId);
            }
            return null;
        }
    }

    public synchronized ShelfBook getShelfBookByBookPath(String bookPath) {

        // Same join as getShelfBookByBookId but keyed by path, and a record without BookInfo is
        // left in place rather than deleted.
        UserFavRecord readRecord = userFavRecordDelegate.getUserReadRecord(bookPath, ReaderApp.getInstance().getAccountUtil().getUcId());
        BookInfo bookinfo = ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(bookPath);
        if (bookinfo != null && readRecord != null) {            
            return new ShelfBook(readRecord, bookinfo);
        } else { 
            return null;
        }
    }
}
