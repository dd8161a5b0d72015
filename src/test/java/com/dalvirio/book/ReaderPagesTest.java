package com.dalvirio.book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldabex.alr.MlReader3Activity;
import com.taldabex.alr.Page;

import app.license.MessageManager;
import toc.BookEntry;
import toc.BookNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {
	final Application app = RuntimeEnvironment.getApplication();
	MlReader3Activity reader;

	@Before
	public void openReader() {
		MlReader3Activity.bookUrl = "traffic.html";
		MessageManager.clear();
		reader = Robolectric.buildActivity(MlReader3Activity.class, new Intent(app, MlReader3Activity.class)).setup().get();
	}

	@Test
	public void everyNamedPageReportsContentsWithItsOwnElementIds() throws Exception {
		String script = new String(app.getAssets().open("book.js").readAllBytes(), "UTF-8");
		assertTrue(script.contains("function scrollToElementId(id)"));
		assertTrue(script.contains("function onPageFinished()"));
		TreeSet<String> pages = new TreeSet<>(Arrays.asList("manual.html", "penalties.html", "carsafety.html", "maintenance.html", "predriving.html"));
		for (String slot : new BookcaseAdapter(app).pageFiles)
			if (slot.endsWith(".html")) pages.add(slot);
		assertEquals(15, pages.size());
		for (String name : pages) {
			Page page = new Page(name);
			assertTrue(name, page.html.contains("<script src=\"book.js\"></script>"));
			BookBridge android = new BookBridge(reader);
			page.play(android);
			ArrayList<BookNode> contents = android.getContents();
			assertEquals(name, page.sectionIds.size(), contents.size());
			ArrayList<String> subs = new ArrayList<>();
			for (int i = 0; i < contents.size(); i++) {
				assertEquals(name, page.sectionIds.get(i), contents.get(i).getAnchor());
				for (BookNode sub : contents.get(i).getChildren()) subs.add(sub.getAnchor());
			}
			assertEquals(name, page.h2Ids, subs);
		}
		String traffic = new Page("traffic.html").html;
		assertTrue(traffic.contains("id=\"speed-limits\"") && traffic.contains("id=\"regulations\""));
	}

	@Test
	public void bridgeBuildsContentsAndTocAndServesThePage() throws Exception {
		Page traffic = new Page("traffic.html");
		BookBridge android = reader.jsBridge;
		traffic.play(android);
		ArrayList<BookNode> contents = android.getContents();
		BookNode speed = contents.get(2);
		assertEquals(traffic.h1.get(2), speed.getTitle());
		assertEquals(3, speed.getPosition());
		assertEquals(2, speed.getChildren().size());
		BookNode town = speed.getChildren().get(0);
		assertEquals(traffic.h2.get(2), town.getTitle());
		assertEquals("subcontent2", town.getAnchor());
		assertEquals(1, town.getLevel());
		assertSame(contents, android.getContents());

		BookBridge toc = new BookBridge(reader);
		traffic.play(toc);
		ArrayList<BookNode> tree = toc.getTreeNodes();
		assertEquals(5, tree.size());
		assertEquals(traffic.h1.get(4), tree.get(4).getTitle());
		assertEquals(traffic.h2.get(5), tree.get(3).getChildren().get(1).getTitle());
		assertEquals(0, tree.get(4).getChildren().size());
		assertEquals(6, toc.titleCount());
		assertEquals(5, toc.titleIndex(traffic.h2.get(5)));
		assertEquals(0, toc.titleIndex(" "));
		assertEquals(-1, toc.titleIndex("no such title"));

		android.showHint("<b>Keep</b> right");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("Keep right", ((TextView) ((ScrollView) shadowOf(hint).getView()).getChildAt(0)).getText().toString());
		android.showToast("Liked");
		assertEquals("Liked", ShadowToast.getTextOfLatestToast());
		android.closeMyActivity();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void bridgeFallsBackOnIndexesAndAddsOneToPositions() {
		BookBridge android = new BookBridge(reader);
		assertEquals("noId", android.getArticleId(0));
		assertEquals("no-Id", android.getSectionId(0));
		assertEquals(" ", android.getSection(0));
		assertEquals(0, android.getPagePositions(0));
		assertEquals("No Content", android.getHeader1(0));
		android.setSectionId(1, 0, "content0");
		android.setSectionId(1, 1, "rejected: past the length");
		android.setArticleId(1, 0, "subcontent0");
		android.setPagePosition(1, 0, 0, "text");
		android.setChildPosition(1, 0, 4);
		assertEquals("content0", android.getSectionId(5));
		assertEquals("subcontent0", android.getArticleId(-1));
		assertEquals(1, android.getPagePositions(0));
		assertEquals(5, android.getChildPositions(0));
		assertEquals(0, android.getChildPositions(1));
	}

	/** A bridge that the page gave these sections ({header, text}), one screen each. */
	BookBridge bridgeWith(String[]... sections) {
		BookBridge android = new BookBridge(reader);
		for (int i = 0; i < sections.length; i++) {
			android.setHeader1(sections.length, i, sections[i][0]);
			android.setSectionId(sections.length, i, "content" + i);
			android.setPagePosition(sections.length, i, i, sections[i][1]);
		}
		return android;
	}

	@Test
	public void sectionEntersWithTheSubHeadersFoundInItsText() {
		BookBridge android = bridgeWith(new String[] {"Signs", "Signs Warning signs"}, new String[] {"Lanes", "Overtaking only"}, new String[] {"Speed", "Speed In town"});
		String[] subs = {"In town", "Warning signs"};
		for (int j = 0; j < 2; j++) {
			android.setArticleId(2, j, "subcontent" + j);
			android.setChildPosition(2, j, 2 - 2 * j);
			android.setHeader2(2, j, subs[j]);
		}
		ArrayList<BookNode> contents = android.getContents();
		assertEquals("a section without its own header is left out", 2, contents.size());
		assertEquals("Warning signs", contents.get(0).getChildren().get(0).getTitle());
		assertEquals("subcontent1", contents.get(0).getChildren().get(0).getAnchor());
		assertEquals("content2", contents.get(1).getAnchor());
		assertEquals(3, contents.get(1).getChildren().get(0).getPosition());
		assertEquals(1, contents.get(1).getChildren().size());
	}

	@Test
	public void tocHangsEachSubHeaderOnItsOwnSectionOnce() {
		BookBridge android = bridgeWith(new String[] {"Signs", "Signs"}, new String[] {"", "In town"}, new String[] {"Speed", "Speed In town"});
		android.setHeader2(1, 0, "In town");
		ArrayList<BookNode> tree = android.getTreeNodes();
		assertEquals(2, tree.size());
		assertEquals("a section without a header lends its sub-header to no other", 0, tree.get(0).getChildren().size());
		assertEquals("In town", tree.get(1).getChildren().get(0).getTitle());
		android.loadBook();
		assertEquals(1, android.titleCount());
		assertEquals(4, android.getTocNodes().size());

		BookNode chapter = new BookNode("Signs", "content0");
		android.createContent(chapter, new ArrayList<>(Arrays.asList("subcontent0", "subcontent1")));
		assertEquals(2, chapter.getChildren().size());
		assertEquals(0, chapter.getChildren().get(1).getChildren().size());
	}

	@Test
	public void messageManagerNormalisesAndReloads() {
		MessageManager.addMessage("Speed\u0002note\u0003 limits\u00a0\u00a0rules\u0007\u00ad ", 2, 3, "content0");
		MessageManager.addMessage(" ", 2, 4, "content1");
		MessageManager.addMessage("In\u00a0town", 3, 3, "subcontent0");
		MessageManager.normalize();
		ArrayList<BookEntry> entries = MessageManager.copyMessages();
		assertEquals(2, entries.size());
		assertEquals("Speed limits rules", entries.get(0).title);
		assertEquals(0, entries.get(0).level);
		assertEquals("In town", entries.get(1).title);
		assertEquals(1, entries.get(1).level);
		entries.clear();
		assertTrue(MessageManager.hasMessages());

		BookNode chapter = new BookNode("<b>Signs</b>", "content2");
		chapter.setLevel(1);
		chapter.setPosition(5);
		chapter.addChild(new BookNode("Stop", "subcontent4"));
		MessageManager.reload(new ArrayList<>(Arrays.asList(chapter)));
		entries = MessageManager.getMessages();
		assertEquals(2, entries.size());
		assertEquals("Signs", entries.get(0).title);
		assertEquals(1, entries.get(0).level);
		assertEquals(5, entries.get(0).position);
		assertEquals("content2", entries.get(0).id);
		assertEquals(0, entries.get(1).level);
		MessageManager.clear();
		assertFalse(MessageManager.hasMessages());
	}
}
