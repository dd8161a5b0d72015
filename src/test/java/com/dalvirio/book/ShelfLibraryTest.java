/*
 * Tests LibraryActivity, the twelve-slot shelf that SecondSplashActivity opens for a trial user.
 * They cover slot dispatch, the mode checkbox kept in LicenseManager.prefs, the missing exam app,
 * drawer rows, toolbar menu and share, and the timed trial notice. Activities hand work to each
 * other through static fields, so resetStatics clears them before every test. ShelfBasesTest
 * reuses it and next and target.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.license.LicenseManager;

import com.taldabex.alr.MlReader3Activity;
import com.telnedex.menge.book.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfLibraryTest {
	/**
	 * Store page prefix; the app's package name is appended to form a details link.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=";

	/**
	 * Public so ShelfBasesTest can call it too; any new static the shelf or its screens set
	 * belongs in this list.
	 */
	@Before
	public void resetStatics() {
		LibraryActivity.normalMode = false;
		MengeActivity.normalMode = false;
		SplashActivity.skipSplash = false;
		MlReader3Activity.bookUrl = null;
		MlReader3Activity.loadingLabel = null;
		BookActivity.currentUrl = null;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	/** A trial user (not authenticated, not expired) passes SecondSplashActivity, which opens the shelf. */
	static ActivityController<LibraryActivity> shelf() {
		// Two seconds of looper time let the splash start the shelf, which is then built from that
		// very intent so its extras carry over.
		SecondSplashActivity splash = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
		idle(2000);
		Intent intent = next(splash);
		assertEquals(LibraryActivity.class.getName(), target(intent));
		return Robolectric.buildActivity(LibraryActivity.class, intent).setup();
	}

	/** The exam app is missing and the device has a browser for the store page. */
	static void examAppMissing(Activity a) {
		// checkActivities(true) makes Robolectric refuse intents with no resolving activity; only
		// the store VIEW intent is given one, through the fake browser entry.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "com.telnedex.menge.DriversQuestion")), browser);
	}

	/**
	 * The about dialog is recognised by its about_version view, not by class.
	 */
	static void assertAboutDialogShown() {
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertNotNull(about.findViewById(R.id.about_version));
	}

	/**
	 * The drawer closes by animation: looper time lets it run, computeScroll settles the scroller,
	 * and a short idle delivers the close callback so isDrawerOpen reports the end state.
	 */
	static void settle(DrawerLayout drawer) {
		idle(1000);
		drawer.computeScroll();
		idle(100);
	}

	@Test
	public void shelfShowsTwelveBooksAndOpensEachSlotInBookMode() {
		LibraryActivity a = shelf().get();
		BookCaseView grid = a.findViewById(R.id.libbookCaseView);
		BookcaseAdapter books = (BookcaseAdapter) grid.getAdapter();
		assertEquals(12, books.getCount());
		assertTrue(grid.getChildAt(0).getWidth() > 0);
		View row = books.getView(0, null, grid);
		TextView label = row.findViewById(R.id.bookLabel);
		assertEquals("\u12E8\u121B\u123D\u12A8\u122D\u12A8\u122D \u1205\u130D", label.getText().toString());
		// The label must use a custom typeface, not the default one.
		assertNotSame(Typeface.DEFAULT, label.getTypeface());
		assertEquals(R.drawable.rule_cover, shadowOf(((ImageView) row.findViewById(R.id.bookCover)).getDrawable()).getCreatedFromResId());

		String[] fixed = {RuleBases.class.getName(), TechnicBases.class.getName()};
		// Slots 0 and 1 open fixed screens and slots 2 to 9 open the reader with that item's path
		// and title. Slot 11 opens AboutActivity; slot 10 is the exam app, covered by
		// missingExamAppShowsWarningAndOpensStore.
		for (int slot = 0; slot < 2; slot++) {
			grid.performItemClick(null, slot, 0);
			assertEquals(fixed[slot], target(next(a)));
		}
		for (int slot = 2; slot < 10; slot++) {
			BookItem book = (BookItem) books.getItem(slot);
			grid.performItemClick(null, slot, 0);
			assertEquals(MlReader3Activity.class.getName(), target(next(a)));
			assertEquals(book.getPath(), MlReader3Activity.bookUrl);
			assertEquals(book.getTitle(), MlReader3Activity.loadingLabel);
		}
		grid.performItemClick(null, 11, 0);
		assertEquals(AboutActivity.class.getName(), target(next(a)));
	}

	@Test
	public void modeCheckboxSelectsBookActivityAndOnStartRestoresIt() {
		LibraryActivity a = shelf().get();
		BookCaseView grid = a.findViewById(R.id.libbookCaseView);
		((CheckBox) a.findViewById(R.id.libCheckBox)).performClick();
		// The click stores useNormal in the preferences as well as switching mode, so slot 3 now
		// opens BookActivity with the asset URL.
		assertTrue(LicenseManager.prefs.getBoolean("useNormal", false));
		grid.performItemClick(null, 3, 0);
		assertEquals(BookActivity.class.getName(), target(next(a)));
		assertEquals("file:///android_asset/driving-info.html", BookActivity.currentUrl);

		LibraryActivity.normalMode = false; // a new process keeps only the preference
		// The new shelf restores the mode from the preference: its checkbox starts checked and
		// slot 7 goes to BookActivity.
		LibraryActivity b = shelf().get();
		assertTrue(((CheckBox) b.findViewById(R.id.libCheckBox)).isChecked());
		((BookCaseView) b.findViewById(R.id.libbookCaseView)).performItemClick(null, 7, 0);
		assertEquals(BookActivity.class.getName(), target(next(b)));
		assertEquals("file:///android_asset/dry-cargo.html", BookActivity.currentUrl);
	}

	@Test
	public void missingExamAppShowsWarningAndOpensStore() {
		LibraryActivity a = shelf().get();
		examAppMissing(a);
		((BookCaseView) a.findViewById(R.id.libbookCaseView)).performItemClick(null, 10, 0);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertTrue(((TextView) warning.findViewById(R.id.warning_body_textView1)).getText().toString().contains("Play Store"));
		assertEquals(STORE + "com.telnedex.menge.DriversQuestion", next(a).getDataString());
	}

	@Test
	public void drawerRowsOpenTheirScreensAndCloseTheDrawer() {
		LibraryActivity a = shelf().get();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		ListView rows = a.findViewById(R.id.contentlist);
		// Row 0 shows the about dialog, row 1 the login screen, row 2 CommentActivity and row 3
		// the store page. The drawer is opened without animation before each click.
		assertEquals(4, rows.getAdapter().getCount());
		for (int row = 0; row < 4; row++) {
			drawer.openDrawer(GravityCompat.START, false);
			rows.performItemClick(null, row, 0);
			settle(drawer);
			assertFalse("row " + row, drawer.isDrawerOpen(GravityCompat.START));
			if (row == 0) {
				assertAboutDialogShown();
			} else if (row == 3) {
				assertEquals(STORE + a.getPackageName(), next(a).getDataString());
			} else {
				assertEquals(row == 1 ? "com.dalvirio.sells.LoginActivity" : CommentActivity.class.getName(), target(next(a)));
			}
		}
	}

	@Test
	public void toolbarMenuAndShareButtonWork() {
		ActivityController<LibraryActivity> c = shelf();
		LibraryActivity a = c.get();
		android.view.Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		menu.performIdentifierAction(R.id.moreapp, 0);
		assertTrue(next(a).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
		menu.performIdentifierAction(R.id.rateapp, 0);
		assertEquals(STORE + a.getPackageName(), next(a).getDataString());
		for (int id : new int[]{R.id.topinfo, R.id.about}) {
			menu.performIdentifierAction(id, 0);
			assertEquals(AboutActivity.class.getName(), target(next(a)));
		}
		menu.performIdentifierAction(R.id.description, 0);
		assertAboutDialogShown();
		// The menu item and the floating button must build the same chooser around an ACTION_SEND
		// whose text ends with the store link.
		for (Runnable share : new Runnable[]{() -> menu.performIdentifierAction(R.id.shareapp, 0),
				() -> a.findViewById(R.id.fab).performClick()}) {
			share.run();
			Intent chooser = next(a);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + a.getPackageName()));
		}
		menu.performIdentifierAction(R.id.exitmenu, 0);
		assertTrue(a.isFinishing());
		// Drives the remaining lifecycle so teardown after exit raises no error.
		c.pause().stop().destroy();
	}

	@Test
	public void firstStartTrialNoticeActivatesFully() {
		LibraryActivity a = shelf().get();
		// The notice is posted 4000 ms after the shelf starts: nothing at 3900 ms, shown at 4000
		// ms.
		idle(3900);
		assertNull(ShadowDialog.getLatestDialog());
		idle(100);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		// Activating sets skipSplash, restarts at SplashActivity and finishes the shelf.
		notice.findViewById(R.id.activateFullyButton).performClick();
		assertFalse(notice.isShowing());
		assertTrue(a.isFinishing());
		assertTrue(SplashActivity.skipSplash);
		assertEquals(SplashActivity.class.getName(), target(next(a)));
	}

	@Test
	public void trialNoticeContinuesBackTwiceExitsAndLaterStartsShowItOnlyAtTrialFour() {
		LibraryActivity a = shelf().get();
		idle(4000);
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.continueTrialButton).performClick();
		assertFalse(notice.isShowing());
		long now = SystemClock.uptimeMillis();
		// The first back press only toasts; a second one 1500 ms later still falls inside the exit
		// window and finishes.
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertFalse(a.isFinishing());
		assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
		a.dispatchKeyEvent(new KeyEvent(now + 1500, now + 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(a.isFinishing());

		shelf();
		idle(4000);
		// Only the first launch's notice has been shown, so this later start added none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// With the stored count at 4, the next start shows the notice again with its different
		// text.
		LicenseManager.prefs.edit().putInt("trialUsed", 4).commit(); // the count the gate keeps
		shelf();
		idle(4000);
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.trialNotice);
		assertEquals("\u12e8\u1218\u1328\u1228\u123b\u12cd \u12e8\u1290\u133b \u12a5\u12f5\u120d", text.getText().toString());
	}
}
