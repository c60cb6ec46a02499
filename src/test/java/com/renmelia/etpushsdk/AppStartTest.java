/*
 * Checks that Robolectric starts the manifest's application as PushEnabledApplication, and that
 * start-up leaves the push client running with sound and vibration off, no notification builder,
 * and a non-empty push id.
 */
package com.renmelia.etpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void manifestApplicationTakesOffUrbanAirship() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof PushEnabledApplication);
		assertSame(app, PushEnabledApplication.instance());

		PushManager pushManager = PushManager.shared();
		assertFalse(pushManager.getPreferences().isSoundEnabled());
		assertFalse(pushManager.getPreferences().isVibrateEnabled());
		assertNull(pushManager.getNotificationBuilder());
		// getAPID is read twice, and the second call must return the id stored by the first rather
		// than a new one.
		String apid = pushManager.getAPID();
		assertFalse(apid.isEmpty());
		assertEquals(apid, pushManager.getAPID());
	}
}
