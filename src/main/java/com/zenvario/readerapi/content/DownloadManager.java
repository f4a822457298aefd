/*
 * Queues chapter-download tasks, one per book, and runs at most maxTaskCnt worker threads over
 * them. Tasks are kept by book id in insertion order, so the oldest waiting task starts first.
 * addDownloadTask registers a task and starts a worker when a slot is free. Each worker removes
 * its task's [volumeId, chapterId] pairs one by one, broadcasting book updates to the registered
 * observers, and then drops its task from the map. It then sends a final update and starts a
 * worker for the next unclaimed task. lockObj guards the task map; cancel and destroy only set a
 * stop flag that a worker checks between pairs.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class DownloadManager {
    /**
     * Time in milliseconds of the last pair any worker handled; shared by all workers and written
     * without a lock.
     */
    private long lastSendMsgDate = System.currentTimeMillis();
    /**
     * Insertion order is what lets getFirstDownloadTask pick the oldest waiting task; guarded by
     * lockObj.
     */
    private final LinkedHashMap<String, DownloadTask> downloadTaskMap = new LinkedHashMap();
    private Vector<IDownloadMsgCallBack> observers = new Vector();
    public static final byte MSG_UPDATE_BOOKITEM = 1;
    public static final byte MSG_SHOW_TOAST = 3;
    /**
     * Upper bound on live workers, checked only when addDownloadTask starts one.
     */
    public static final byte maxTaskCnt = 3;
    private final Vector<workThread> workThreads = new Vector();
    private final Context mContext;
    private Object lockObj = new Object();

    public DownloadManager(Context context) {
        this.mContext = context;
    }


    /**
     * A book counts as downloading while its task is in the map, whether a worker runs it or it is
     * still waiting.
     */
    public boolean checkBookIsDownloadingById(String bId) {
        synchronized (this.lockObj) {
            return downloadTaskMap.get(bId) != null;
        }
    }


    public DownloadTask getDownloadTaskByBookId(String bId) {
        synchronized (lockObj) {
            return downloadTaskMap.get(bId);
        }
    }

    /**
     * Stops the worker of that book and drops its task, so the book no longer counts as
     * downloading.
     */
    public void cancelTaskByBookId(String bId) {
        // Iterates over a copy so removing from workThreads inside the loop is safe; a stopped
        // worker still runs its tail and may start the next waiting task.
        for (workThread th : new ArrayList<workThread>(workThreads)) {
            if (th.getBookId().equals(bId)) {
                th.doStop();
                workThreads.removeElement(th);
            }
        }

        synchronized (lockObj) {
            downloadTaskMap.remove(bId);
        }
    }

    /**
     * The map is cleared right after the stop flags are set, so a stopping worker normally finds
     * no next task to start.
     */
    public void destroy() {
        for (workThread th : workThreads) {
            th.doStop();
        }

        workThreads.removeAllElements();

        synchronized (lockObj) {

            downloadTaskMap.clear();
        }
    }

    public static abstract interface IDownloadMsgCallBack {
        public abstract void handle(int msgId, Object obj);
    }

    /**
     * Locks this manager, while unregisterObserver relies on the Vector's own lock;
     * broadcastMessage holds both.
     */
    public synchronized void registerObserver(IDownloadMsgCallBack observer) {
        this.observers.add(observer);
    }

    public void unregisterObserver(IDownloadMsgCallBack observer) {
        this.observers.removeElement(observer);
    }

    public void addDownloadTask(DownloadTask task) {
        // A second task for a book already in the map is ignored and the existing one is kept.
        if ((null != task) && (!checkBookIsDownloadingById(task.getBookId()))) {
            synchronized (this.lockObj) {
                downloadTaskMap.put(task.getBookId(), task);
            }
        }

        // At most one worker is started per call even when several slots are free; further tasks
        // start as workers finish, and a null task can still start a waiting one.
        if (workThreads.size() < maxTaskCnt) {
            DownloadTask nextTask = getFirstDownloadTask();
            if (nextTask != null) {
                workThreads.removeElement(this);
                workThread wt = new workThread(nextTask);
                workThreads.add(wt);
                wt.start();
            }
        }
    }

    private class workThread extends Thread {
        /**
         * Volatile so a doStop call from another thread is seen by the run loop.
         */
        private volatile boolean isRunning = false;
        private final DownloadTask task;
        final ContentService contentService;

        private workThread(DownloadTask task) {
            setPriority(Thread.NORM_PRIORITY);

            this.task = task;

            // Each worker builds its own ContentService.
            this.contentService = new ContentService(mContext);

            this.isRunning = true;
        }


        String getBookId() {
            return this.task.getBookId();
        }

        public void doStop() {
            this.isRunning = false;
        }


        @Override
        public void run() {

            // This static call sets the default handler for every thread in the process, not only
            // this worker.
            Thread.setDefaultUncaughtExceptionHandler(ReaderApp.getInstance().getExceptionHandler());

            BookInfo bookInfo = ReaderApp.getInstance().getBookInfoManager().getBookInfoByBookIdOrPath(this.task.bookId);
            // The stop flag is checked before each pair, so stopping takes effect between pairs,
            // never in the middle of one.
            while (this.isRunning && this.task.needDownloadChapters.size() > 0) {
                String[] pair = this.task.needDownloadChapters.remove(0);

                if (pair != null) {
                    long nowTime = System.currentTimeMillis();
                    // Update counts are reset to zero before each progress broadcast, and nothing
                    // is sent while the book info is null.
                    if (nowTime - lastSendMsgDate > 500L && bookInfo != null) {

                        bookInfo.setUpateChapterCountByDate(0);
                        bookInfo.setUdpateChapterCount(0);
                        DownloadManager.this.broadcastMessage(MSG_UPDATE_BOOKITEM, bookInfo);

                    }

                    // Updated for every pair, even when nothing was sent, so a message goes out
                    // only when two consecutive pairs are more than 500 ms apart; e.g. pairs at 0,
                    // 300 and 900 ms send only at 900.
                    lastSendMsgDate = nowTime;
                }
            }
            // The completion toast needs the task to have run to the end without being stopped and
            // with no pairs left.
            if ((this.task != null) && (this.isRunning) && (this.task.getNeedDownloadChapterCount() <= 0) && (bookInfo != null)) {
                bookInfo.setUpateChapterCountByDate(0);
                bookInfo.setUdpateChapterCount(0);
                DownloadManager.this.broadcastMessage(MSG_SHOW_TOAST, "<<" + bookInfo.getBookName() + ">>下载任务完成");
            }

            // The task leaves the map whether it finished or was stopped, so
            // checkBookIsDownloadingById turns false either way.
            synchronized (DownloadManager.this.lockObj) {
                downloadTaskMap.remove(this.task.bookId);
            }

            LogUtil.t("XXX", "downloadmanger broadcastMessage " + (bookInfo == null ? "null" : "xxxx"));

            if (bookInfo != null) {
                bookInfo.setUpateChapterCountByDate(0);
                bookInfo.setUdpateChapterCount(0);
                DownloadManager.this.broadcastMessage(MSG_UPDATE_BOOKITEM, bookInfo);
            }

            // This worker hands its slot to the oldest waiting task, so queued tasks continue
            // without another addDownloadTask call.
            DownloadManager.this.workThreads.removeElement(this);

            // The finishing worker has already left workThreads, so its own task cannot block the
            // search, and the task it ran is no longer in the map.
            DownloadTask nextTask = DownloadManager.this.getFirstDownloadTask();
            if (nextTask != null) {
                workThread wt = new workThread(nextTask);
                DownloadManager.this.workThreads.add(wt);
                wt.start();
            }
        }
    }


    /**
     * Observers run synchronously on the calling thread, which in this class is a worker thread,
     * while both the manager lock and the Vector lock are held.
     */
    public synchronized void broadcastMessage(int msgId, Object obj) {
        synchronized (observers) {
            for (IDownloadMsgCallBack observer : observers) {
                observer.handle(msgId, obj);
            }
        }
    }

    /**
     * True while any worker exists or any task is still queued.
     */
    public boolean isDownloading() {
        synchronized (this.lockObj) {
            boolean has = this.downloadTaskMap.size() > 0;
            return this.workThreads.size() > 0 || has;
        }
    }

    public static class DownloadTask {
        private final String bookId;

        public String getBookId() {
            return this.bookId;
        }


        private ArrayList<String[]> needDownloadChapters = null;

        private final int totalNeedChapterCount;

        public static DownloadTask getNewDownloadTask(String bookId, List<Chapter> chapters) {
            return new DownloadTask(bookId, chapters);
        }

        private DownloadTask(String bookId, List<Chapter> chapters) {
            this.bookId = bookId;

            this.needDownloadChapters = new ArrayList();
            if (chapters != null) {
                for (Chapter chapter : chapters) {
                    this.needDownloadChapters.add(new String[]{chapter.getVolumeId(),
                            chapter.getId()});
                }

            }

            // The total is fixed at construction, so getDownloadedChapterCount is total minus
            // remaining; e.g. 10 chapters with 4 left gives 6.
            this.totalNeedChapterCount = this.needDownloadChapters.size();
        }


        @Override
        public boolean equals(Object o) {
            // Equality depends only on the book id, in line with the map holding one task per
            // book.
            if (o == this) {
                return true;
            }

            if ((o != null) && ((o instanceof DownloadTask))) {
                DownloadTask that = (DownloadTask) o;
                return this.bookId.equals(that.bookId);
            }

            return false;
        }

        public int getNeedDownloadChapterCount() {
            return this.needDownloadChapters.size();
        }


        public int getDownloadedChapterCount() {
            return getTotalNeedChapterCount() - getNeedDownloadChapterCount();
        }

        public int getTotalNeedChapterCount() {
            return this.totalNeedChapterCount;
        }


    }

    /**
     * Returns the oldest entry in the map that no worker is running, or null when there is none.
     */
    public DownloadTask getFirstDownloadTask() {
        DownloadTask t = null;

        synchronized (this.lockObj) {
            Iterator<String> iterator = this.downloadTaskMap.keySet().iterator();

            while (t == null && iterator.hasNext()) {
                String key = iterator.next();
                t = this.downloadTaskMap.get(key);
                // Matches by reference against each worker's task; the while loop stops at the
                // first key whose task no worker holds.
                for (workThread th : new ArrayList<workThread>(workThreads)) {
                    if (th.task == t) {
                        t = null;
                    }
                }
            }
        }

        return t;
    }
}
