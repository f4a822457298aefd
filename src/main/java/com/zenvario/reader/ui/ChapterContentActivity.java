/*
 * Shows a book's directory as one scrollable list in which each volume header is followed by its
 * chapters, marks chapters the account may not read with a lock, and opens the reader on a tapped
 * chapter. When online, MyChapterTask first refreshes the stored directory. Either way,
 * GetRemoteChapterList then loads it off the main thread into volumes, drops one volume by name
 * and marks each chapter free or unfree. Each step posts to mHanlder, which on the main thread
 * flattens volumes into datas and binds or refreshes DirectoryAdapter.
 */
package com.zenvario.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.ExpiredDateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.telnorix.ui.TextReaderActivity;
import org.telnorix.view.QuickScroll;
import org.telnorix.view.Scrollable;

public class ChapterContentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView directory;
    private QuickScroll qs;
    private DirectoryAdapter directioryAdapter;
    /**
     * Flat rows for the list, Volume and Chapter objects mixed. DirectoryAdapter holds this same
     * list object, so refilling it and calling notifyDataSetChanged shows the new rows.
     */
    private List<Object> datas;
    private ShelfBook shelfBook;
    /**
     * Written by GetRemoteChapterList on a background thread and read by setAdapterData on the
     * main thread.
     */
    private List<Volume> volumes;
    private MyChapterTask task;
    private String bookId;
    private String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhct);

        // The launching intent must carry a ShelfBook under its class name; without it, getBookId
        // below throws a NullPointerException.
        shelfBook = (ShelfBook) this.getIntent().getSerializableExtra(ShelfBook.class.getName());
        bookId = shelfBook.getBookId();
        bookName = shelfBook.getBookName();

        // When online, the directory is refreshed first and MyChapterTask builds the list once
        // that is done, even if it failed. When offline, the list is built from the locally
        // stored directory.
        if (AndroidUtils.isOnline(this)) {
            initData();
        } else {
            initLay();
            getData();
        }
    }

    private void initData() {
        // A task cancelled here does not get onPostExecute, so only the new task goes on to build
        // the list.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new MyChapterTask();
        task.execute(bookId);
    }

    private void getData() {//在网络上获取章节列表
        // A fresh list for each load; setAdapterData fills it once volumes are ready.
        datas = new ArrayList<>();
        setTitle(bookName);
        // initLay must have run before this, since the handler messages it triggers update the
        // list and scroller views that initLay looks up.
        new GetRemoteChapterList().execute(bookId);
    }

    private void initLay() {
        directory = (ListView) findViewById(R.id.chaptercontent_chapterlist);
        qs = (QuickScroll) findViewById(R.id.quickscroll);
    }



    /**
     * 动态检查程序是否需要修改章节信息，需要则进行相应修改。目前使用于vip分卷判断是否免费。
     */
    private Volume dynamicBuildChapterList(Volume srcVolume) {
        // Marks chapters in place and returns the same volume. A chapter flagged not free becomes
        // free only when an account exists, is monthly, and its expiry is at or after the system
        // time, so an expiry equal to the system time still counts as free. The desc set below,
        // "free" or "unfree", is what getView reads to show the lock.
        for (Chapter chapter : srcVolume.getChapterList()) {
            boolean isFreeChapterList = chapter.isFree();
            if (!isFreeChapterList) {//是否免费标志位false，检查是否用户已经购买了包月
                Account n_account = ReaderApp.getInstance().getAccountUtil().getAccount();
                if (n_account != null) {
                    boolean isMonthlyMy = n_account.isMonthly();//获取包月状态
                    if (isMonthlyMy) {//包月
                        if (n_account.getExpiredDate() >= ExpiredDateUtil.getSystemTime(this)) {
                            isFreeChapterList = true;
                        } else {
                            isFreeChapterList = false;
                        }
                    }
                }
                // Rewrites the flag as the string "true" or "false", so a monthly grant is stored
                // on the chapter itself.
                chapter.setIsFree(String.valueOf(isFreeChapterList));
            }
            if (isFreeChapterList) {
                chapter.setDesc("free");
            } else {
                chapter.setDesc("unfree");
            }
        }
        return srcVolume;
    }

    /**
     * Loads the stored directory into volumes off the main thread and always reports true; the
     * list changes only through mHanlder messages.
     */
    private class GetRemoteChapterList extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading("目录加载中...");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Reset before loading, so if the stored directory is not found, volumes stays this
            // empty list rather than null.
            ChapterContentActivity.this.volumes = new ArrayList<Volume>();
            String directoryId = params[0];
