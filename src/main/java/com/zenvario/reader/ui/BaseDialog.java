/*
 * Builds a custom dialog from a shared layout and configures it through chained setters that each
 * return the same instance. The constructor creates the dialog with the MessageDialog style,
 * replaces its window attributes, inflates the root layout, and makes it full width, cancelable
 * and closable by an outside touch. Title, message, either text buttons or image buttons, and an
 * optional custom view in dialog_container are set on root, then show() displays it. Button
 * listeners get the wrapped Dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the buttons do not
 * dismiss the dialog themselves.
 */
package com.zenvario.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvario.reader.R;

public class BaseDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout root;
	private LinearLayout dialog_container;
	public BaseDialog(Context context) {
		this.context = context;
	
		dialog = new Dialog(context,R.style.MessageDialog);
		Window window = dialog.getWindow();
		// A fresh LayoutParams replaces the window's attributes as a whole, with x at 0 and y at
		// the screen height in pixels, for example 1920 on a 1080 by 1920 display.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(context);
		lp.x = 0; // 新位置X坐标
		lp.y =wh[1] ; // 新位置Y坐标
		
		window.setAttributes(lp);
		root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ghog, null);
		
		dialog_container = (LinearLayout) root.findViewById(R.id.dialog_container);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Runs after setContentView and sets the window to match the parent width and wrap its
		// content height.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Returns the default display size as [width, height] in pixels; only the height is used here.
	 */
	private int[] getDeviceWH(Context context) {
		int[] wh = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		wh[0] = dm.widthPixels;
		wh[1] = dm.heightPixels;
		return wh;
	}
	public BaseDialog setTitle(String title) {
		// A null title hides both the title and its divider line; a non-null title shows both.
		if (title == null) {
			root.findViewById(R.id.title).setVisibility(View.GONE);
			root.findViewById(R.id.title_line).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.title).setVisibility(View.VISIBLE);
			root.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.title)).setText(title);
		}
		return this;
	}
	/**
	 * Only the title view is toggled here; title_line keeps whatever visibility it already had.
	 */
	public BaseDialog setNoTitle(boolean noTitle) {
		root.findViewById(R.id.title).setVisibility(noTitle ? View.GONE : View.VISIBLE);
		return this;
	}
	public BaseDialog setMessage(String text) {
		((TextView) root.findViewById(R.id.message)).setText(text);
		return this;
	}
	/**
	 * The text is parsed as HTML, and gravity is applied to the message view as a Gravity value.
	 */
	public BaseDialog setHtmlMessage(String text, int gravity) {
		((TextView) root.findViewById(R.id.message)).setText(Html.fromHtml(text));
		((TextView) root.findViewById(R.id.message)).setGravity(gravity);
		return this;
	}
	public BaseDialog setNegativeButtonTextColor(int color){
		((Button) root.findViewById(R.id.btn_left)).setTextColor(color);
		return this;
	}

	
	/**
	 * Hides both image buttons before showing the right text button, so text and image buttons are
	 * not shown together.
	 */
	public BaseDialog setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
		hiddenImageButton();
		root.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button) root.findViewById(R.id.btn_right)).setText(text);
		root.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null listener the tap does nothing and the dialog stays open.
				if (listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return this;
	}
	/**
	 * Image variant: hides both text buttons, then shows the right image button.
	 */
	public BaseDialog setPositiveButton(final DialogInterface.OnClickListener listener) {
		hiddenButton();
		root.findViewById(R.id.btn_right_img).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_right_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return this;
	}
	public BaseDialog setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
		hiddenImageButton();
		// The split line is shown only when a negative button is set, so a dialog with only a
		// positive button has no divider.
		root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
		((Button) root.findViewById(R.id.btn_left)).setText(text);
		root.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		return this;
	}
	public BaseDialog setNegativeButton(final DialogInterface.OnClickListener listener) {
		hiddenButton();
		root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left_img).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});

		return this;
	}
	/**
	 * Sets each text button to GONE only if it is currently VISIBLE; a button that is INVISIBLE
	 * stays INVISIBLE.
	 */
	public void hiddenButton() {
		if (root.findViewById(R.id.btn_left).getVisibility()==View.VISIBLE) {
			root.findViewById(R.id.btn_left).setVisibility(View.GONE);
		}
		if (root.findViewById(R.id.btn_right).getVisibility()==View.VISIBLE) {
			root.findViewById(R.id.btn_right).setVisibility(View.GONE);
		}
	}
	public void hiddenImageButton() {
		if (root.findViewById(R.id.btn_left_img).getVisibility()==View.VISIBLE) {
			root.findViewById(R.id.btn_left_img).setVisibility(View.GONE);
		}
		if (root.findViewById(R.id.btn_right_img).getVisibility()==View.VISIBLE) {
			root.findViewById(R.id.btn_right_img).setVisibility(View.GONE);
		}
	}
	public BaseDialog setIcon(int id) {
		return this;
	}

	/**
	 * Whatever dialog_container held before is removed, so only the latest view is shown.
	 */
	public BaseDialog setView(View view) {
		dialog_container.removeAllViews();
		dialog_container.addView(view);
		return this;
	}

	public BaseDialog show() {
		dialog.show();
		return this;
	}

	public BaseDialog dismiss() {
		dialog.dismiss();
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public BaseDialog setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		// A null listener is ignored, so any listener set earlier stays in place.
		if (onCancelListener != null && dialog != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
		return this;
	}

}
