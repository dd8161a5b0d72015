/*
 * Robolectric tests for BookActivity, the normal-mode reader, cover its link handling, pause and
 * resume, chapter rows, contents navigation, buttons and license countdown, with a last test for
 * MainActivity's web page events. Before each test the current URL is set to the traffic asset,
 * the license duration is made long, the message list is cleared and the Page.Shadow fields are
 * reset. Each test then opens the activity as the shelf does. Contents come from Page.play feeding
 * a named page into the activity's bridge. After each test the activity's timer is cancelled so a
 * countdown cannot outlive its test.
 */
package com.dalvirio.book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldabex.alr.MlReader3TreeContent;
import com.taldabex.alr.Page;
import com.telnedex.menge.book.R;

import app.license.LicenseManager;
import app.license.MessageManager;
import toc.BookNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Page.Shadow stands in for the page's WebView behaviour; the scroll and search tests read its
 * static contentHeight and findText.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Shadow.class)
public class ReaderBookActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	BookActivity book;
	ActivityController<BookActivity> controller;

	/**
	 * These statics outlive one test in the same JVM. A duration of 100000 ms keeps the countdown
	 * from expiring mid-test, and a content height of 5000 gives the scroll buttons room.
	 */
	@Before
	public void shelfChoosesTrafficInNormalMode() {
		BookActivity.currentUrl = "file:///android_asset/traffic.html";
		LicenseManager.durationMillis = 100000;
		MessageManager.clear();
		Page.Shadow.contentHeight = 5000;
		Page.Shadow.findText = null;
	}

	@After
	public void stopCountdown() {
		if (book != null) BookActivity.getTimer(book).cancel();
	}

	/**
	 * Advances the main looper's clock by ms, running every posted or delayed task that falls due
	 * in that span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** As LibraryActivity.openBook starts it. */
	BookActivity open() {
		// setup() runs create, start and resume, so the WebView has already been asked to load the
		// URL when the test looks.
		Intent intent = new Intent(app, BookActivity.class).putExtra("BOOK_URL", BookActivity.currentUrl);
		controller = Robolectric.buildActivity(BookActivity.class, intent);
		return book = controller.setup().get();
	}

	@Test
	public void outsideLinksGoToTheBrowserAndThePageOutlivesAPause() {
		open();
		// A true return means the client handled the outside link itself: the WebView keeps the
		// book page and an ACTION_VIEW intent for the link is started instead.
		assertTrue(shadowOf(book.webView).getWebViewClient().shouldOverrideUrlLoading(book.webView, "https://www.example.com/"));
		assertEquals("file:///android_asset/traffic.html", shadowOf(book.webView).getLastLoadedUrl());
		Intent browser = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());

		// The bridge is captured before the pause so assertSame can show that resume did not
		// rebuild the page.
		BookBridge catalog = book.catalog;
		controller.pause();
		assertNotEquals("recents show no book page", 0, book.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		controller.resume();
		assertSame("a resume keeps the page and its bridge", catalog, book.catalog);
	}

	@Test
	public void chapterRowsCountFromTheirChapterAndBindQuietly() {
		open();
		BookNode chapter = new BookNode("Speed", "content2");
		chapter.setPosition(3);
		BookNode town = new BookNode("In town", "subcontent2");
		town.setPosition(5);
		chapter.addChild(town);
		// The chapter sits at position 3 and its one child at 5; the child row's label must show
		// the chapter's 3, not its own 5.
		ChapterListAdapter adapter = new ChapterListAdapter(book, new ArrayList<>(Arrays.asList(chapter)));
		// A one-element array lets the anonymous observer count changes from inside the callback.
		int[] changes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() { changes[0]++; }
		});
		FrameLayout parent = new FrameLayout(book);
		// The group row is drawn first, as the list would before any of its children.
		adapter.getGroupView(0, true, null, parent);
		View row = adapter.getChildView(0, 0, true, null, parent);
		assertEquals("ርዝመት 3", ((TextView) row.findViewById(R.id.textFileList2)).getText().toString());
		assertEquals("binding a row changes no data", 0, changes[0]);
	}

	@Test
	public void normalModeLoadsTheBookAndOpensItsContents() throws Exception {
		open();
		assertEquals("file:///android_asset/traffic.html", shadowOf(book.webView).getLastLoadedUrl());
		assertSame(book.catalog, shadowOf(book.webView).getJavascriptInterface("Android"));
		// No page has reported contents yet, so the header click only toasts the not-content
		// message, and the menu dialog is just dismissed.
		book.headerText.performClick();
		assertEquals(app.getString(R.string.message_not_content), ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.bookbtn_menu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Progress 100 plus 200 ms of looper time lets the activity copy the played page's
		// contents into MessageManager, giving 11 entries.
		new Page("traffic.html").play(book.catalog);
		shadowOf(book.webView).getWebChromeClient().onProgressChanged(book.webView, 100);
		idle(200);
		assertEquals(11, MessageManager.getMessages().size());
		book.headerText.performClick();
		// With contents present, the header starts the tree screen for a result; the returned ID
		// reaches the page as a scrollToElementId call after 500 ms.
		ShadowActivity.IntentForResult tree = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(MlReader3TreeContent.class.getName(), tree.intent.getComponent().getClassName());
		assertTrue(tree.intent.getBooleanExtra("COMM_LAST", false));
		shadowOf(book).receiveResult(tree.intent, Activity.RESULT_OK, new Intent().putExtra("ID", "subcontent3").putExtra("POSITION", 4));
		idle(500);
		assertEquals("javascript:scrollToElementId('subcontent3')", shadowOf(book.webView).getLastLoadedUrl());

		book.findViewById(R.id.bookbtn_menu).performClick();
		ExpandableListView chapters = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_content);
		assertEquals(5, chapters.getExpandableListAdapter().getGroupCount());
		// With only group 1 expanded, flat position 0 is group 0, 1 is group 1, and 2 and 3 are
		// its children, so position 3 is its second child.
		chapters.expandGroup(1);
		chapters.performItemClick(null, 3, 0);
		idle(500);
		assertEquals("javascript:scrollToElementId('subcontent1')", shadowOf(book.webView).getLastLoadedUrl());
	}

	@Test
	public void buttonsRefreshScrollAndSearch() {
		open();
		View down = book.findViewById(R.id.bookbtn_down);
		down.performClick();
		down.performClick();
		book.findViewById(R.id.bookbtn_up).performClick();
		// Two steps down and one up must end at a scrollY of 560 inside the 5000-pixel page.
		assertEquals(560, book.webView.getScrollY());
		book.findViewById(R.id.bookbtn_search).performClick();
		assertEquals("ሞተር", Page.Shadow.findText);
		book.findViewById(R.id.bookbtn_refresh).performClick();
		assertEquals(1, shadowOf(book.webView).getReloadInvocations());
	}

	@Test
	public void countdownEndsInTheExpiredDialog() {
		LicenseManager.durationMillis = 2000;
		open();
		// Each pass runs due main-looper tasks, then sleeps 10 ms of real time, for at most 300
		// passes (about 3 s), stopping once durationMillis reaches 0. idle(0) moves no looper
		// time, so progress comes from the real sleeps.
		for (int i = 0; i < 300 && LicenseManager.durationMillis > 0; i++) {
			idle(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		// A last run picks up anything the countdown posted after the loop's final check.
		idle(0);
		assertEquals("the last second shown in the action bar", "00:00:01", book.getActionBar().getTitle().toString());
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(expired.isShowing());
		expired.findViewById(R.id.ok_dialog_button2).performClick();
		assertFalse(expired.isShowing());
		assertTrue(book.isFinishing());
	}

	@Test
	public void mainActivityShowsTechnicPageAndReportsItsEvents() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdvancedWebView web = main.findViewById(R.id.web_view);
		View progress = main.findViewById(R.id.activity_mainProgressBar);
		String url = "file:///android_asset/technic1.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("Finished loading", ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
		assertEquals("onExternalPageRequest(url = https://www.example.com/)", ShadowToast.getTextOfLatestToast());

		// An error reported between start and finish must keep the WebView hidden even after
		// onPageFinished.
		client.onPageStarted(web, url, null);
		client.onReceivedError(web, -2, "net::ERR", url);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onPageError(errorCode = -2"));
		client.onPageFinished(web, url);
		assertEquals("a failed load stays hidden", View.GONE, web.getVisibility());

		// Back goes back in history when the WebView can, and finishes the activity only when it
		// cannot.
		shadowOf(web).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		shadowOf(web).setCanGoBack(false);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
