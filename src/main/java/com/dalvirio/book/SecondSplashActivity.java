/*
 * Shows an animated splash screen, then routes by license state. onCreate locks portrait on every
 * API level except 26, loads the shared background, inflates the logo layout with its animations
 * and schedules run() after 2000 ms. run() reads flags from LicenseManager.prefs. An authenticated
 * user goes to LibraryActivity, and an unauthenticated but unexpired one goes to LibraryActivity
 * or MengeActivity depending on enable_ad_mob. Otherwise a non-cancelable expiry dialog offers
 * closing or calling support.
 */
package com.dalvirio.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.license.LicenseManager;
import app.license.MessageManager;

import com.telnedex.menge.book.R;

public class SecondSplashActivity extends Activity implements Runnable {

	/**
	 * Created with the instance on the main thread, so posted work runs on the main looper.
	 */
	private final Handler handler = new Handler();

	public void openActivityAndFinish(Class<?> cls) {
		Intent mainMenuIntent = new Intent(this, cls);
		startActivity(mainMenuIntent);
		finish();
		// Called right after startActivity and finish so the fade animations apply to this switch.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void showExpiredDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.setTitle("\u12e8\u1219\u12a8\u122b\u12cd \u130a\u12dc \u12a0\u120d\u124b\u120d");

		dialog.setMessage(getResources().getText(R.string.expired_notice));

		DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		};

		// Not cancelable, so back or an outside tap can't dismiss it and the user must pick a
		// button.
		dialog.setCancelable(false);
		// The positive button finishes the splash without opening another screen.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u12a5\u123d!", closeListener);

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "\u1208\u1218\u1228\u1303 \u12ed\u12f0\u12cd\u1209", new CallSupportListener(this));

		dialog.show();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 26 exactly, the orientation is left unchanged here; every other level is forced
		// to portrait.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		Typeface efonts = Typeface.createFromAsset(getAssets(), "fonts/efonts.ttf");

		// GameResources holds the background in static fields; it is requested only while its
		// loaded flag is false.
		if (!GameResources.loaded)
			GameResources.loadResource(this, R.drawable.question_background);

		LayoutInflater inflater = LayoutInflater.from(this);
		
		View viewRoot = inflater.inflate(R.layout.app_logo, null, false);	
		TextView topLabel = (TextView) viewRoot.findViewById(R.id.app_top_lable);
		ImageView logoView = (ImageView) viewRoot.findViewById(R.id.logo);
		ImageView redLabel = (ImageView) viewRoot.findViewById(R.id.red_lable);
		ImageView greenLabel = (ImageView) viewRoot.findViewById(R.id.green_lable);
		ImageView blueLabel = (ImageView) viewRoot.findViewById(R.id.blue_lable);
		TextView bsuiteLabel = (TextView) viewRoot.findViewById(R.id.booksuite_label);
		BitmapDrawable bitmap = new BitmapDrawable(GameResources.questionBackground);

		// setAnimation schedules each animation to start on the view's first draw after
		// setContentView.
		topLabel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.green_cube_animation));
		topLabel.setTypeface(efonts);
		logoView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blue_cube_animation));
		redLabel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.red_cube_animation));
		greenLabel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.green_cube_animation));
		blueLabel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blue_cube_animation));

		bsuiteLabel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blue_cube_animation));
		bsuiteLabel.setTypeface(efonts);

		setContentView(viewRoot);

		// The Thread is never started. The handler calls its run(), which calls this.run() on the
		// main thread after 2000 ms, so run() may touch the UI. onDestroy drops it.
		handler.postDelayed(new Thread(this), 2000);
	}

	@Override
	protected void onDestroy() {
		// Clears every pending callback, so run() can't open an activity after the splash is
		// destroyed, for example when the user leaves within the 2000 ms.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	class CallSupportListener implements DialogInterface.OnClickListener {

		private final SecondSplashActivity activity;

		CallSupportListener(SecondSplashActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			LicenseManager.dial(this.activity.getBaseContext(), "+251900000000");
		}
	}

	@Override
	public void run() {
		// The editor is used only in the trial branch, which commits synchronously.
		SharedPreferences.Editor myEditor_menge = LicenseManager.prefs.edit();
		boolean isLicensedBefore = LicenseManager.prefs.getBoolean("isCodeSentViaSMS", false);

		boolean istrial = LicenseManager.prefs.getBoolean("IsTrial", false);
		boolean isAdvert = LicenseManager.prefs.getBoolean("IsAdvert", false);
		// A missing enable_ad_mob counts as true, so with no stored flags an unauthenticated,
		// unexpired user lands in LibraryActivity.
		boolean ad_mob = LicenseManager.prefs.getBoolean("enable_ad_mob", true);

		if (LicenseManager.isUserAuthenticated()) {
			if (LicenseManager.isUserAuthenticated()) {
				try {
					openActivityAndFinish(LibraryActivity.class);
				} catch (Exception e) {
					MessageManager.showShortToast("Error: " + e.getMessage());
				}
				return;
			}
			// Runs only if isUserAuthenticated() answered true at the outer check and false at the
			// inner one; it then clears IsTrial before opening MengeActivity.
			if (isAdvert == false && istrial == true) {
				try {
					myEditor_menge.putBoolean("IsTrial", false).commit();
					openActivityAndFinish(MengeActivity.class);
				} catch (Throwable t) {
					MessageManager.showShortToast("Error: " + t.getMessage());
				}
				return;
			}
		} else if (!LicenseManager.isExpired()) {
			if (ad_mob)
				openActivityAndFinish(LibraryActivity.class);
			else
				openActivityAndFinish(MengeActivity.class);
			return;
		}

		// Reached when the user is neither authenticated nor unexpired, or when the authenticated
		// branch returned from neither inner case.
		showExpiredDialog();
	}
}
