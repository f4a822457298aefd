/*
 * Shows a list of local book entries, each with its name and one of two icons chosen by whether
 * its path is an existing regular file. getView reuses row views through a ViewHolder that is
 * tagged on the row and on each clickable child. This lets the three shared click listeners read
 * the current book from the clicked view's tag. A file opens in TextReaderActivity through a
 * serialized ReadIntent, and any other path goes back to the owning LocalSDCardBookActivity to be
 * listed. The add icon puts the book on the shelf unless a book with the same path is already
 * there, then notifies the callback.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.LocalSDCardBookActivity;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.telnorix.ui.TextReaderActivity;

public class LocalListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setBooks supplies a list.
	 */
	private List<ShelfBook> books = new ArrayList<ShelfBook>();

	/**
	 * These fields are scratch state that every getView call overwrites, so they only ever hold
	 * the values of the row bound most recently.
	 */
	private ShelfBook shelfBook;

	private ViewHolder holder;

	LayoutInflater inflater = null;
	LocalSDCardBookActivity context;

	IBookShelfCallBack callBack;

	View view = null;

	/**
	 * Caches one row's child views; localBook is rewritten each time the row is bound to a
	 * position, which is what the listeners read.
	 */
	private class ViewHolder {
		TextView txtItemName;
		
		ShelfBook localBook;
		
		int position;
		
		ImageView addLocal;
		ImageView openLocal;
	}

	/**
	 * The activity inflates rows, shows toasts, starts the reader and navigates into directories,
	 * so it must stay alive as long as the adapter does.
	 */
	public LocalListAdapter(LocalSDCardBookActivity context, IBookShelfCallBack callBack) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
			return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder and listeners, so only the data binding below
		// runs again for it.
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.hdgfm, null);
			holder.txtItemName = (TextView) view.findViewById(R.id.txt_item_name);
			
			holder.addLocal = (ImageView)view.findViewById(R.id.img_add_local);
			holder.openLocal = (ImageView)view.findViewById(R.id.img_open_local);
			
            holder.txtItemName.setOnClickListener(commonListener);
			holder.openLocal.setOnClickListener(openDirlistener);
            holder.addLocal.setOnClickListener(addLocallistener);
            
            view.setTag(holder);
            
            // The children share the row's holder, so v.getTag() in a listener yields whichever
            // book was last bound to this row.
            holder.txtItemName.setTag(holder);
            holder.addLocal.setTag(holder);
            holder.openLocal.setTag(holder);
            
            // An empty listener makes the row itself clickable but inert; only the name and the
            // icons act on a tap.
            view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}
            });
		}


		shelfBook = books.get(position);
		if (shelfBook!=null)
		{
			holder = (ViewHolder) view.getTag();
			
			ShelfBook localBook = (ShelfBook) getItem(position);
			holder.localBook = localBook;
			File f = new File(localBook.getBookPath());
            
            // An existing regular file shows the add icon, while a directory or missing path shows
            // the open icon instead.
            if(f.isFile() && f.exists()){//如果存在的话
            	holder.addLocal.setVisibility(View.VISIBLE);
            	holder.openLocal.setVisibility(View.GONE);
            }else{
            	holder.addLocal.setVisibility(View.GONE);
            	holder.openLocal.setVisibility(View.VISIBLE);
            }
            
			holder.txtItemName.setText(localBook.getBookName());
		}
		return view;
	}

	/**
	 * A tap on the name opens a file in the reader; any other path is handed to the activity to
	 * list its contents.
	 */
	OnClickListener commonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShelfBook book = ((ViewHolder) v.getTag()).localBook;
            File f = new File(book.getBookPath());
            if(f.isFile() && f.exists()){//如果存在的话
                openFile(book);
            }else{//如果不存在，打开文件目录
            	context.initLocalData(book.getBookPath());
            }
		}
	};
	
	/**
	 * Acts only for non-file paths, matching the open icon's visibility set in getView.
	 */
	OnClickListener openDirlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShelfBook book = ((ViewHolder) v.getTag()).localBook;
            File f = new File(book.getBookPath());
            if(!f.isFile() || !f.exists()){//如果不存在的话
            	context.initLocalData(book.getBookPath());
            }
		}
	};
	
	/**
	 * The shelf refresh flag is raised before addLocal runs, even when that call finds a
	 * duplicate.
	 */
	OnClickListener addLocallistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShelfBook book = ((ViewHolder) v.getTag()).localBook;
            File f = new File(book.getBookPath());
            if(f.isFile() && f.exists()){//如果存在的话
        		GlobalConstants.bShelfNeedRefresh = true;
        		addLocal(book);
            }
		}
	};
	

	/**
	 * Keeps the caller's list itself rather than a copy, and sends no change notification.
	 */
	public void setBooks(List<ShelfBook> books) {
		this.books = books;
	}

	public List<ShelfBook> getBooks() {
		return books;
	}

	/**
	 * Duplicates are detected by book path: if the shelf already holds that path, only a toast is
	 * shown and nothing is stored.
	 */
	private void addLocal(ShelfBook book) {
		ShelfBook chkBook = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(book.getBookPath());
		if (chkBook != null) {
			Toast.makeText(context, context.getString(R.string.reader_add_local_continue), Toast.LENGTH_SHORT).show();
		} else {
			// Add time and last-read time get the same timestamp, so a newly added book counts as
			// just read.
			book.setAddShelfDate(System.currentTimeMillis());
			book.setLastReadTime(book.getAddShelfDate());
			ReaderApp.getInstance().getBookShelfContentUtil().addLocalBookToShelf(book);
			Toast.makeText(context, context.getString(R.string.reader_add_local_success), Toast.LENGTH_SHORT).show();
		
			// The callback is optional; the book is already on the shelf whether or not one was
			// supplied.
			if (callBack != null){
				callBack.addLocalBook(book);
			}
		}
	}
	
	private void openFile(ShelfBook book) {
		Intent intent = setChapterIntent(book);
		context.startActivity(intent);
	}

	/**
	 * Wraps the book in a ReadIntent marked as a local file and stores it under the
	 * "ChapterIntent" key, where the reader activity looks it up.
	 */
	private Intent setChapterIntent(ShelfBook book) {

		ReadIntent chapterIntent = new ReadIntent();

		chapterIntent.setShelfBook(book);
		chapterIntent.setSourceType(SOURCE_TYPE.ST_LOCALFILE);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putSerializable("ChapterIntent", chapterIntent);
		intent.putExtras(bundle);
		// NEW_TASK lets a start from the adapter's context work, and CLEAR_TOP removes activities
		// above an existing reader instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, TextReaderActivity.class);
		LogUtil.d(this, "setChapterIntent() set Intent path = " + book.getBookPath());
		return intent;
	}
}
