/*
 * Lists the vehicle-technic books and opens the chosen one. onCreate requests an action bar, sets
 * the all_technic layout and keeps the screen on. Each show method starts MlReader3Activity with
 * the bare file name, after setting the reader's static bookId, loadingLabel and bookUrl. It does
 * so only when both MengeActivity.normalMode and LibraryActivity.normalMode are false. If either
 * flag is true, it sets BookActivity.currentUrl and starts BookActivity with the full
 * android_asset URL.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telnedex.menge.book.R;
import com.taldabex.alr.MlReader3Activity;

public class TechnicBases extends Activity {

	/**
	 * bookID is not read, and any Throwable from the launch is silently caught, as in
	 * openBookActivity.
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
	 * Tracks whether this class has set FLAG_KEEP_SCREEN_ON, so repeated calls with the same value
	 * skip the window call.
	 */
	private boolean keepScreenOn = false;

	public void setKeepScreenOn(boolean on) {
		if (on) {
			if (keepScreenOn)
				return;
			keepScreenOn = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (!keepScreenOn)
				return;
			keepScreenOn = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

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
		
		// Window features must be requested before setContentView; requesting one afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.all_technic);
		setKeepScreenOn(true);
	}

	public void showCarSafety(View view) {

		// Both flags must be false for the reader; either flag being true selects BookActivity.
		if (!MengeActivity.normalMode && !LibraryActivity.normalMode) {
			MlReader3Activity.bookId = 22;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u134d\u1270\u123b";
			MlReader3Activity.bookUrl = "carsafety.html";
			openReader("carsafety.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/carsafety.html";
			openBookActivity("file:///android_asset/carsafety.html");
		}
	}

	public void showMainParts(View view) {

		if (!MengeActivity.normalMode && !LibraryActivity.normalMode) {
			MlReader3Activity.bookId = 21;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u12cb\u1293 \u12ad\u134d\u120e\u127d";
			MlReader3Activity.bookUrl = "technic1.html";
			openReader("technic1.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/technic1.html";
			openBookActivity("file:///android_asset/technic1.html");
		}
	}

	public void showMaintenance(View view) {

		if (!MengeActivity.normalMode && !LibraryActivity.normalMode) {
			MlReader3Activity.bookId = 24;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u1325\u1308\u1293";
			MlReader3Activity.bookUrl = "maintenance.html";
			openReader("maintenance.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/maintenance.html";
			openBookActivity("file:///android_asset/maintenance.html");
		}
	}

	public void showManual(View view) {

		// With MengeActivity.normalMode false and LibraryActivity.normalMode true this opens
		// BookActivity, whereas RuleBases.showManual checks only the first flag and opens the
		// reader for the same manual.html and id 25.
		if (!MengeActivity.normalMode && !LibraryActivity.normalMode) {
			MlReader3Activity.bookId = 25;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u121b\u1291\u12cb\u120d";
			MlReader3Activity.bookUrl = "manual.html";
			openReader("manual.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/manual.html";
			openBookActivity("file:///android_asset/manual.html");
		}
	}

	public void showPredriving(View view) {

		if (!MengeActivity.normalMode && !LibraryActivity.normalMode) {
			MlReader3Activity.bookId = 23;
			MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u121d\u122d\u1218\u122b";
			MlReader3Activity.bookUrl = "predriving.html";
			openReader("predriving.html", 0);
		} else {
			BookActivity.currentUrl = "file:///android_asset/predriving.html";
			openBookActivity("file:///android_asset/predriving.html");
		}
	}

}
