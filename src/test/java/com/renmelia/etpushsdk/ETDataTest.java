/*
 * Exercises ETData's JSON payload, its derived device id, the client-auth JSON and the checks that
 * sendToET makes before an upload. Each test sets the values it reads on the instance from
 * sharedETData, then parses the JSON and compares it field by field.
 */
package com.renmelia.etpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.urbanairship.push.PushManager;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ETDataTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void payloadHoldsTheSetValues() throws Exception {
		ETData data = ETData.sharedETData(app);
		data.setClientID("client-1");
		data.setEtAppID("app-1");
		data.setDeviceToken("token-1");
		data.setEmail("");
		data.setPhone(null);
		data.addTag("news");
		data.addTag("sports");
		data.removeTag("sports");
		data.addAttribute("city", "Lyon");
		data.setTimeZone("0");
		data.setDaylightSavingsTime(true);
		data.setQuietStart("22:00");
		data.setQuietEnd("07:00");
		ETAnalytics.engine().setMessageID("m-1");
		// push_enabled in the payload is expected to come from the stored preference, so the
		// preference is written directly here; ETPush.registerDeviceToken would also start an
		// upload.
		PreferenceManager prefs = new PreferenceManager(app);
		prefs.open();
		prefs.setPreference("push_enabled", "true");
		prefs.close();

		JSONObject json = new JSONObject(data.etDataToJSON());
		assertEquals(data.getDeviceID(), json.getString("deviceid"));
		// The device id is derived on its own and is not the client id set above.
		assertFalse("client-1".equals(json.getString("deviceid")));
		assertEquals("app-1", json.getString("etappid"));
		assertEquals("token-1", json.getString("device_token"));
		// provider_token is expected to be the push client's APID.
		assertEquals(PushManager.shared().getAPID(), json.getString("provider_token"));
		assertTrue(json.getBoolean("push_enabled"));
		// The empty email and the null phone set above must both leave their keys out of the
		// payload, not send empty values.
		assertFalse(json.has("email"));
		assertFalse(json.has("phone"));
		// The time zone set as "0" is expected back padded to four digits, "0000".
		assertEquals("0000", json.getString("timezone"));
		assertTrue(json.getBoolean("dst"));
		assertEquals("22:00", json.getJSONObject("quiettime").getString("begin"));
		assertEquals("07:00", json.getJSONObject("quiettime").getString("end"));
		assertEquals("m-1", json.getString("message_id"));
		// Tags act as added minus removed: news and sports are added, sports is removed, and one
		// tag is left.
		JSONArray tags = json.getJSONArray("tags");
		assertEquals(1, tags.length());
		assertEquals("news", tags.getString(0));
		assertTrue(json.getJSONArray("attributes").toString().contains("{\"key\":\"city\",\"value\":\"Lyon\"}"));

		// A second serialization must still carry the message id, so building the payload does not
		// clear it.
		assertEquals("m-1", new JSONObject(data.etDataToJSON()).getString("message_id"));
	}

	@Test
	public void deviceIdIsTheHashOfAndroidIdAndPackage() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		// The expected id is the MD5 of ANDROID_ID, a hyphen and the package name, written as
		// unsigned hex; BigInteger.toString(16) drops leading zero digits, so the string can be
		// shorter than 32 characters.
		byte[] digest = MessageDigest.getInstance("MD5").digest("abc123-com.renmelia.etpushsdk".getBytes());
		assertEquals(new BigInteger(1, digest).toString(16), ETData.sharedETData(app).uniqueDeviceIdentifier(app));
	}

	@Test
	public void clientAuthAndRequiredValuesForUpload() throws Exception {
		ETData data = ETData.sharedETData(app);
		data.setClientID("client-1");
		data.setClientSecret("secret-1");
		// The client id and secret come back under the camelCase keys clientId and clientSecret.
		JSONObject auth = new JSONObject(data.etClientAuthToJSON());
		assertEquals("client-1", auth.getString("clientId"));
		assertEquals("secret-1", auth.getString("clientSecret"));

		data.setEtAppID(null);
		data.setAccessToken("access-1");
		// A null app id blocks the upload even with an access token set, and sendToET returns
		// false.
		assertFalse(data.sendToET(app));
		data.setEtAppID("app-1");
		data.setAccessToken("");
		// An empty access token blocks it as well, even with an app id set.
		assertFalse(data.sendToET(app));
	}
}