//安全起见这里判断本地是否存在目录文件，不存在的话强制更新。
            if (!ReaderApp.getInstance().getDirectoryManager().ifVolumesDirectoryExist(directoryId)) {
                if (AndroidUtils.isOnline(ChapterContentActivity.this)) {
                    try {
                        // A failed update is only logged, and loading goes on.
                        ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(directoryId);
                    } catch (ErrorMsgException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // A copy the main thread can walk while this thread drops and marks volumes; the
                // cached list stays as it was.
                volumes = new CopyOnWriteArrayList<Volume>(ReaderApp.getInstance().getDirectoryManager().loadDirectoryInVolumes(directoryId));
            } catch (LocalDirectoryNotFoundException e) {
                e.printStackTrace();
            }
            if (volumes != null) {
                for (int i = 0; i < volumes.size(); i++) {
                    Volume volume = volumes.get(i);
                    // Drops the volume with this fixed name. The i-- makes the next pass read the
                    // index the following volume slid into: in [A, X, B], removing X at 1 brings i
                    // back to 0 and then to 1, which is now B.
                    if (volume.getName().equals("作品相关")) {
                        volumes.remove(volume);
                        i--;
                    } else {
                        // One message per kept volume, so the list grows on screen while later
                        // volumes are still being marked.
                        dynamicBuildChapterList(ChapterContentActivity.this.volumes.get(i));
                        mHanlder.sendEmptyMessage(0);
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isLoadShowing()) {
                showLoading(false);
            }
            // A final refresh also covers a directory with no kept volumes, where the loop sent
            // nothing.
            mHanlder.sendEmptyMessage(0);
            super.onPostExecute(result);
        }

    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread.
     * The message code is ignored, and every message hides the loading view and rebuilds the rows.
     */
    Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isLoadShowing()) {
                ChapterContentActivity.this.showLoading(false);
            }
            myUpdateView();
        }
    };

    public void myUpdateView() {
        setAdapterData();
        // The first refresh creates the adapter and wires the quick scroller to it; later ones
        // only notify the same adapter.
        if (directioryAdapter == null) {
            directioryAdapter = new DirectoryAdapter(this, datas);
            directory.setAdapter(directioryAdapter);
            qs.init(3, directory, directioryAdapter, 1);
            qs.setHandlebarColor(Color.parseColor("#ff3300"), Color.parseColor("#ff3300"), Color.parseColor("#ff3300"));
        } else {
            directioryAdapter.notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView chapterLine, lockImg;
        RelativeLayout nameLay, volumeNameLay;
        TextView name, volumName;
    }

    class DirectoryAdapter extends BaseAdapter implements Scrollable {

        boolean isVolums = false;
        private Context context;
        private List<Object> datas;

        public DirectoryAdapter(Context context, List<Object> datas) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Object item = datas.get(position);
            int nextPosition;
            // The last row compares with itself, so a chapter in the last row keeps its divider;
            // elsewhere the divider hides when the next row is a volume header. With rows [V1, c1,
            // c2, V2, c3], c2's line is hidden and c3's is shown.
            if (position == datas.size() - 1) {
                nextPosition = datas.size() - 1;

            } else {
                nextPosition = position + 1;
            }
            boolean nextIsChapter = datas.get(nextPosition) instanceof Volume ? false : true;
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.dfsgm, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.out_directory_item_name);
                viewHolder.volumName = (TextView) convertView.findViewById(R.id.out_directory_item_volumename);
                viewHolder.chapterLine = (ImageView) convertView.findViewById(R.id.out_directory_item_chapter_line);
                viewHolder.lockImg = (ImageView) convertView.findViewById(R.id.out_reader_directory_lockimg);
                viewHolder.nameLay = (RelativeLayout) convertView.findViewById(R.id.out_directory_item_name_lay);
                viewHolder.volumeNameLay = (RelativeLayout) convertView.findViewById(R.id.out_directory_item_volumename_lay);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();

            // Recycled views move between volume and chapter rows, so each branch sets the
            // visibility of both layouts.
            if (item instanceof Volume) {
                Volume volum = (Volume) item;
                if (volum != null) {
                    isVolums = true;
                    viewHolder.volumName.setText(volum.getName());
                    viewHolder.nameLay.setVisibility(View.GONE);
                    viewHolder.volumeNameLay.setVisibility(View.VISIBLE);
                }
            } else if (item instanceof Chapter) {
                if (!nextIsChapter) {
                    viewHolder.chapterLine.setVisibility(View.GONE);
                } else {
                    viewHolder.chapterLine.setVisibility(View.VISIBLE);
                }
                Chapter chapter = (Chapter) item;
                // Only chapters marked "unfree" by dynamicBuildChapterList show the lock. Others
                // get a transparent image, so a lock left on a recycled view does not stay
                // visible.
                if ("unfree".equals(chapter.getDesc())) {
                    viewHolder.lockImg.setImageResource(R.drawable.fsdfock);
                } else {
                    viewHolder.lockImg.setImageResource(R.color.transparent);
                }
                isVolums = false;
                viewHolder.volumeNameLay.setVisibility(View.GONE);
                viewHolder.nameLay.setVisibility(View.VISIBLE);
                viewHolder.name.setText(chapter.getName());
            }
            // The listener sits on the chapter layout, which volume rows hide. It is replaced on
            // every bind, so it always acts on the item now shown in this view.
            viewHolder.nameLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // decide by the clicked row itself, not by the last row bound
                    if (!(item instanceof Volume)) {
                        Chapter chapter = (Chapter) item;
                        if (chapter != null) {
                            final Intent readIntent = setChapterIntent(chapter);
                            readIntent.setClass(context, TextReaderActivity.class);
                            startActivity(readIntent);
                            ChapterContentActivity.this.finish();
                        }
                    } else {
                        Toast.makeText(context, "请重新选择章节信息！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getScrollPosition(int childposition, int groupposition) {
            return childposition;
        }

        @Override
        public String getIndicatorForPosition(int childposition, int groupposition) {
            return null;
        }
    }

    /**
     * Flattens volumes into datas, each volume followed by its chapters: V1 with c1 and c2, and V2
     * with c3, give [V1, c1, c2, V2, c3]. When volumes is null, datas is left as it was.
     */
    void setAdapterData() {
        if (volumes != null) {
            datas.clear();
            for (Volume volum : volumes) {
                datas.add(volum);
                datas.addAll(volum.getChapterList());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * 设置章节intent的跳转参数
     */
    private Intent setChapterIntent(Chapter chapter) {
        // Packs the chapter, the directory source type and, when present, the shelf book into a
        // serializable ReadIntent. The caller sets the target class.
        ReadIntent intent = new ReadIntent();
        intent.setChapter(chapter);
        intent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
        // 跳转页面准备
        Bundle mBundle = new Bundle();
        Intent readIntent = new Intent();
        // The two flags are distinct bits, so adding them gives the same value as combining them
        // with OR.
        readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (shelfBook != null) {
            intent.setShelfBook(shelfBook);
        }
        mBundle.putBoolean("fromdirectory", true);
        mBundle.putSerializable("ChapterIntent", intent);
        readIntent.putExtras(mBundle);
        return readIntent;

    }

    private class MyChapterTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading(true);
            super.onPreExecute();
        }

        /**
         * Only an ErrorMsgException gives false. The list is then built from the locally stored
         * directory all the same.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String bookId = params[0];
                ReaderApp.getInstance().getDirectoryManager().updateDirectoryById(bookId);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showLoading(false);
            // The views are looked up only now, after the refresh, because the handler messages
            // that getData triggers need them.
            initLay();
            getData();
        }
    }

}
