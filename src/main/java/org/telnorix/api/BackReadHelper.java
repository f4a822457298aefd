/*
 * Runs a background Looper thread that, when the reader's chapter changes, refreshes the book's
 * directory and checks whether nearby chapters are downloaded. startWork starts the worker and
 * registers a chapter-change listener on the TextReader. The listener posts messages through
 * myHandler, which exists only once the worker has run. Pending messages of the same kind are
 * removed before sending, so bursts collapse into one. stopWork and the worker synchronize on this
 * object, so a stop that comes before the looper exists still makes the worker exit.
 */
package org.telnorix.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.telnorix.TextReader;

/**
 * 阅读界面，处理阅读位置跳转后，去服务器获取章节目录。
 */
public class BackReadHelper {
    /**
     * The public codes reuse values: MSG_ERROR equals MSG_UPDATE_BOOK_DOWNLOAD_INFO and
     * MSG_START_OK equals MSG_FORCE_UPDATE_DIRECTORY.
     */
    private static final int MSG_UPDATE_DIRECTORY = 0x1000;
    private static final int MSG_UPDATE_READ_CHAPTER_ID = MSG_UPDATE_DIRECTORY+1;
    private static final int MSG_UPDATE_BOOK_DOWNLOAD_INFO = MSG_UPDATE_DIRECTORY+2;
    private static final int MSG_FORCE_UPDATE_DIRECTORY = MSG_UPDATE_DIRECTORY + 3;
    public static final int MSG_ERROR = MSG_UPDATE_BOOK_DOWNLOAD_INFO;
    public static final int MSG_START_OK = MSG_FORCE_UPDATE_DIRECTORY;

    /**
     * Window sizes for doReadChapterOnChanged: one chapter before the reading one and three after
     * it.
     */
    private static final int preDownloadChapterMaxCountInPreOrder = 1; // 向前预下载的章节数量
    private static final int preDownloadChapterMaxCountInPostOrder = 3; // 向后预下载章节数量

    private int readingChapterIndex;

    public BackReadHelper(TextReader myReader) {
        this.myReader = myReader;
    }

    private List<Handler> observerList = new ArrayList<Handler>();

    /**
     * Worker body: prepare a looper, publish it under the lock unless stopped, create the handler
     * on it, and loop until stopWork quits it.
     */
    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();

            synchronized (BackReadHelper.this) {
                // stopWork ran before this looper was set, so it could not quit it: do not loop.
                if (workThread != Thread.currentThread()) {
                    return;
                }
                myLooper = Looper.myLooper();
            }

            // myHandler is set only here, after the lock is released; until then both notify
            // methods return false.
            myHandler = new Handler(myLooper) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_UPDATE_DIRECTORY:
                            doUpdateDirectory();
                            break;

                        case MSG_UPDATE_READ_CHAPTER_ID:
                            doReadChapterOnChanged();
                            break;

