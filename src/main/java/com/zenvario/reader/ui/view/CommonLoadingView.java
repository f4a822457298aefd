/*
 * Loading panel used as progress-dialog content: it inflates the fhing layout into itself and
 * shows an optional message in its title view.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvario.reader.R;

public class CommonLoadingView extends LinearLayout {
	private Context mContext;
	private TextView mTitleName;
	private String msg ="";

	public TextView getmTitleName() {
		return mTitleName;
	}

	public CommonLoadingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CommonLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public CommonLoadingView(Context context,String msg) {
		super(context);
		mContext = context;
		this.msg = msg;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and the
		// title lookup finds them.
		View layout = inflater.inflate(R.layout.fhing, this,true);

		mTitleName = (TextView) layout.findViewById(R.id.txtTitleName);
		initValue();
	}
	
	// 设置提示文字
	private void initValue() {
		// A null or empty message leaves the layout's own text in place; callers can still change
		// it through getmTitleName.
		if(mTitleName != null && (msg != null && !"".equals(msg))) {
			mTitleName.setText(msg);
		}
	}
}
