/*
 * Lists a local file's bookmarks, loaded once in the constructor, as rows showing the progress
 * percent and the mark's description. Tapping a row starts TextReaderActivity at that mark's byte
 * offset and finishes the activity hosting the list.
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

import org.telnorix.bean.MarkPointBean;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.ui.CustomActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.utils.StringUtil;

/**
 * Bookmarks of a local file, keyed by its path as TextReader.addBookmark stores them. Uses the
 * bookmark row of BookMarkAdapter with only the mark part shown.
 */
public class LocalBookMarkAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount treats null as an empty list, so the list shows no rows.
	 */
	private MarkPointBean[] marks = null;

	public LocalBookMarkAdapter(Context context, String filePath) {
		this.context = context;
		this.marks = BookMarkManagement.loadBookMarks(filePath);
	}

	@Override
	public int getCount() {
		return marks == null ? 0 : marks.length;
	}

	@Override
	public MarkPointBean getItem(int position) {
		// Positions come from getCount, so they always index marks within range.
		return marks[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sqwem, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.bookmark_item_name);
			vh.nameLay = (RelativeLayout) convertView.findViewById(R.id.bookmark_item_name_lay);
			vh.volumeNameLay = (RelativeLayout) convertView.findViewById(R.id.bookmark_item_volumename_lay);
			convertView.setTag(vh);
		}
		// The holder is read back from the tag for both new and recycled rows.
		vh = (ViewHolder) convertView.getTag();
		// Recycled rows are bound again here, so both visibilities are set on every bind, not only
		// when the row is inflated.
		vh.nameLay.setVisibility(View.VISIBLE);
		vh.volumeNameLay.setVisibility(View.GONE);

		// Captured by the click listener, so each listener keeps the mark from the bind that
		// created it.
		final MarkPointBean mb = marks[position];
		if (mb != null) {
			// Percent in red, then the mark's description on the next line.
			vh.name.setText(Html.fromHtml("<font color=#ff3300>" + StringUtil.getPercent(mb.persent) + "%</font> <br/>" + mb.describe));
			vh.nameLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reader is already open on this file, so only the offset is sent.
					Intent intent = new Intent(context, TextReaderActivity.class);
					Bundle extras = new Bundle();
					extras.putBoolean("fromLocalDirectory", true);
					extras.putInt("fileoffset", mb.offset);
					intent.putExtras(extras);
					context.startActivity(intent);
					((CustomActivity) context).finish();
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		RelativeLayout nameLay;
		RelativeLayout volumeNameLay;
	}
}
