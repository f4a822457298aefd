package com.zenvario.reader.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvario.reader.ui.FrameActivity;

/**
 * FrameActivity's receiver: "com.refresh.more" clears the tab's message dot, and
 * "com.booshelf.backroot" (Back at the shelf's root) shows the exit prompt.
 */
public class MoreBroadCast extends BroadcastReceiver {

	private FrameActivity frame;

	public MoreBroadCast(FrameActivity frame) {
		this.frame = frame;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.refresh.more".equals(intent.getAction())) {
			frame.setMoreVisible();
		} else if ("com.booshelf.backroot".equals(intent.getAction())) {
			frame.setBackDialog();
		}
	}
}
