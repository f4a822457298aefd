/*
 * Wraps every subclass screen in one shared layout with a top bar (title, left and right controls)
 * and overlays for no network, empty, loading and progress states. onCreate inflates that layout
 * through super.setContentView and caches the bar views. The overridden setContentView then swaps
 * the subclass content into base_container, and the overridden findViewById searches only that
 * container, so bar and overlay views are reached through super.findViewById. Left taps finish the
 * activity, and right taps go to btn_right_click. onCreate must run before the title, button or
 * content setters, because they use fields it assigns.
 */
package com.zenvario.reader.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvario.reader.R;

/**
 * 自定义Activity
 *
 */
public class BaseActivity extends Activity  {
	private LinearLayout container;
	private TextView title;
	private ImageView imgLeft;
	private TextView tvLeft;
	private TextView tvLeft2;
	private ImageView imgRight;
	private Button btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this comes before
		// super.setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 标题栏Activity布局
		 */
		super.setContentView(R.layout.fghml);
		/**
		 "base_container"，通过setContentView替换内置布局
		 */
		container = (LinearLayout) super.findViewById(R.id.base_container);
		
		// These lookups use super.findViewById because the override below only searches the
		// container, where the bar views are not found.
		title = (TextView) super.findViewById(R.id.base_title);
		imgLeft = (ImageView) super.findViewById(R.id.base_btn_left);
		tvLeft = (TextView) super.findViewById(R.id.base_tv_left);
		tvLeft2 = (TextView) super.findViewById(R.id.base_tv_left2);
		imgRight = (ImageView) super.findViewById(R.id.base_btn_right);
		btnRight = (Button) super.findViewById(R.id.base_btn_func);
		// The left image and left text share one handler, so whichever of them is visible gives
		// the same back behaviour.
		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_left_click();
			}
		});
		tvLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_left_click();
			}
		});
		tvLeft2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_left2_click();
			}
		});
		imgRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_right_click();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_right_click();
			}
		});

		// On API 23 and above the second left text is hidden; below that it is shown and finishes
		// the activity when tapped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tvLeft2.setVisibility(View.GONE);
		} else {
			tvLeft2.setVisibility(View.VISIBLE);
		}
	}

	// 设置是否为全屏模式
	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			// 设置全屏
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// 取消全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Only the fullscreen bit is masked out of the current flags, so other window flags
			// stay as they are; FLAG_LAYOUT_NO_LIMITS is then cleared as well.
			attrs
					.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	
	}

	public void setTitleSize(int size) {
		title.setTextSize(size);
	}
	/**
	 此值设置，标题栏是否不显示
	 */
	public void setNotitle(boolean noTitle) {
		super.findViewById(R.id.base_topbar).setVisibility(noTitle ? View.GONE : View.VISIBLE);
	}

	/**
	 * Image and text never show together on the left: the text is always hidden, and imgRes 0
	 * hides the image too, leaving no left control.
	 */
	public void setLeftButton(int imgRes) {
		tvLeft.setVisibility(View.GONE);
		if (imgRes == 0) imgLeft.setVisibility(View.GONE); else {
			imgLeft.setVisibility(View.VISIBLE);
			imgLeft.setImageResource(imgRes);
		}
	}

	/**
	 * A null text hides both left controls; any other text, empty included, shows the text view.
	 */
	public void setLeftButton(String text) {
		imgLeft.setVisibility(View.GONE);
		if (text == null) tvLeft.setVisibility(View.GONE); else {
			tvLeft.setText(text);
			tvLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as the left side: the right text button is always hidden, and 0 hides the image as
	 * well.
	 */
	public void setRightButton(int imgRes) {
		btnRight.setVisibility(View.GONE);
		if (imgRes == 0) imgRight.setVisibility(View.GONE); else {
			imgRight.setVisibility(View.VISIBLE);
			imgRight.setImageResource(imgRes);
		}
	}

	public void setRightButton(String text) {
		imgRight.setVisibility(View.GONE);
		if (text == null) btnRight.setVisibility(View.GONE); else {
			btnRight.setText(text);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	public void btn_left_click() {
		/**
		 "返回"点击时关闭当前Activity
		 */
		finish();
	}

	public void btn_left2_click() {
		/**
		 "返回"点击时关闭当前Activity
		 */
		finish();
	}

	/**
	 * Empty hook reached from both the right image and the right button; tapping them does nothing
	 * until a subclass overrides it.
	 */
	public void btn_right_click() {
	}

	public void showNoNetwork(boolean show) {
		super.findViewById(R.id.base_nonetwork).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpt(boolean show) {
		super.findViewById(R.id.base_empt).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showLoading(boolean show) {
		super.findViewById(R.id.base_loading).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null text hides the loading overlay; otherwise the overlay is shown and its txtTitleName
	 * view gets the text.
	 */
	public void showLoading(String text) {
		if (text == null) {
			super.findViewById(R.id.base_loading).setVisibility(View.GONE);
		} else {
			LinearLayout ll = (LinearLayout) super.findViewById(R.id.base_loading);
			ll.setVisibility(View.VISIBLE);
			// This is the overlay's own lookup, not the activity override, so it finds the label
			// inside base_loading.
			TextView ttv = (TextView) ll.findViewById(R.id.txtTitleName);
			ttv.setText(text);
		}
	}
	public View getTopbar(){
		return super.findViewById(R.id.base_topbar);
	}

	/**
	 * Visibility is changed first, and then the puin or pout animation is started on the same
	 * progress view.
	 */
	public void showProgressbar(boolean show) {
		if (show) {
			Animation an = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.puin);
			super.findViewById(R.id.base_progressbar).setVisibility(View.VISIBLE);
			super.findViewById(R.id.base_progressbar).startAnimation(an);
		} else {
			Animation an = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.pout);
			super.findViewById(R.id.base_progressbar).setVisibility(View.GONE);
			super.findViewById(R.id.base_progressbar).startAnimation(an);
		}
	}

	public boolean isProgressbarShowing() {
		return super.findViewById(R.id.base_progressbar).getVisibility() == View.VISIBLE;
	}

	public boolean isLoadShowing() {
		return super.findViewById(R.id.base_loading).getVisibility() == View.VISIBLE;
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Both setTitle overrides write to the bar's title view instead of the window title.
	 */
	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Any earlier content is removed first, so repeated calls replace the content rather than
		// stack it; inflating with a null parent leaves the new view's layout params to
		// container.addView.
		container.removeAllViews();
		View v = LayoutInflater.from(this).inflate(layoutResID, null);
		container.addView(v);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		container.removeAllViews();
		container.addView(view, params);
	}

	/**
	 * Only views inside the content container are found; bar and overlay ids return null through
	 * this method.
	 */
	@Override
	public View findViewById(int id) {
		return container.findViewById(id);
	}

	private void test() {
		setTitle("我是标题");
		setRightButton("你妹");
	}
}
