/*
 * Builds the about screen in code, with no layout file. A TextView padded 24 pixels on each side
 * holds the version name and three string resources, separated by blank lines. A ScrollView wraps
 * the TextView so long text can scroll.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnedex.menge.book.R;

/** Shows the about text: the version and the same texts as the About dialog. */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(AboutDialog.getVersionName(this) + "\n\n" + getString(R.string.about_info1) + "\n\n"
				+ getString(R.string.about_info2) + "\n\n" + getString(R.string.about_company));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		setContentView(scrollView);
	}
}
