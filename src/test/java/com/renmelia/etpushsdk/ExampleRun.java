/*
 * Runs the whole flow once against a local registration server and prints what it holds. The app
 * sets its values and uploads, a GCM registration triggers a second upload, and a push message is
 * turned into a notification. Each step waits on the count of ETRequestComplete broadcasts, so the
 * next step starts only after the previous upload has finished.
 */
package com.renmelia.etpushsdk;

import static com.renmelia.etpushsdk.PushPathTest.deliver;
import static com.renmelia.etpushsdk.PushPathTest.uaPush;
import static com.renmelia.etpushsdk.PushPathTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registrationserver.RegistrationServer;

/**
 * The example start: `mvn -q test -Dtest=ExampleRun`. Robolectric creates PushEnabledApplication from
 * the manifest; this plays the integrating app and Google's GCM service against the registration
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 takes a free port, and the etpush.server property points uploads at it.
		RegistrationServer server = new RegistrationServer(0);
		System.setProperty("etpush.server", server.baseUrl());
		AtomicInteger completed = new AtomicInteger();
		// Counts ETRequestComplete broadcasts. The waits below expect 1 after the app's own upload
		// and 2 after the upload that the registration causes.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completed.incrementAndGet();
			}
		}, new IntentFilter("ETRequestComplete"));

		// The app's part: its values, then the first upload.
		ETData data = ETData.sharedETData(app);
		data.setEtAppID("example-app");
		data.setAccessToken("example-token");
		data.setClientID("example-client");
		data.setClientSecret("example-secret");
		data.setEmail("someone@example.com");
		data.addTag("news");
		data.addAttribute("city", "Lyon");
		data.sendToET(app);
		waitFor(() -> completed.get() == 1);

		// GCM's part: a registration, then a message.
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-gcm-token"));
		waitFor(() -> completed.get() == 2);
		deliver(app, uaPush("Your order has shipped", "example-message"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test polls until the shadow NotificationManager holds a notification, rather than
		// reading it right after deliver.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

		System.out.println("Registration held by the server for " + data.getDeviceID() + ":");
		// toString(2) prints the stored JSON with a two-space indent.
		System.out.println(server.registration(data.getDeviceID()).toString(2));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		System.out.println("Notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
		server.stop();
	}
}
