/*
 * Holds one process-wide record of this device's push registration and profile data, and sends it
 * to the ET registration endpoint. sharedETData lazily builds the single instance, which hashes a
 * device ID at construction; callers then fill fields through setters and the tag and attribute
 * methods. sendToET refreshes the provider token from Urban Airship, checks the required fields
 * and hands two JSON strings, client credentials and device data, to ETDataConnector for an
 * asynchronous upload. Every instance method is synchronized on the instance, so a JSON snapshot
 * is never built while another thread is halfway through changing a field.
 */
package com.renmelia.etpushsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETData {

	private final String TAG = "[ET] Data";
	
	// Required auth and dao objects
	private String deviceID;
	private String clientID;
	private String clientSecret;
	
	// Optional System objects
	private String platform;
	private String platformVersion;
	
	private String etAppID;
	
	// Explicitly set by integration partner
	private String deviceToken;
	/**
	 * Overwritten with the Urban Airship APID on each sendToET call, so a value set by hand does
	 * not last until the next send.
	 */
	private String providerToken; // UA Token
	private String deviceAlias; // UA Alias (User Alias)
	private String email;
	private String phone;
	
	private String subscriberKey;
	/**
	 * Starts at 0, so etDataToJSON sends "badge":0 unless this is set; any negative value leaves
	 * the badge out.
	 */
	private int badgeCount;
	private String timeZone;
	/**
	 * A Boolean rather than a boolean so that null can mean "not set", which leaves "dst" out of
	 * the JSON.
	 */
	private Boolean daylightSavingsTime;
	private String quietStart;
	private String quietEnd;
	private HashSet<String> tagsSet;
	private HashMap<String, String> attributes = new HashMap<String, String>();	
	
	// Engagement Metrics
	private int secondsInApp;
	private String messageID;
	
	// OAuth Token Data
	private String accessToken;

	/**
	 * The single instance, created on the first sharedETData call under the class lock.
	 */
	static private ETData etData;
	
	// Private constructor utilized by sharedETData.
	private ETData(Context c) {

		tagsSet = new HashSet<String>();
		
		this.setPlatform("Android");
		this.setPlatformVersion(Build.VERSION.RELEASE);	
		// Computed once, so the ID stays the same for this instance however often data is sent.
		this.deviceID = uniqueDeviceIdentifier(c);
	}

	/**
	 * Returns true as soon as the upload is handed to ETDataConnector, which runs it on a
	 * background task, so true does not mean the server accepted it. Only etAppID, deviceID and
	 * accessToken are checked here; clientID and clientSecret may be empty.
	 */
	public synchronized Boolean sendToET(Context c) 
	{
		this.setProviderToken(PushManager.shared().getAPID());
		
		if( (etAppID != null && !"".equals(etAppID)) && (deviceID != null && !"".equals(deviceID)) && (accessToken != null && !"".equals(accessToken)) )
		{
			ETDataConnector etdc = new ETDataConnector();
			etdc.sendUpdate(c, etClientAuthToJSON(), etDataToJSON());
			return true;
		}
		else
		{
			Log.d("ETData:sendToET", "Required data missing");
			return false;
		}
	}
	
	/**
	 * The Context from the first call is the one used to derive the device ID; contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized ETData sharedETData(Context c) {
		if( etData != null ) 
		{
			return etData;
		}
		etData = new ETData(c);
		
		return etData;
	}
	
	/**
	 * Null and empty tags are ignored, and because tags are kept in a set, adding the same tag
	 * twice keeps one copy.
	 */
	public synchronized void addTag(String tag) 
	{
		if(tag != null && !"".equals(tag)) {
			tagsSet.add(tag);
		}
	}
	
	public synchronized void removeTag(String tag)
	{
		if(tag != null && !"".equals(tag)) {
			tagsSet.remove(tag);
		}
	}
	
	/**
	 * A pair is stored only if both the key and the value are non-empty, so an attribute cannot be
	 * set to an empty value; use removeAttribute to drop it. Putting an existing key replaces its
	 * value.
	 */
	public synchronized void addAttribute(String keyName, String keyValue)
	{
		if(keyName != null && keyValue != null && !"".equals(keyName) && !"".equals(keyValue) )
		{
			attributes.put(keyName, keyValue);
		}
	}
	
	public synchronized void removeAttribute(String keyName)
	{
		if(keyName != null && !"".equals(keyName)) {
			attributes.remove(keyName);
		}
	}
	
	public synchronized String etDataToJSON() {
		try {
			JSONObject jsonData = new JSONObject();
			// Included on every call, unlike most fields, which are left out when empty.
			jsonData.put("push_enabled", ETPush.pushManager().isPushEnabled());
			// Set device ID
			if(deviceID != null && !"".equals(deviceID)) {
				jsonData.put("deviceid", deviceID);
			}
			// Set app ID
			if(etAppID != null && !"".equals(etAppID)) {
				jsonData.put("etappid", etAppID);
			}
			// Set device Token
			if(deviceToken != null && !"".equals(deviceToken)) {
				jsonData.put("device_token", deviceToken);
			}			
			
			// Always set the UA Token
			jsonData.put("provider_token", PushManager.shared().getAPID());
			
			// Set device Alias if it was set
			if(deviceAlias != null && !"".equals(deviceAlias)) {
				jsonData.put("device_alias", deviceAlias);
			}
			// Set platform
			if(platform != null && !"".equals(platform)) {
				jsonData.put("platform", platform);
			}
			// Set platform version
			if(platformVersion != null && !"".equals(platformVersion)) {
				jsonData.put("platform_version", platformVersion);
			}
			// Set email
			if(email != null && !"".equals(email)) {
				jsonData.put("email", email);
			}
			// Set phone
			if(phone != null && !"".equals(phone)) {
				jsonData.put("phone", phone);
			}			
			// Set badge count
			if(badgeCount > -1) {
				jsonData.put("badge", badgeCount);
			}
			// Set subscriberKey
			if(subscriberKey != null && !"".equals(subscriberKey)) {
				jsonData.put("subscriberKey", subscriberKey);
			}
			// Set timeZone
			if(timeZone != null && !"".equals(timeZone)) {				
				// Preprocess weird TZ's
				if(timeZone.equals("0") ) {
					jsonData.put("timezone", "0000");
				}
				else {
					jsonData.put("timezone", timeZone);
				}
			}
			// Set DST
			if(daylightSavingsTime != null) {
				jsonData.put("dst", daylightSavingsTime);
			}	
						
			// Set quiet time
			if( (quietStart != null && !"".equals(quietStart)) && (quietEnd != null && !"".equals(quietEnd)) ) 
			{
				HashMap<String, String> qt = new HashMap<String, String>();
				qt.put("begin", quietStart);
				qt.put("end", quietEnd);
				
				jsonData.put("quiettime", new JSONObject(qt));
			}
			
			// Set message ID for engagement analytics	
			if( ETAnalytics.engine().getMessageID() != null && !"".equals(ETAnalytics.engine().getMessageID())) 
			{
				// ETDataConnector clears the message ID once the upload succeeds
				jsonData.put("message_id", ETAnalytics.engine().getMessageID());
			}		
			
			// Set time in app for engagement analytics
			if( secondsInApp > 0) 
			{
				jsonData.put("seconds_in_app", secondsInApp);
			}
			
			// Set tags
			if( tagsSet != null && !tagsSet.isEmpty() ) 
			{
				// The array follows HashSet iteration order, not the order in which tags were
				// added.
				JSONArray tags = new JSONArray(tagsSet);
				jsonData.put("tags", tags);
			}

			// Set attributes
			if( attributes != null && !attributes.isEmpty() ) 
			{
				// Each entry becomes its own object, so {color=red} is sent as
				// [{"key":"color","value":"red"}].
				Set<Map.Entry<String, String>> entries = attributes.entrySet();
				JSONArray attribs = new JSONArray();
								
				for (Map.Entry<String, String> entry : entries) {

				    JSONObject attrib = new JSONObject();
				    attrib.put("key", entry.getKey());
				    attrib.put("value", entry.getValue());
				    
				    attribs.put(attrib);
				}
				
				jsonData.put("attributes", attribs);
			}
			
			return jsonData.toString();			

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null from a failed build makes ETDataConnector.sendUpdate treat the data as missing and
		// broadcast ETRequestNoData.
		return null;
	}
	
	/**
	 * Returns "{}" when neither the ID nor the secret is set; sendUpdate accepts that because it
	 * only rejects null or empty strings.
	 */
	public synchronized String etClientAuthToJSON() {
		try {

			JSONObject jsonData = new JSONObject();
			
			// Set Client ID
			if(clientID != null && !"".equals(clientID)) {
				jsonData.put("clientId", clientID);
			}
			// Set Client Secret ID
			if(clientSecret != null && !"".equals(clientSecret)) {
				jsonData.put("clientSecret", clientSecret);
			}
			
			return jsonData.toString();			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Hashes the ANDROID_ID setting joined to the package name, so the same device gives a
	 * different ID in each app. Returns "" if anything throws, and an empty ID makes sendToET
	 * refuse to send.
	 */
	public synchronized String uniqueDeviceIdentifier(Context c) {

		String hashedID = "";
		
		try {

			String preHashString = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + c.getApplicationContext().getPackageName();
			hashedID = this.md5(preHashString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hashedID;
	}

	/**
	 * Returns "" if the digest fails. The input is encoded with the platform default charset.
	 */
	public synchronized String md5(String id) {

		String idHash = "";
		
		try {
			
			MessageDigest idDigest = MessageDigest.getInstance("MD5");
			byte[] idBytes = id.getBytes();

			idDigest.update(idBytes, 0, idBytes.length);
			// Signum 1 keeps the number positive so no minus sign appears, but leading zero digits
			// are dropped: a digest starting with byte 0x0a yields a string starting with "a", and
			// the result may be shorter than 32 characters.
			idHash = new BigInteger(1, idDigest.digest()).toString(16);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return idHash;
	}	
	
	public synchronized String getDeviceID() {
		return deviceID;
	}

	public synchronized void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public synchronized String getClientID() {
		return clientID;
	}

	public synchronized void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public synchronized String getClientSecret() {
		return clientSecret;
	}

	public synchronized void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public synchronized String getPlatform() {
		return platform;
	}

	public synchronized void setPlatform(String platform) {
		this.platform = platform;
	}

	public synchronized String getPlatformVersion() {
		return platformVersion;
	}

	public synchronized void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public synchronized String getEtAppID() {
		return etAppID;
	}

	public synchronized void setEtAppID(String etAppID) {
		this.etAppID = etAppID;
	}

	public synchronized String getDeviceToken() {
		return deviceToken;
	}

	public synchronized void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public synchronized String getDeviceAlias() {
		return deviceAlias;
	}

	public synchronized void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public synchronized String getEmail() {
		return email;
	}

	public synchronized void setEmail(String email) {
		this.email = email;
	}

	public synchronized String getPhone() {
		return phone;
	}

	public synchronized void setPhone(String phone) {
		this.phone = phone;
	}

	public synchronized int getBadgeCount() {
		return badgeCount;
	}

	public synchronized void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public synchronized String getTimeZone() {
		return timeZone;
	}

	public synchronized void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public synchronized String getQuietStart() {
		return quietStart;
	}
	
	public synchronized void setQuietStart(String quietStart) {
		this.quietStart = quietStart;
	}
	
	public synchronized String getQuietEnd() {
		return quietEnd;
	}
	
	public synchronized void setQuietEnd(String quietEnd) {
		this.quietEnd = quietEnd;
	}

	/**
	 * Returns the live set, not a copy, so changes made through it skip this class's null and
	 * empty checks and its locking.
	 */
	public synchronized HashSet<String> getTagsSet() {
		return tagsSet;
	}

	public synchronized void setTagsSet(HashSet<String> tagsSet) {
		this.tagsSet = tagsSet;
	}

	/**
	 * Returns the live map, not a copy, with the same effect as getTagsSet.
	 */
	public synchronized HashMap<String, String> getAttributes() {
		return attributes;
	}

	public synchronized void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public synchronized Boolean getDaylightSavingsTime() {
		return daylightSavingsTime;
	}

	public synchronized void setDaylightSavingsTime(Boolean daylightSavingsTime) {
		this.daylightSavingsTime = daylightSavingsTime;
	}

	public synchronized String getProviderToken() {
		return providerToken;
	}

	public synchronized void setProviderToken(String providerToken) {
		this.providerToken = providerToken;
	}

	public synchronized int getSecondsInApp() {
		return secondsInApp;
	}

	public synchronized void setSecondsInApp(int secondsInApp) {
		this.secondsInApp = secondsInApp;
	}

	public synchronized String getMessageID() {
		return messageID;
	}

	public synchronized void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	/**
	 * Required by sendToET; ETDataConnector reads it again from the singleton when the request is
	 * actually sent.
	 */
	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized String getSubscriberKey() {
		return subscriberKey;
	}

	public synchronized void setSubscriberKey(String subscriberKey) {
		this.subscriberKey = subscriberKey;
	}	

}
