/*
 * Drives the push path from end to end against a local registration server: uploads, failures,
 * offline handling, GCM registration and unregistration, and message notifications. A receiver
 * records the ETRequest* broadcasts in order, and the tests compare that list. The static helpers
 * play GCM and Android: deliver broadcasts an intent and runs the service it started, uaPush
 * builds a message intent, and waitFor polls while pumping the main looper. ExampleRun reuses all
 * three.
 */
package com.renmelia.etpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registrationserver.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushPathTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
	private RegistrationServer server;
	private ETData data;

	@Before
	public void setUp() throws Exception {
		server = new RegistrationServer(0);
		// Points uploads at this test's fresh server; tearDown clears the property and stops the
		// server.
		System.setProperty("etpush.server", server.baseUrl());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "ETRequestStarted", "ETRequestComplete", "ETRequestFailed", "ETRequestNoData" }) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		data = ETData.sharedETData(app);
		// An app id and a non-empty access token are both needed before sendToET will upload.
		data.setEtAppID("app-1");
		data.setAccessToken("access-1");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("etpush.server");
		// The recipient class lives in the ETPush singleton, so it is reset to null here to keep
		// it from carrying over to other tests.
		ETPush.pushManager().setNotificationRecipientClass(null);
	}

	@Test
	public void uploadReachesTheServer() throws Exception {
		// A non-ASCII email checks that the body reaches the server unchanged, since the server
		// decodes it as UTF-8.
		data.setEmail("zoë.王@example.com");
		assertTrue(data.sendToET(app));
		waitFor(() -> broadcasts.size() == 2);
		assertEquals(Arrays.asList("ETRequestStarted", "ETRequestComplete"), broadcasts);
		assertEquals("zoë.王@example.com", server.registration(data.getDeviceID()).getString("email"));
	}

	@Test
	public void unreachableServerFails() throws Exception {
		// With the server stopped first, sendToET still returns true, and the failure is reported
		// afterwards by an ETRequestFailed broadcast.
		server.stop();
		assertTrue(data.sendToET(app));
		waitFor(() -> broadcasts.size() == 2);
		assertEquals(Arrays.asList("ETRequestStarted", "ETRequestFailed"), broadcasts);
	}

	@Test
	public void offlineSendsNothingAndNoPayloadSaysSo() throws Exception {
		// With no active network, sendToET still returns true, but no request reaches the server
		// and no broadcast at all is expected, not even ETRequestStarted.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(data.sendToET(app));
		// A fixed sleep is used instead of waitFor because the expected outcome is that nothing
		// happens.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcasts.isEmpty());
		assertEquals(null, server.registration(data.getDeviceID()));

		// A null payload on its own is expected to give only ETRequestNoData.
		new ETDataConnector().sendUpdate(app, data.etClientAuthToJSON(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ETRequestNoData"), broadcasts);
	}

	@Test
	public void registrationAndUnregistrationReachTheServer() throws Exception {
		// A registration id from GCM is expected to upload the token with push_enabled true. The
		// unregistration below must remove the token and set push_enabled false.
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-1"));
		waitFor(() -> broadcasts.contains("ETRequestComplete"));
		JSONObject registration = server.registration(data.getDeviceID());
		assertEquals("gcm-1", registration.getString("device_token"));
		assertTrue(registration.getBoolean("push_enabled"));

		// The list is cleared so that the next wait sees only the unregistration's upload.
		broadcasts.clear();
		deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "gcm-1"));
		waitFor(() -> broadcasts.contains("ETRequestComplete"));
		registration = server.registration(data.getDeviceID());
		assertFalse(registration.has("device_token"));
		assertFalse(registration.getBoolean("push_enabled"));
	}

	@Test
	public void messagePostsNotificationThatOpensTheRecipient() throws Exception {
		// With a recipient class set, the notification's content intent must target that class
		// instead of the launch activity.
		ETPush.pushManager().setNotificationRecipientClass(Activity.class);
		deliver(app, uaPush("Hello there", "m-7"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The title is expected to be the app name, and the alert text becomes the content text.
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("Hello there", shadowOf(notification).getContentText());
		assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Receiving the message is expected to store its _m extra as the message id of the next
		// payload.
		assertEquals("m-7", new JSONObject(data.etDataToJSON()).getString("message_id"));
	}

	// A push sent through UA, as GCM delivers it.
	static Intent uaPush(String alert, String messageId) {
		// The alert text goes in the push client's ALERT extra and the message id in _m.
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("com.urbanairship.push.PUSH_ID", "push-1")
				.putExtra("com.urbanairship.push.ALERT", alert)
				.putExtra("sound", "default")
				.putExtra("_m", messageId);
	}

	// Sends the intent as GCM would, then runs the service that the receiver started, as Android would.
	@SuppressWarnings("unchecked")
	static void deliver(Application app, Intent intent) throws Exception {
		// The broadcast reaches the manifest's GCM receiver only once the main looper runs, and
		// the receiver starts a service rather than running it.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services instead of running them, so the started intent is
		// read back and its service is built and started by hand; if nothing was started, the next
		// line throws.
		Intent started = shadowOf(app).getNextStartedService();
		Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 seconds, and idles the main looper each round
		// so posted broadcasts get delivered; the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
