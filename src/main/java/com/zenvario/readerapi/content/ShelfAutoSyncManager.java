/*
 * Runs a background looper thread that checks the shelf sync every five minutes while auto-sync is
 * on. Each check reads the last sync time from preferences, and if an hour has passed and the user
 * is logged in, asks ShelfSyncManager to sync and report to the current observer. startWork quits
 * any previous looper and starts a new one, plus a helper thread that waits briefly for the new
 * handler before sending the first check. stopWork quits the looper. The on/off flag comes from
 * the "isAutoUpdateShelf" preference, which defaults to true and is reread by
 * autoSyncShelfOnChanged.
 */
package com.zenvario.readerapi.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

public class ShelfAutoSyncManager {
    private final int MSG_AUTO_REFRESH = 4097;
    final Context mContext;
    SystemSettingSharedPreferencesUtils sp = null;

    /**
     * Volatile because the looper thread reads it while other threads write it; once false, the
     * handler stops rescheduling after the check in progress.
     */
    volatile boolean isAutoSyncShelf = false;

    final Runnable mSyncShelfRunnable = new Runnable() {

        @Override
        public void run() {
            // prepare binds a new looper to this thread, and loop() below blocks until the looper
            // is quit.
            Looper.prepare();
            // Published through volatile fields so the helper thread started by startWork can see
            // when they are ready.
            mLooper = Looper.myLooper();

            mHandler = new Handler(mLooper) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_AUTO_REFRESH) {
                        String lastUpdateStr = ShelfAutoSyncManager.this.sp.readStr("lastUpdateShelfDateKey");
                        long lastDate = 0L;
                        try {
                            // A missing or unparsable stored time stays 0, so the hour check
                            // passes and a sync is tried at once.
                            lastDate = Long.parseLong(lastUpdateStr);

                        } catch (Exception e) {

                        }
                        long now = System.currentTimeMillis();
                        // One-hour gate; e.g. a last sync at 10:00 means no new sync before 11:00,
                        // even though checks run every five minutes.
                        if (lastDate + 60 * 60 * 1000 <= now) {
                            if (ReaderApp.getInstance().getAccountUtil().isLogined()) {
                                // The observer field is read when the message is handled, so the
                                // latest setSyncShelfObserver value applies.
                                ShelfAutoSyncManager.this.syncManager.doSyncShelf(observer);
                            }
                        }

                        if (isAutoSyncShelf) {
                            // The handler reschedules itself every five minutes; quitting the
                            // looper discards this pending message.
                            sendMessageDelayed(obtainMessage(MSG_AUTO_REFRESH, observer),
                                    5 * 60 * 1000);
                        }
                    }
                }
            };
            Looper.loop();
        }
    };

    ShelfSyncManager syncManager = null;

    private volatile Handler mHandler = null;

    private ShelfSyncManager.ISyncShelfNotify observer = null;

    private volatile Looper mLooper = null;

    public ShelfAutoSyncManager(Context context) {
        this.mContext = context;
        this.sp = new SystemSettingSharedPreferencesUtils(context);
        this.isAutoSyncShelf = this.sp.readBool("isAutoUpdateShelf", true);

        this.syncManager = new ShelfSyncManager(context);
    }

    public synchronized void autoSyncShelfOnChanged() {
        // Rereads the preference; when it is on and a handler exists, a check runs at once, and
        // when it is off, rescheduling stops after the next check.
        this.isAutoSyncShelf = this.sp.readBool("isAutoUpdateShelf", true);
        if (this.isAutoSyncShelf) {
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
            }
        }
    }

    public synchronized void startWork() {
        // The old looper is quit and the fields cleared so the helper thread waits for the new
        // thread's handler, not the old one's.
        if (this.mLooper != null) {
            this.mLooper.quit();
        }
        this.mLooper = null;
        this.mHandler = null;

        new Thread(this.mSyncShelfRunnable).start();
        if (this.isAutoSyncShelf) {
            new Thread(new Runnable() {

                public void run() {
                    int i = 0;

                    // Polls up to 15 times at 100 ms, about 1.5 s; if the handler is still
                    // missing, no first check is sent until autoSyncShelfOnChanged sends one.
                    while ((ShelfAutoSyncManager.this.mHandler == null) || (ShelfAutoSyncManager.this.mLooper == null)) {
                        if (i++ >= 15) {
                            break;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    if (ShelfAutoSyncManager.this.mHandler != null)
                        ShelfAutoSyncManager.this.mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
                }
            }).start();
        }
    }

    /**
     * Quitting ends the looper thread and drops any pending delayed check.
     */
    public synchronized void stopWork() {
        if (this.mLooper != null) {
            this.mLooper.quit();
        }
        this.mLooper = null;
        this.mHandler = null;
    }

    public synchronized void setSyncShelfObserver(ShelfSyncManager.ISyncShelfNotify observer) {
        this.observer = observer;
    }

    public boolean isSyncingShelf() {
        return this.syncManager.isSyncingShelf();
    }


    public void cancelSyncShelf() {
        this.syncManager.cancelSyncShelf();
    }

}
