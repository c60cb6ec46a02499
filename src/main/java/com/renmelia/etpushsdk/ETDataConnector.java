package com.renmelia.etpushsdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts ETData's app payload in the background and reports progress through local broadcasts:
 * ETRequestStarted, ETRequestComplete, ETRequestFailed and ETRequestNoData.
 */
public class ETDataConnector {

	/**
	 * params[0] is the auth JSON and params[1] is the app JSON. Only params[1] is posted.
	 */
	private class UpdateETTask extends AsyncTask<String, Void, Integer> {
		
		private Context currentContext;
		
		public UpdateETTask(Context c) {
			currentContext = c;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// Stays 0 when an exception occurs before any status line is read.
			int sCode = 0;
			HttpClient httpClient = null;
			
			try {
				
		        // Broadcast: ET Request Started
		        Intent rsIntent = new Intent("ETRequestStarted");
		        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(rsIntent);				
				
				// Send the data to ET!
				Log.d("ETDataConnector", "UpdateETTask: Sending data..." );
				
			    httpClient = new DefaultHttpClient();
			    // The access token is read from the singleton at send time, not when the task was
			    // queued. It goes out as a query parameter and again in X-ET-TOKEN. The system property
			    // etpush.server (scheme, host and port) points the upload at another server.
			    HttpPost etPost = new HttpPost(System.getProperty("etpush.server", "https://consumer.exacttargetapis.com") + "/device/v1/registration?access_token=" + ETData.sharedETData(currentContext).getAccessToken() );

			    etPost.setEntity(new StringEntity(params[1], "UTF-8"));    
			    
			    etPost.setHeader("Accept", "application/json");
			    etPost.setHeader("Content-type", "application/json");		    
			    etPost.setHeader("User-Agent",  generateUserAgent() );
			    etPost.setHeader("X-ET-TOKEN", ETData.sharedETData(currentContext).getAccessToken() );
			    
			    HttpResponse etPostResponse = httpClient.execute(etPost);
			    
			    sCode = etPostResponse.getStatusLine().getStatusCode();
			    
			    Log.d("ETDataConnector", "ETPostResponse:StatusCode: " + sCode);
			    
			    // Broadcast request status to an enclosing activity if one exists
			    if( (sCode == HttpStatus.SC_OK) || (sCode == HttpStatus.SC_CREATED) ) {
			        
			        // Clear the uploaded message ID unless a newer one has come in meanwhile
			        if( new JSONObject(params[1]).optString("message_id").equals(ETAnalytics.engine().getMessageID()) ) {
			        	ETAnalytics.engine().setMessageID("");
			        }
			        Intent sIntent = new Intent("ETRequestComplete");
			        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(sIntent);			    	
			    }
			    else {
			        Intent fIntent = new Intent("ETRequestFailed");
			        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(fIntent);
			    }

			    HttpEntity etResponseEntity = etPostResponse.getEntity();
			    // Reading the body consumes the entity. It is used only for logging.
			    Log.d("ETDataConnector", "ETPostResponse: " + EntityUtils.toString(etResponseEntity));			
				
				Log.d("ETDataConnector", "UpdateETTask: doInBackground done." );
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				// Broadcast that the operation failed
		        Intent rfIntent = new Intent("ETRequestFailed");
		        LocalBroadcastManager.getInstance(currentContext).sendBroadcast(rfIntent);					
			} finally {
				if( httpClient != null ) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return sCode;
		}

		@SuppressWarnings("unused")
		protected void onProgressUpdate() {
			Log.d("ETDataConnector", "UpdateETTask: onProgressUpdate executing..." );
		}

		@Override
		protected void onPostExecute(Integer sCode) {
	     
			Log.d("ETDataConnector", "UpdateETTask: onPostExecute executing..." );
		}
	}
		
	private AsyncTask<String, Void, Integer> updateETTask;

	public ETDataConnector() {
		super();
	}

	
	/**
	 * A null or empty JSON string means ETData failed to build one, and only that case broadcasts
	 * ETRequestNoData. Going offline only logs, so listeners get no broadcast.
	 */
	public void sendUpdate(Context c, String authData, String appData) {
		
		// If all data is present for registration
		if( (authData != null && !"".equals(authData)) && (appData != null && !"".equals(appData)) ) 
		{
			// If a network is available
			if( isOnline(c) )
			{
				updateETTask = new UpdateETTask(c);
				updateETTask.execute(authData, appData);
			}
			else
			{
				Log.d("ETDataConnector", "SendUpdate: Network not available");
			}
		}
		// Missing required data for token. 
		else
		{
			Log.d("ETDataConnector", "SendUpdate: Missing required data");
			
	        Intent intent = new Intent("ETRequestNoData");
	        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);			
		}
	}
	
	public boolean isOnline(Context c) {
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			isConnected = true;
		}

		return isConnected;
	}	
	
	private String generateUserAgent() {
		return "ETPushSDK/2.0.0 (Android)";
	}
	
}
