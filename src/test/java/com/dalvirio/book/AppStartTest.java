/*
 * Launches SplashActivity under Robolectric as a new user and checks that the first dialog shown
 * is a RegistrationDialog that is still showing.
 */
package com.dalvirio.book;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;

import app.license.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void newUserAtLauncherSeesRegistrationDialog() {
		// Fails early, with a clear message, if the preferences are not set before the activity
		// starts.
		assertNotNull("MlApp sets the preferences", LicenseManager.prefs);
		// the device's own id, which every real device has
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Index 0 is the first dialog shown in this test, so any dialog shown before the gate
		// would fail the check.
		Dialog dialog = ShadowDialog.getShownDialogs().get(0);
		assertTrue(dialog instanceof RegistrationDialog);
		assertTrue(dialog.isShowing());
	}
}
