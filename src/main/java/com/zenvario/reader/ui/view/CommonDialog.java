/*
 * Holds the reader's shared dialogs and background tasks: a double-press exit check, notice
 * dialogs, a re-login prompt, chapter purchase entry, login, bookshelf sync, cache clearing and
 * account lookup. Dialogs are BaseDialog instances whose buttons are handled by one
 * OnClickListener. Each AsyncTask shows a BaseProgress in onPreExecute and closes it in
 * onPostExecute, and the cancellable ones drop their result once the user cancels. Results go back
 * through the callback interfaces declared here, where SyncShelfCallBack extends
 * LoginDialogCallBack, which extends DialogICallBack. Some steps write the shared static fields
 * GlobalConstants.bShelfNeedRefresh and totalPay.
 */
package com.zenvario.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.IAppicationExit;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BaseDialog;
import com.zenvario.reader.ui.BaseProgress;
import com.zenvario.readerapi.content.ShelfSyncManager;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.PromptManager;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.telnorix.ui.TextReaderActivity;

/*
 * 
 * 主UI中使用到得相关对话框
 * 
 */
public class CommonDialog {
	/*
	 * 通用退出应用程序
	 */
	public static void showCommonExitAlertDialog(final Context context,long time){
		// A press counts as an exit only when it comes within 2000 ms of the previous one, whose
		// time is kept in shared preferences under "backtime". The context must be an Activity
		// that also implements IAppicationExit, since it is cast to both. Example: a first press
		// at 10000 ms stores 10000. A press at 11500 gives 1500 < 2000 and exits, while one at
		// 12500 gives 2500, stores 12500 and shows the hint again.
		final SystemSettingSharedPreferencesUtils ssp = new  SystemSettingSharedPreferencesUtils(context);
		//取出第一次返回键被点击的时间
		long backtime = ssp.readLong("backtime", 0);
			Activity activity = (Activity)context;
			if(activity.isFinishing()){
			    return;
			}
			
				// elapsedRealtime is used rather than wall-clock time, so changing the system
				// clock does not change the measured interval.
				long now = SystemClock.elapsedRealtime();
				// 如果两次点击的时间差小于2s的话，退出程序
				IAppicationExit ea = (IAppicationExit) context;
				if (now - backtime < 2000) {
					// Flags the exit on the activity, then releases the download manager, closes
					// the database and clears the static totalPay before finishing the activity.
					ea.setExit(true);
					ReaderApp.getInstance().getDownloadManager().destroy();
					DBUtils.getIntstance(context).close();
					GlobalConstants.totalPay=0;
					activity.finish();	
				}else {	
					// The stored time becomes the reference for the next press, and the toast asks
					// the user to press again.
					ea.setExit(false);
					// 记录下第一次被点击的时间
					ssp.saveLong("backtime", SystemClock.elapsedRealtime());
					PromptManager.showToast(context, "再按一次退出应用", Toast.LENGTH_SHORT);
				}	
	
	}	

	
	//有章节已下载完
	public static void ChaptersHasDownloadedAlertDialog(Context context){
			OnClickListener cl=new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==DialogInterface.BUTTON_POSITIVE) {
						dialog.dismiss();
					}
				}
			};
			BaseDialog baseDialog=new BaseDialog(context);
			baseDialog.setMessage("您所选章节已全部下载完，无需重新下载。").setPositiveButton(cl).show();
	}
	
	// 未选中任何章节
	public static void NoChapterSelectedAlertDialog(Context context){
		OnClickListener cl = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			}
		};
		BaseDialog baseDialog=new BaseDialog(context);
		baseDialog.setMessage("您所选章节为0章,请至少选择一章。").setPositiveButton(cl).show();;
	}
	
	
	
	//设置阅读章节的Intent对象
	private static Intent setChapterIntent(Context context,ShelfBook shelfBook,String chapterPrice,String bookId,String bookName,Chapter chapter){
		// Builds the launch intent for TextReaderActivity. The ReadIntent marks the chapter as
		// bought, records the book directory as its source, and is stored serialized under the
		// "ChapterIntent" key.
		ReadIntent readIntent = new ReadIntent();
		readIntent.setShelfBook(shelfBook);
		readIntent.setChapter(chapter);
		readIntent.setChapterBuy(true);
		readIntent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);

	    Bundle bundle = new Bundle();
	    
		 Intent intent = new Intent();
		intent.setClass(context, TextReaderActivity.class);	
		// NEW_TASK lets the intent be started from a non-Activity context. CLEAR_TOP returns to an
		// existing reader instance in the task and closes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putSerializable("ChapterIntent",readIntent); 
			if (shelfBook!=null) {
				readIntent.setShelfBook(shelfBook);
			}
			intent.putExtras(bundle);

		return intent;
	}
	
	//购买章节
	public static void payChapter(final Context context,final ShelfBook shelfBook,final Chapter chapter,boolean synItem){
		// When offline, the method shows a toast and stops. When logged in,
		// GetAccountInfoAsyncTask fetches the account and the callback compares balance with
		// price. When not logged in, a login callback holds the same comparison.
		if (AndroidUtils.isOnline(context.getApplicationContext())) {
			
			if (ReaderApp.getInstance().getAccountUtil().isLogined()) {//已登录
				List<Chapter> needPayChapters = new ArrayList<Chapter>();
				needPayChapters.add(chapter);
			
				ICheckTokenIdCallBack cb=new ICheckTokenIdCallBack() {
					@Override
					public void doWhenTokenIsOk(Account account,Object needPayChapters) {
						// Balance and price are parsed as integers, and any parse failure or null
						// falls back to 0. So a missing price counts as 0: balance "30" with price
						// "" gives 30 >= 0. A bad balance with price "5" gives 0 >= 5, which
						// fails.
						int blance=0;
						try {
							blance=Integer.parseInt(account.getBlance());
						} catch (Exception e) {
							
						}
						int chapterprice=0;
						try {
							chapterprice=Integer.parseInt(chapter.getChapterPrice());
						} catch (Exception e) {
							
						}
						if (blance>=chapterprice) {
							List<Chapter> needPayChapters1 = new ArrayList<Chapter>();
							needPayChapters1.add(chapter);
							
						}
					}
					
					@Override
					public void doWhenTokenIsFailed(Object needPayChapters) {
						new LoginDialogCallBack() {

							@Override
							public void doOK() {
							}

							@Override
							public void doCancel() {
								
							}

							@Override
							public void doLogInOk() {
								 Account account=ReaderApp.getInstance().getAccountUtil().getAccount();
								int blance2=0;
								int chapterprice2=0;
								try {
									chapterprice2=Integer.parseInt(chapter.getChapterPrice());
								} catch (Exception e) {
									
								}
								try {
									blance2=Integer.parseInt(account.getBlance());
								} catch (Exception e) {
									
								}
								if (blance2>=chapterprice2) {
									List<Chapter> needPayChapters = new ArrayList<Chapter>();
									needPayChapters.add(chapter);
								}
							}

							@Override
							public void doLogFailed() {
								
							}
						};
					}
				};

				// The chapter list goes to the task and comes back unchanged as the Object
				// argument of whichever callback method runs.
				GetAccountInfoAsyncTask gastk =new GetAccountInfoAsyncTask(context, shelfBook, needPayChapters, cb);
				gastk.execute("");
			}else {
				new LoginDialogCallBack() {
					
					@Override
					public void doOK() {
						
					}
					
					@Override
					public void doCancel() {
						
					}
					@Override
					public void doLogInOk() {
						 Account account=ReaderApp.getInstance().getAccountUtil().getAccount();
							
							int chapterprice=0;
							int blance=0;
							try {
								chapterprice = Integer.parseInt(chapter.getChapterPrice());
							} catch (Exception e) {
								
							}
							try {
							   blance=Integer.parseInt(account.getBlance());
							} catch (Exception e) {
								
							}
							if (blance>=chapterprice) {
								List<Chapter> needPayChapters = new ArrayList<Chapter>();
								needPayChapters.add(chapter);
						
							}
					}
					
					@Override
					public void doLogFailed() {
						
					}
				};
			}
		}else {
			Toast.makeText(context.getApplicationContext(),
					"没有网络连接、请检查手机网络设置。", Toast.LENGTH_SHORT).show();
		}
	}
	//购买章节
	public static void payChapter(final Context context,final ShelfBook shelfBook,final Chapter chapter) {
	    payChapter(context, shelfBook, chapter, true);
	}

	//用户ID失效提示，询问是否重新登录
	public static void showTokenIdExpired(final Context context,final OkCallBack okCb,final CancelCallBack cancelCb){
		// One listener serves both buttons. It dismisses the dialog first, then runs the matching
		// callback, and either callback may be null.
		OnClickListener cl = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
					if (okCb!=null) {
						okCb.doOk();
					}
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					dialog.dismiss();
					if (cancelCb!=null) {
						cancelCb.doCancel();
					}
				}
			}
		};
		BaseDialog baseDialog = new BaseDialog(context);
		baseDialog.setMessage("用户ID已失效，请重新登录才能获取正确的用户ID,是否登录?").setPositiveButton(cl).setNegativeButton(cl).show();
	}

	//取消回调
	public interface CancelCallBack{
		void doCancel();
	}

	//确认回调
	public interface OkCallBack{
		void doOk();
	}

	//验证TokenId的状态回调
	interface ICheckTokenId{
		//TokenId有效
		void tokenIdIsOk();
		//TokenId无效
		void tokenIdIsExpired();
	}
	
	//登录后的回调
	public interface LoginDialogCallBack extends DialogICallBack{
		//登录成功
		void doLogInOk();
		//登录失败
		void doLogFailed();
	}
	
	/**
	 * Base of the callback chain: LoginDialogCallBack adds the login outcomes and
	 * SyncShelfCallBack adds sync completion.
	 */
	public interface DialogICallBack{
		//确认
		void doOK();
		//取消
		void doCancel();
	}
	
	/**
	 * Login task with a cancellable progress dialog. On success it stores the user name, starts a
	 * shelf sync and notifies the callback; on failure it shows the error text or a default. The
	 * constructors are private, so only code inside CommonDialog can create instances.
	 */
	public static class LoginAsyncTask extends AsyncTask<String, String, Boolean>{
		private Context context;
		private String strPwd;
		private String userName;
		private String errorMsg;
		BaseProgress pd = null;
		/**
		 * Set when the user cancels the progress dialog. It stops all result handling after the
		 * dialog is closed.
		 */
		private volatile boolean isCancelFlag=false;//是否取消了进度条
		SystemSettingSharedPreferencesUtils ssp;
		LoginDialogCallBack cb;
		//登录
		private LoginAsyncTask(String userName,String strPwd,Context context){
			this.userName=userName;
			this.strPwd=strPwd;
			pd = new BaseProgress(context,
					R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelFlag=true;
				}
			});
			
			this.context=context;
			ssp = new SystemSettingSharedPreferencesUtils(context);//保存登陆用户名（默认）
		}
		//登录
		private LoginAsyncTask(String userName,String strPwd,Context context,LoginDialogCallBack cb){
			this.userName=userName;
			this.strPwd=strPwd;
			pd = new BaseProgress(context,
					R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelFlag=true;
				}
			});
			
			this.context=context;
			ssp = new SystemSettingSharedPreferencesUtils(context);//保存登陆用户名（默认）
			this.cb=cb;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dismiss call is wrapped because it can throw once the hosting window is gone.
			// The reference is then cleared so the dialog is not dismissed twice.
			try {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			} catch (Exception e) {
				
			}
			if (isCancelFlag) {
				return ;
			}
			if (result) {
				Toast.makeText(context,
						"登录成功", Toast.LENGTH_SHORT).show();
				ssp.saveStr("loginusername", userName);
				// If a download is running, a successful login stops here: no shelf sync starts
				// and doLogInOk is not called.
				if (ReaderApp.getInstance().getDownloadManager().isDownloading()) {
					return;
				}
				// Only a SyncShelfCallBack is handed to the sync and later gets doAsyncOk.
				// doLogInOk below runs as soon as the sync task is started, before the sync
				// finishes.
				if (cb!=null&&cb instanceof SyncShelfCallBack) {
					new SyncShelfTask(context, (SyncShelfCallBack) cb).execute("");
				}else {
					new SyncShelfTask(context, null).execute("");
				}
				if (cb!=null) {
					cb.doLogInOk();
				}
			} else {
				if (errorMsg==null||errorMsg.equals("")) {
					errorMsg="登录失败,请仔细检查帐户与密码是否输入正确！";	
				}
				Toast.makeText(context,
						errorMsg, Toast.LENGTH_SHORT).show();
				if (cb!=null) {
					cb.doLogFailed();
				}
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return false;
		}
		@Override
		protected void onPreExecute() {
			pd.show();
			CommonLoadingView cv = new CommonLoadingView(context, "正在登录...");
			pd.setContentView(cv);
		}
		
	}
	
	//获取帐号信息后的回调
	public interface ICheckTokenIdCallBack{
		//如果TokenId有效时调用
		void doWhenTokenIsOk(Account account,Object needPayChapters);
		//如果TokenId无效时调用
        void doWhenTokenIsFailed(Object needPayChapters);
		
	}
	
	//同步本地书架
	public static class SyncShelfTask extends AsyncTask<String, String , Boolean>{
		/**
		 * Set by the cancel listener and checked in onPostExecute, so the result is dropped after
		 * the user backs out.
		 */
		volatile boolean isCancelFlag=false;
		BaseProgress pd=null;
		ShelfSyncManager syncManager=null;
		SyncShelfCallBack cb;
		String strErrorMsg;
		Context mContext;
		/**
		 * The ShelfSyncManager is created here, so the cancel listener can stop the same instance
		 * that doInBackground is using.
		 */
		public SyncShelfTask(Context context,SyncShelfCallBack cb){
			 this.cb=cb;
			 this.mContext=context;
			 syncManager=new ShelfSyncManager(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new BaseProgress(mContext,
					R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelFlag = true;
					syncManager.cancelSyncShelf();
					
				}
			});
			
				pd.show();
				CommonLoadingView cv = new CommonLoadingView(mContext, "正在同步书架...");
				pd.setContentView(cv);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
			} catch (Exception e) {
			
			}
			if (isCancelFlag) {
				return;
			}else {
				// On success the task raises the shared bShelfNeedRefresh flag and then calls
				// doAsyncOk. On failure it shows the exception message, or a default when that
				// message is empty.
				if (result) {
					Toast.makeText(mContext.getApplicationContext(), "书架同步成功",
							Toast.LENGTH_SHORT).show();
					GlobalConstants.bShelfNeedRefresh = true;
					if (cb!=null) {
						cb.doAsyncOk();
					}
				}else {
					if (strErrorMsg==null||strErrorMsg.equals("")) {
						strErrorMsg="同步失败,请稍候再试";
					}
					Toast.makeText(mContext.getApplicationContext(), strErrorMsg,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result=false;
			try {
				// Stops the app-wide automatic shelf sync first so two syncs do not overlap, then
				// runs a full sync. Any exception becomes a false result, and its localized
				// message is kept for the toast.
				if (ReaderApp.getInstance().getShelfAutoSyncManager()
						.isSyncingShelf()) {
					ReaderApp.getInstance().getShelfAutoSyncManager()
							.cancelSyncShelf();
				}
				syncManager.doSyncShelf(null);
				result=true;
			} catch (Exception e) {
				result=false;
				strErrorMsg=e.getLocalizedMessage();
			}
			return result;
		}
		
	}

	/*
	 * 清理冗余文件
	 */
	public static void showClearDataDialog(final Context context){
		// Confirm starts ClearDataTask on the cache path, deletes that path and raises
		// bShelfNeedRefresh. Cancel only closes the dialog.
		OnClickListener cl = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final File file = new File(GlobalConstants.CACHE_PATH);
					dialog.dismiss();
					ClearDataTask cdt = new ClearDataTask(file, context);
					cdt.execute("");
					file.delete();
					GlobalConstants.bShelfNeedRefresh = true;
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					dialog.dismiss();
				}
			}
		};
		BaseDialog baseDialog = new BaseDialog(context);
		baseDialog.setMessage("清理冗余文件?").setPositiveButton(cl).setNegativeButton(cl).show();
	}
	//删除文件夹下所有文件
	public static boolean delAllSubFile(File file){
		// Deletes depth-first, children before their parent, because a directory must be empty
		// before it can be deleted. Returns false for a missing path and for a single file.
		// Returns true once a directory has been walked, whether or not each delete succeeded.
		// Example: a folder holding one file and one subfolder deletes the file, recurses into the
		// subfolder, deletes itself and returns true.
		if (!file.exists()) {
			return false;
		}

		if (file.isFile()) {
			file.delete();

		} else {
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; i++) {
				if(list[i].isDirectory()){
					delAllSubFile(list[i]);
				}else{
					list[i].delete();
				}
			}
			file.delete();
			return true;
		}
		return false;
	}
	/**
	 * Runs delAllSubFile off the UI thread behind a progress dialog and turns its boolean into a
	 * success or failure toast. A path that is a single file therefore reports failure.
	 */
	static class ClearDataTask extends AsyncTask<String, Integer, Boolean> {
		private Context context;
		private File file;
		private BaseProgress pd;

		public ClearDataTask(File file, Context context) {
			this.file = file;
			this.context = context;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				pd.cancel();
			} catch (Exception e) {
			}
			if (result)
				Toast.makeText(context, "清空数据成功！", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "清空数据失败！", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			pd = new BaseProgress(context,
					R.style.ProgressDialog);
			pd.setMessage("正在清空数据...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return delAllSubFile(file);
		}


	}

	//同步书架回调
	public interface SyncShelfCallBack extends LoginDialogCallBack{
		void doAsyncOk();
	}
	

	//支付结果回调
	public interface IDoPay{
		//支付成功
		void doPayOk(int discountType,int price);
		//失败
		void doPayFailed(String errorMsg);
	}

	public static class GetAccountInfoAsyncTask extends AsyncTask<String, String, Boolean> {
		Context context;
		ShelfBook book;
		Account account=null;
		private volatile boolean isCancelFlag=false;
		ICheckTokenIdCallBack cb;
		List<Chapter> needPayChapters;
		BaseProgress pd =null;
		
		public GetAccountInfoAsyncTask(Context context,ShelfBook book,List<Chapter> needPayChapters,ICheckTokenIdCallBack cb) {
			this.context=context;
			this.cb=cb;
			this.book=book;
			this.needPayChapters=needPayChapters;
		}

		
		
		@Override
		protected Boolean doInBackground(String... params) {
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (pd!=null) {
					pd.dismiss();
				}
			} catch (Exception e) {
			
			}
			if(isCancelFlag){
				return ;
			}
			// The ok path needs both a true result and a non-null account. Every other outcome
			// takes the failed path, and a cancelled dialog skips both.
			if (result&&account!=null) {
				
				if (cb!=null) {
					cb.doWhenTokenIsOk(account,needPayChapters);
				}
			}else {
				if (cb!=null) {
					cb.doWhenTokenIsFailed(needPayChapters);
				}
				
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setup is wrapped so a failure building or showing the dialog does not stop the task.
			// pd may then stay null, which onPostExecute checks for.
			try {
				pd = new BaseProgress(context, R.style.ProgressDialog);
				pd.setMessage("正在获取帐号信息..");
				pd.setCancelable(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isCancelFlag=true;
					}
				});
				if (!pd.isShowing()) {
					pd.show();	
				}
			// The title is set through getmTitleName after construction, which overrides the
			// layout's own text.
			CommonLoadingView cv = new CommonLoadingView(context);
			cv.getmTitleName().setText("正在获取帐号信息...");
			pd.setContentView(cv);
			} catch (Exception e) {
			}
		}
		
		
	}
	
	
}
