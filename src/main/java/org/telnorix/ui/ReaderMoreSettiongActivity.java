/*
 * Runs the screen for extra reading preferences: four on/off switches, a group of page-turn
 * animation choices, and a label showing the current font name. Each switch has a boolean field
 * that mirrors its stored preference. onStart reloads those fields and the switch backgrounds from
 * SharedPreferenceHelper, and onClick flips the field, the background and the stored value
 * together. The last chosen page-turn animation is kept separately through sssp under
 * lastReadAnimation, so turning vertical reading off can restore it. Every click or animation
 * change calls setResult with READERMORESETTINGBACKCODE, so the launching activity gets that code
 * back.
 */
package org.telnorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.reader.ui.BaseActivity;
import com.zenvario.reader.ui.view.FbMediaView;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import org.telnorix.data.SharedPreferenceHelper;

public class ReaderMoreSettiongActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private ImageView fullscreenSwitch;

	private ImageView subscribeNotifySwitch;

	private ImageView verticalreadSwitch;

	private ImageView voicectransSwitch;
	
	private SystemSettingSharedPreferencesUtils sssp;

	private RadioButton ainmationNone;

	private RadioButton ainmationSimulation;

	private RadioButton animationPan;

	private RadioButton animationCover;
	
	private RelativeLayout fontLay;
	
	private RadioGroup animationGroup;
	
	private TextView fontName;
	
	/**
	 * These four flags hold the on/off state of each switch. onStart sets them from stored
	 * preferences, and onClick reads them to decide which way to toggle, so they must stay in step
	 * with the backgrounds.
	 */
	private boolean fullChecked = false;

	private boolean voiceChecked = false;

	private boolean verticalPage = false;

	private boolean subscribeNotify = false;
	
	
	/**
	 * Result code handed back through setResult after any change made on this screen.
	 */
	public static final int READERMORESETTINGBACKCODE = 10013;
	
	/**
	 * Key under which sssp stores the animation mode in use before vertical reading was switched
	 * on.
	 */
	private String lastReadAnimation = "lastReadAnimation";
	
	private FbMediaView mediaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sssp must exist before the copy below, because the copy writes through it.
		sssp = new SystemSettingSharedPreferencesUtils(ReaderMoreSettiongActivity.this);
		int mode = SharedPreferenceHelper.getAnimateMode(this);
		// mode 3 is vertical reading; remember only the page-turn animations
		if(mode != 3){
			sssp.putInt(lastReadAnimation, mode);
		}
		setContentView(R.layout.jghay);
		// initView must run before setListener, since the listeners are attached to the views it
		// looks up. onStart also needs these views before it can check a radio button.
		initView();
		setListener();
	}
	
	private void setListener() {
		fullscreenSwitch.setOnClickListener(this);
		subscribeNotifySwitch.setOnClickListener(this);
		verticalreadSwitch.setOnClickListener(this);
		verticalreadSwitch.setOnClickListener(this);
		voicectransSwitch.setOnClickListener(this);
		fontLay.setOnClickListener(this);
		animationGroup.setOnCheckedChangeListener(this);

	}

	private void initView() {
		setTitle(this.getString(R.string.reader_add_more_reading_settings));
		this.setLeftButton(R.drawable.gfdk);
		fullscreenSwitch = (ImageView) findViewById(R.id.reader_moresetting_fullscreen_switch);
		subscribeNotifySwitch = (ImageView) findViewById(R.id.reader_moresetting_subscribe_notify_switch);
		verticalreadSwitch = (ImageView) findViewById(R.id.reader_moresetting_vertical_read_switch);
		voicectransSwitch = (ImageView) findViewById(R.id.reader_moresetting_voicectrans_switch);
		fontLay = (RelativeLayout) findViewById(R.id.rl_morefont_lay);
		animationPan = (RadioButton) findViewById(R.id.reader_more_setting_animation_pan);
		animationCover = (RadioButton) findViewById(R.id.reader_more_setting_animation_cover);
		ainmationSimulation = (RadioButton) findViewById(R.id.reader_more_setting_animation_simulation);
		ainmationNone = (RadioButton) findViewById(R.id.reader_more_setting_animation_none);
		animationGroup = (RadioGroup) findViewById(R.id.reader_more_setting_animation_lay);
		fontName = (TextView) findViewById(R.id.reader_moresetting_fontsize_text);
		mediaView = (FbMediaView) findViewById(R.id.native_ad_media);
	}
	
	

	/**
	 * Each switch case flips its flag, swaps the background and saves the new value. The
	 * background set when turning a switch on is the same one onStart shows for a stored true.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reader_moresetting_fullscreen_switch:
			if(!fullChecked){
				fullscreenSwitch.setBackgroundResource(R.drawable.uytn);
				SharedPreferenceHelper.saveFullScreen(this, true);
				fullChecked = true;
			}else{
				fullChecked = false;
				fullscreenSwitch.setBackgroundResource(R.drawable.utyf);
				SharedPreferenceHelper.saveFullScreen(this, false);
			}
			break;
		case R.id.reader_moresetting_subscribe_notify_switch:
			if(!subscribeNotify){
				subscribeNotify = true;
				subscribeNotifySwitch.setBackgroundResource(R.drawable.uytn);
				SharedPreferenceHelper.saveSubscribeNotify(this, true);
			}else{
				subscribeNotifySwitch.setBackgroundResource(R.drawable.utyf);
				subscribeNotify = false;
				SharedPreferenceHelper.saveSubscribeNotify(this, false);
			}
			break;
		// Turning vertical reading on stores animate mode 3. Turning it off writes back the
		// remembered animation: if cover (2) was last picked, mode 2 is saved again.
		case R.id.reader_moresetting_vertical_read_switch:
			if(verticalPage){
				verticalPage = false;
				verticalreadSwitch.setBackgroundResource(R.drawable.utyf);
				SharedPreferenceHelper.saveVerticlRead(this, false);
				SharedPreferenceHelper.saveAnimateMode(this, sssp.getInt(lastReadAnimation));
			}else{
				verticalPage = true;
				verticalreadSwitch.setBackgroundResource(R.drawable.uytn);
				SharedPreferenceHelper.saveVerticlRead(this, true);
				SharedPreferenceHelper.saveAnimateMode(this, 3);
			}
			
			break;
		case R.id.reader_moresetting_voicectrans_switch:
			if(!voiceChecked){
				voicectransSwitch.setBackgroundResource(R.drawable.uytn);
				SharedPreferenceHelper.saveUseVolumeKey(this, true);
				voiceChecked = true;
			}else{
				voicectransSwitch.setBackgroundResource(R.drawable.utyf);
				SharedPreferenceHelper.saveUseVolumeKey(this, false);
				voiceChecked = false;
			}
			break;
	   default:
		   break;
		}
		// This runs for every click, including the font row, whose id falls through to default
		// without changing anything.
		setResult(READERMORESETTINGBACKCODE);
		
	}

	/**
	 * While vertical reading is on, the choice is only remembered in lastReadAnimation and the
	 * live mode stays 3. The remembered value is applied when the vertical switch is turned off.
	 * Modes used: none 0, simulation 1, cover 2, pan 4.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		boolean hasVerticalRead = SharedPreferenceHelper.getVerticlRead(this);
		switch (checkId) {
		case R.id.reader_more_setting_animation_cover:
			if(!hasVerticalRead){
				SharedPreferenceHelper.saveAnimateMode(this, 2);
			}
			sssp.putInt(lastReadAnimation, 2);
			break;
		case R.id.reader_more_setting_animation_none:
			if(!hasVerticalRead){
				SharedPreferenceHelper.saveAnimateMode(this, 0);
			}
			sssp.putInt(lastReadAnimation, 0);
			break;
		case R.id.reader_more_setting_animation_pan:
			if(!hasVerticalRead){
				SharedPreferenceHelper.saveAnimateMode(this, 4);
			}
			sssp.putInt(lastReadAnimation, 4);
			break;
		case R.id.reader_more_setting_animation_simulation:
			if(!hasVerticalRead){
				SharedPreferenceHelper.saveAnimateMode(this, 1);
			}
			sssp.putInt(lastReadAnimation, 1);
			break;
		default:
			break;
		}
		setResult(READERMORESETTINGBACKCODE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(SharedPreferenceHelper.getVolumeKeyState(this)){
			voiceChecked = true;
			voicectransSwitch.setBackgroundResource(R.drawable.uytn);
		}else{
			voiceChecked = false;
			voicectransSwitch.setBackgroundResource(R.drawable.utyf);
		}
		if(SharedPreferenceHelper.getFullScreenState(this)){
			fullChecked = true;
			fullscreenSwitch.setBackgroundResource(R.drawable.uytn);
		}else{
			fullChecked = false;
			fullscreenSwitch.setBackgroundResource(R.drawable.utyf);
		}
		if(SharedPreferenceHelper.getSubscribeNotify(this)){
			subscribeNotify = true;
			subscribeNotifySwitch.setBackgroundResource(R.drawable.uytn);
		}else{
			subscribeNotify = false;
			subscribeNotifySwitch.setBackgroundResource(R.drawable.utyf);
		}
		if(SharedPreferenceHelper.getVerticlRead(this)){
			verticalPage = true;
			verticalreadSwitch.setBackgroundResource(R.drawable.uytn);
		}else{
			verticalPage = false;
			verticalreadSwitch.setBackgroundResource(R.drawable.utyf);
		}
		// The listener on animationGroup is already attached, so checking a button here can
		// trigger onCheckedChanged, which stores the same mode again and sets the result. A value
		// other than 0, 1, 2 or 4 leaves no button checked.
		int lastAnimation = sssp.getInt(lastReadAnimation);
		switch (lastAnimation) {
		case 0:
			ainmationNone.setChecked(true);
			break;
		case 1:
			ainmationSimulation.setChecked(true);
			break;
		case 2:
			animationCover.setChecked(true);
			break;
		case 4:
			animationPan.setChecked(true);
			break;
		
		}
	}
	@Override
	public void onResume(){
		// Read on every resume, so a font picked on another screen shows when the user returns.
		String fontConfig = SharedPreferenceHelper.getFontName(this);
		fontName.setText(fontConfig);
		super.onResume();
	}
}
