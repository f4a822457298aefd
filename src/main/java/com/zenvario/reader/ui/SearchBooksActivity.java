/*
 * Scans the storage path from FileUtils.getSDPath() for local books on a background thread and
 * lists them so the user can add one to the bookshelf. searchLocalBook starts the scan with this
 * activity registered as the SearchLocalBooks callback. Each path reported back through fetchFile
 * becomes a LocalBook posted to mHandler, which appends it to localBookArrayList on the main
 * thread and rebinds the list. Messages 0 and 1 bracket the scan to show and hide the progress
 * bar. Tapping a row's add icon builds a local ShelfBook and stores it unless a book with that
 * path is already shelved.
 */
package com.zenvario.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.view.IBookShelfCallBack;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.LocalBook;
import com.zenvario.readerapi.entity.SearchLocalBooks;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SearchBooksActivity extends BaseActivity implements SearchLocalBooks.FileSearchInterface {

    private ListView listView = null;
    /**
     * Shared with every adapter instance, which keeps a reference to this same list. It is only
     * modified from mHandler on the main thread, so the scanning thread never touches it directly.
     */
    private ArrayList<LocalBook> localBookArrayList = new ArrayList<LocalBook>();

    /**
     * what 0 marks the start of the scan and 1 marks its end. A book message built in fetchFile
     * leaves what at its default of 0, so it also re-enters the first branch and keeps the
     * progress bar shown.
     */
    final private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showProgressbar(true);
            } else if (msg.what == 1) {
                showProgressbar(false);
                // Checked only when the scan ends, so an empty result produces a single toast
                // saying no books were found.
                if (localBookArrayList.size() < 1) {
                    Toast.makeText(SearchBooksActivity.this, "没找到图书。", Toast.LENGTH_SHORT).show();
                }
            }

            // Only book messages carry obj, so the empty start and end messages skip this block.
            // Each new book replaces the adapter with a fresh one over the same list, so the view
            // always shows every book found so far.
            if (msg.obj != null) {
                localBookArrayList.add((LocalBook) msg.obj);
                BooksAdapter adapter = new BooksAdapter(localBookArrayList, SearchBooksActivity.this, new BookShelfActivity());
                listView.setAdapter(adapter);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhgut);
        setTitle("智能扫描");
        listView = (ListView) findViewById(R.id.search_book_result);
        // The scan starts only after listView is assigned, because mHandler dereferences listView
        // when the first book arrives.
        searchLocalBook(SearchBooksActivity.this);
    }

    /**
     * Everything runs on one new thread. Message 0 is sent before getBooks and message 1 after it
     * returns, so the progress bar covers the whole call.
     */
    public void searchLocalBook(final SearchBooksActivity activity) {
        new Thread(new Runnable() {
            public void run() {
                SearchLocalBooks searchLocalBooks = new SearchLocalBooks();
                searchLocalBooks.setFileSearchInterface(activity);
                SearchBooksActivity.this.mHandler.sendEmptyMessage(0);
                searchLocalBooks.getBooks(FileUtils.getSDPath());
                SearchBooksActivity.this.mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void fetchFile(String filePath) {
        // Called on the scanning thread. Paths that no longer exist are dropped, and the rest are
        // handed to the main thread as a message instead of being added to the list here.
        if (new File(filePath).exists()) {
            LocalBook book = new LocalBook(filePath);
            Message msg = new Message();
            msg.obj = book;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Binds LocalBook rows to views. Each row's add icon turns its book into a shelf entry through
     * addLocal, which then notifies ibc.
     */
    class BooksAdapter extends BaseAdapter {
        private ArrayList<LocalBook> books = null;
        private LayoutInflater mInflater;
        private IBookShelfCallBack ibc = null;

        public BooksAdapter(ArrayList<LocalBook> books, Context context, IBookShelfCallBack ibc) {
            this.books = books;
            this.mInflater = LayoutInflater.from(context);
            this.ibc = ibc;
        }

        public int getCount() {
            return books.size();
        }

        public Object getItem(int position) {
            return books.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the row's views only for a fresh row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fgdhem, null);
                holder.folder_name = (TextView) convertView.findViewById(R.id.longname);
                holder.imgView = (ImageView) convertView.findViewById(R.id.add_local);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind so a recycled row adds its current book
            final View.OnClickListener clickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    // The folder name is used as the full file path, and the click does nothing
                    // unless that path names an existing regular file.
                    File file = new File(books.get(position).getFolderName());
                    if (file.isFile() && file.exists()) {
                        // The refresh flag is raised before the duplicate check in addLocal, so it
                        // is set even when the book turns out to be shelved already.
                        GlobalConstants.bShelfNeedRefresh = true;
                        ShelfBook book = new ShelfBook(com.zenvario.readerapi.entity.BookInfo.BookType.BookType_Local);
                        book.setBookName(file.getName());
                        try {
                            // The canonical path serves as both the path and the id. If resolving
                            // it throws, the error is printed and addLocal still runs with neither
                            // value set here.
                            book.setBookPath(file.getCanonicalPath());
                            book.setBookId(file.getCanonicalPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        addLocal(book);
                    }
                }
            };
            holder.imgView.setOnClickListener(clickListener);
            holder.folder_name.getPaint().setAntiAlias(true); // 抗锯齿
            holder.folder_name.setText(books.get(position).getShortName());
            return convertView;
        }

        private void addLocal(ShelfBook book) {
            // A book whose path is already on the shelf only produces a toast: nothing is stored
            // and ibc is not called.
            ShelfBook sbook = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(book.getBookPath());
            if (sbook != null) {
                Toast.makeText(SearchBooksActivity.this, getString(R.string.reader_add_local_continue), Toast.LENGTH_SHORT).show();
            } else {
                // A new book gets one timestamp for both its added time and its last-read time,
                // taken from the same millisecond.
                book.setAddShelfDate(System.currentTimeMillis());
                book.setLastReadTime(book.getAddShelfDate());
                ReaderApp.getInstance().getBookShelfContentUtil().addLocalBookToShelf(book);
                Toast.makeText(SearchBooksActivity.this, getString(R.string.reader_add_local_success), Toast.LENGTH_SHORT).show();
                if (this.ibc != null) {
                    ibc.addLocalBook(book);
                }
            }
        }

        public final class ViewHolder {
            public TextView folder_name;
            public ImageView imgView;
            public View line;
            public TextView select_icon;
        }
    }

}
