/*
 * Builds a screen in code with a congratulation text and a Continue button stacked vertically.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Congratulates the user after a payment and goes on into the app. */
public class CongraActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Congratulation!");
		Button next = new Button(this);
		next.setText("Continue");
		// Continue opens SecondSplashActivity and finishes this screen, so pressing back on the
		// next screen does not come back here.
		next.setOnClickListener(v -> {
			startActivity(new Intent(this, SecondSplashActivity.class));
			finish();
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(next);
		setContentView(layout);
	}
}
