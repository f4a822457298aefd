/*
 * Dismisses the dialog and reruns the given FlashActivity's first-run task, which ends by opening
 * the bookshelf.
 */
package com.zenvario.reader.ui;

import android.content.DialogInterface;

class RetryFirstRunListener implements DialogInterface.OnClickListener{
	final FlashActivity activity;
	RetryFirstRunListener(final FlashActivity activity){
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.new FirstRunAsyncTask().execute("");
	}
}
