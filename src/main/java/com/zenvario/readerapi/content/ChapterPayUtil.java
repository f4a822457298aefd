/*
 * Decides whether a chapter can be read without paying, and a null chapter never can. When online,
 * the chapter's own free flag decides; offline, a monthly account may also read VIP chapters that
 * are subscribed or not yet expired.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.ExpiredDateUtil;

public class ChapterPayUtil {
	
	/**
	 * 判断章节是否免费
	 * @param chapter
	 * @return
	 */
	public static boolean isFree(Context context,Chapter chapter){
		if(chapter == null){
			return false;
		}
		boolean isone = false;
		if(AndroidUtils.isNetworkAvailable(context)){
			isone = chapter.isFree();
		}else{
			Account account=ReaderApp.getInstance().getAccountUtil().getAccount();
			boolean chapterFree = chapter.isFree();
			if(account!=null&&account.isMonthly()&&chapter.getIsVIP()){
				//包月账号的VIP章节: 已订阅或未到期时可读
				if(chapter.getChapterSubStatu()){
					isone = true;
				}else{
					long nowTime=ExpiredDateUtil.getSystemTime(context);
					// Expiry is inclusive: with an expiry of 1000, a system time of 1000 still
					// reads and 1001 does not.
					if(nowTime<=(account.getExpiredDate())){
						isone = true;
					}
				}
			}else{
				isone = chapterFree;
			}
		}
		return isone;
	}
}
