/*
 * Stand-in for the alternative push client's service manager. No push server is reached:
 * it keeps the notification icon and startService() only logs.
 */
package org.androidpn.client;

import android.content.Context;
import android.util.Log;

public class ServiceManager {

	private static final String TAG = "ServiceManager";

	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		Log.i(TAG, "push client started for " + context.getPackageName() + " (icon " + notificationIcon + "), no server connected");
	}
}
