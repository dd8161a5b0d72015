/*
 * Checks that RuleBases and TechnicBases open each document button's page. In reader mode the page
 * goes to MlReader3Activity through bookUrl and loadingLabel. In normal mode it goes to
 * BookActivity with currentUrl as the asset URL. The static normalMode flags pick the mode between
 * passes, and ShelfLibraryTest.resetStatics clears them before each test.
 */
package com.dalvirio.book;

import static com.dalvirio.book.ShelfLibraryTest.next;
import static com.dalvirio.book.ShelfLibraryTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.taldabex.alr.MlReader3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfBasesTest {
	/**
	 * Entries follow the screens' button order. Fragment entries such as traffic.html#speed-limits
	 * pass to the reader unchanged, and normal mode only prefixes the asset path.
	 */
	static final String[] RULES = {"traffic.html", "traffic.html#speed-limits", "traffic.html#regulations", "penalties.html", "manual.html"};
	static final String[] TECHNIC = {"technic1.html", "carsafety.html", "maintenance.html", "predriving.html", "manual.html"};

	@Before
	public void resetStatics() {
		new ShelfLibraryTest().resetStatics();
	}

	/** Presses every document button (in layout order) of the screen the shelf's slot opens. */
	static void pressEach(Class<? extends Activity> screen, String[] pages, boolean reader) {
		Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(pages.length, buttons.getChildCount());
		for (int i = 0; i < pages.length; i++) {
			// Cleared before each press so the length check proves this press set the label, not
			// an earlier one.
			MlReader3Activity.loadingLabel = null;
			buttons.getChildAt(i).performClick();
			if (reader) {
				assertEquals(MlReader3Activity.class.getName(), target(next(a)));
				assertEquals(pages[i], MlReader3Activity.bookUrl);
				assertTrue(MlReader3Activity.loadingLabel.length() > 0);
			} else {
				assertEquals(BookActivity.class.getName(), target(next(a)));
				assertEquals("file:///android_asset/" + pages[i], BookActivity.currentUrl);
			}
		}
	}

	@Test
	public void ruleBasesOpensEachDocumentInTheReaderOrInNormalMode() {
		pressEach(RuleBases.class, RULES, true);
		MengeActivity.normalMode = true;
		pressEach(RuleBases.class, RULES, false);
	}

	@Test
	public void technicBasesOpensEachDocumentInTheReaderOrInEitherShelfsNormalMode() {
		pressEach(TechnicBases.class, TECHNIC, true);
		// TechnicBases honours either shelf's flag, so each flag is tried alone, the other being
		// false; RuleBases is checked only with MengeActivity's.
		LibraryActivity.normalMode = true;
		pressEach(TechnicBases.class, TECHNIC, false);
		LibraryActivity.normalMode = false;
		MengeActivity.normalMode = true;
		pressEach(TechnicBases.class, TECHNIC, false);
	}
}
