/*
 * Stand-in for the push service's client registration. No push service is reached: register()
 * makes a registration id once, keeps it for later launches, and hands it to the app's push
 * intent service the way a registration reply arrives (a REGISTRATION intent carrying
 * "registration_id").
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(PROPERTY_REG_ID, null);
		if (registrationId == null) {
			registrationId = "standin-" + UUID.randomUUID();
			preferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			return;
		}
		intent.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}
}
