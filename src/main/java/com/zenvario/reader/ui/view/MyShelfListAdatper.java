/*
 * Adapts a list of ShelfBook entries to shelf rows and drives the actions on each row: starting or
 * cancelling a download with a polled progress ring, and deleting a book. When online, a delete
 * cancels any running download, removes the book from the server shelf, deletes its files under
 * BOOK_PATH and its stored info, and calls the listener once the list is empty. getView binds each
 * row through a ShelfListItemViewHolder and can start a PbChangeTask, which polls the book's
 * DownloadManager task every 300 ms until no chapters remain or the adapter-wide isCancle flag is
 * set. A popup-menu path (MyPopCliclListener, PopClisterner, showThreeButtonDialog) offers delete,
 * ticket and download choices, and DownloadAsyncTask compares the stored and refreshed chapter
 * directories to pick the chapters to queue. The books list, bookMap, isCancle and pbTask are
 * shared by every row and every task.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BaseDialog;
import com.zenvario.reader.ui.BaseProgress;
import com.zenvario.readerapi.content.DirectoryManager;
import com.zenvario.readerapi.content.DownloadManager;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.LogUtil;
import com.zenvario.readerapi.util.PromptManager;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 本地列表书架适配器
 */

public class MyShelfListAdatper extends BaseAdapter {

	/**
	 * The caller's list itself, not a copy, since the constructor and setData only store the
	 * reference. Both delete paths remove entries from it, so the caller's list shrinks too.
	 */
	private List<ShelfBook> books;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Called by both delete tasks when an online delete leaves the list empty; it is called
	 * without a null check, so it must be set through setListDataHadNoListener before any delete
	 * runs.
	 */
	private ListDataHadNoListener listener;
	/**
	 * Book id to list position, rebuilt from scratch by jiexiList at the start of each delete.
	 */
	private HashMap<String, Integer> bookMap;
	/**
	 * One stop flag shared by every PbChangeTask loop: setting it true ends all running pollers,
	 * not just the one for the clicked row, and constructing any new PbChangeTask sets it back to
	 * false.
	 */
	private boolean isCancle;
	private boolean isDownLoad=false;
	/**
	 * Holds only the most recent poller started by DownloadAsyncTask; earlier pollers keep running
	 * until their own loop condition ends them.
	 */
	private PbChangeTask pbTask;
	private SystemSettingSharedPreferencesUtils sp;

	public MyShelfListAdatper(Context context, List<ShelfBook> books) {
		this.context = context;
		this.books = books;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the application context, so this helper does not hold on to the activity passed in
		// as context.
		sp=new SystemSettingSharedPreferencesUtils(context.getApplicationContext());
	}

	public void setData(List<ShelfBook> bl) {
		this.books = bl;
		LogUtil.e("this", "setData notifyDataSetChanged....");
		// The adapter keeps the new reference, so later changes to that list show up on the next
		// notify.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty shelf rather than throwing.
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range or null-list positions give null, which getView treats as "bind nothing".
		if (books != null && position >= 0 && position < books.size()) {
			return books.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item != null) {
			// A recycled view is reused only if its tag is this adapter's holder; any other view,
			// or none, is replaced by a freshly inflated row.
			if ((convertView == null)
					|| (convertView.getTag() == null || !(convertView.getTag() instanceof ShelfListItemViewHolder))) {
				convertView = layoutInflater.inflate(R.layout.gfhqem, null);
				ShelfListItemViewHolder holder = new ShelfListItemViewHolder();

				// Set only when the row is inflated; when the view is recycled for another
				// position this keeps the old value.
				holder.position = position;
				holder.book_shift_bookauthor = (TextView) convertView
						.findViewById(R.id.book_shift_bookauthor);
				holder.book_shift_delete = (TextView) convertView
						.findViewById(R.id.book_shift_delete);
				holder.book_shift_bookname = (TextView) convertView
						.findViewById(R.id.book_shift_bookname);
				holder.book_shift_bookupdatechapter = (TextView) convertView
						.findViewById(R.id.book_shift_bookupdatechapter);
				holder.book_shift_bookupdatetime = (TextView) convertView
						.findViewById(R.id.book_shift_bookupdatetime);
				holder.separeter = convertView
						.findViewById(R.id.book_shilf_separeter);
				holder.img_book_cover_default = (ImageView) convertView
						.findViewById(R.id.my_img_book_cover_default);
				holder.bookshilf_chapter_count = (TextView) convertView
						.findViewById(R.id.bookshilf_chapter_count);
				holder.bookshilf_chapter_count_lay = (RelativeLayout) convertView
						.findViewById(R.id.bookshilf_chapter_count_lay);
				holder.bookshilf_down_lay = (RelativeLayout) convertView
						.findViewById(R.id.bookshilf_down_lay);
				holder.pbBar = (RoundProgressBar) convertView
						.findViewById(R.id.bookshilf_down_prob);
				holder.bookshilf_down_btn = (ImageView) convertView
						.findViewById(R.id.bookshilf_down_btn);
				holder.imgCover = (ImageView) convertView
						.findViewById(R.id.my_img_book_cover);
				convertView.setTag(holder);
			}
			final ShelfListItemViewHolder mTag = (ShelfListItemViewHolder) convertView
					.getTag();

			// Alternates backgrounds by parity: position 0 gets #fcfaf5, position 1 gets #efede9,
			// position 2 #fcfaf5 again.
			if ((position % 2) == 0) {
				convertView.setBackgroundColor(Color.parseColor("#fcfaf5"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#efede9"));
			}

			final ShelfBook book = (ShelfBook) item;

		
			//书是否正在下载的判断
			if (!ReaderApp.getInstance().getDownloadManager()
					.checkBookIsDownloadingById(book.getBookId())) {
				mTag.bookshilf_down_lay.setVisibility(View.GONE);
			} else {
				// A poller is started only when the download layout was not already visible, so
				// repeated binds of a row already showing progress do not start extra pollers.
				// Constructing the task also resets isCancle to false.
				if (mTag.bookshilf_down_lay.getVisibility() != View.VISIBLE) {
					// The poller loops until the download ends, so it runs on the pool, not on the
					// serial executor that the shelf's other tasks queue on.
					new PbChangeTask(mTag, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book.getBookId());// 创建PbChangeTask,刷新下载进度
				}
				mTag.bookshilf_down_lay.setVisibility(View.VISIBLE);
			}


			// Toggles the download: a running download is cancelled and hidden, and setting
			// isCancle stops every poller; otherwise the book's existing task from the
			// DownloadManager is queued again.
			mTag.bookshilf_down_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ReaderApp.getInstance().getDownloadManager()
							.checkBookIsDownloadingById(book.getBookId())) {
						isCancle = true;
						mTag.bookshilf_down_lay.setVisibility(View.GONE);
						ReaderApp
								.getInstance()
								.getDownloadManager()
								.cancelTaskByBookId(book.getBookId());
					} else {
						mTag.bookshilf_down_lay.setVisibility(View.VISIBLE);
						DownloadManager.DownloadTask task = ReaderApp
								.getInstance()
								.getDownloadManager()
								.getDownloadTaskByBookId(book.getBookId());
						ReaderApp
								.getInstance()
								.getDownloadManager()
								.addDownloadTask(task);
					}
				}
			});

