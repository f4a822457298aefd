/*
 * Shows a book's table of contents as one flat list in which each Volume is followed by its
 * chapters. getView draws Volume entries as dark header rows. Chapter entries become white rows
 * whose text color and lock icon come from the chapter's desc state, with the chapter being read
 * highlighted. Tapping a chapter row builds a ReadIntent through setChapterIntent, opens
 * TextReaderActivity and finishes the host, which must be a CustomActivity. setbookNameAndID
 * supplies the book identity and current chapter and must be called before chapter rows are drawn.
 */
package org.telnorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.readerapi.entity.BookInfo;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.telnorix.ui.CustomActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.view.Scrollable;

public class DirectioryAdapter extends BaseAdapter implements Scrollable {
	private Context context;
	private List<Object> datas;
	private ShelfBook shelfBook;
	SystemSettingSharedPreferencesUtils sp = null;
	private String bookId;
	private String bookName;
	/**
	 * Compared with each chapter id in getView and dereferenced there, so it must be non-null
	 * whenever a chapter row is shown.
	 */
	private String readingChapterId;
	
	/**
	 * Stores the values that setChapterIntent copies into the ShelfBook and that getView uses to
	 * highlight the current chapter.
	 */
	public void setbookNameAndID(String bookName,String bookId,String chapterId) {
		this.bookId = bookId;
		this.bookName = bookName;
		readingChapterId = chapterId;
	}

	public DirectioryAdapter(Context context, List<Volume> volumes) {
		this.context = context;
		datas = new ArrayList<Object>();
		sp = new SystemSettingSharedPreferencesUtils(context);
		if(volumes!=null){
			// For volumes V1 (c1, c2) and V2 (c3) this yields [V1, c1, c2, V2, c3], so each list
			// position maps directly to one row.
			for(Volume  volume : volumes){
				datas.add(volume);
				datas.addAll(volume.getChapterList());
			}
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = datas.get(position);
		int nextPosition=0;
		if(position == datas.size()-1){
			nextPosition = datas.size()-1;
		}else{
			nextPosition = position+1;
		}
		boolean nextIsVolume = datas.get(nextPosition) instanceof Volume;
		ViewHolder holder = null;
		// Inflates and caches the child views only for fresh rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rtyem, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.directory_item_name);
			holder.volumName = (TextView) convertView
					.findViewById(R.id.directory_item_volumename);
			holder.chapterLine = convertView.findViewById(R.id.directory_item_chapter_line);
			holder.lockImg = (ImageView) convertView.findViewById(R.id.reader_directory_lockimg);
			holder.itemLay = (RelativeLayout) convertView.findViewById(R.id.reader_setting_directory_item_lay);
			holder.nameLay = (RelativeLayout) convertView.findViewById(R.id.directory_item_name_lay);
			holder.volumeNameLay = (RelativeLayout) convertView.findViewById(R.id.directory_item_volumename_lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(item instanceof Volume){
			Volume volume = (Volume) item;
			if(volume!=null){
				holder.itemLay.setBackgroundResource(R.color.book_shelf_item_blackbg);
				holder.volumName.setText(volume.getName());
				holder.nameLay.setVisibility(View.GONE);
				holder.volumeNameLay.setVisibility(View.VISIBLE);
			}
		}else if(item instanceof Chapter){
			Chapter chapter = (Chapter) item;
			String state = chapter.getDesc();
			// desc selects the style: "vip" shows the lock with black text, "vipundownload" the
			// lock with faded alpha20 text, "nodownload" faded text, anything else black text.
			if("vip".equals(state)){
				holder.lockImg.setImageResource(R.drawable.fsdfock);
				holder.name.setTextColor(Color.BLACK);
			}else if("vipundownload".equals(state)){
				holder.lockImg.setImageResource(R.drawable.fsdfock);
				holder.name.setTextColor(context.getResources().getColor(R.color.alpha20));
			}else{
				if("nodownload".equals(state)){
					holder.name.setTextColor(context.getResources().getColor(R.color.alpha20));
				}else{
					holder.name.setTextColor(Color.BLACK);
				}
				// In this branch the lock image is replaced with transparent only for chapters
				// that are not VIP.
				if(!chapter.getIsVIP()){
					holder.lockImg.setImageResource(R.color.transparent);
				}
			}
			// Runs after the state styling, so the current chapter's #ff3300 color overrides it.
			if(readingChapterId.equals(chapter.getId())){
				holder.name.setTextColor(Color.parseColor("#ff3300"));
			}
			// Chapter rows reset the background and visibility because a recycled view may have
			// been a volume header.
			holder.itemLay.setBackgroundResource(R.color.white);
			holder.volumeNameLay.setVisibility(View.GONE);
			holder.nameLay.setVisibility(View.VISIBLE);
			holder.name.setText(chapter.getName());
		}

		// This is set on every row, but volume rows hide nameLay, so only chapter rows can receive
		// the click that casts item to Chapter.
		holder.nameLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Chapter chapter = (Chapter) item;
				if (chapter != null) {
					Intent intent = setChapterIntent(chapter);
					intent.setClass(context, TextReaderActivity.class);
					context.startActivity(intent);
					((CustomActivity) context).finish();
				}
			}
		});
		return convertView;
	}

	/**
	 * Wraps the chapter in a ReadIntent tagged ST_BOOKDIRECTORY, together with a TXT ShelfBook
	 * carrying the stored bookId and bookName. It is stored under "ChapterIntent" with
	 * fromdirectory set. CLEAR_TOP closes activities above an existing instance of the target in
	 * its task; the caller sets the target class.
	 */
	private Intent setChapterIntent(Chapter chapter) {
		ReadIntent readIntent = new ReadIntent();
		readIntent.setChapter(chapter);
		
		readIntent.setSourceType(SOURCE_TYPE.ST_BOOKDIRECTORY);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fresh ShelfBook is built on every tap, so it reflects the latest setbookNameAndID
		// values.
		shelfBook = new ShelfBook(BookInfo.BookType.BookType_TXT);
		shelfBook.setBookId( bookId  );
		shelfBook.setBookName(bookName);
		if ( shelfBook != null ){
			readIntent.setShelfBook(shelfBook);
		}
		 
		bundle.putBoolean("fromdirectory", true);
		bundle.putSerializable("ChapterIntent", readIntent);
		intent.putExtras(bundle);
		return intent;
	}
	
	class ViewHolder {
		TextView volumName;
		RelativeLayout volumeNameLay;
		TextView name;
		RelativeLayout nameLay;
		ImageView lockImg;
		View chapterLine;
		RelativeLayout itemLay;
	}

	/**
	 * A null list leaves the current rows in place and skips the refresh.
	 */
	public void setDataSetChange(List<Volume> volumes) {
		if(volumes!=null){
			datas.clear();
			for(Volume  volume : volumes){
				datas.add(volume);
				datas.addAll(volume.getChapterList());
			}
			this.notifyDataSetChanged();
		}
		
	}

	/**
	 * No indicator text is given for any row.
	 */
	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		return null;
	}

	/**
	 * Scroll positions map one-to-one onto list rows; the group position is ignored.
	 */
	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		return childposition;
	}
}
