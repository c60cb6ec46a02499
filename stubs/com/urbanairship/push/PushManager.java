// Stand-in for the old Urban Airship client's PushManager, which no registry serves.
// Only the members this project calls. The APID is this install's push id: a random UUID made on
// first use and kept in the application's SharedPreferences, so it stays the same across starts.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static PushManager shared;

	private final Context context;
	private final PushPreferences preferences = new PushPreferences();
	private Object notificationBuilder;

	private PushManager(Context context) {
		this.context = context;
	}

	/** Called by UAirship.takeOff. */
	public static synchronized void init(Context context) {
		shared = new PushManager(context);
	}

	/** The manager that UAirship.takeOff made; null before takeOff. */
	public static synchronized PushManager shared() {
		return shared;
	}

	public synchronized String getAPID() {
		SharedPreferences prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
		String apid = prefs.getString("apid", null);
		if (apid == null) {
			apid = UUID.randomUUID().toString();
			prefs.edit().putString("apid", apid).commit();
		}
		return apid;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	/** null: the client builds no notifications of its own. */
	public synchronized void setNotificationBuilder(Object builder) {
		notificationBuilder = builder;
	}

	public synchronized Object getNotificationBuilder() {
		return notificationBuilder;
	}
}
