package com.zenvario.reader.slidingmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The menu view that a SlidingActivityBase slides in behind its content.
 */
public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
	}
}
