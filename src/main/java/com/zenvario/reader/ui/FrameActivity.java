/*
 * Hosts the reader's main tab screen: a TabHost holding one shelf tab backed by BookShelfActivity,
 * with its indicators repainted on every tab change. Lifecycle callbacks record flags in shared
 * preferences ("tabShow", "appDestory") that the message handler reads back. A MsgService
 * broadcast, or a RECIVERMSG message, inflates a popup shown above the bottom edge. For
 * broadcasts, a scheduled executor later dismisses the popup from the UI thread. The popup,
 * executor and the counters count and umengCount are shared between the receiver, the handler and
 * the two Runnables. Back presses go to the shelf's back handler or open the exit dialog.
 */
package com.zenvario.reader.ui;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.reader.app.IAppicationExit;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.ui.BookShelfActivity.BackHandler;
import com.zenvario.reader.ui.view.CommonDialog;
import com.zenvario.reader.ui.view.MoreBroadCast;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrameActivity extends TabActivity implements OnTabChangeListener,IAppicationExit,Serializable{

	/**
	 * Set to the newest instance in onCreate so other classes can reach the running activity.
	 */
	public static FrameActivity instance = null;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private int defaultIcon = R.drawable.tab_new;
	private boolean bHasUpdate = false;
	private SystemSettingSharedPreferencesUtils m_sssp;
	private boolean writeHasClickedFlag = false;
	private Context mContext;
	private DBUtils dbUtils;
	private SQLiteDatabase dbWriter;
	private SQLiteDatabase dbReader;
	private MoreBroadCast morecast;
	private PopupWindow pop;
	private ScheduledExecutorService executor;
	/**
	 * Broadcasts received since the popup was last dismissed; only the first one shows a popup,
	 * and MyRunonUi resets it to 0.
	 */
	private int count = 0;
	/**
	 * Messages handled by the handler; the popup is shown only while this equals 1, and MyRunonUi
	 * resets it from 1 to 0.
	 */
	private int umengCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gjhract);
		instance = this;
		// Must exist before initView, because onTabChanged reads and writes these preferences.
		m_sssp = new SystemSettingSharedPreferencesUtils(FrameActivity.this);
		morecast = new MoreBroadCast(FrameActivity.this);
		// One receiver instance is registered under two separate filters, one per action.
		registerReceiver(morecast,new IntentFilter("com.refresh.more"));
		registerReceiver(morecast,new IntentFilter("com.booshelf.backroot"));
		bHasUpdate = m_sssp.readBool("isHasNew");
		writeHasClickedFlag = m_sssp.readBool("key_writeHasClickedFlag");
		initView();
		initDB();
		umengPush();
		// When the stored "stopService" flag is true, message display ("openMsg") is switched off.
		boolean stopService = m_sssp.readBool("stopService", false);
		if(stopService){
			m_sssp.saveBool("openMsg", false);
		}
		// Listens for the MsgService action; it is unregistered first thing in onDestroy.
		receiver = new InnerReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvario.reader.ui.view.MsgService");
		registerReceiver(receiver, filter);
	}

	private void initDB(){
		dbUtils = DBUtils.getIntstance(getApplicationContext());
		dbWriter = dbUtils.getWritableDatabase();
		dbReader = dbUtils.getReadableDatabase();
	}
	
	/**
	 * Selects the tab at index 1 and repaints the indicators by calling onTabChanged directly.
	 */
	public void setShuchengSelected(){
		tabHost.setCurrentTab(1);
		onTabChanged("1");
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel, e.g. 60dp at density 2.0 gives
	 * 120.5, which becomes 120.
	 */
	public static int dip2px(Context context,float dpValue) {
        final float  scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
 }
	
	/**
	 * Adds the shelf tab with id 1, so its tag is "1". tabWidget must be assigned before
	 * onTabChanged, which walks its children.
	 */
	public void initView() {
		tabHost = getTabHost();
		/**
		 * 显示
		 */
		setIndicator(R.drawable.bbhelf, R.drawable.bshlight,1, "书架",
				new Intent(FrameActivity.this, BookShelfActivity.class));
		
		tabWidget = tabHost.getTabWidget();
		getIntent().getStringExtra("tab_activity_id");
		tabHost.setCurrentTab(0);
		onTabChanged("1");
		// The listener is attached after the manual repaint, so that first repaint is done
		// explicitly.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent){
	    super.onNewIntent(intent);
	    intent.getStringExtra("tab_activity_id");
	    setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * The id picks the indicator layout (0, 2, or any other value) and becomes the tab tag as a
	 * string, so id 1 gives the tag "1" that onTabChanged and setShuchengSelected use.
	 */
	private void setIndicator(int icon_unselected, int icon_selected,int id, String tabName,
			Intent intent) {
		View tabView;
		if(id == 0){
			tabView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.gfheft, null, true);
		} else if(id ==2){
			tabView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.ghjrght, null, true);
		}else{
			tabView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.dhew, null, true);
		}
		((ImageView) tabView.findViewById(R.id.main_tab_image))
				.setImageResource(icon_unselected);
		((ImageView) tabView.findViewById(R.id.main_tab_image_selected))
				.setImageResource(icon_selected);
		ImageView ivNewIcon = (ImageView) tabView.findViewById(R.id.tab_new);
		
		TextView tvTabName = (TextView) tabView.findViewById(R.id.tabName);
		tvTabName.setText(tabName);
		String id_st = String.valueOf(id);
		TabSpec tabSpecs = tabHost.newTabSpec(id_st).setIndicator(tabView)
				.setContent(intent);
		tabHost.addTab(tabSpecs);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// The indicator at the current tab's position is painted selected.
		int tabcurrent = tabHost.getCurrentTab();
		// Each indicator must be a LinearLayout whose first child holds a FrameLayout (unselected
		// icon at 0, selected icon at 1) followed by the name TextView; any other layout makes
		// these casts throw.
		for(int i = 0; i < tabWidget.getChildCount(); i++){
			LinearLayout childTab = (LinearLayout) tabWidget.getChildAt(i);
			if(i == tabcurrent){
				((FrameLayout)((LinearLayout)childTab.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				((FrameLayout)((LinearLayout)childTab.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
				((TextView)((LinearLayout)childTab.getChildAt(0)).getChildAt(1)).setTextColor(Color.parseColor("#fe5b31"));
			}else{
				((FrameLayout)((LinearLayout)childTab.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				((FrameLayout)((LinearLayout)childTab.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
				
				((TextView)((LinearLayout)childTab.getChildAt(0)).getChildAt(1)).setTextColor(Color.parseColor("#999999"));
			}
		}
		
		/**********如果是阅读器选项卡点击了,需要做通知隐藏*************/
		if(tabId.equals("2")){
			// The flag is stored once tag "2" is chosen, and the field is then re-read so it
			// always mirrors the stored value.
			m_sssp.saveBool("key_writeHasClickedFlag", true);
		}
		writeHasClickedFlag = m_sssp.readBool("key_writeHasClickedFlag");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// "tabShow" is true only between onStart and onStop.
		m_sssp.saveBool("tabShow", false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		m_sssp.saveBool("tabShow", true);
		// "appDestory" is cleared here and set in onDestroy; the handler checks it before building
		// a popup.
		m_sssp.saveBool("appDestory", false);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		m_sssp.saveBool("appDestory", true);
		super.onDestroy();
		// isSupportExit always returns true here, so the process is terminated after
		// super.onDestroy.
		if (this.isSupportExit()) {
			System.exit(0);
			unregisterReceiver(morecast);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Away from the shelf tab (index 0, tag "1"), Back shows the exit dialog and returns to
			// the shelf. On the shelf, it sends message 191 to the shelf's back handler if one is
			// registered.
			if(tabHost.getCurrentTab()!=0){
				long currentMills = SystemClock.elapsedRealtime();
				CommonDialog.showCommonExitAlertDialog(FrameActivity.this, currentMills);
				tabHost.setCurrentTab(0);
				return true;
			} 
			// Back on the shelf is consumed even when no back handler is registered, so the
			// default Back never finishes this activity.
			Message msg = new Message();
			msg.what = 191;
			BackHandler backHandler = ReaderApp.getInstance().getBackhandler();
			if(backHandler!=null){
				backHandler.sendMessage(msg);
			}
			
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return false;
	}
	
	//清楚最后一个tab页面消息提醒上面的小圆点
	public void setMoreVisible(){
		// The indicators are expected to have a FrameLayout root; a cast failure or missing child
		// is caught and printed. Only the dot at index 3 is hidden.
		try {
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				ImageView dot = (ImageView) ((FrameLayout)((LinearLayout) ((FrameLayout) tabWidget
						.getChildAt(i)).getChildAt(1))
						.getChildAt(0)).getChildAt(1);
				if (i == 3) {
					dot.setVisibility(View.GONE);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The only message code the handler acts on.
	 */
	protected static final int RECIVERMSG = 0x000;
	
	private InnerReciver receiver;
	
	private class InnerReciver extends BroadcastReceiver{
		
		private View v;
		private Context mcontext;
		private RelativeLayout rl_booklibray_msgpop;
		private PendingIntent pendingIntent;
		private TextView tv_msgtost;


		/**
		 * count rises on every broadcast, but a popup is built only at count 1. Both extras must
		 * be present, since equals is called on them. An empty title shows the text, an empty text
		 * shows a fixed fallback, otherwise the text. For example, title "A" with text "" gives
		 * the fallback.
		 */
		public void onReceive(Context context, Intent intent) {
			mcontext = context;
			count++;
			if(count<=1){
				String gstitle= intent.getStringExtra("gstitle");
				String gstext= intent.getStringExtra("gstext");

				LayoutInflater inflater = (LayoutInflater) context  
					      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					    v = inflater.inflate(R.layout.msgpop, null);
					    tv_msgtost = (TextView)v.findViewById(R.id.tv_msgtost);
					    if(gstitle.equals("")){
					    	tv_msgtost.setText(gstext);
					    }else if(gstext.equals("")){
					    	
					    	tv_msgtost.setText("有新的消息！");
					    }else{
					    	tv_msgtost.setText(gstext);
					    }
				
				pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int dip2px = FrameActivity.dip2px(mcontext,60);
				// The popup sits 60dp plus 10px above the bottom, e.g. 180 + 10 = 190px at density
				// 3.0.
				pop.showAtLocation(tabHost, Gravity.BOTTOM, 0,dip2px+10);
				// Each popup gets a fresh executor whose task first runs after 3 seconds, then
				// every 3 seconds until shut down.
				executor = Executors.newSingleThreadScheduledExecutor();
				executor.scheduleAtFixedRate(new MyRun(), 3, 3, TimeUnit.SECONDS);
			}
		}
		
	}
	
	private void umengPush() {
	}

	/**
	 * Runs on the executor thread, so dismissing a showing popup is handed to the UI thread. A
	 * popup that is no longer showing is dismissed here and the executor stopped.
	 */
	private class MyRun implements Runnable {
		
		 

		@Override
		public void run() {
			if (pop.isShowing()) {
				FrameActivity.this.runOnUiThread(new MyRunonUi());
			} else {
				pop.dismiss();
				executor.shutdown();
			}
		}

	}
	
	/**
	 * Dismisses on the UI thread and stops the executor. It resets count so the next broadcast
	 * shows a popup again, and resets umengCount from 1 so the handler can show one again.
	 */
	private class MyRunonUi implements Runnable {

		@Override
		public void run() {
			if (pop.isShowing()) {
				pop.dismiss();
				executor.shutdown();
				count = 0;
				if(umengCount == 1){
					umengCount = 0;
				}
			}
		}
	}

	@Override
	public boolean isSupportExit() {
		// Always true, so onDestroy always reaches System.exit.
		return true;
	}

	@Override
	public void setExit(boolean isExit) {
	}
	
	/**
	 * Shows the same exit dialog as Back, stamped with elapsed realtime, but leaves the current
	 * tab unchanged.
	 */
	public void setBackDialog(){
		long currentMills = SystemClock.elapsedRealtime();
		CommonDialog.showCommonExitAlertDialog(FrameActivity.this, currentMills);
	}
	
	private Handler handler = new Handler() {
		
		private View v;
		private RelativeLayout rl_booklibray_msgpop;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With the default true, a missing "appDestory" key counts as destroyed and nothing is
			// shown.
			if(msg.what==RECIVERMSG && !m_sssp.readBool("appDestory",true)){
				umengCount ++ ; 
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()  
					      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					   v = inflater.inflate(R.layout.msgpop, null);
					   TextView tv_msgtost = (TextView)v.findViewById(R.id.tv_msgtost);
					   // Text comes from stored preferences: an empty title shows the text, an
					   // empty text shows the fallback, otherwise the title.
					   if(m_sssp.readStr("umengtitle").equals("")){
						   String umengtext = m_sssp.readStr("umengtext");
						   tv_msgtost.setText(umengtext);
					   }else if(m_sssp.readStr("umengtext").equals("")){
					    	
					    	tv_msgtost.setText("有新的消息！");
					    }else{
					    	String umengtitle = m_sssp.readStr("umengtitle");
							  tv_msgtost.setText(umengtitle);
					    }
				pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				int dip2px = FrameActivity.dip2px(getApplication(), 60);
				// The popup is built on every message but shown only for the first (umengCount 1)
				// until MyRunonUi resets the counter.
				if(umengCount>1){
				}else{
					pop.showAtLocation(tabHost, Gravity.BOTTOM, 0, dip2px+10);
				}
			}
		}
	};
}
