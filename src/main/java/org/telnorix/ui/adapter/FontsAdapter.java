/*
 * Lists downloadable fonts with a preview image and a button per row whose action depends on each
 * Font's download state. For a font not yet downloaded, the button starts a DownLoadFontTask that
 * streams the .ttf from its URL into PathHolder.FONT while a round progress bar fills. The visible
 * pause layout both signals and controls a download, because the copy loop stops as soon as that
 * layout is hidden. For a downloaded font, the button clears the previous selection through
 * closeCheckFontIcon, saves the font's path and name with SharedPreferenceHelper and marks it
 * CHECKED.
 */
package org.telnorix.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvario.reader.R;
import com.zenvario.reader.ui.view.RoundProgressBar;
import com.zenvario.readerapi.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.telnorix.bean.Font;
import org.telnorix.bean.Font.FontDownState;
import org.telnorix.core.PathHolder;
import org.telnorix.data.SharedPreferenceHelper;

public class FontsAdapter extends BaseAdapter{
	
	/**
	 * Set by setImageView; closeCheckFontIcon resets it to the unchecked icon when another font is
	 * chosen.
	 */
	private ImageView iv;
	private Context context;
	private ArrayList<Font> fonts;
	/**
	 * Preview images are indexed by row position, so there must be no more than six fonts.
	 */
	private int[] fontExamples = {R.drawable.uodq,R.drawable.uist,R.drawable.ouioh,R.drawable.uioyy,R.drawable.yuik,R.drawable.uiot};
	private String suffix = ".ttf";
	
