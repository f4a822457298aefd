/*
 * Builds a bookmark list for one book. Bookmarks loaded by book id are matched against the
 * chapters of the given volumes. The flat datas list then mixes volume-name String headers with
 * MarkPointBean rows. getView tells the two apart by type, showing either a dark header row or a
 * bookmark row whose click opens TextReaderActivity at the saved chapter and offset and then
 * finishes the host, which must be a CustomActivity. setDataSetChange reruns the same matching
 * against new volumes, keeping the bookmarks read in the constructor.
 */
package org.telnorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.ui.CustomActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.utils.StringUtil;

public class BookMarkAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Loaded once in the constructor and may be null, in which case datas stays empty. The beans
	 * are shared with the rows, and matching writes their chapter name into them.
	 */
	private MarkPointBean[] marks = null;
	private List<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Each entry is either a volume name String, shown as a header, or a MarkPointBean; getView
	 * branches on this type.
	 */
	private List<Object> datas ;

	public BookMarkAdapter(Context context, String bookid,List<Volume> volumes) {
		this.marks = BookMarkManagement.loadBookMarks(bookid);
		this.context = context;
		datas = new ArrayList<Object>();
		if(volumes!=null){
			chapters.clear();
			// Flattens every volume's chapters into one list so each bookmark can be looked up by
			// chapter id, whatever its volume.
			for(int i = 0; i < volumes.size();i++){
				Volume  volume = volumes.get(i);
				chapters.addAll(volume.getChapterList());
			}
		}
		if (marks != null) {
			// Order follows the bookmark array, not the book. A header is added only the first
			// time its volume name appears, so bookmarks [a1 in A, b1 in B, a2 in A] give ["A",
			// a1, "B", b1, a2], with a2 listed under B's header. Bookmarks whose chapter id
			// matches no chapter are left out.
			for (int i = 0; i < marks.length; i++) {
				for (Iterator iterator = chapters.iterator(); iterator.hasNext();) {
					Chapter chapter = (Chapter) iterator.next();
					if(marks[i].chapterId.equals(chapter.getId())){
						MarkPointBean bean = marks[i];
						bean.setChapterName(chapter.getName());
						if(!datas.contains(chapter.getVolumeName())){
							datas.add(chapter.getVolumeName());
						}
						datas.add(bean);
						// Stops at the first matching chapter, so a bookmark is added at most
						// once.
						break;
					}
				}
			}
		}
		
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MarkPointBean getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object item = datas.get(position);
		int nextPosition=0;
		if(position == datas.size()-1){
			nextPosition = datas.size()-1;
		}else{
			nextPosition = position+1;
		}
		boolean nextIsHeader = datas.get(nextPosition) instanceof String ? true:false;
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sqwem, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.bookmark_item_name);
			vh.volumName = (TextView) convertView.findViewById(R.id.bookmark_item_volumename);
			vh.itemLay = (RelativeLayout) convertView.findViewById(R.id.reader_setting_bookmark_item_lay);
			vh.nameLay = (RelativeLayout) convertView.findViewById(R.id.bookmark_item_name_lay);
			vh.volumeNameLay = (RelativeLayout) convertView.findViewById(R.id.bookmark_item_volumename_lay);
			convertView.setTag(vh);
	 	}
		vh = (ViewHolder) convertView.getTag();
		// Recycled views serve both row kinds, so each branch sets the background and both
		// layouts' visibility explicitly.
		if(item instanceof String){
			String volumname = (String) item;
			vh.itemLay.setBackgroundResource(R.color.book_shelf_item_blackbg);
			vh.volumName.setText(volumname);
			vh.nameLay.setVisibility(View.GONE);
			vh.volumeNameLay.setVisibility(View.VISIBLE);
		}else if(item instanceof MarkPointBean){
			vh.itemLay.setBackgroundResource(0);
			vh.nameLay.setVisibility(View.VISIBLE);
			vh.volumeNameLay.setVisibility(View.GONE);
			final MarkPointBean mb = (MarkPointBean) item;
			if (mb != null) {
				String name = mb.getChapterName();
				if (name != null) {
					// Names longer than 15 characters keep only their first 15, so a 20-character
					// name loses its last 5.
					if (name.length() > 15) {
						name = name.substring(0, 15) ;
					}
				}
				// Rendered as HTML: the chapter name, "--", the percent and "%" in red, then a
				// line break and the bookmark's description.
				vh.name.setText(Html.fromHtml("<font color=#ff3300>"+name+"--"+StringUtil.getPercent(mb.persent)+"%</font> <br/>"+mb.describe));

				vh.nameLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reader receives fromBookMark, the chapter id and the saved offset as
						// fileoffset; the host is then finished, which requires the context to be
						// a CustomActivity.
						Intent intent = new Intent(context, TextReaderActivity.class);
						Bundle extras = new Bundle();
						extras.putBoolean("fromBookMark", true);
						extras.putString("chapterId", mb.chapterId);
						extras.putInt("fileoffset", mb.offset);
						intent.putExtras(extras);
						context.startActivity(intent);
						((CustomActivity) context).finish();
					}
				});
			}
		}
	 	return convertView;
	}
	
	class ViewHolder {
		TextView volumName;
		RelativeLayout volumeNameLay;
		TextView name;
		RelativeLayout nameLay;
		RelativeLayout itemLay;
	 }

	/**
	 * If volumes is null, the previous chapter list is reused. If no bookmarks were loaded, datas
	 * is not cleared. notifyDataSetChanged runs in every case.
	 */
	public void setDataSetChange(List<Volume>  volumes) {
		if(volumes!=null){
			chapters.clear();
			for (int i = 0; i < volumes.size(); i++) {
				Volume  volume = volumes.get(i);
				chapters.addAll(volume.getChapterList());
			}
		}
		if (marks != null) {
			datas.clear();
			for (int i = 0; i < marks.length; i++) {
				for (Iterator iterator = chapters.iterator(); iterator.hasNext();) {
					Chapter chapter = (Chapter) iterator.next();
					if(marks[i].chapterId.equals(chapter.getId())){
						MarkPointBean bean = marks[i];
						bean.setChapterName(chapter.getName());
						if(!datas.contains(chapter.getVolumeName())){
							datas.add(chapter.getVolumeName());
						}
						datas.add(bean);
						break;
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}
}
