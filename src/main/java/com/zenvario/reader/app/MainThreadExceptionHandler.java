/*
 * Uncaught-exception handler that, after the base call, tears down shared state. It destroys the
 * download manager and closes the database helper when present, then resets
 * GlobalConstants.totalPay to zero. Any exception during this cleanup is swallowed, so later steps
 * are skipped once one fails.
 */
package com.zenvario.reader.app;

import android.content.Context;

import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.db.DBUtils;

public class MainThreadExceptionHandler extends ErrorReportHandler {

    protected MainThreadExceptionHandler(Context context) {
        super(context);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        super.uncaughtException(t, e);
        try {
            if (ReaderApp.getInstance().getDownloadManager() != null) {
                ReaderApp.getInstance().getDownloadManager().destroy();
            }
            if (DBUtils.getIntstance(mContext) != null) {
                DBUtils.getIntstance(mContext).close();
            }
            GlobalConstants.totalPay = 0;
        } catch (Exception e1) {
        }
    }
}
