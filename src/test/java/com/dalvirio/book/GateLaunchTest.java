/*
 * Starts the launcher as a new user and follows each way out of the gate. The tests cover the
 * first view with its price, codes and buttons, and trial presses until the gate reports expiry.
 * They also cover the buy button and the relaunch with skipSplash set, online activation ending
 * unpaid, and an authenticated user passing through the logo screen to the library. Static helpers
 * that find dialogs, idle the main looper and click buttons are shared with GateKeyTest.
 */
package com.dalvirio.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.license.LicenseManager;

import com.telnedex.menge.book.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher and its trial/activation gate, started as a new user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class GateLaunchTest {
	/**
	 * Title of the expired notice, matched exactly by alert().
	 */
	static final String EXPIRED_TITLE = "\u12e8\u1219\u12a8\u122b\u12cd \u130a\u12dc \u12a0\u120d\u124b\u120d";
	/**
	 * The trial record holds the number of trials used as plain text, as useAllTrials reads it
	 * back.
	 */
	static final File TRIAL_RECORD = new File("/sdcard/Download/.newbook/temp/.trrecord.txt");
	static final File THANK_YOU = new File("/sdcard/Download/.newbook/temp/.thank_you.txt");
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		SplashActivity.skipSplash = false;
		removeTrialFiles();
	}

	@After
	public void tearDown() {
		removeTrialFiles();
	}

	static void removeTrialFiles() {
		TRIAL_RECORD.delete();
		THANK_YOU.delete();
	}

	/**
	 * Builds SplashActivity from the package's own launch intent, as the home screen would, and
	 * brings it to a resumed, visible state with setup().
	 */
	static SplashActivity launch(Application app) {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/**
	 * Returns the newest RegistrationDialog shown, whether or not it is still showing, or null
	 * when none was shown.
	 */
	static RegistrationDialog gate() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof RegistrationDialog)
				return (RegistrationDialog) shown.get(i);
		return null;
	}

	/**
	 * Returns the newest showing AlertDialog with this title; String.valueOf turns a null title
	 * into text, so an untitled dialog is skipped rather than throwing.
	 */
	static AlertDialog alert(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
					&& title.equals(String.valueOf(shadowOf(shown.get(i)).getTitle())))
				return (AlertDialog) shown.get(i);
		return null;
	}

	/**
	 * Advances the main looper's clock and runs what falls due; the tests use it to get past the
	 * 2000 ms wait on the logo screen.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the queued main-looper work after the click, so the dialogs it shows or dismisses are
	 * in place before the test looks.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one screen opened since the last look (the permission request for the trial files aside). */
	Intent next() {
		// Drains every started intent so the next call sees only newer ones. Permission requests
		// are skipped, and a second other screen fails the test.
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
				assertNull("one screen at a time", found);
				found = i;
			}
		return found;
	}

	void assertOpens(Class<?> cls) {
		Intent intent = next();
		assertNotNull(cls.getSimpleName() + " opened", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	void assertSmsToSupport(String buyerCode) {
		Intent sms = next();
		assertNotNull("SMS opened", sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:+251900000000", sms.getDataString());
		assertEquals("Buyer Code: " + buyerCode, sms.getStringExtra("sms_body"));
	}

	/**
	 * Mirrors SplashActivity.refresh, which builds the code from the passcode, the letter M and
	 * the last two characters of the version code. This helper therefore expects the version code
	 * to end in 48; a passcode of 12345678 gives 12345678M48.
	 */
	String buyerCode() {
		return RegistrationDialog.getPasscode() + "M48";
	}

	@Test
	public void newUserSeesPriceCodesAndButtonsAndTheConfigFetchFailsQuietly() throws Exception {
		SplashActivity splash = launch(app);
		RegistrationDialog dialog = gate();
		assertTrue(dialog.isShowing());
		String info = ((TextView) dialog.findViewById(R.id.days_left)).getText().toString();
		assertTrue(info, info.contains(app.getString(R.string.app_price)));
		assertTrue(info, RegistrationDialog.getPasscode().matches("[1-8]{8}"));
		assertTrue(info, info.contains(buyerCode()));
		assertTrue(info, info.contains(LicenseManager.getDeviceCode(splash)));
		for (int id : new int[] { R.id.activate_online_btn, R.id.buy_btn, R.id.enter_key_btn, R.id.continue_btn })
			assertTrue(dialog.findViewById(id).isShown());
		// no server is reachable: the fetch ends in the code's own failure toast
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			// Waits up to 200 rounds of 100 ms, about 20 seconds, idling the main looper each
			// round so the toast posted by the failed fetch can show.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.matches("(Error : |No network|Connection timeout|Request failed).*"));
		assertFalse(splash.isFinishing());
	}

	/** Each trial press counts one trial and opens the second splash; after the last the gate is expired. */
	void useAllTrials(int total, Class<?> firstScreen) throws Exception {
		// Each press must raise both the trialUsed preference and the record file to the same
		// count and show the remaining number: with a total of 5, the second press shows Left : 3.
		// Only the first round follows the second splash to its next screen.
		for (int used = 1; used <= total; used++) {
			SplashActivity splash = launch(app);
			gate().findViewById(R.id.continue_btn).performClick();
			assertEquals(used, LicenseManager.prefs.getInt("trialUsed", -1));
			assertEquals(String.valueOf(used), new String(Files.readAllBytes(TRIAL_RECORD.toPath())));
			assertTrue(ShadowToast.showedToast("Left : " + (total - used)));
			assertTrue(splash.isFinishing());
			Intent second = next();
			assertEquals(SecondSplashActivity.class.getName(), second.getComponent().getClassName());
			if (used == 1) {
				Robolectric.buildActivity(SecondSplashActivity.class, second).setup();
				idle(2000);
				assertOpens(firstScreen);
			}
		}
	}

	@Test
	public void trialsRunBehindTheGateUntilExpired() throws Exception {
		// With enable_ad_mob left unset, five trials are allowed and the first leads to
		// LibraryActivity.
		useAllTrials(5, LibraryActivity.class);
		SplashActivity splash = launch(app);
		RegistrationDialog dialog = gate();
		dialog.findViewById(R.id.continue_btn).performClick();
		// The sixth press opens no screen and leaves the count at five; the expired notice appears
		// instead.
		assertNull("no trial after the last", next());
		assertEquals(5, LicenseManager.prefs.getInt("trialUsed", -1));
		AlertDialog expired = alert(EXPIRED_TITLE);
		assertNotNull(expired);
		click(expired, DialogInterface.BUTTON_POSITIVE);
		assertSmsToSupport(buyerCode());
		// Dismissing the gate and idling is what finishes the launcher here.
		dialog.dismiss();
		idle(0);
		assertTrue(splash.isFinishing());
		assertFalse(LicenseManager.isUserAuthenticated());
	}

	@Test
	public void withoutAdsFourTrialsLeadToTheBookMenu() throws Exception {
		// Turning enable_ad_mob off lowers the trial count to four and sends the first trial to
		// MengeActivity.
		LicenseManager.prefs.edit().putBoolean("enable_ad_mob", false).commit();
		useAllTrials(4, MengeActivity.class);
		launch(app);
		gate().findViewById(R.id.continue_btn).performClick();
		assertNotNull(alert(EXPIRED_TITLE));
		assertNull(next());
	}

	@Test
	public void buyButtonAndTheRelaunchFromAReaderAskForACodeBySms() {
		launch(app);
		gate().findViewById(R.id.buy_btn).performClick();
		assertSmsToSupport(buyerCode());

		SplashActivity.skipSplash = true; // as the reader and the library set it before relaunching
		launch(app);
		// With skipSplash set, the launcher opens nothing at first. The SMS comes only after 2000
		// ms, and refresh then clears the flag.
		assertNull(next());
		idle(2000);
		assertSmsToSupport(buyerCode());
		assertFalse(SplashActivity.skipSplash);
	}

	@Test
	public void activateOnlineThroughTheBillingStandInEndsUnpaid() {
		launch(app);
		gate().findViewById(R.id.activate_online_btn).performClick();
		// Pressing activate online ends in the Payment Canceled toast and leaves the user
		// unauthenticated.
		assertEquals("Payment Canceled", ShadowToast.getTextOfLatestToast());
		assertFalse(LicenseManager.isUserAuthenticated());
	}

	@Test
	public void authenticatedUserSkipsTheGateToTheLibrary() {
		LicenseManager.prefs.edit().putBoolean("isUserAuthenticated", true).commit(); // set in a test only
		SplashActivity splash = launch(app);
		// An authenticated user never sees the gate: the launcher finishes at once and opens the
		// second splash.
		assertNull(gate());
		assertTrue(splash.isFinishing());
		Intent second = next();
		assertEquals(SecondSplashActivity.class.getName(), second.getComponent().getClassName());

		// Only create() runs first, so the animations, the custom typeface and the loaded game
		// resources are checked before the screen resumes and time is advanced.
		ActivityController<SecondSplashActivity> controller = Robolectric.buildActivity(SecondSplashActivity.class, second).create();
		Activity logo = controller.get();
		for (int id : new int[] { R.id.app_top_lable, R.id.logo, R.id.red_lable, R.id.green_lable, R.id.blue_lable, R.id.booksuite_label })
			assertNotNull(logo.findViewById(id).getAnimation());
		assertNotSame(Typeface.DEFAULT, ((TextView) logo.findViewById(R.id.booksuite_label)).getTypeface());
		assertNotNull(GameResources.questionBackground);
		controller.start().postCreate(null).resume().visible();
		idle(2000);
		assertOpens(LibraryActivity.class);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void backOnTheLogoOpensNothingLater() {
		// Back, then a full teardown: after 2000 ms no screen opens and no expired notice shows,
		// so nothing the logo would have started later still runs.
		ActivityController<SecondSplashActivity> logo = Robolectric.buildActivity(SecondSplashActivity.class).setup();
		logo.get().onBackPressed();
		logo.pause().stop().destroy();
		idle(2000);
		assertNull(next());
		assertNull(alert(EXPIRED_TITLE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadedShelfBitmapShowsTheShelf() {
		// Clearing loaded makes loadResources load again even if an earlier test already loaded
		// the resources.
		GameResources.loaded = false;
		GameResources.loadResources(app);
		Bitmap shelf = BitmapFactory.decodeResource(app.getResources(), R.drawable.shelf_single);
		// One centre pixel is compared with the shelf drawable decoded directly; the native
		// graphics mode gives real pixel values.
		int x = shelf.getWidth() / 2, y = shelf.getHeight() / 2;
		assertEquals(shelf.getPixel(x, y), GameResources.shelfBitmap.getPixel(x, y));
	}

	@Test
	public void expiredUserGetsTheExpiredNoticeAfterTheLogo() {
		// The expired state is set directly, and the second splash starts without the launcher.
		LicenseManager.setExpired(true);
		Activity logo = Robolectric.buildActivity(SecondSplashActivity.class, new Intent(app, SecondSplashActivity.class)).setup().get();
		idle(2000);
		assertNull(next());
		AlertDialog expired = alert(EXPIRED_TITLE);
		assertNotNull(expired);
		// The negative button dials support and keeps the logo open; only the positive button
		// finishes it.
		click(expired, DialogInterface.BUTTON_NEGATIVE);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+251900000000", dial.getDataString());
		assertFalse(logo.isFinishing());
		click(expired, DialogInterface.BUTTON_POSITIVE);
		assertTrue(logo.isFinishing());
	}
}
