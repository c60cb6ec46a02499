// Stand-in for the old Urban Airship client's UAirship, which no registry serves.
// Only the members this project calls: takeOff starts the client's PushManager for the application.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		PushManager.init(application);
	}
}
