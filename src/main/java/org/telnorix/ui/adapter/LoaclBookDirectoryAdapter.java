/*
 * Lists the chapter marks of a local text file, loaded through ChapterManagement from its path,
 * with one row per mark showing its description. Tapping a row opens TextReaderActivity at that
 * mark's offset with fromLocalDirectory set, then finishes the host, which must be a
 * CustomActivity. setDataSetChange reloads the marks for a new path and refreshes the list.
 */
package org.telnorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvario.reader.R;

import org.telnorix.bean.MarkPointBean;
import org.telnorix.data.ChapterManagement;
import org.telnorix.ui.CustomActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.view.Scrollable;

public class LoaclBookDirectoryAdapter extends BaseAdapter implements Scrollable {
	private Context mContext;
	private MarkPointBean[] marks = null;

	public LoaclBookDirectoryAdapter(Context context,String filePath) {
		this.mContext = context;
		marks = ChapterManagement.loadChapters(filePath);
	}

	@Override
	public int getCount() {
		// A null marks array shows as an empty list.
		return marks == null? 0:marks.length;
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

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.dfgm, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.loacl_directory_item_name);

			vh.nameLay = (RelativeLayout) convertView
					.findViewById(R.id.loacl_directory_item_name_lay);
			convertView.setTag(vh);
		}
		// Fresh and recycled rows both take their holder from the tag set at inflation.
		vh = (ViewHolder) convertView.getTag();

		final MarkPointBean mpb = marks[position];
		// Null entries are skipped, so their row is not rebound.
		if (mpb != null) {
			vh.name.setText(mpb.describe);
			vh.nameLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 
					Intent intent = new Intent(mContext, TextReaderActivity.class);
					Bundle extras = new Bundle();
					extras.putBoolean("fromLocalDirectory", true);
					// The offset tells the reader where in the file to open; the host is finished
					// right after the launch.
					extras.putInt("fileoffset", mpb.offset);
					intent.putExtras(extras);
					mContext.startActivity(intent);
					((CustomActivity) mContext).finish();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		RelativeLayout nameLay;
	}

	/**
	 * Replaces the whole mark array for the new path before the list redraws.
	 */
	public void setDataSetChange(String filePath) {
		marks = ChapterManagement.loadChapters(filePath);
		notifyDataSetChanged();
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
