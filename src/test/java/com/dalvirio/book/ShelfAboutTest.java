/*
 * Robolectric tests cover the about screen and dialog, the comment screen and the congratulation
 * screen. ShelfLibraryTest's next and target read the intent that each click starts. Views are
 * found by their position under content rather than by id, so the child indexes follow each
 * layout's order.
 */
package com.dalvirio.book;

import static com.dalvirio.book.ShelfLibraryTest.next;
import static com.dalvirio.book.ShelfLibraryTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnedex.menge.book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfAboutTest {
	/**
	 * Builds the screen with an explicit intent for its own class; setup() runs it through create,
	 * start and resume.
	 */
	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The first child of android.R.id.content is the root of the layout the activity set, so child
	 * indexes count from there.
	 */
	static ViewGroup content(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void aboutScreenAndDialogShowVersionStateLinksAndClose() {
		AboutActivity a = start(AboutActivity.class);
		String about = ((TextView) content(a).getChildAt(0)).getText().toString();
		assertTrue(about.startsWith("Version 4.48"));
		assertTrue(about.contains(a.getString(R.string.about_info1)));

		Dialog dialog = AboutDialog.createDialog(a);
		dialog.show();
		// Idling lets the dialog's layout pass run, so its decor view has a real width to compare
		// with half the screen width.
		shadowOf(Looper.getMainLooper()).idle();
		int width = dialog.getWindow().getDecorView().getWidth(), screen = a.getResources().getDisplayMetrics().widthPixels;
		assertTrue("dialog " + width + " of " + screen + " px wide", width > screen / 2);
		assertEquals("Version 4.48", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
		// A fresh test process holds no registration, so the status line shows the unregistered
		// text.
		assertEquals("Not Registered Yet", ((TextView) dialog.findViewById(R.id.about_registration)).getText().toString());
		Spanned info = (Spanned) ((TextView) dialog.findViewById(R.id.about_info1)).getText();
		// The first info line must carry a tel link as its first URLSpan.
		assertEquals("tel://+251900000000", info.getSpans(0, info.length(), URLSpan.class)[0].getURL());
		dialog.findViewById(R.id.about_info2).performClick();
		assertEquals("https", next(a).getData().getScheme());
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void commentGoesBySmsToSupport() {
		CommentActivity a = start(CommentActivity.class);
		((EditText) content(a).getChildAt(0)).setText("good book");
		// Child 0 is the text field and child 1 the send button; sending starts an smsto intent
		// carrying the typed text as sms_body and finishes the screen.
		content(a).getChildAt(1).performClick();
		Intent sms = next(a);
		assertEquals("smsto:+251900000000", sms.getDataString());
		assertEquals("good book", sms.getStringExtra("sms_body"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void congratulationGoesOnIntoTheApp() {
		CongraActivity a = start(CongraActivity.class);
		// Child 1 is the button that moves on to SecondSplashActivity, finishing this screen.
		content(a).getChildAt(1).performClick();
		assertEquals(SecondSplashActivity.class.getName(), target(next(a)));
		assertTrue(a.isFinishing());
	}
}
