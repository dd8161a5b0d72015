/*
 * Tests the MlReader3Activity book reader, with the WebView shadowed by Page.Shadow, whose
 * contentHeight and findText the tests set and read. Page.play replays a page's headers through
 * the reader's jsBridge, and a progress of 100 then builds the contents shown both in the drawer
 * list and in the goto dialog. Tests cover the contents tree, scrolling to chapters, the scroll
 * and search buttons, link navigation with scroll restore, the trial countdown and its expired
 * dialog, and formatLabel. Static reader, license and splash state is reset before each test;
 * afterwards any countdown is cancelled and only the trial files the test itself created are
 * deleted.
 */
package com.taldabex.alr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalvirio.book.BookActivity;
import com.dalvirio.book.SplashActivity;
import com.telnedex.menge.book.R;

import app.license.LicenseManager;
import app.license.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Registering Page.Shadow here applies it to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Shadow.class)
public class MlReader3ActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	/** What the expired dialog's SMS path writes (LicenseManager.prepareStorage). */
	final File[] trialFiles = {new File("/sdcard/Download/.newbook/temp/.trrecord.txt"), new File("/sdcard/Download/.newbook/temp"), new File("/sdcard/Download/.newbook")};
	/**
	 * Whether each trial file already existed, so cleanup removes only what the test created; the
	 * order file, temp folder, parent lets each folder be deleted after its content, since a
	 * folder deletes only when empty.
	 */
	final boolean[] hadTrialFiles = new boolean[3];
	MlReader3Activity reader;

	@Before
	public void shelfChoosesTraffic() {
		// These values are static and changed by the tests or the reader, so each test starts from
		// the same book, label, id 7, remaining trial time and message state.
		MlReader3Activity.bookUrl = "traffic.html";
		MlReader3Activity.loadingLabel = "የማሽከርከር ህግ";
		MlReader3Activity.bookId = 7;
		LicenseManager.durationMillis = 100000;
		SplashActivity.skipSplash = false;
		MessageManager.clear();
		MlApp.currentPosition = 0;
		Page.Shadow.contentHeight = 5000;
		Page.Shadow.findText = null;
		for (int i = 0; i < 3; i++) hadTrialFiles[i] = trialFiles[i].exists();
	}

	@After
	public void stopTimersAndRemoveTrialFiles() {
		// Cancelling the countdown stops it from ticking into the next test.
		if (reader != null && MlReader3Activity.getCountdownTimer(reader) != null) MlReader3Activity.getCountdownTimer(reader).cancel();
		for (int i = 0; i < 3; i++) if (!hadTrialFiles[i]) trialFiles[i].delete();
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running every task that falls due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** As the shelf starts it. */
	MlReader3Activity open() {
		Intent intent = new Intent(app, MlReader3Activity.class).putExtra("BOOK_URL", MlReader3Activity.bookUrl);
		// The reader is kept in a field so the @After method can cancel its timer.
		return reader = Robolectric.buildActivity(MlReader3Activity.class, intent).setup().get();
	}

	/** Opens the reader and loads its page. */
	MlReader3Activity ready() throws Exception {
		open();
		loaded();
		return reader;
	}

	/** The page reports its contents, then the load reaches 100 %. */
	void loaded() throws Exception {
		// Headers have to be reported before progress reaches 100, since the contents are built at
		// that point; the 300 ms idle runs the delayed work that follows.
		new Page("traffic.html").play(reader.jsBridge);
		shadowOf(reader.webView).getWebChromeClient().onProgressChanged(reader.webView, 100);
		idle(300);
	}

	void settleDrawer() {
		// Sixty 16 ms steps, about 960 ms in all, each followed by computeScroll, drive the
		// drawer's slide to its end.
		for (int i = 0; i < 60; i++) {
			idle(16);
			reader.drawerLayout.computeScroll();
		}
	}

	View icon(int row) {
		// Inflates a fresh row each time; clicking its icon goes through the adapter's own
		// listener.
		return reader.contentsAdapter.getView(row, null, reader.contentsList).findViewById(R.id.imageFileList);
	}

	@Test
	public void contentsDrawerOpensOnceThePageIsReady() throws Exception {
		open();
		assertEquals("file:///android_asset/traffic.html", shadowOf(reader.webView).getLastLoadedUrl());
		assertSame(reader.jsBridge, shadowOf(reader.webView).getJavascriptInterface("Android"));
		// Page start toasts the book's loading label.
		shadowOf(reader.webView).getWebViewClient().onPageStarted(reader.webView, "file:///android_asset/traffic.html", null);
		assertEquals("የማሽከርከር ህግ", ShadowToast.getTextOfLatestToast());
		idle(300);
		reader.headerText.performClick();
		assertEquals("ቆይ! ", ShadowToast.getTextOfLatestToast());
		// Before the page is ready, a header tap only toasts, and no contents adapter exists.
		assertNull(reader.contentsAdapter);

		Page page = new Page("traffic.html");
		page.play(reader.jsBridge);
		shadowOf(reader.webView).getWebChromeClient().onProgressChanged(reader.webView, 100);
		idle(300);
		reader.headerText.performClick();
		settleDrawer();
		assertTrue(reader.drawerLayout.isDrawerOpen(reader.leftDrawer));
		FileListAdapter list = reader.contentsAdapter;
		assertEquals(5, list.getCount());
		icon(0).performClick();
		assertEquals("a leaf's icon changes nothing", 5, list.getCount());
		icon(1).performClick();
		// Expanding row 1 adds two child rows, taking the count from 5 to 7; row 2 is then its
		// first child, titled with the first h2.
		assertEquals(7, list.getCount());
		TextView current = list.getView(1, null, reader.contentsList).findViewById(R.id.textFileList0);
		assertTrue("the current entry stays marked", (current.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		assertEquals(page.h2.get(0), list.items.get(((TreeNode) list.getItem(2)).id).title);
		icon(1).performClick();
		assertEquals("minus closes what plus opened", 5, list.getCount());
		icon(2).performClick();
		// Clicking the fifth row after expanding row 2 scrolls the page to that entry's element id
		// through a javascript: URL, but only after the delay covered by idle(500).
		reader.contentsList.performItemClick(null, 4, 4);
		idle(500);
		assertEquals("javascript:scrollToElementId('subcontent3')", shadowOf(reader.webView).getLastLoadedUrl());
		settleDrawer();
		assertFalse(reader.drawerLayout.isDrawerOpen(reader.leftDrawer));
		// The WebView is enabled again once the drawer has closed.
		assertTrue("the page takes touches again", reader.webView.isEnabled());
	}

	@Test
	public void aPageWithoutHeadersGetsAnEmptyContentsList() {
		open();
		// Marking the document ready without any headers yields an empty adapter, not a null one.
		reader.jsBridge.setDocumentIsReady(true);
		shadowOf(reader.webView).getWebChromeClient().onProgressChanged(reader.webView, 100);
		idle(300);
		assertEquals(0, reader.contentsAdapter.getCount());
	}

	@Test
	public void gotoDialogScrollsToTheChosenChapter() throws Exception {
		open();
		reader.findViewById(R.id.goto_button).performClick();
		// A tap before the page is ready toasts and still opens a dialog, which the test
		// dismisses.
		assertEquals("a tap before the page is ready says so", "ቆይ! ", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		loaded();
		reader.findViewById(R.id.goto_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ExpandableListView chapters = dialog.findViewById(R.id.title_content);
		assertEquals(5, chapters.getExpandableListAdapter().getGroupCount());
		chapters.expandGroup(1);
		chapters.expandGroup(2);
		// Expanding group 2 collapses group 1, so at most one group is open.
		assertFalse("one group stays open", chapters.isGroupExpanded(1));
		// Choosing an entry closes the dialog, and after the delay the page scrolls to that
		// entry's element id.
		chapters.performItemClick(null, 4, 0);
		assertFalse(dialog.isShowing());
		idle(500);
		assertEquals("javascript:scrollToElementId('subcontent3')", shadowOf(reader.webView).getLastLoadedUrl());

		reader.findViewById(R.id.goto_button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		chapters = dialog.findViewById(R.id.title_content);
		chapters.expandGroup(0);
		// Group 0 has no children: expanding it selects it instead, closing the dialog and
		// scrolling to content0.
		assertFalse(chapters.isGroupExpanded(0));
		assertFalse(dialog.isShowing());
		idle(500);
		assertEquals("javascript:scrollToElementId('content0')", shadowOf(reader.webView).getLastLoadedUrl());
	}

	@Test
	public void buttonsScrollSearchAndReload() {
		open();
		View up = reader.findViewById(R.id.upBtn), down = reader.findViewById(R.id.downBtn);
		up.performClick();
		assertEquals(0, reader.webView.getScrollY());
		down.performClick();
		down.performClick();
		// Each down press scrolls 560 px, so two presses reach 1120; up at the top stays at 0.
		assertEquals(1120, reader.webView.getScrollY());
		up.performClick();
		assertEquals(560, reader.webView.getScrollY());
		// With the content height set to 560 plus the view height, the page ends exactly at the
		// current scroll, so down has nowhere left to go.
		Page.Shadow.contentHeight = 560 + reader.webView.getHeight();
		down.performClick();
		assertEquals("no page left below", 560, reader.webView.getScrollY());
		reader.findViewById(R.id.searchbt).performClick();
		assertEquals("Engine", Page.Shadow.findText);
		reader.findViewById(R.id.reloadbt).performClick();
		assertEquals(1, shadowOf(reader.webView).getReloadInvocations());
	}

	@Test
	public void linkOpensBookActivityAndTheScrollComesBack() {
		open();
		reader.webView.scrollTo(0, 1200);
		WebViewClient client = shadowOf(reader.webView).getWebViewClient();
		// An asset link is taken over: the reader starts BookActivity and saves the current scroll
		// under "scrollsave" plus the book id, here 7.
		assertTrue(client.shouldOverrideUrlLoading(reader.webView, "file:///android_asset/psycho.html"));
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("file:///android_asset/psycho.html", next.getStringExtra("BOOK_URL"));
		assertEquals("file:///android_asset/psycho.html", BookActivity.currentUrl);
		assertEquals(1200, reader.getSharedPreferences("WebData", 0).getInt("scrollsave7", 0));

		MlReader3Activity first = reader;
		open();
		shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, "file:///android_asset/traffic.html");
		idle(300);
		// The reopened reader restores the saved 1200 once its page has finished and the delay has
		// passed.
		assertEquals(1200, reader.webView.getScrollY());

		// With history, back goes back in the page and toasts; without it, only this reader
		// finishes, not the first one.
		shadowOf(reader.webView).setCanGoBack(true);
		reader.onBackPressed();
		assertFalse(reader.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Back to :"));
		shadowOf(reader.webView).setCanGoBack(false);
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		assertFalse(first.isFinishing());
	}

	/** Runs the countdown until it has ticked (the timer ticks each real second), then stops it. */
	long ticks(long before) {
		// The countdown ticks on real time, so this loop sleeps up to 500 × 10 ms, about 5 s,
		// running queued ticks through idle(0) until durationMillis changes.
		for (int i = 0; i < 500 && LicenseManager.durationMillis == before; i++) {
			idle(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		// Cancelling right after the first change keeps the measured drop to a few ticks.
		MlReader3Activity.getCountdownTimer(reader).cancel();
		idle(0);
		return before - LicenseManager.durationMillis;
	}

	@Test
	public void countdownStepFollowsTheTrialsUsed() {
		open();
		assertNull("no trial used: no countdown", MlReader3Activity.getCountdownTimer(reader));
		// With one trial used the countdown steps by 100 ms, and with three used it steps by 1000
		// ms; with none used no timer is created.
		LicenseManager.prefs.edit().putInt("trialUsed", 1).commit();
		open();
		long counted = ticks(100000);
		assertTrue(counted + " in steps of 100", counted > 0 && counted < 1000 && counted % 100 == 0);
		assertEquals("the action bar shows the countdown", LicenseManager.formatDuration(LicenseManager.durationMillis), reader.getActionBar().getTitle().toString());
		LicenseManager.prefs.edit().putInt("trialUsed", 3).commit();
		long before = LicenseManager.durationMillis;
		open();
		counted = ticks(before);
		assertTrue(counted + " in steps of 1000", counted > 0 && counted % 1000 == 0);
	}

	@Test
	public void expiredDialogOffersSmsCodeOnlinePaymentAndClose() {
		LicenseManager.prefs.edit().putInt("trialUsed", 2).commit();
		// With two trials used and only 1000 ms left, the first change of the countdown leaves the
		// expired dialog showing.
		LicenseManager.durationMillis = 1000;
		open();
		ticks(1000);
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(expired.isShowing());
		assertEquals(app.getString(R.string.expired_notice), ((TextView) expired.findViewById(R.id.warning_body_textView1)).getText().toString().split("\n")[0]);

		// This button sets skipSplash and toasts "Payment Canceled", but the dialog stays open.
		expired.findViewById(R.id.ok_dialog_button2).performClick();
		assertTrue(SplashActivity.skipSplash);
		assertEquals("Payment Canceled", ShadowToast.getTextOfLatestToast());
		assertTrue(expired.isShowing());

		SplashActivity.skipSplash = false;
		// Cancel closes the dialog, sets skipSplash, and starts SplashActivity within 2500 ms.
		expired.findViewById(R.id.cancel_dialog_button1).performClick();
		assertFalse(expired.isShowing());
		assertTrue(SplashActivity.skipSplash);
		idle(2500);
		Intent splash = shadowOf(reader).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		// The neutral button finishes the reader.
		expired.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void formatLabelNamesTheChapterAtAPosition() throws Exception {
		ready();
		Page page = new Page("traffic.html");
		FileListAdapter list = reader.contentsAdapter;
		// entries start on pages 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5
		assertEquals(page.h1.get(0), list.formatLabel(0, 1, 3));
		// For entry 2 the result depends only on the last argument: 4 gives a "[1/2] " prefix plus
		// the second h2 title, 1 gives the loading label and 2 gives "Menge".
		assertEquals("[1/2] " + page.h2.get(1), list.formatLabel(2, 1, 4));
		assertEquals(page.h1.get(4), list.formatLabel(9, 1, 3));
		assertEquals("የማሽከርከር ህግ", list.formatLabel(2, 1, 1));
		assertEquals("Menge", list.formatLabel(2, 1, 2));
	}
}
