/*
 * Builds a list of splash image items once, at construction, and draws every item on each onDraw.
 * init first reads init.json from GlobalConstants.SPLASH_PATH and uses its images only when the
 * current time falls inside the file's start/end window. It then points basedir at that folder.
 * Any exception on that path, including being outside the window, clears the list and loads
 * splash/splash.json from assets instead, keeping the assets base directory. onDraw hands each
 * item the view size and basedir.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.thirdpart.splash.ImageItem;
import com.zenvario.reader.constant.GlobalConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashView extends View {

	/**
	 * Items keep the JSON array order and are drawn in that order.
	 */
	private Vector<ImageItem> iis = new Vector<ImageItem>();
	private boolean loaded = false;
	private String basedir = "assets://splash/";
	
	
	public FlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	
	}
	
	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}
	
	
	public FlashView(Context context) {
		super(context);
		init();
		
	}
	
	private void init() {
		//先找到SPLASH_PATH中是否存在init.json文件及splash图片
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			InputStream is = new FileInputStream(GlobalConstants.SPLASH_PATH + "init.json");
			byte[] buf = new byte[is.available()];
			is.read(buf);
			is.close();
			
			JSONObject init = new JSONObject(new String(buf,"UTF-8"));
			// A missing start or end defaults to the same past instant, so the current time is
			// after fi and the code falls back to assets.
			String start_time = init.optString("start", "1981-02-23 12:00");
			String finish_time = init.optString("end", "1981-02-23 12:00");
			
			long st = sdf.parse(start_time).getTime();
			long fi = sdf.parse(finish_time).getTime();
			long current_time = System.currentTimeMillis();
			// The window is inclusive: current_time equal to st or fi still passes.
			if(current_time > fi) throw new Exception();
			if(current_time < st) throw new Exception();
			//从SPLASH_PATH文件夹查找
			JSONArray images = init.getJSONArray("images");
			for(int i=0;images != null && i<images.length();i++) {
				ImageItem item = ImageItem.parseImageItem(images.getJSONObject(i));
				if(item != null)
					iis.add(item);
			}
			// Set only after every image parsed, so any failure keeps the assets prefix.
			basedir = "file://"+GlobalConstants.SPLASH_PATH;
		} catch (Exception e) {
			// Drops items added from init.json before the failure, so the two sources never mix.
			iis.removeAllElements();
			try {
				//从asset文件夹里查找
				InputStream is = getContext().getAssets().open("splash/splash.json");
				byte[] buf = new byte[is.available()];
				is.read(buf);
				is.close();
				JSONObject init = new JSONObject(new String(buf,"UTF-8"));
				JSONArray images = init.getJSONArray("images");
				for(int i=0;images != null && i<images.length();i++) {
					ImageItem item = ImageItem.parseImageItem(images.getJSONObject(i));
					if(item != null)
						iis.add(item);
				}
			} catch (Exception exx) {
				// The view keeps whatever items were parsed before this failure, possibly none.
				exx.printStackTrace();
			}
			
		}
	}

	private void prepareMatrixs() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<iis.size();i++){
			iis.get(i).draw(getContext(), canvas, getWidth(), getHeight(), basedir);
		}
	};

}
