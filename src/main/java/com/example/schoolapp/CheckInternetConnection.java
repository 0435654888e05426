/*
 * Wraps a Context to ask the system ConnectivityManager whether an active network exists and is
 * connected.
 */
package com.example.schoolapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class CheckInternetConnection {

	private Context context;

	public CheckInternetConnection(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network the call gives null, so the answer is false rather than an
		// exception.
		return info != null && info.isConnected();
	}
}
