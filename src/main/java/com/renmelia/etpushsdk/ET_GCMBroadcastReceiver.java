package com.renmelia.etpushsdk;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

// Drop-in replacement for the Google GCM broadcast receiver that points
// to the ET intent service.

public class ET_GCMBroadcastReceiver extends GCMBroadcastReceiver {

	// Returning the full-qualified class name.
	@Override
    protected String getGCMIntentServiceClassName(Context context)
	{
		// The GCM library starts the service by this name. It must match the service's fully
		// qualified class name exactly.
		return "com.renmelia.etpushsdk.GCMIntentService";
    }
}
