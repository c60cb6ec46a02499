package com.renmelia.etpushsdk;

import android.content.Context;

/**
 * Push state of this install. Push enabled is kept in the .etpush.db preferences, and every change
 * of the device token is uploaded through ETData.
 */
public class ETPush {

	private static final String PREF_PUSH_ENABLED = "push_enabled";

	static private ETPush pushManager;

	private Class<?> notificationRecipientClass;

	private ETPush() {
	}

	/**
	 * Works on PushEnabledApplication.instance(), so the application must have started.
	 */
	public static synchronized ETPush pushManager() {
		if( pushManager == null )
		{
			pushManager = new ETPush();
		}
		return pushManager;
	}

	public boolean isPushEnabled() {
		return "true".equals(getPreference(PREF_PUSH_ENABLED));
	}

	public void registerDeviceToken(String deviceToken) {
		updateRegistration(deviceToken, "true");
	}

	public void unregisterDeviceToken() {
		updateRegistration(null, "false");
	}

	/**
	 * The class a notification opens; null means the app's launch activity.
	 */
	public synchronized Class<?> notificationRecipientClass() {
		return notificationRecipientClass;
	}

	public synchronized void setNotificationRecipientClass(Class<?> recipientClass) {
		notificationRecipientClass = recipientClass;
	}

	private void updateRegistration(String deviceToken, String pushEnabled) {
		Context context = PushEnabledApplication.instance();
		ETData.sharedETData(context).setDeviceToken(deviceToken);
		setPreference(PREF_PUSH_ENABLED, pushEnabled);
		ETData.sharedETData(context).sendToET(context);
	}

	private String getPreference(String key) {
		PreferenceManager prefs = new PreferenceManager(PushEnabledApplication.instance());
		prefs.open();
		String value = prefs.getPreference(key);
		prefs.close();
		return value;
	}

	private void setPreference(String key, String value) {
		PreferenceManager prefs = new PreferenceManager(PushEnabledApplication.instance());
		prefs.open();
		prefs.setPreference(key, value);
		prefs.close();
	}
}
