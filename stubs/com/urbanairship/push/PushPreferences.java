// Stand-in for the old Urban Airship client's PushPreferences, which no registry serves.
// Only the members this project calls: the sound and vibration flags.
package com.urbanairship.push;

public class PushPreferences {

	private boolean soundEnabled = true;
	private boolean vibrateEnabled = true;

	public synchronized void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public synchronized boolean isSoundEnabled() {
		return soundEnabled;
	}

	public synchronized void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	public synchronized boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
}
