package com.zenvario.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the more-settings screen where a native ad's media would show; no ad service runs
 * here, so it stays empty.
 */
public class FbMediaView extends FrameLayout {

	public FbMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
