/*
 * Runs a cancellable shelf sync on the calling thread, driven by doSyncShelf, which sets a
 * volatile flag that cancelSyncShelf can clear from another thread. syncShelf checks that flag
 * between stages: it trims the saved list of pending book ids, reconciles favourite records,
 * gathers shelf books before and after a stored time, merges local reading progress into them, and
 * fetches unread and updated chapter counts in pages of 20. Only a sync that reaches the end
 * rewrites the shelf table and stores the sync time; a cancelled one returns early and its
 * callback is suppressed.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.UserFavRecord;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.StringUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ShelfSyncManager {
	private final Context mContext;
	/**
	 * Written by doSyncShelf and cancelSyncShelf and read between every stage of syncShelf;
	 * volatile so a cancel from another thread is seen.
	 */
	private volatile boolean isSyncingShelf = false; // 是否开始同步用户书架
	SystemSettingSharedPreferencesUtils sp = null;
	public ShelfSyncManager(Context context) {
		this.mContext = context;
		this.sp = new SystemSettingSharedPreferencesUtils(context);
	}
	
	public interface  ISyncShelfNotify {
		public void doSyncOk();
		public void doSyncFailed(String errorMsg);
	}
	
	/**
	 * Blocks until syncShelf returns; exactly one callback fires unless the sync was cancelled
	 * meanwhile, and the flag is reset afterwards so isSyncingShelf reports false.
	 */
	public void doSyncShelf(ISyncShelfNotify iSyncShelfNotify) {
		try {
			isSyncingShelf = true;
			syncShelf();
			if(isSyncingShelf) { //判断当前同步书架是否已经被用户取消了，如果没有取消就回调数据加载好了
				if(iSyncShelfNotify != null)
					iSyncShelfNotify.doSyncOk();
			}
		} catch (ErrorMsgException e) {
			if(isSyncingShelf) {
				if(iSyncShelfNotify != null)
					iSyncShelfNotify.doSyncFailed(e.getErrorMsg());
			}
		} 
		isSyncingShelf = false;
	}
	public boolean isSyncingShelf() {
		return isSyncingShelf;
	}
	public void cancelSyncShelf() {
		isSyncingShelf = false;
	}
	
	/**
	* 同步书架，步骤如下：
	* (1)先从数据库中查询出所有的shelfbook
	* (2)批量请求出最新的书架数据及章节数量，
	* (3)将更新的数据(包括阅读过的书)存入到数据库中
	* 每一步之前都会检查同步是否已被取消
	 * @throws ErrorMsgException 
	*/
	private void syncShelf() throws ErrorMsgException  {
		//清理待加入书架的书籍ID列表，同步未被取消时处理过的ID会被清除
		String needAddToShelfBookIds = sp.readStr("needAddToShelfBookIdsKey");
		// While the sync is active each non-empty id is nulled, so the rebuilt string is empty;
		// ids reached after a cancel survive and are joined back with commas, e.g. "a,b,c"
		// cancelled after "a" saves "b,c".
		if(!StringUtil.isNullOrEmpty(needAddToShelfBookIds)){
			String ids[] =  needAddToShelfBookIds.split(",");
			if ( ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if(!StringUtil.isNullOrEmpty(ids[i])){
						if(isSyncingShelf){
							try {
								ids[i] = null;
							} catch (Exception e) {
							}
						}
					}
				}
			}
			needAddToShelfBookIds = "";
			for (int i = 0; i < ids.length; i++) {
				if(!StringUtil.isNullOrEmpty(ids[i])){
					if(!StringUtil.isNullOrEmpty(needAddToShelfBookIds)){
						needAddToShelfBookIds +="," +ids[i];
					}else{
						needAddToShelfBookIds +=ids[i];
					}
				}
			}
			sp.saveStr("needAddToShelfBookIdsKey", needAddToShelfBookIds);
		}

		if(!isSyncingShelf) {
			return;
		}
		/// 同步用户收藏记录
		List<UserFavRecord> mRemoteUserFavRecords = DBUtils.getIntstance(mContext).userFavRecordDelegate.getUserTXTFavRecords(ReaderApp.getInstance().getAccountUtil().getUcId());
		List<UserFavRecord> mLocalUserFavRecords = DBUtils.getIntstance(mContext).userFavRecordDelegate.getUserTXTFavRecords(ReaderApp.getInstance().getAccountUtil().getUserName());
		// The first list is read by account id and the second by user name; when the first is
		// empty the user-name records are deleted and the copy read beforehand is reinserted,
		// otherwise they are only deleted.
		if (mRemoteUserFavRecords.size() <= 0) {
			DBUtils.getIntstance(mContext).userFavRecordDelegate.deleteTXTShelfFavRecordsByUserId(ReaderApp.getInstance().getAccountUtil().getUserName());
			DBUtils.getIntstance(mContext).userFavRecordDelegate.insertUserFavRecordInBatch(mLocalUserFavRecords);
		} else {
			DBUtils.getIntstance(mContext).userFavRecordDelegate.deleteTXTShelfFavRecordsByUserId(ReaderApp.getInstance().getAccountUtil().getUserName());
		}
		if(!isSyncingShelf) {
			return;
		}

		////先从数据库中查询出所有的shelfbook
		List<ShelfBook>  allShelfBooks = ReaderApp.getInstance().getBookShelfContentUtil().getTXTShelfBooks();
		List<ShelfBook> newBooks  = new ArrayList<ShelfBook>();
		// Called with the still-empty result list; the returned time splits the fetch into books
		// before it and books after it.
		String lastUpdateTime = ReaderApp.getInstance().getBookShelfContentUtil().getMaxAddShelfDate(newBooks);
		if(isSyncingShelf){
			//批量获取出该时间之前的书籍信息
			ReaderApp.getInstance().getBookShelfContentUtil().addPreviousBooks(newBooks,lastUpdateTime,BookShelfManager.max_request_count);
		}
		
		if(isSyncingShelf){
			//批量获取出该时间之后一直到最新时间之间的所有书籍信息
			ReaderApp.getInstance().getBookShelfContentUtil().addAfterBooks(newBooks,lastUpdateTime,BookShelfManager.max_request_count);
		}
		
		if(!isSyncingShelf){
			return;
		}
		
		// Books already in the local shelf inherit reading progress and are removed from
		// allShelfBooks so later lookups scan fewer entries; new books take download and update
		// data from their stored BookInfo, if any.
		for (ShelfBook shelfBook : newBooks) {//再组合请求到的每本书是否已经读过
			if (shelfBook == null)
				continue;
			if(allShelfBooks.contains(shelfBook)){
				int index = allShelfBooks.indexOf(shelfBook);
				ShelfBook localBook = allShelfBooks.get(index);
				shelfBook.setLastReadChapterId(localBook.getLastReadChapterId());
				shelfBook.setLastReadContent(localBook.getLastReadContent());
				shelfBook.setLastReadTime(localBook.getLastReadTime());
				shelfBook.setLastDownloadChapterId(localBook.getLastChapterId());
				allShelfBooks.remove(index);
			}else{
				BookInfo bookInfo = ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(shelfBook.getBookId());
				if (bookInfo != null) {
					shelfBook.setLastDownloadChapterId(bookInfo.getLastDownloadChapterID());
					shelfBook.setLastUpdateDate(bookInfo.getLastUpdateTime());
					shelfBook.setUpdateChapterCount(bookInfo.getUdpateChapterCount());
				}
			}
		}
		
		// Ceiling division into pages of 20: 45 books give 2 + 1 = 3 pages, sliced as [0,20),
		// [20,40) and [40,45).
		int page = newBooks.size()/20+(newBooks.size()%20==0?0:1);
		List<JSONHandle.GetChapterCountResponeMsg> mGetNewChapterCount = new ArrayList<JSONHandle.GetChapterCountResponeMsg>();//存储阅读书籍新章节的数量
		List<JSONHandle.GetChapterCountResponeMsg> mGetUpdateNewChapterCount = new ArrayList<JSONHandle.GetChapterCountResponeMsg>();//存储更新的章节数据的数量
		for (int i = 0,j=0; i < page; i++,j+=20) {
			//判断同步是否被用户中途取消
			if(isSyncingShelf){
				int end = j+20>newBooks.size()?newBooks.size():j+20;
				List<ShelfBook> sublist = newBooks.subList(j, end);
				ReaderApp.getInstance().getBookShelfContentUtil().getReadNewChapterCount(sublist,mGetNewChapterCount);
				ReaderApp.getInstance().getBookShelfContentUtil().getUpdateNewChapterCount(sublist,mGetUpdateNewChapterCount);
			}
		}
		
		// One reusable ShelfBook whose id is set before each contains/indexOf lookup in newBooks;
		// the lookups match only if ShelfBook equality compares the book id.
		ShelfBook probe = new ShelfBook(BookInfo.BookType.BookType_TXT);
		for (JSONHandle.GetChapterCountResponeMsg getChapterCountResponeMsg : mGetNewChapterCount) {
			probe.setBookId(getChapterCountResponeMsg.bookId);
			if(newBooks.contains(probe)){
				ShelfBook shelfBook = newBooks.get(newBooks.indexOf(probe));
				shelfBook.setUnReadChapterCount(getChapterCountResponeMsg.count);
			}
		}
		mGetNewChapterCount.clear();
		
		List<String> mUpdateBooks = new ArrayList<String>();
		for (JSONHandle.GetChapterCountResponeMsg getChapterCountResponeMsg : mGetUpdateNewChapterCount) {
			probe.setBookId(getChapterCountResponeMsg.bookId);
			if(newBooks.contains(probe)){
				ShelfBook shelfBook = newBooks.get(newBooks.indexOf(probe));
				shelfBook.setUpdateChapterCount(getChapterCountResponeMsg.count);
				shelfBook.setUpdateChapterCountByDate(getChapterCountResponeMsg.count);
			}
		}
		
		// Collects the ids of books with a positive update count so their directories are flagged
		// for refresh below.
		for (ShelfBook book : newBooks) {
			probe.setBookId(book.getBookId());
			if(newBooks.contains(probe)){
				ShelfBook tempBook = newBooks.get(newBooks.indexOf(probe));
				if(tempBook.getUpdateChapterCount()>0){
					mUpdateBooks.add(tempBook.getBookId());
				}
			}
		}
		
		mGetUpdateNewChapterCount.clear();
		
		// Last cancel check comes before the shelf table is cleared, so a cancelled sync never
		// leaves it emptied without reinsertion.
		if(!isSyncingShelf){
			return;
		}
		//更新书架与其他操作
		ReaderApp.getInstance().getBookShelfContentUtil().clearTXTShelfBooks();
		ReaderApp.getInstance().getBookInfoManager().setNeedUpdateDirectoryInBatch(mUpdateBooks, true);
		ReaderApp.getInstance().getBookShelfContentUtil().insertBookToShelfTableInBatch(newBooks);
		newBooks.clear();
		
		sp.saveStr("lastUpdateShelfDateKey", ""+System.currentTimeMillis());
	}
	
}
