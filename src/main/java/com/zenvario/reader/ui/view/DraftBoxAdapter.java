/*
 * Backs a list of drafts. Each row shows the draft name, its word count and its last update time.
 * Rows are reused through a holder stored in the view's tag, so the three text views are looked up
 * only when a row is first inflated.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.readerapi.entity.Draft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DraftBoxAdapter extends BaseAdapter{
	private List<Draft> drafts;
	private LayoutInflater mInflater;
	
	public DraftBoxAdapter(Context ctx,List<Draft> drafts) {
		this.drafts = drafts;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return drafts.size();
	}

	@Override
	public Object getItem(int position) {
		return drafts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		Draft draft = drafts.get(position);
		if (convertView == null) {   
			itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.draftbox_item,null);   
			itemHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			itemHolder.wordCount = (TextView) convertView.findViewById(R.id.wordCount);
			itemHolder.datetime = (TextView) convertView.findViewById(R.id.datetime);
			convertView.setTag(itemHolder);  
		}else {   
			itemHolder = (ItemHolder) convertView.getTag();  
		}
		if(draft != null) {
			itemHolder.bookName.setText(draft.getDraftName());
			itemHolder.wordCount.setText("字数:"+draft.getStrWordCount());
			String showUpdateDateTime = "";
			try{
				// The update date is read as an epoch-milliseconds string. A value of 0 shows the
				// current time, and text that does not parse, including null, leaves the time
				// column empty.
				long updateTime = Long.parseLong(draft.getStrUpdateDate());
				long nowLong = System.currentTimeMillis();
				long showTime = 0;
				if(updateTime == 0){
					showTime = nowLong;
				}else{
					showTime = updateTime;
				}
				Date curDate = new Date();  
				curDate.setTime(showTime);
				// The locale is fixed to Chinese, so the yyyy/MM/dd HH:mm pattern renders the same
				// on every device.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINESE);  
				showUpdateDateTime = format.format(showTime);
			}catch (Exception e) {
				e.printStackTrace();
				showUpdateDateTime = "";
			}	
			itemHolder.datetime.setText(showUpdateDateTime);
		}
		return convertView;
	}
	
	private class ItemHolder{
		private TextView bookName;
		private TextView wordCount;
		private TextView datetime;
	}
	
}