                        case MSG_UPDATE_BOOK_DOWNLOAD_INFO:
                            // The book id must arrive as a String in msg.obj; any other payload is
                            // ignored.
                            if(null != msg.obj && (msg.obj instanceof String)){
                                String bookId = (String) msg.obj;
                                ReaderApp.getInstance().getBookInfoManager().updateBookDownloadInfo(bookId);
                            }
                            break;
                        case MSG_FORCE_UPDATE_DIRECTORY:
                            doUpdateDirectory(true);
                            break;
                    }
                }
            };

            Looper.loop();
        }
    };

    private Handler myHandler = null;

    private Looper myLooper = null;

    private Thread workThread = null;

    public synchronized void startWork() {

        // Each call creates a new worker, and workThread names the current one, so a worker from
        // an earlier call returns without looping.
        this.workThread = new Thread(this.workRunnable);
        this.workThread.start();

        // 增加阅读Chapter跳转监听
        this.myReader.setChapterChange(new TextReader.ChapterChange() {
            @Override
            public void onChange(int readingChapterIndex) {
                // Written on the listener's thread and read on the worker thread when the message
                // is handled, so a burst of changes is processed with the latest index, not each one.
                BackReadHelper.this.readingChapterIndex = readingChapterIndex;

                // Retries on a separate thread because myHandler may still be null right after
                // startWork: up to 20 tries 50 ms apart, about one second in all, after which the
                // change is dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int max_count = 20;
                        for (int i = 0; i < max_count; i++) {
                            // Returns false while the handler is missing or sendMessage fails,
                            // which triggers another retry.
                            boolean needUpdate = BackReadHelper.this.notifyReadingChapterChanged();
                            if (!needUpdate) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // 通过设定选择章节触发的更新，需要强制更新Chapters
                            BackReadHelper.this.notifyForceUpdateDirectory();
                            break;
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Drops pending normal and forced directory updates so at most one forced update is queued.
     */
    public boolean notifyForceUpdateDirectory() {
        if (this.myHandler != null) {
            this.myHandler.removeMessages(MSG_UPDATE_DIRECTORY);
            this.myHandler.removeMessages(MSG_FORCE_UPDATE_DIRECTORY);
            return this.myHandler.sendMessage(this.myHandler.obtainMessage(MSG_FORCE_UPDATE_DIRECTORY));
        }
        return false;
    }

    /**
     * Replaces any pending chapter-change message; the worker reads readingChapterIndex only when
     * it handles the message.
     */
    public boolean notifyReadingChapterChanged() {
        if (this.myHandler != null) {
            this.myHandler.removeMessages(MSG_UPDATE_READ_CHAPTER_ID);
            return this.myHandler.sendMessage(this.myHandler.obtainMessage(MSG_UPDATE_READ_CHAPTER_ID));
        }
        return false;
    }

    private TextReader myReader;

    private void doUpdateDirectory() {
        doUpdateDirectory(false);
    }

    /**
     * Runs on the worker thread. A failed server update is only logged, and the locally stored
     * directory is still loaded. A missing local directory leaves the reader's chapters unchanged.
     */
    private void doUpdateDirectory(boolean isForceUpdate) {
        if (isForceUpdate || ReaderApp.getInstance().getBookInfoManager().needUpdateDirectory(this.myReader.getReadingBookId())) {
            try {
                ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(this.myReader.getReadingBookId());
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            }

            try {
                List<Volume> volumes = ReaderApp.getInstance().getDirectoryManager().loadDirectoryInVolumes(this.myReader.getReadingBookId());
                if (volumes != null) {
                    this.myReader.setChapters(volumes);
                }
            } catch (LocalDirectoryNotFoundException e) {
                // do nothing;
            }
        }
    }

    /**
     * 处理阅读章节改变信息
     */
    private void doReadChapterOnChanged() {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        // Window runs from one chapter before to three after, e.g. index 10 gives indices 9 to 13;
        // indices with no chapter, such as those past either end, are skipped.
        for (int i = this.readingChapterIndex - preDownloadChapterMaxCountInPreOrder, maxIndex = this.readingChapterIndex + preDownloadChapterMaxCountInPostOrder; i <= maxIndex; i++) {
            Chapter chapter = this.myReader.getChapterByIdx(i);
            if (chapter != null) {
                chapters.add(chapter);
            }
        }
        // A window with no existing chapters starts no download check.
        if (chapters.size() > 0) {
            // Each batch runs on its own thread, so a slow check does not hold up the looper's
            // next message.
            new Thread(new PayAndDownloadChapterRunnable(chapters)).start();
        }
    }

    /**
     * 检查这些章节内容是否已经下载。
     */
    class PayAndDownloadChapterRunnable implements Runnable {
        /**
         * A new list, so later changes to the caller's list do not affect this batch.
         */
        private List<Chapter> chaptersNeedDownload = new ArrayList<Chapter>();

        PayAndDownloadChapterRunnable(List<Chapter> chapters) {
            this.chaptersNeedDownload.addAll(chapters);
        }

        @Override
        public void run() {
            for (Chapter chapter : chaptersNeedDownload) {
                // Checks each chapter by its book, volume and chapter ids.
                Chapter.hasDownload(chapter.getBookId(), chapter.getVolumeId(), chapter.getId());
            }
        }

    }

    /**
     * Quitting the looper ends Looper.loop in the worker. If the looper does not exist yet,
     * clearing workThread makes the worker return before looping.
     */
    public synchronized void stopWork() {
        if (this.myLooper != null) {
            this.myLooper.quit();
        }
        this.observerList.clear();
        this.workThread = null;
    }
}
