/*
 * Lists the road-rule books and opens the chosen one in one of two viewers. Each show method takes
 * the clicked View. When MengeActivity.normalMode is false, it sets the static bookId,
 * loadingLabel and bookUrl of MlReader3Activity and starts that reader with the bare file name.
 * Otherwise it sets BookActivity.currentUrl and starts BookActivity with the full android_asset
 * URL. Both viewers also get the path as the BOOK_URL extra.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnedex.menge.book.R;
import com.taldabex.alr.MlReader3Activity;

public class RuleBases extends Activity {

	/**
	 * bookID is not read; the id reaches the reader only through MlReader3Activity.bookId. Any
	 * Throwable from the launch is caught and dropped, so a failed start shows no message.
	 */
	public void openReader(String fileName, int bookID) {
		try {
			Intent i = new Intent(this, MlReader3Activity.class);
			i.putExtra("BOOK_URL", fileName);
			startActivity(i);
		} catch (Throwable t) {
		}
	}

	/**
	 * Same catch-all as openReader, for BookActivity.
	 */
	public void openBookActivity(String bookPath) {
		try {
			Intent mIntent = new Intent(this, BookActivity.class);
			mIntent.putExtra("BOOK_URL", bookPath);
			startActivity(mIntent);
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_rules);
	}

	public void showManual(View view) {
		// Only MengeActivity.normalMode picks the viewer here. The reader's static fields are
		// set before it starts.
		if (!MengeActivity.normalMode) {
			MlReader3Activity.bookId = 25;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u121b\u1291\u12cb\u120d";
			MlReader3Activity.bookUrl = "manual.html";
			openReader("manual.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/manual.html";
			openBookActivity("file:///android_asset/manual.html");
		}
	}

	public void showPenalities(View view) {
		if (!MengeActivity.normalMode) {
			MlReader3Activity.bookId = 34;
			MlReader3Activity.loadingLabel = "\u12e8\u1325\u134b\u1275 \u1245\u1323\u1275 \u12a0\u1348\u1343\u1340\u121d \u1218\u1218\u122a\u12eb\u12ce\u127d";
			MlReader3Activity.bookUrl = "penalties.html";
			openReader("penalties.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/penalties.html";
			openBookActivity("file:///android_asset/penalties.html");
		}
	}

	public void showRoadRules(View view) {
		if (!MengeActivity.normalMode) {
			MlReader3Activity.bookId = 33;
			MlReader3Activity.loadingLabel = "\u12e8\u134d\u1325\u1290\u1275 \u12c8\u1220\u1295 \u1205\u130e\u127d";
			// The three traffic entries share traffic.html and differ only in the fragment, so
			// each opens the page at its own anchor, or at the top when there is none.
			MlReader3Activity.bookUrl = "traffic.html#speed-limits";
			openReader("traffic.html#speed-limits", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/traffic.html#speed-limits";
			openBookActivity("file:///android_asset/traffic.html#speed-limits");
		}
	}

	public void showTrafficLangs(View view) {
		if (!MengeActivity.normalMode) {
			MlReader3Activity.bookId = 31;
			MlReader3Activity.loadingLabel = "\u12e8\u121b\u123d\u12a8\u122d\u12a8\u122d \u1205\u130e\u127d";
			MlReader3Activity.bookUrl = "traffic.html";
			openReader("traffic.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/traffic.html";
			openBookActivity("file:///android_asset/traffic.html");
		}
	}

	public void showTransportRules(View view) {
		if (!MengeActivity.normalMode) {
			MlReader3Activity.bookId = 32;
			MlReader3Activity.loadingLabel = "\u12e8\u1275\u122b\u1295\u1230\u1356\u122d\u1275 \u1205\u130e\u127d \u12a5\u1293 \u12f0\u1295\u1266\u127d";
			MlReader3Activity.bookUrl = "traffic.html#regulations";
			openReader("traffic.html#regulations", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/traffic.html#regulations";
			openBookActivity("file:///android_asset/traffic.html#regulations");
		}
	}

}
