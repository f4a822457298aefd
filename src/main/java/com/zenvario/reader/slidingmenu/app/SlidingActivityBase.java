/*
 * Declares the calls an activity hosting a SlidingMenu offers: it sets the view behind the content
 * by layout id or view, exposes the menu, and switches between the content, the menu and the
 * secondary menu.
 */
package com.zenvario.reader.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.zenvario.reader.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
	public void setBehindContentView(int id);
	public void setBehindContentView(View v);
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	public SlidingMenu getSlidingMenu();
	public void toggle();
	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();
	public void setSlidingActionBarEnabled(boolean b);
}
