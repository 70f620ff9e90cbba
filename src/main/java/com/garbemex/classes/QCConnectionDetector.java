/*
 * Reports whether the system's active network exists and is connected, asking ConnectivityManager
 * through the Context it was given.
 */
package com.garbemex.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active network connection.
 */
public class QCConnectionDetector {

	private Context _context;

	public QCConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectedToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
