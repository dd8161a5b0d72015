/*
 * Reads an HTML asset and, using regular expressions, pulls out each section's id, first h1 text
 * and plain text, plus each h2's id, text and section index. The lists are index-aligned. play()
 * feeds these values to BookBridge, the way a page's script would. Shadow stands in for WebView
 * under Robolectric. It reports a fixed content height and records the find-dialog text, and both
 * are static, so they are shared across tests.
 */
package com.taldabex.alr;

import android.webkit.WebView;

import com.dalvirio.book.BookBridge;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A book page's part, which Robolectric's WebView can't play: its sections and the script's bridge calls. */
public class Page {
	public final List<String> sectionIds = new ArrayList<>(), h1 = new ArrayList<>(), texts = new ArrayList<>();
	public final List<String> h2Ids = new ArrayList<>(), h2 = new ArrayList<>();
	final List<Integer> h2Pages = new ArrayList<>();
	public final String html;

	public Page(String asset) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// DOTALL lets a section span several lines. The lazy group ends each match at the first
		// closing tag.
		Matcher s = Pattern.compile("<section id=\"([^\"]+)\">(.*?)</section>", Pattern.DOTALL).matcher(html);
		while (s.find()) {
			Matcher h = Pattern.compile("<h1[^>]*>(.*?)</h1>").matcher(s.group(2));
			// A section with no h1 gets an empty string, so h1 stays aligned with sectionIds.
			h1.add(h.find() ? text(h.group(1)) : "");
			Matcher sub = Pattern.compile("<h2 id=\"([^\"]+)\">(.*?)</h2>").matcher(s.group(2));
			while (sub.find()) {
				h2Ids.add(sub.group(1));
				h2.add(text(sub.group(2)));
				// This is taken before the section's own id is added, so it is the section's
				// 0-based index. Every h2 in the third section gets 2.
				h2Pages.add(sectionIds.size());
			}
			sectionIds.add(s.group(1));
			texts.add(text(s.group(2)));
		}
	}

	static String text(String html) {
		// Tags become spaces and runs of whitespace collapse. For example, "<b>A</b>\n  b" becomes
		// " A \n  b", then " A b ", and finally "A b".
		return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
	}

	/** The calls book.js's onPageFinished makes; each section is one screen high. */
	public void play(BookBridge android) {
		// Each call carries the total count and the index. Sections go first, with page i for
		// section i, then articles.
		int n = sectionIds.size(), m = h2Ids.size();
		for (int i = 0; i < n; i++) {
			android.setHeader1(n, i, h1.get(i));
			android.setSectionId(n, i, sectionIds.get(i));
			android.setPagePosition(n, i, i, texts.get(i));
		}
		for (int j = 0; j < m; j++) {
			android.setArticleId(m, j, h2Ids.get(j));
			android.setChildPosition(m, j, h2Pages.get(j));
			android.setHeader2(m, j, h2.get(j));
		}
		android.setDocumentIsReady(true);
	}

	/** The rendered page's height and the find dialog, which a real WebView reports. */
	@Implements(WebView.class)
	public static class Shadow extends ShadowWebView {
		/**
		 * Static, so a test can change it before the WebView measures. The scroll range returns
		 * the same value so the two stay consistent.
		 */
		public static int contentHeight = 5000;
		public static String findText;
		@RealObject WebView view;

		@Implementation
		protected int getContentHeight() { return contentHeight; }

		@Implementation
		protected int computeVerticalScrollRange() { return contentHeight; }

		@Implementation
		protected int computeVerticalScrollOffset() { return view.getScrollY(); }

		@Implementation
		protected int computeVerticalScrollExtent() { return view.getHeight(); }

		@Implementation
		protected boolean showFindDialog(String text, boolean showIme) {
			findText = text;
			return true;
		}
	}
}
