/*
 * Builds a comment screen in code: an EditText and a Send button stacked in a vertical
 * LinearLayout.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.license.LicenseManager;

/** Takes a comment and sends it by SMS to the support contact. */
public class CommentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText comment = new EditText(this);
		comment.setHint("Comment");
		Button send = new Button(this);
		send.setText("Send");
		// The text is read only when Send is clicked and passed as is, even if empty, to
		// LicenseManager.sendSms with SUPPORT_NUMBER; the screen then closes without waiting for
		// any result.
		send.setOnClickListener(v -> {
			LicenseManager.sendSms(this, SplashActivity.SUPPORT_NUMBER, comment.getText().toString());
			finish();
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(comment);
		layout.addView(send);
		setContentView(layout);
	}
}
