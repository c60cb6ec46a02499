/*
 * Checks the preference store's open, set, get and close cycle. A missing key reads as an empty
 * string, every overwrite returns true, and values survive closing and reopening.
 */
package com.renmelia.etpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

	@Test
	public void setReadUpdateAndMissing() {
		PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
		prefs.open();
		assertEquals("", prefs.getPreference("color"));
		assertTrue(prefs.setPreference("color", "blue"));
		assertTrue(prefs.setPreference("color", "red"));
		// Setting an empty string or null first must not stop a later set of the same key from
		// succeeding and being read back.
		prefs.setPreference("note", "");
		assertTrue(prefs.setPreference("note", "kept"));
		prefs.setPreference("size", null);
		assertTrue(prefs.setPreference("size", "large"));
		prefs.close();

		prefs.open();
		assertEquals("red", prefs.getPreference("color"));
		assertEquals("kept", prefs.getPreference("note"));
		assertEquals("large", prefs.getPreference("size"));
		prefs.close();
	}
}