	public FontsAdapter(Context context,ArrayList<Font> fonts) {
		this.fonts = fonts;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return fonts.size();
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
		final Font font = fonts.get(position);
		if(convertView==null){
			convertView = View.inflate(context ,R.layout.gdm,null);
			ViewHolder holder = new ViewHolder();
			holder.fontBtn = (ImageView) convertView.findViewById(R.id.font_item_ivbtn);
			holder.pauseLay = (RelativeLayout) convertView.findViewById(R.id.setting_font_pause_lay);
			holder.fontPrb = (RoundProgressBar) convertView.findViewById(R.id.font_item_prob);
			holder.fontExample = (ImageView) convertView.findViewById(R.id.font_item_font_example);
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// NODOWNLOAD shows the download icon, CHECKED the selected icon, and any other state the
		// unchecked icon.
		if(font.getDesc() == FontDownState.NODOWNLOAD){
			holder.fontBtn.setImageResource(R.drawable.cxad);
		}else if(font.getDesc() == FontDownState.CHECKED){
			holder.fontBtn.setImageResource(R.drawable.vcsn);
		}else{
			holder.fontBtn.setImageResource(R.drawable.xvvff);
		}
		holder.fontPrb.setMax(100);
		holder.fontExample.setImageResource(fontExamples[position]);
		holder.fontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(font.getDesc() == FontDownState.NODOWNLOAD){//未下载
					// A hidden pause layout means no download is running for this row, so a tap
					// starts one. A visible one is hidden instead, which ends the running loop at
					// its next check.
					if(holder.pauseLay.getVisibility() != View.VISIBLE){
						holder.fontPrb.invalidate();
						// The task gets the URL and the file name, so a font named "Sans" is
						// written as "Sans.ttf" under PathHolder.FONT.
						new DownLoadFontTask(font,holder.fontPrb,holder.fontBtn,holder.pauseLay).execute(font.getUrl(),font.getName()+suffix);
					}else{//暂停或下载中点击
						holder.pauseLay.setVisibility(View.INVISIBLE);
					}
				}else{//已下载
					//取消之前的选中效果
					closeCheckFontIcon(iv);
					//保存选中字体到sp
					//保存路径
					SharedPreferenceHelper.saveFontTTFPath(context, PathHolder.FONT+font.getName()+suffix);
					//保存名称
					SharedPreferenceHelper.saveFontName(context, font.getName());
					//设置选中字体
					font.setDesc(FontDownState.CHECKED);
					holder.fontBtn.setImageResource(R.drawable.vcsn);
				}
			}
		});
		holder.pauseLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the layout stops the download loop. The partial file is then removed and
				// the font reset, so the redrawn row shows the download icon again.
				if(v.getVisibility() == View.VISIBLE){
					v.setVisibility(View.INVISIBLE);
					//删除未下载完的文件
					FileUtils.deleteFile(PathHolder.FONT+font.getName()+suffix);
					//修改数据
					font.setDesc(FontDownState.NODOWNLOAD);
					FontsAdapter.this.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView fontBtn;
		RelativeLayout pauseLay;
		RoundProgressBar fontPrb;
		ImageView fontExample;
	}
	
	//取消选中效果
	public void closeCheckFontIcon(ImageView iv){
		// Every downloaded font loses its selection by becoming NOCHECK, while NODOWNLOAD fonts
		// keep their state; iv, when set, is reset to the unchecked icon.
		for(int i=0;i < fonts.size(); i++){
			Font f = fonts.get(i);
			if(f.getDesc() != FontDownState.NODOWNLOAD){
				f.setDesc(FontDownState.NOCHECK);
			}
			if(null != iv){
				iv.setImageResource(R.drawable.xvvff);
			}
			
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Downloads one font file off the UI thread and reports percent progress to the row's bar; the
	 * fields hold the row views captured when the task was started.
	 */
	class DownLoadFontTask extends AsyncTask<String, Integer, Boolean>{
		
		private RoundProgressBar pb;
		private ImageView iv; 
		private int progress;
		private Font font;
		private RelativeLayout fontLay;
		private String path;
		public DownLoadFontTask(Font font,RoundProgressBar pb,ImageView iv,RelativeLayout fontLay) {
			this.pb = pb;
			this.iv = iv;
			this.font = font;
			this.fontLay = fontLay;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				//获取文件长度
				int fileLen = conn.getContentLength();
				//获取流
				InputStream is = conn.getInputStream();
				//新建文件和流
				path = PathHolder.FONT+params[1];
				File file = new File(path);
				// Creates the font folder if needed; an existing file is deleted so the stream
				// below writes a fresh one.
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				if(!file.exists()){
					file.createNewFile();
				}else{
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				int len = 0;
				int totalLen = 0;
				byte[] buffer = new byte[1024*4];
				// Keeps copying only while the pause layout is visible, so hiding it ends the copy
				// early with progress below 100. With fileLen 200000 and 50000 bytes read so far,
				// progress is 25.
				do{
					len = is.read(buffer);
					// The final read returns -1 and is still added before the break; reaching the
					// end sets progress to 100. An unknown length (-1) reports 0 until then.
					totalLen += len;
					progress = fileLen > 0 ? (int) (((float)totalLen /fileLen) * 100) : 0;
					publishProgress(progress);
					if(len>0){
						fos.write(buffer, 0, len);
					}else{
						progress = 100;
						break;
					}
				}while(fontLay.getVisibility()==View.VISIBLE);
				fos.flush();
				fos.close();
				is.close();
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			// Showing the pause layout keeps doInBackground's loop running, so it must be visible
			// before the background work starts.
			fontLay.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected  void onPostExecute(Boolean result) {
			fontLay.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.xvvff);
			iv.setVisibility(View.VISIBLE);
			// The new state depends on progress, not result. A copy that reached the end sets
			// progress to 100 and counts as downloaded, while a paused copy stopped at 25 returns
			// the font to NODOWNLOAD.
			if(progress >= 99){
				font.setDesc(FontDownState.HASDOWNLAOD);
			}else{
				font.setDesc(FontDownState.NODOWNLOAD);
			}
			FontsAdapter.this.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the 0 to 100 percent computed in doInBackground, matching the
			// setMax(100) made in getView.
			pb.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
	}
	 
	/**
	 * Registers the icon that closeCheckFontIcon resets.
	 */
	public void setImageView(ImageView iv){
		this.iv = iv;
	}
}
