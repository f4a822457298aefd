/*
 * Listens for Wi-Fi and connectivity broadcasts but returns at once while the account is logged
 * in.
 */
package com.zenvario.reader.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenvario.reader.app.ReaderApp;

public class NetWorkBraodCastReciver extends BroadcastReceiver {

	private Context mContext;
	
	public NetWorkBraodCastReciver(Context context){
		this.mContext = context;
	}
	
	/**
	 * A no-argument constructor is what the system uses when it creates the receiver from the
	 * manifest.
	 */
	public NetWorkBraodCastReciver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ReaderApp.getInstance().getAccountUtil().isLogined()) {
			return;
		}

		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
		}

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The state is read from the broadcast's network-info extra, not from the
			// ConnectivityManager fetched above.
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			// Only a CONNECTED state goes on to the login check.
			if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
				ReaderApp.getInstance().getAccountUtil().isLogined();
			}
		}
	}
}
