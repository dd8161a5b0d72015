/*
 * Robolectric tests build the shelf activity from its launch intent and drive it through its grid
 * slots, its normal-mode checkbox, the drawer toggle, the drawer rows and the share button. Each
 * test checks which screen a click starts, using the next and target helpers imported from
 * ShelfLibraryTest. The tests write static state: MengeActivity.normalMode, MlReader3Activity's
 * fields and LicenseManager.prefs. Each test therefore first runs ShelfLibraryTest's reset so that
 * both test classes start alike.
 */
package com.dalvirio.book;

import static com.dalvirio.book.ShelfLibraryTest.STORE;
import static com.dalvirio.book.ShelfLibraryTest.next;
import static com.dalvirio.book.ShelfLibraryTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.license.LicenseManager;

import com.taldabex.alr.MlReader3Activity;
import com.telnedex.menge.book.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShelfMengeTest {
	@Before
	public void resetStatics() {
		// This reuses the other class's reset rather than a copy of it, so both classes stay in
		// step when statics are added.
		new ShelfLibraryTest().resetStatics();
	}

	/** SecondSplashActivity sends this intent when ads are off. */
	static ActivityController<MengeActivity> shelf() {
		// setup() runs create, start, resume and makes the activity visible, so the views exist
		// before any click.
		return Robolectric.buildActivity(MengeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MengeActivity.class)).setup();
	}

	@Test
	public void slotsOpenInBookModeAndNormalModeIsKept() {
		MengeActivity a = shelf().get();
		BookCaseView grid = a.findViewById(R.id.libbookCaseView);
		BookcaseAdapter books = (BookcaseAdapter) grid.getAdapter();
		// A positive width shows that the grid has been laid out, not just inflated, before item
		// clicks are sent to it.
		assertTrue(grid.getChildAt(0).getWidth() > 0);
		String[] fixed = {RuleBases.class.getName(), TechnicBases.class.getName()};
		// Slots 0 and 1 are fixed entries, and each opens its own base screen in the order given
		// by the fixed array.
		for (int slot = 0; slot < 2; slot++) {
			grid.performItemClick(null, slot, 0);
			assertEquals(fixed[slot], target(next(a)));
		}
		for (int slot = 2; slot < 10; slot++) {
			// The label is cleared before each click, so the check below proves that this click
			// set it and that no earlier slot did.
			MlReader3Activity.loadingLabel = null;
			grid.performItemClick(null, slot, 0);
			assertEquals(MlReader3Activity.class.getName(), target(next(a)));
			// The reader gets the book's path through a static field, so the test compares that
			// field with the adapter's item at the same position.
			assertEquals(((BookItem) books.getItem(slot)).getPath(), MlReader3Activity.bookUrl);
			assertTrue(MlReader3Activity.loadingLabel.length() > 0);
		}
		// Slot 11 opens About. Slot 10 is covered by the next test.
		grid.performItemClick(null, 11, 0);
		assertEquals(AboutActivity.class.getName(), target(next(a)));

		((CheckBox) a.findViewById(R.id.libCheckBox)).performClick();
		assertTrue(LicenseManager.prefs.getBoolean("useNormal", false));
		grid.performItemClick(null, 6, 0);
		assertEquals(BookActivity.class.getName(), target(next(a)));
		assertEquals("file:///android_asset/passanger.html", BookActivity.currentUrl);

		// The static is cleared and a new activity is built, which shows that the mode is restored
		// from the stored preference into both the checkbox and the static.
		MengeActivity.normalMode = false;
		MengeActivity b = shelf().get();
		assertTrue(((CheckBox) b.findViewById(R.id.libCheckBox)).isChecked());
		assertTrue(MengeActivity.normalMode);
	}

	@Test
	public void missingExamAppShowsWarningAndOpensStore() {
		MengeActivity a = shelf().get();
		// With the exam app marked missing, slot 10 shows a dialog and starts a store intent
		// naming the exam app's package.
		ShelfLibraryTest.examAppMissing(a);
		((BookCaseView) a.findViewById(R.id.libbookCaseView)).performItemClick(null, 10, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(STORE + "com.telnedex.menge.DriversQuestion", next(a).getDataString());
	}

	@Test
	public void toggleItemDrawerRowsAndShareButtonWork() {
		ActivityController<MengeActivity> c = shelf();
		MengeActivity a = c.get();
		DrawerLayout drawer = a.findViewById(R.id.mainlibraryDrawerLayout1);
		View nav = a.findViewById(R.id.libnav_view);
		// The toggle menu item opens the drawer and then closes it. settle runs before each check
		// so the drawer's state is read after its change.
		shadowOf(a).clickMenuItem(R.id.toggle);
		ShelfLibraryTest.settle(drawer);
		assertTrue(drawer.isDrawerOpen(nav));
		shadowOf(a).clickMenuItem(R.id.toggle);
		ShelfLibraryTest.settle(drawer);
		assertFalse(drawer.isDrawerOpen(nav));

		ListView rows = a.findViewById(R.id.contentlist);
		// There are four rows. Before each click the drawer is reopened without animation, and
		// each click must close it. Row 0 shows About, row 1 opens the login screen by class name,
		// row 2 opens comments and row 3 opens the store page for this package.
		assertEquals(4, rows.getAdapter().getCount());
		for (int row = 0; row < 4; row++) {
			drawer.openDrawer(nav, false);
			rows.performItemClick(null, row, 0);
			ShelfLibraryTest.settle(drawer);
			assertFalse("row " + row, drawer.isDrawerOpen(nav));
			if (row == 0) {
				ShelfLibraryTest.assertAboutDialogShown();
			} else if (row == 3) {
				assertEquals(STORE + a.getPackageName(), next(a).getDataString());
			} else {
				assertEquals(row == 1 ? "com.dalvirio.sells.LoginActivity" : CommentActivity.class.getName(), target(next(a)));
			}
		}

		// The share button starts a chooser. The actual send intent is wrapped in its
		// EXTRA_INTENT, and its text ends with this app's store link.
		a.findViewById(R.id.fab).performClick();
		Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + a.getPackageName()));
		// Runs the rest of the lifecycle so that pause, stop and destroy code is exercised after
		// the drawer and share clicks.
		c.pause().stop().destroy();
	}
}
