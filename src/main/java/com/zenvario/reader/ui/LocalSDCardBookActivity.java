/*
 * Lets the user browse device storage as a list of folders and .txt/.epub files, starting from
 * FileUtils.getSDPath. initLocalData is the one place the directory changes: it records curFile,
 * rebuilds localBookData through setCurrentDir, hands that list to the adapter and updates the
 * path label and back row. The back key, the back row and tapping a folder row each call
 * initLocalData with a new path, and a folder directly under /mnt is treated as the top.
 * initLastReadView reads the last-read key from shared preferences and looks the book up on the
 * shelf, clearing the key when no book matches.
 */
package com.zenvario.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.ui.view.LocalListAdapter;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSDCardBookActivity extends BaseActivity {
    /**
     * Rows for the directory on screen; list positions from item clicks index straight into this
     * list, so it must stay the one the adapter holds.
     */
    private List<ShelfBook> localBookData = new ArrayList<ShelfBook>();
    private ListView localListView;
    private LocalListAdapter localAdapter;
    /**
     * Directory currently listed; it stays null when no SD path is found, because initLocalData is
     * then never called.
     */
    private File curFile;
    private View sdcardInVailiableView;
    private ImageView localReturnButton;
    private TextView txtLocalPath;
    private View localBackView;
    private View searchBooks;
    SystemSettingSharedPreferencesUtils sp;

    private List<ShelfBook> shelfData = new ArrayList<ShelfBook>();
    private int shelfRecordOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weryout);
        sp = new SystemSettingSharedPreferencesUtils(getApplicationContext());
        initLocalView();
        setNotitle(true);
    }

    /**
     * 找到这个文件夹下面可读的TXT、EPUB文件 还有文件夹
     */
    private void setCurrentDir(File file) {
        // Non-directories, including a file path passed from a row tap, leave the current rows
        // unchanged.
        if (file == null || !file.isDirectory()) {
            return;
        }
        File[] files;
        files = file.listFiles(new FileFilter() {
            @Override
                    
            public boolean accept(File file) {
                // Keeps readable folders and readable files whose lowercased name ends in .txt or
                // .epub, so BOOK.TXT is accepted but an unreadable file is not.
                if (file.canRead() && (file.isDirectory() || (file.isFile() && (file.getName().toLowerCase().endsWith(".txt") || file.getName().toLowerCase().endsWith(".epub"))))) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // listFiles returns null when the directory can't be listed; returning here keeps the
        // previous rows on screen.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new BookShelfActivity.FileComparator());
        // The old rows are cleared only after a successful listing and sort.
        localBookData.clear();
        ShelfBook item;
        for (File child : files) {
            try {
                item = new ShelfBook(BookInfo.BookType.BookType_Local);
                item.setBookName(child.getName());
                // The canonical path serves as both path and id; if resolving it throws, that
                // entry is skipped and the rest are still added.
                item.setBookPath(child.getCanonicalPath());
                item.setBookId(child.getCanonicalPath());
                localBookData.add(item);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回按钮监听器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the file-system root, or before any directory was loaded, back closes the screen.
            if (curFile == null || "/".equals(curFile.getPath())) { //根目录
                finish();
                return true;
            }
            
            // Directly under /mnt, back finishes only when the back row is hidden; otherwise the
            // key is consumed and nothing changes.
            if (curFile.getParent().toLowerCase().equals("/mnt")) {
                if (localBackView.getVisibility() == View.GONE) {
                    finish();
                }
            } else {
                // getParentFile returns null only for a root, in which case the back row is hidden
                // instead of reloading.
                curFile = curFile.getParentFile();

                if (curFile != null) {
                    try {
                        initLocalData(curFile.getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    localBackView.setVisibility(View.GONE);
                }
            
            }
        }
        // Back is always consumed here; other keys, such as volume, get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 加载目录下的文件列表
     */
    public void initLocalData(String path) {
        File file = new File(path);
        curFile = file;
        setCurrentDir(file);
        // The adapter receives the same list object, so the notify call redraws with the rows
        // setCurrentDir just rebuilt.
        localAdapter.setBooks(localBookData);
        localAdapter.notifyDataSetChanged();
        try {

            // Only the displayed text is shortened: /mnt/sdcard/books is shown as /sdcard/books,
            // while curFile keeps the full path.
            if(path.startsWith("/mnt/")){
            path=path.substring(4);
            }
        
        } catch (Exception e) { }

        // The back row shows unless the folder is a root or sits directly under /mnt, e.g. hidden
        // for /mnt/sdcard, shown for /mnt/sdcard/books.
        if (curFile.getParent() != null && !curFile.getParent().toLowerCase().equals("/mnt")) {
            localBackView.setVisibility(View.VISIBLE);
        } else {
            localBackView.setVisibility(View.GONE);

        }
        txtLocalPath.setText(path);
    }

    private void initLocalView() {

        localListView = (ListView) findViewById(R.id.local_book_list);

        sdcardInVailiableView = findViewById(R.id.local_book_list_empty);
        localReturnButton = (ImageView) findViewById(R.id.localReturnBtn);
        txtLocalPath = (TextView) findViewById(R.id.txt_file_path);
        localBackView = findViewById(R.id.local_prev);
        searchBooks = findViewById(R.id.searchBook);
        searchBooks.setVisibility(View.GONE);
        searchBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            

            public void onClick(View v) {
                Intent intent = new Intent(LocalSDCardBookActivity.this, SearchBooksActivity.class);
                LocalSDCardBookActivity.this.startActivity(intent);

            }
        });
        localBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key: the row never climbs above a folder that sits
                // directly under /mnt.
                if (!curFile.getParent().toLowerCase().equals("/mnt")) {
                    curFile = curFile.getParentFile();
                    if (curFile != null) {
                        try {
                            initLocalData(curFile.getCanonicalPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        localBackView.setVisibility(View.GONE);
                    }
                }
            }
        });
        localReturnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before the initial initLocalData call at the end of this method,
        // which uses it.
        localAdapter = new LocalListAdapter(this, new BookShelfActivity());
        localListView.setAdapter(localAdapter);

        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShelfBook item = localBookData.get(position);

                if (item != null) {
                    File itemFile = new File(item.getBookPath());
                    if (itemFile.isFile() && itemFile.exists()) {

                    } else {
                    	// Anything that is not an existing regular file, normally a folder,
                    	// becomes the new current directory.
                    	initLocalData(item.getBookPath());
                    }
                }
            }
        });

        String path = FileUtils.getSDPath();
        // A null or empty SD path shows the empty view and leaves the list blank.
        if (path != null && !path.equals("")) {
            sdcardInVailiableView.setVisibility(View.GONE);
            initLocalData(path);
        } else {
            sdcardInVailiableView.setVisibility(View.VISIBLE);
        }
    }

    // 初始化上次阅读过的书名
    public void initLastReadView() {
        String lastBookName = "";
        // The stored value is either local: followed by a book path, or a plain book id, and the
        // branch below picks the lookup.
        String lastBookUniqueId = sp.readStr("LastReadBookNameKey");
        if (lastBookUniqueId != null && !lastBookUniqueId.equals("")) {
            if (lastBookUniqueId.startsWith("local:")) {
                // Strips the six-character local: prefix, e.g. local:/mnt/sdcard/a.txt becomes
                // /mnt/sdcard/a.txt for the path lookup.
                lastBookUniqueId = lastBookUniqueId.substring(6);
                ShelfBook book = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookPath(lastBookUniqueId);
                if (book != null) {
                    lastBookName = book.getBookName();
                    if (lastBookName != null) {
                        // Drops only the last extension: a.b.txt becomes a.b, and a name without a
                        // dot stays as is.
                        int index = lastBookName.lastIndexOf('.');
                        if (index > -1) {
                            lastBookName = lastBookName.substring(0, index);
                        }
                    }
                } else {
                    // A key that no longer matches a shelf book is cleared, so later calls skip
                    // the lookup.
                    sp.saveStr("LastReadBookNameKey", "");
                }
            } else {
                ShelfBook book = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookId(lastBookUniqueId);
                if (book != null) {
                    lastBookName = book.getBookName();
                } else {
                    // Ids with no matching shelf book are cleared the same way as stale local
                    // paths.
                    sp.saveStr("LastReadBookNameKey", "");
                }
            }
        }
        if (lastBookName != null && !lastBookName.equals("")) {
        }
    }

}
