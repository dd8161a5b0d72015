/*
 * Drives the key dialog from the gate. Each test launches SplashActivity as a new user with a
 * fixed ANDROID_ID and no trial files, then finds dialogs by scanning ShadowDialog's shown list
 * from newest to oldest. The tests check the device code shown and that OK is enabled only at
 * exactly ten characters. They also check that two wrong keys each reopen a fresh key dialog,
 * while a third wrong key finishes the launcher.
 */
package com.dalvirio.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import app.license.LicenseManager;

import com.telnedex.menge.book.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The key dialog behind the gate's "enter key" button. No valid key is made here. */
@RunWith(RobolectricTestRunner.class)
public class GateKeyTest {
	/**
	 * Title of the result dialog after a refused key, compared exactly as written.
	 */
	static final String NOT_ACTIVATED = "\u12a0\u120d\u1270\u12a8\u1348\u1270\u121d";
	static final String WRONG_KEY = "0000000000"; // each form the gate takes holds 2644, 8260 or 5826, or starts with a non-zero digit
	Application app;
	SplashActivity splash;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		SplashActivity.skipSplash = false;
		// The trial files are deleted before launch, so each test starts as a new user whichever
		// test ran before it.
		GateLaunchTest.removeTrialFiles(); // a new user: no trial state left from elsewhere
		splash = GateLaunchTest.launch(app);
	}

	ShortCodeDialog openKeyDialog() {
		GateLaunchTest.gate().findViewById(R.id.enter_key_btn).performClick();
		return keyDialog();
	}

	/**
	 * Searches newest first and counts only a showing ShortCodeDialog, so after Try Again this
	 * finds the reopened dialog, not the dismissed one; it returns null when none is showing.
	 */
	static ShortCodeDialog keyDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof ShortCodeDialog && shown.get(i).isShowing())
				return (ShortCodeDialog) shown.get(i);
		return null;
	}

	static TextView field(ShortCodeDialog dialog) {
		return (TextView) dialog.findViewById(R.id.keyInputEdit1);
	}

	@Test
	public void keyDialogShowsTheDeviceCodeAndTakesOkOnlyAtTenCharacters() {
		ShortCodeDialog dialog = openKeyDialog();
		assertEquals(LicenseManager.getDeviceCode(splash), ((TextView) dialog.findViewById(R.id.deviceIds)).getText().toString());
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ok.isEnabled());
		// Nine, ten and eleven characters: OK is enabled only at exactly ten, so the rule is a
		// length equal to ten, not at least ten.
		field(dialog).setText("123456789");
		assertFalse(ok.isEnabled());
		field(dialog).setText("1234567890");
		assertTrue(ok.isEnabled());
		field(dialog).setText("12345678901");
		assertFalse(ok.isEnabled());
		GateLaunchTest.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertTrue(GateLaunchTest.gate().isShowing());
		assertFalse(LicenseManager.isUserAuthenticated());
	}

	/**
	 * Enters WRONG_KEY, presses OK and checks that the field was cleared and no one is
	 * authenticated. It returns the newest showing result dialog, told apart from a key dialog by
	 * its visible neutral button.
	 */
	AlertDialog enterWrongKey(ShortCodeDialog dialog) {
		field(dialog).setText(WRONG_KEY);
		GateLaunchTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("input cleared", "", field(dialog).getText().toString());
		assertFalse(LicenseManager.isUserAuthenticated());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (!(shown.get(i) instanceof ShortCodeDialog) && shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
					&& ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_NEUTRAL).isShown())
				return (AlertDialog) shown.get(i); // the result dialog, the one with a single neutral button
		throw new AssertionError("no result dialog");
	}

	@Test
	public void wrongKeysAreRefusedAndAfterThreeTheLauncherFinishes() {
		ShortCodeDialog dialog = openKeyDialog();
		// For each of the first two wrong keys, the dialog shows the wrong-key message, and Try
		// Again keeps the launcher running and opens a new key dialog.
		for (int attempt = 1; attempt <= 2; attempt++) {
			AlertDialog result = enterWrongKey(dialog);
			assertEquals(NOT_ACTIVATED, shadowOf(result).getTitle().toString());
			assertEquals(app.getString(R.string.wrong_key_msg), shadowOf(result).getMessage().toString());
			Button tryAgain = result.getButton(DialogInterface.BUTTON_NEUTRAL);
			assertEquals("Try Again", tryAgain.getText().toString());
			GateLaunchTest.click(result, DialogInterface.BUTTON_NEUTRAL);
			assertFalse(splash.isFinishing());
			ShortCodeDialog reopened = keyDialog();
			assertNotNull(reopened);
			assertNotSame(dialog, reopened);
			dialog = reopened;
		}
		// The third wrong key gets a different message, and its neutral button finishes the
		// launcher instead of reopening the dialog.
		AlertDialog last = enterWrongKey(dialog);
		assertNotEquals(app.getString(R.string.wrong_key_msg), shadowOf(last).getMessage().toString());
		GateLaunchTest.click(last, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(splash.isFinishing());
		assertFalse(LicenseManager.isUserAuthenticated());
	}
}
