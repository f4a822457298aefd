/*
 * Adds one ShelfBook to the shelf on a background thread, with an optional progress dialog, and
 * reports the outcome. onPreExecute shows the dialog. doInBackground then either refreshes the
 * dates of a book already stored under the same id or stores this one as new, recording addRet and
 * errMsg. Finally onPostExecute closes the dialog and passes both values to the callback, or shows
 * errMsg as a toast when there is no callback.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.BaseProgress;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.exception.ErrorMsgException;

public class AddBookToShelfTask extends AsyncTask {
    private Context context = null;
    private ShelfBook book = null;
    AddShelfCallBack cb = null;
    private String errMsg;
    private boolean addRet = false;
    private boolean isShowProgressDialog = true;
    private BaseProgress pd;

    /**
     * Chains to the two-argument constructor, which clears cb, so cb has to be assigned after the
     * this(...) call.
     */
    public AddBookToShelfTask(Context context, ShelfBook book, AddShelfCallBack cb) {
        this(context, book);
        this.cb = cb;
    }

    public AddBookToShelfTask(Context context, ShelfBook book) {
        this.context = context;
        this.book = book;
        this.cb = null;
    }

    /**
     * No callback is set by this constructor, so the result is always shown as a toast.
     */
    public AddBookToShelfTask(Context context, ShelfBook book, boolean isShowProgress) {
        this(context, book);
        isShowProgressDialog = isShowProgress;
    }

    public interface AddShelfCallBack {
        void doActionAfterAddShelf(boolean retCode, String errMsg);
    }

    protected void onPostExecute(Object result) {
        if (isShowProgressDialog) {
            try {
                // Failures while dismissing the dialog are ignored, so the result still reaches
                // the callback or the toast.
                pd.dismiss();
            } catch (Exception e) {
            }
            pd = null;
        }
        if (cb != null) {
            this.cb.doActionAfterAddShelf(this.addRet, this.errMsg);
        } else {
            Toast.makeText(context, this.errMsg, Toast.LENGTH_LONG).show();
        }
    }

    protected void onPreExecute() {
        // 显示进度提示
        if (isShowProgressDialog) {
            pd = new BaseProgress(context, R.style.ProgressDialog);
            pd.show();
            CommonLoadingView loadv = new CommonLoadingView(context);
            loadv.getmTitleName().setText("正在添加到书架...");
            pd.setContentView(loadv);
        }
    }

    // 执行后台任务
    protected Object doInBackground(Object... params) {
        try {
            ShelfBook shelvedBook = ReaderApp.getInstance().getBookShelfContentUtil().getShelfBookByBookId(book.getBookId());
            // A book already stored under this id counts as a success: its added and last-read
            // times are reset to now and saved, and the message says no repeat add was needed.
            if (shelvedBook != null) {
                this.errMsg = "该图书已加入书架，无需重复添加";
                shelvedBook.setAddShelfDate(System.currentTimeMillis());
                shelvedBook.setLastReadTime(shelvedBook.getAddShelfDate());
                ReaderApp.getInstance().getBookShelfContentUtil().updateUserReadRecord(shelvedBook);
                this.addRet = true;
            } else {
                ReaderApp.getInstance().getBookShelfContentUtil().addTxtBookToShelf(book);
                GlobalConstants.bShelfNeedRefresh = true;
                this.errMsg = "成功添加到书架";
                this.addRet = true;
            }
        } catch (ErrorMsgException e) {
            e.printStackTrace();
            this.errMsg = e.getLocalizedMessage();
            this.addRet = false;
        }
        return null;
    }
}
