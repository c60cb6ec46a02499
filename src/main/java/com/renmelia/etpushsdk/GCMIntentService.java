/*
 * Receives GCM callbacks. Registration events are forwarded to ETPush, and each incoming message
 * is turned into a notification that opens either the configured recipient activity or the app's
 * launch activity. When the push carries Urban Airship extras, the alert text, sound flag and
 * message ID are taken from it.
 */
package com.renmelia.etpushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{
    private static final String TAG = "ET GCM Receiver Service";    
    
    public GCMIntentService() {
        super();
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }   
    
    @Override
    protected void onError(Context context, String errorId) {    
    	Log.e(TAG, "Got an error!"); 
    	Log.e(TAG, context.toString() + errorId.toString() ); 
    }
    
    @Override
    protected void onReceive (Context context, Intent intent) {
    	Log.d(TAG, "GCM On Receive"); 
    }

    @Override
    protected void onMessage(Context context, Intent message) {		    	
    	Log.i(TAG, "Hello from ExactTarget! Message received.");
    	Intent launchIntent = null;
    	
		// A recipient class set on ETPush takes priority; otherwise tapping opens the app's
		// default launch activity.
		if(ETPush.pushManager().notificationRecipientClass() != null )
    	{
    		launchIntent = new Intent(this, ETPush.pushManager().notificationRecipientClass() );
    	}
    	else 
    	{
    		launchIntent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    	}

        // Request code 0 and flags 0 are used for every message, so every notification shares the
        // same PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        Bundle payload = message.getExtras();

        Resources resources = getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent( intent );
        builder.setSmallIcon( R.drawable.icon );      
        builder.setAutoCancel(true);  
              
        // Looks up the host app's "app_name" string resource by name, so the title is the app's
        // own name and not a resource of this library.
        int app_name_id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        String app_name = resources.getString(app_name_id);
        builder.setContentTitle(app_name);        
        
        // Ticker, body text, sound and message ID are set only in this branch; a push without the
        // PUSH_ID extra shows just the icon and title.
        if(payload.get("com.urbanairship.push.PUSH_ID") != null) 
        {
        	Log.d(TAG, "Push came through UA");
        	
        	if( payload.getString("com.urbanairship.push.ALERT") != null )
            {
                // Ticker text and content text after expanding the notification
            	builder.setTicker(payload.getString("com.urbanairship.push.ALERT"));
                builder.setContentText(payload.getString("com.urbanairship.push.ALERT"));
            }
            
            // Any non-null "sound" value picks the system default notification sound; the value
            // itself is not read.
            if( payload.getString("sound") != null )
            {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            
        	// Set the message ID for engagement analytics
            if(payload.getString("_m") != null )
            {
            	// This is stored for the next upload, and cleared once an upload of it succeeds.
            	ETAnalytics.engine().setMessageID(payload.getString("_m"));
            }        	
        }
        else 
        {
        	Log.d(TAG, "Push came through ET/GCM");
        }
                
        // The notification ID is the current time in milliseconds cast to int, so each message
        // gets its own notification unless two arrive within the same millisecond.
        Notification notification = builder.build();
        NotificationManager nm =  (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Show the notification
        nm.notify((int) System.currentTimeMillis(), notification);
        
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	// Hands the new GCM registration ID to ETPush as the device token.
    	ETPush.pushManager().registerDeviceToken(registrationId.toString());
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	ETPush.pushManager().unregisterDeviceToken();
    }
}