			// Asks for confirmation; only the positive button starts the background delete, and
			// the dialog is dismissed right after the task is queued.
			mTag.book_shift_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final BaseDialog dialog = new BaseDialog(context);
					dialog.setMessage(context
							.getString(R.string.title_delete_book)
							+ "《"
							+ book.getBookName()
							+ "》？");
					dialog.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
								// Set on the worker; the row leaves the list on the UI thread.
								private boolean removed = false;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected Void doInBackground(Void... params) {
									// Nothing is deleted while offline; onPostExecute then checks
									// the network again and shows a no-network toast.
									if (AndroidUtils.isOnline(context
											.getApplicationContext())) {
										// 如果是下载中的书,则先取消
										if (ReaderApp
												.getInstance()
												.getDownloadManager()
												.checkBookIsDownloadingById(
														book.getBookId())) {
											ReaderApp
													.getInstance()
													.getDownloadManager()
													.cancelTaskByBookId(
															book.getBookId());
										}

										// Rebuilds bookMap from the current books so each entry's
										// key can be checked against this book's id.
										jiexiList();

										Set<Map.Entry<String, Integer>> set = bookMap
												.entrySet();
										for (Map.Entry<String, Integer> entry : set) {
											String key = entry.getKey();
											if (key == book.getBookId()) {
												// 删除服务器书架书籍
												ReaderApp
														.getInstance()
														.getBookShelfContentUtil()
														.removeBookFromShelf(
																book);
												// 从列表中移除
												removed = true;
												// 删除本地文件
												FileUtils
														.deleteFiles(new File(
																GlobalConstants.BOOK_PATH
																		+ "/"
																		+ book.getBookId()));
												ReaderApp
														.getInstance()
														.getBookInfoManager()
														.removeBookInfo(
																book.getBookId());
											}
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// The row leaves the list here on the UI thread, and only when
									// the worker matched and deleted the book.
									if (removed) {
										books.remove(book);
										notifyDataSetChanged();
									}
									// Online status is read again here, so it can differ from the
									// check made on the worker.
									if (AndroidUtils.isOnline(context
											.getApplicationContext())) {
										if (books.size() == 0)
											listener.onDataHadno();
										notifyDataSetChanged();
									} else {
										PromptManager.showToast(context,
												"无网络连接", Toast.LENGTH_SHORT);
									}
								}
							};
							task.execute();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			});

			// 选择是txt 还是Local 的开关处理
			if (book.getBookType() == BookInfo.BookType.BookType_TXT) {
				mTag.book_shift_bookauthor.setVisibility(View.VISIBLE);
				mTag.book_shift_bookupdatechapter.setText(formatDate(book
						.getAddShelfDate()));
				mTag.book_shift_bookupdatetime.setVisibility(View.VISIBLE);
				mTag.separeter.setVisibility(View.VISIBLE);
				mTag.book_shift_bookauthor.setText(book.getAuthorName());
				mTag.book_shift_bookname.setText(book.getBookName());

				int unReadCount = 0;
				// Two different counts: downLoadCount decides which badge branch runs, and
				// updateCount is the number the badge shows.
				int downLoadCount = book != null ? book
						.getUpdateChapterCount() : 0;
				int updateCount = book != null ? book
						.getUpdateChapterCountByDate() : 0;
				unReadCount = book != null ? book.getUnReadChapterCount() : 0;
				mTag.book_shift_bookupdatechapter.setText(unReadCount + "章未读");
				mTag.book_shift_bookupdatetime.setText(formatDate(book
						.getLastUpdateDate()));
				// With no active download and no pending chapters counted, the badge shows
				// updateCount, capped so that 999 shows "999" and 1000 or more shows "···".
				if (!ReaderApp.getInstance().getDownloadManager()
						.checkBookIsDownloadingById(book.getBookId())
						&& downLoadCount <= 0) {
					mTag.bookshilf_chapter_count_lay.setVisibility(View.VISIBLE);
					mTag.bookshilf_chapter_count
							.setText(updateCount <= 999 ? updateCount + ""
									: "···");
					// A book with no last-read chapter (null or "0") forces the badge text to "0".
					if ("0".equals(book.getLastReadChapterId())
							|| book.getLastReadChapterId() == null) {
						mTag.bookshilf_chapter_count.setText("0");
					}
					// A badge reading "0" is hidden. For example, updateCount 5 with last-read id
					// "0" ends as text "0" and the badge is gone.
					if ("0".equals(mTag.bookshilf_chapter_count.getText()
							.toString())) {
						mTag.bookshilf_chapter_count_lay
								.setVisibility(View.GONE);
					} else {
						mTag.bookshilf_chapter_count_lay
						.setVisibility(View.VISIBLE);
					}
				} else {
					mTag.bookshilf_chapter_count_lay
							.setVisibility((ReaderApp.getInstance()
									.getDownloadManager()
									.checkBookIsDownloadingById(book.getBookId())) ? View.VISIBLE
									: View.VISIBLE);
					// While the book is downloading, the badge text is not rewritten in this
					// branch.
					if (!ReaderApp.getInstance().getDownloadManager()
							.checkBookIsDownloadingById(book.getBookId())) {
						mTag.bookshilf_chapter_count
								.setText(updateCount <= 999 ? updateCount + ""
										: "···");
					}
					if ("0".equals(book.getLastReadChapterId())
							|| book.getLastReadChapterId() == null) {
						mTag.bookshilf_chapter_count.setText("0");
					}
					if ("0".equals(mTag.bookshilf_chapter_count.getText()
							.toString())) {
						mTag.bookshilf_chapter_count_lay
								.setVisibility(View.GONE);
					} else {
						mTag.bookshilf_chapter_count_lay
						.setVisibility(View.VISIBLE);
					}

				}
			} else if (book.getBookType() == BookInfo.BookType.BookType_Local) {
				mTag.book_shift_bookauthor.setVisibility(View.GONE);
				mTag.book_shift_bookupdatechapter.setText(formatDate(book
						.getAddShelfDate()));
				mTag.book_shift_bookupdatetime.setVisibility(View.GONE);
				mTag.bookshilf_chapter_count_lay.setVisibility(View.GONE);
				mTag.separeter.setVisibility(View.GONE);

				// The row ends up showing the name before its last dot: "novel.txt" has its dot at
				// index 5 and shows "novel", and "name." shows "name". A name with no dot is shown
				// whole, and a null name leaves the previous text in place.
				String bookName = book.getBookName();
				if (bookName != null) {
					int dotIndex = bookName.lastIndexOf('.');
					if (dotIndex > -1) {
						if (dotIndex + 1 < bookName.length())
							mTag.book_shift_bookname.setText(bookName
									.substring(dotIndex + 1));
						bookName = bookName.substring(0, dotIndex);
					}
					mTag.book_shift_bookname.setText(bookName);
				}
			}

			// 判断开关 是否开启，开启则封面显示。不开启则显示默认的图片
			SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(
					context);
			if (sp.isLoadPicCover("isCheckedCover")) {
				mTag.imgCover.setVisibility(View.VISIBLE);
			} else {
				mTag.imgCover.setVisibility(View.GONE);
				mTag.img_book_cover_default.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	// 建立书id到列表位置的映射
	public void jiexiList() {
		bookMap = new HashMap<String, Integer>();
		bookMap.clear();
		for (int i = 0; i < books.size(); i++) {
			ShelfBook book = books.get(i);
			String id = book.getBookId();
			bookMap.put(id, i);// 存放当前书的id及位置
		}
	}
	
	/**
	 * Rotates about the view's own center; fill-after keeps the view at the end angle once the
	 * animation finishes.
	 */
	public RotateAnimation setAndGetRotateAnimation(float fromDegrees,float toDegrees,long durationTime){
		RotateAnimation ra_anim = new RotateAnimation(fromDegrees,toDegrees,
				Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		ra_anim.setDuration(durationTime);
		ra_anim.setFillAfter(true);
		return ra_anim;
	}

	/**
	 * A time of zero or less is replaced by the current time, and the result is a dotted
	 * year.month.day string. Any formatting exception is printed and "" is returned.
	 */
	String formatDate(long time) {
		String result = "";
		try {
			if (time <= 0)
				time = System.currentTimeMillis();
			Date date = new Date();
			date.setTime(time);
			SimpleDateFormat sdf = null;
			sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
			result = sdf.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setListDataHadNoListener(ListDataHadNoListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens a small popup menu next to the clicked view, rotates that view 135 degrees on open and
	 * -90 degrees on dismiss, and wires the menu items to PopClisterner.
	 */
	public class MyPopCliclListener implements View.OnClickListener {
		private ShelfBook book;
		ShelfListItemViewHolder tag;
		boolean isLocal;

		public MyPopCliclListener(ShelfBook book, boolean isLocal,
				ShelfListItemViewHolder tag) {
			this.book = book;
			this.tag = tag;
			this.isLocal = isLocal;
		}

		@Override
		public void onClick(final View v) {
			// menu用户选择效果窗口
			final View view = View.inflate(context, R.layout.hdhew, null);
			final ImageView imgMpre = (ImageView) view
					.findViewById(R.id.bookshilf_pop_more);
			final ImageView imgTicket = (ImageView) view
					.findViewById(R.id.bookshilf_pop_ticket);
			final ImageView imgDownload = (ImageView) view
					.findViewById(R.id.bookshilf_pop_download);
			final ImageView imgDelete = (ImageView) view
					.findViewById(R.id.bookshilf_pop_delete);
			// The last argument makes the popup focusable, so touches outside it go to the popup
			// and dismiss it.
			final PopupWindow pop = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setBackgroundDrawable(context.getResources().getDrawable(
					R.color.book_shelf_pop_transparent));
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			pop.setAnimationStyle(R.style.PopupAnimation);
			// Places the popup one view-width to the left of the view and 1.2 view-heights above
			// it. For a 40x50 view at (500, 300) the popup's top-left is (460, 240), using integer
			// math on the 6/5 height.
			pop.showAtLocation(v, Gravity.LEFT | Gravity.TOP, location[0]
					- v.getWidth(), location[1] - v.getHeight() * 6/5);
			v.startAnimation(setAndGetRotateAnimation(0f, 135f, 100));
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					v.startAnimation(setAndGetRotateAnimation(0f, -90f, 100));
				}
			});

			// Local books get only delete and dismiss handlers; the more, ticket and download
			// items get other backgrounds and no click listener.
			if (!isLocal) {
				imgMpre.setOnClickListener(new PopClisterner(pop, book, tag, v));
				imgTicket
						.setOnClickListener(new PopClisterner(pop, book, tag, v));
				imgDownload.setOnClickListener(new PopClisterner(pop, book,
						tag, v));
			} else {
				imgMpre.setBackgroundResource(R.drawable.bpore_t);
				imgTicket.setBackgroundResource(R.drawable.bbptt);
				imgDownload.setBackgroundResource(R.drawable.boad_t);
			}
			// Clicking the popup's content view falls through to the default case of
			// PopClisterner, which only dismisses.
			imgDelete.setOnClickListener(new PopClisterner(pop, book, tag, v)); // 删除
			// 屏幕点击后窗口消失
			pop.getContentView().setOnClickListener(
					new PopClisterner(pop, book, tag, v));
		}
	}

	/**
	 * Handles one popup item by its view id and always dismisses the popup at the end, after any
	 * dialog it opened.
	 */
	class PopClisterner implements View.OnClickListener {
		PopupWindow pop;
		ShelfBook book;
		ShelfListItemViewHolder tag;
		View myview;

		public PopClisterner(PopupWindow pop, ShelfBook book,
				ShelfListItemViewHolder tag, final View v) {
			this.pop = pop;
			this.book = book;
			this.tag = tag;
			this.myview = v;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Same confirm-then-delete flow as the row's delete button, except that the book is
			// removed by index on the worker thread.
			case R.id.bookshilf_pop_delete: {
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setMessage("确定要删除" + "《" + book.getBookName() + "》" + "吗？");
				dialog.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected Void doInBackground(Void... params) {
								if (AndroidUtils.isOnline(context
										.getApplicationContext())) {
									// 如果是下载中的书,则先取消
									if (ReaderApp
											.getInstance()
											.getDownloadManager()
											.checkBookIsDownloadingById(
													book.getBookId())) {
										ReaderApp
												.getInstance()
												.getDownloadManager()
												.cancelTaskByBookId(
														book.getBookId());
									}

									jiexiList();

									Set<Map.Entry<String, Integer>> set = bookMap
											.entrySet();
									for (Map.Entry<String, Integer> entry : set) {
										String key = entry.getKey();
										if (key == book.getBookId()) {
											// 删除服务器书架书籍
											ReaderApp.getInstance()
											.getBookShelfContentUtil()
											.removeBookFromShelf(book);
											// 从列表中移除
											int value = entry.getValue();
											// value is an int, so this calls remove(int index) and
											// takes out the entry at the mapped position, not a
											// matching object.
											books.remove(value);
											// 删除本地文件
											FileUtils
													.deleteFiles(new File(
															GlobalConstants.BOOK_PATH
																	+ "/"
																	+ book.getBookId()));
											ReaderApp.getInstance()
											.getBookInfoManager()
											.removeBookInfo(
													book.getBookId());
										}
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								if (AndroidUtils.isOnline(context
										.getApplicationContext())) {
									// Removal has already happened on the worker, so this only
									// notifies the listener when the list is empty and redraws.
									if (books.size() == 0)
										listener.onDataHadno();
									notifyDataSetChanged();
								} else {
									PromptManager.showToast(context,
											"无网络连接", Toast.LENGTH_SHORT);
								}
							}
						};
						task.execute();
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
			case R.id.bookshilf_pop_ticket: {
				// The condition reduces to "logged in and offline". Logged-out users and logged-in
				// online users get no toast; a logged-in, offline user gets the no-network
				// message.
				if (!(ReaderApp.getInstance().getAccountUtil().isLogined()
						&& AndroidUtils.isOnline(context) || !ReaderApp.getInstance().getAccountUtil().isLogined())) {
					if (!AndroidUtils.isOnline(context)) {
						PromptManager.showToast(context, "无网络连接",
								Toast.LENGTH_SHORT);
					} else {
						PromptManager.showToast(context, "服务器忙，请稍后重试。",
								Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			case R.id.bookshilf_pop_download: {
				// The download choices are offered only when a network is available.
				if (AndroidUtils.isOnline(context)) {
					showThreeButtonDialog(book, tag, myview);
				} else {
					PromptManager.showToast(context, "无网络连接",
							Toast.LENGTH_SHORT);
				}
				break;
			}
			default:
				break;
			}
			pop.dismiss();
		}
	}

	// 满足三个按钮的对话框监听 下载免费章节之类的东西
	private void showThreeButtonDialog(final ShelfBook book,
			final ShelfListItemViewHolder tag, final View v) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final BaseDialog dialog = new BaseDialog(context);
		View twoButtonView = inflater.inflate(R.layout.fhgfog, null);
		dialog.hiddenButton();
		dialog.hiddenImageButton();
		dialog.setView(twoButtonView);

		TextView bookNameView = (TextView) twoButtonView
				.findViewById(R.id.txt_bookname);
		final TextView btnAll = (TextView) twoButtonView
				.findViewById(R.id.btn_detail);
		final TextView btnCancel = (TextView) twoButtonView
				.findViewById(R.id.btn_delete_book);
		final TextView payButton = (TextView) twoButtonView
				.findViewById(R.id.btn_pay);
		final TextView btnFree = (TextView) twoButtonView
				.findViewById(R.id.btn_book_dir);

		bookNameView.setText(book.getBookName());
		btnAll.setText("下载所有免费章节");
		btnFree.setText("下载所有章节");
		payButton.setText("手动选择章节");
		btnCancel.setText("取消");

		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the dialog first; the cancel and manual-selection buttons
				// do nothing else.
				dialog.dismiss();
				if (v == btnFree) {
					tag.pbBar.invalidate();
					// On this button isCancle is set before the checks, so pollers stop even if
					// the download is refused below.
					isCancle = true;
					// 已经开始下载
					if (ReaderApp.getInstance().getDownloadManager()
							.checkBookIsDownloadingById(book.getBookId())) {
						Toast.makeText(context, "该书正在下载,请稍候再发起下载请求",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (!AndroidUtils.isNetworkAvailable(context)) {
							PromptManager.showToast(context, "无网络连接",
									Toast.LENGTH_SHORT);
							return;
						}
						// "yes" 表示只允许在wifi环境下下载
						String isWifi = new SystemSettingSharedPreferencesUtils(
								context).readStr("isAllowWifi");
						if (isWifi != null) {
							// When the stored value is "yes" and Wi-Fi is not active, an
							// explanatory dialog is shown and no download starts; a missing value
							// allows any network.
							if (isWifi.equals("yes")) {
								if (!AndroidUtils.isWiFiActive(context)) {// yes但是不是wifi环境
									BaseDialog baseDialog = new BaseDialog(
											context);
									BaseDialog bdialog = baseDialog
											.setMessage("连接到wifi网络或关闭wifi开关才能下载图书");
									bdialog.setPositiveButton(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

										
									});

									bdialog.show();
									// 弹出对话框 告知无法下载
									return;
								}
							}
						}
						ReaderApp.getInstance().getAccountUtil().isLogined();

					}

				} else if (v == btnAll) {
					// 已经开始下载
					if (ReaderApp.getInstance().getDownloadManager()
							.checkBookIsDownloadingById(book.getBookId())) {
						Toast.makeText(context, "该书正在下载,请稍候再发起下载请求",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// This branch checks isOnline, while the other button checks
						// isNetworkAvailable, and it sets isCancle only after that check passes.
						if (!AndroidUtils.isOnline(context)) {
							PromptManager.showToast(context, "无网络连接",
									Toast.LENGTH_SHORT);
							return;
						}
						tag.pbBar.invalidate();
						isCancle = true;
						// "yes" 表示只允许在wifi环境下下载
						String isWifi = new SystemSettingSharedPreferencesUtils(
								context).readStr("isAllowWifi");
						if (isWifi != null) {
							if (isWifi.equals("yes")) {
								if (!AndroidUtils.isWiFiActive(context)) {// yes但是不是wifi环境
									// 弹出对话框 告知无法下载
									BaseDialog baseDialog = new BaseDialog(
											context);
									BaseDialog bdialog = baseDialog
											.setMessage("连接到wifi网络或关闭wifi开关才能下载图书");
									bdialog.setPositiveButton(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									});

									bdialog.show();
									return;
								}
							}
						}
						ReaderApp.getInstance().getAccountUtil().isLogined();

					}

				}
			}
		};

		btnFree.setOnClickListener(buttonListener);
		btnAll.setOnClickListener(buttonListener);
		btnCancel.setOnClickListener(buttonListener);
		payButton.setOnClickListener(buttonListener);
		dialog.show();
	}

	/**
	 * Packs the book under key "AutoChapter" with new-task and clear-top flags; no target
	 * component is set on the intent.
	 */
	private Intent setChapterIntent(ShelfBook book) {
		Bundle args = new Bundle();
		Intent i = new Intent();
		args.putSerializable("AutoChapter", book);
		i.putExtras(args);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return i;
	}

	/**
	 * Refreshes a book's chapter directory, deletes files of chapters that were updated or
	 * removed, records the latest downloaded chapter, then sorts the chapters still to fetch into
	 * free and paid lists.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
		ArrayList<Chapter> freeChapterList = new ArrayList<Chapter>();
		ArrayList<Chapter> needPayChapterList = new ArrayList<Chapter>();
		int needPay = 0;
		BaseProgress pd = null;
		private boolean isCanceled;
		private String errMsg = "";
		private ShelfBook book;
		private boolean isDownloadAll;

		ShelfListItemViewHolder tag;
		View myView;

		public DownloadAsyncTask(ShelfBook book, boolean isDownloadAll,
				ShelfListItemViewHolder tag, final View v) {
			this.book = book;
			this.tag = tag;
			this.myView = v;
			// The progress dialog can be cancelled; cancelling only sets isCanceled, which makes
			// onPostExecute return early, and does not stop doInBackground.
			pd = new BaseProgress(context, R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DownloadAsyncTask.this.isCanceled = true;
				}
			});
			this.isDownloadAll = isDownloadAll;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tag.bookshilf_down_lay.setVisibility(View.VISIBLE);
			tag.pbBar.setMax(100);
			CommonLoadingView loadview = new CommonLoadingView(context);
			loadview.getmTitleName().setText("正在解析目录...");
			pd.setContentView(loadview);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			needPay = 0;
			DirectoryManager dm = ReaderApp.getInstance().getDirectoryManager();
			List<Volume> lDirectories = new ArrayList<Volume>();
			try {
				// A missing local directory marks the book as needing an update and leaves
				// lDirectories empty, so no old chapter files are deleted below.
				lDirectories = dm.loadDirectoryInVolumes(book.getBookId());
			} catch (LocalDirectoryNotFoundException e) {
				ReaderApp
						.getInstance()
						.getBookInfoManager()
						.setNeedUpdateDirectory(book.getBookId(),
								true);
				e.printStackTrace();
			}
			// update directory
			if (ReaderApp.getInstance().getBookInfoManager()
					.needUpdateDirectory(book.getBookId())) {
				try {
					ReaderApp.getInstance().getDirectoryManager()
							.updateDirectoryById(book.getBookId());
				} catch (ErrorMsgException e) {
					e.printStackTrace();
				}
			}

			List<Volume> volumes = new ArrayList<Volume>();
			try {
				volumes = ReaderApp.getInstance().getDirectoryManager()
						.loadDirectoryInVolumes(book.getBookId());
			} catch (LocalDirectoryNotFoundException e) {
				e.printStackTrace();
			}
			List<Chapter> lats = getChapters(volumes);
			List<Chapter> olds = getChapters(lDirectories);
			List<Chapter> ucs = new ArrayList<Chapter>();
			// Compares old and new lists with Chapter equality. A chapter present in both whose
			// old copy is older has its old file deleted, and each matched old chapter is taken
			// out of olds. With old {a, b, c} and new {a, b (newer), d}, b's file is deleted and c
			// stays in olds.
			if (olds.size() > 0) {
				for (Chapter c : lats) {
					if (olds.contains(c)) {
						Chapter n = olds.get(olds.indexOf(c));
						if (n.getLastUpdateDate() < c.getLastUpdateDate()) {
							Chapter.removeChapterFile(book.getBookId(),
									n.getVolumeId(), n.getId());
							ucs.add(c);
						}
						olds.remove(n);
					}
				}
			}
			// Anything still in olds no longer exists in the new directory, so its file is
			// deleted; in the example above that is c.
			for (Chapter c : olds) {
				Chapter.removeChapterFile(book.getBookId(), c.getVolumeId(),
						c.getId());
			}
			book.setLastDownloadChapterId("0");
			book.setUpdateChapterCount(lats.size());
			// Scans from the end for the newest chapter that has a file. With 10 chapters and the
			// newest file at index 6, the last downloaded id is chapter 6 and the count is 10 - 6
			// - 1 = 3. With no file at all, it stays "0" and 10.
			for (int i = lats.size() - 1; i >= 0; i--) {
				Chapter c = lats.get(i);
				if (Chapter
						.hasDownload(book.getBookId(), c.getVolumeId(), c.getId())) {
					book.setLastDownloadChapterId(c.getId());
					book.setUpdateChapterCount(lats.size() - i - 1);
					break;
				}
			}
			ReaderApp.getInstance().getBookInfoManager()
					.updateBookInfo(book.getBookInfo());

			// A probe chapter with only the id set is located by Chapter equality; if it is not
			// found, the index is -1 and every position counts as after it.
			Chapter chapter = new Chapter();
			chapter.setId(book.getLastChapterId());
			int selectedChapterIdx = lats.indexOf(chapter);
			for (int i = 0; i < lats.size(); i++) {
				Chapter cc = lats.get(i);
				if (Chapter.hasDownload(book.getBookId(), cc.getVolumeId(),
						cc.getId())
						|| ("0".equals(cc.getChapterPrice()) && !cc.isFree()))
					continue;
				if (isDownloadAll) {
					if (cc.isFree())
						freeChapterList.add(cc);
				} else {
					if (i >= selectedChapterIdx)
						if (!cc.isFree()) {
							// Prices must be numeric strings; a non-numeric price throws
							// NumberFormatException out of doInBackground.
							int price = Integer.parseInt(cc.getChapterPrice());
							needPay += price;
							needPayChapterList.add(cc);
						} else
							freeChapterList.add(cc);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing())
				pd.dismiss();

			if (isCanceled) {
				return;
			}

			if (result) {
				// If any paid chapters were collected, only a confirmation is shown, e.g. 3 free
				// and 2 paid at 10 and 15 gives "5 chapters, 2 VIP, 25". Both buttons only
				// dismiss, and the negative one also hides the download layout.
				if (needPayChapterList.size() > 0) {
					DialogInterface.OnClickListener dli = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								dialog.dismiss();
								tag.bookshilf_down_lay
										.setVisibility(View.GONE);
							}

						}
					};
					new BaseDialog(context).setMessage(
							"共计"
									+ (freeChapterList.size() + needPayChapterList
											.size()) + "章, " + "其中"
									+ needPayChapterList.size() + "章为VIP章节, "
									+ "需要支付" + needPay + "K币, 是否支付?")
							.setPositiveButton(dli).setNegativeButton(dli)
							.show();
					tag.bookshilf_down_lay.setVisibility(View.VISIBLE);
				} else {
					if (freeChapterList.size() <= 0) {
						Toast.makeText(context, "无章节可供下载", Toast.LENGTH_SHORT)
								.show();
						tag.bookshilf_down_lay.setVisibility(View.GONE);
						notifyDataSetChanged();
					} else {
						// start download
						Toast.makeText(context,
								"将下载" + freeChapterList.size() + "章",
								Toast.LENGTH_SHORT).show();
						if (book != null) {
							// Queues just the free chapters, then starts a poller on the thread
							// pool so the progress ring follows the new task.
							DownloadManager.DownloadTask task = DownloadManager.DownloadTask
									.getNewDownloadTask(book.getBookId(),
											freeChapterList);
							// 添加需要下载的task
							ReaderApp.getInstance().getDownloadManager()
									.addDownloadTask(task);
							// 开启进度刷新
							pbTask = new PbChangeTask(tag, myView);
							pbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book.getBookId());
							LogUtil.e("this", "download notifyDataSetChanged....");
							notifyDataSetChanged();
						}

					}
				}
			} else {
				if (errMsg == null || errMsg.trim().equals("")) {
					errMsg = "解析目录失败，稍候重试";
				}
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Collects the ids of the paid chapters and adds their prices to a running total, then queues
	 * the free chapters passed in as payedChapters for download.
	 */
	class PayAsyncTask extends AsyncTask<String, String, Boolean> {
		int downloadChapterCount;
		ArrayList<Chapter> payedChapters = new ArrayList<Chapter>();
		ArrayList<Chapter> needPayChapterList = new ArrayList<Chapter>();
		private boolean isCanceled;
		int needPay;
		int payedChapterCount = 0;
		BaseProgress pd = null;
		ShelfBook book;
		private View vAnim;
		private View vLayout;

		String errMsg;

		PayAsyncTask(ShelfBook book, ArrayList<Chapter> freeChapterList,
				ArrayList<Chapter> needPayChapterList, int needPay,
				final View v, final View vAnim) {
			// Both lists are copied with addAll, so later changes to the caller's lists do not
			// affect this task.
			this.payedChapters.addAll(freeChapterList);
			this.needPayChapterList.addAll(needPayChapterList);
			this.book = book;
			this.needPay = needPay;
			this.vLayout = v;
			this.vAnim = vAnim;
			pd = new BaseProgress(context, R.style.ProgressDialog);
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					PayAsyncTask.this.isCanceled = true;
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pd.show();
				CommonLoadingView loadview = new CommonLoadingView(context);
				loadview.getmTitleName().setText("正在完成支付...");
				pd.setContentView(loadview);
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			ArrayList<String> ids = new ArrayList<String>();
			for (Chapter chapter : needPayChapterList) {
				ids.add(chapter.getId());
				try {
					int price = Integer.parseInt(chapter.getChapterPrice());
					// GlobalConstants.totalPay is a shared static total, so it keeps growing
					// across tasks; prices that fail to parse are skipped.
					GlobalConstants.totalPay += price;
				} catch (Exception e) {
				}
			}
			new Chapter();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
			} catch (Exception e) {
			}

			if (isCanceled)
				return;

			if (result) {
				// An empty payedChapters, for example when no free chapters were passed in, shows
				// a payment-failed toast and swaps vLayout for vAnim.
				if (payedChapters.size() > 0) {
					// start download
					DownloadManager.DownloadTask task = DownloadManager.DownloadTask.getNewDownloadTask(
							book.getBookId(), payedChapters);
					if (book != null) {
						ReaderApp.getInstance().getDownloadManager()
								.addDownloadTask(task);
						LogUtil.e("this", "payed notifyDataSetChanged....");
						notifyDataSetChanged();
					}
					Toast.makeText(
							context,
							"成功支付" + payedChapterCount + "章, 共下载"
									+ payedChapters.size() + "章",
							Toast.LENGTH_SHORT).show();
				} else {
					PromptManager.showToast(context, "支付失败,可能您的Kb不足",
							Toast.LENGTH_SHORT);
					vLayout.setVisibility(View.GONE);
					vAnim.setVisibility(View.VISIBLE);
				}
			} else {
				if (errMsg == null || errMsg.equals("")) {
					errMsg = "支付失败，稍后再试";
				}
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 刷新进度条的异步任务
	 */
	class PbChangeTask extends AsyncTask<String, Integer, Void> {
		private ShelfListItemViewHolder tag;
		private View myView;

		/**
		 * Resets the shared isCancle, so starting any poller re-enables all polling.
		 */
		public PbChangeTask(ShelfListItemViewHolder tag, final View v) {
			this.tag = tag;
			this.myView = v;
			isCancle = false;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// The task is looked up once by book id (params[0]); the loop reads its counts
			// directly.
			DownloadManager.DownloadTask task = ReaderApp.getInstance().getDownloadManager()
					.getDownloadTaskByBookId(params[0]);
			// 判断下载线程是否下载完毕
			float percent = 0;
			int progress;
			while (task.getNeedDownloadChapterCount() != 0 && !isCancle) {
				// The float cast avoids integer division: 3 of 12 chapters gives 25, where int
				// math would give 0.
				percent = (((float) task.getDownloadedChapterCount() / task
						.getTotalNeedChapterCount())) * 100;
				try {
					// The 300 ms sleep sets the refresh rate of the ring and keeps the loop from
					// spinning.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				progress = ((int) percent);
				tag.pbBar.setProgress(progress);
			}
			return null;
		}
	}

	/**
	 * 提供给调用者来定义数据源改变为零时,所做的逻辑操作
	 */
	public interface ListDataHadNoListener {
		public void onDataHadno();
	}

	/**
	 * Caches a row's child views so a recycled row is rebound without repeated findViewById calls;
	 * getView identifies it by the view's tag.
	 */
	class ShelfListItemViewHolder {
		TextView book_shift_bookauthor;
		TextView book_shift_bookname;
		TextView book_shift_bookupdatechapter;
		TextView book_shift_bookupdatetime;
		TextView book_shift_delete;
		View separeter;
		ImageView imgCover;
		ImageView img_book_cover_default;
		TextView bookshilf_chapter_count;

		RelativeLayout bookshilf_chapter_count_lay;
		RelativeLayout bookshilf_down_lay;
		RoundProgressBar pbBar;
		ImageView bookshilf_down_btn;

		int position;
	}

	/**
	 * Flattens volumes into one chapter list in volume order; a null list gives an empty Vector.
	 */
	private Vector<Chapter> getChapters(List<Volume> volumes) {
		Vector<Chapter> chapters = new Vector<Chapter>();
		if (volumes == null)
			return chapters;

		for (Volume volume : volumes) {
			chapters.addAll(volume.getChapterList());
		}
		return chapters;
	}
}
