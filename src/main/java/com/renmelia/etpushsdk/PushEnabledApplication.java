/*
 * Starts Urban Airship when the app process is created, using the default config options, and
 * keeps a static reference to the Application.
 */
package com.renmelia.etpushsdk;

import android.app.Application;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public class PushEnabledApplication extends Application {

    private static final String TAG = "[ET] PushEnabledApplication";
     
    private static PushEnabledApplication instance;
     
    @Override
    public void onCreate() {
        instance = this;
            
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        UAirship.takeOff(this, options);
                
        // Disable any sounds or state changes by default. 
        PushPreferences prefs = PushManager.shared().getPreferences();
        // Sound and vibration are turned off in Urban Airship's own preferences; GCMIntentService
        // picks a sound itself for each message.
        prefs.setSoundEnabled(false);
        prefs.setVibrateEnabled(false);
        
        // No UA notification builder; notifications are built elsewhere.
        PushManager.shared().setNotificationBuilder(null);
    }
         
    /**
     * Returns null until onCreate has run.
     */
    public static PushEnabledApplication instance() {
        return instance;
    }     
}
