package com.dalvirio.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.license.LicenseManager;

/**
 * The launcher and the host of the trial/activation gate: a new user gets the registration
 * dialog, an authenticated user goes straight on to SecondSplashActivity.
 */
public class SplashActivity extends Activity implements ActivityHost {
	/** Set before a relaunch from a reader, so the gate asks for a code by SMS right away. */
	public static boolean skipSplash = false;
	static final String SUPPORT_NUMBER = "+251900000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LicenseManager.isUserAuthenticated()) {
			startScreen(SecondSplashActivity.class);
			return;
		}
		RegistrationDialog.create2(this, true).show();
	}

	@Override
	public SplashActivity getSplashActivity() {
		return this;
	}

	@Override
	public void startScreen(Class<?> theClass) {
		startActivity(new Intent(this, theClass));
		finish();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Asks for an activation code by SMS to support, carrying the buyer code. */
	@Override
	public void refresh() {
		skipSplash = false;
		String verCode = LicenseManager.getVersionCode(this);
		String buyerCode = RegistrationDialog.getPasscode() + "M" + verCode.substring(Math.max(0, verCode.length() - 2));
		LicenseManager.sendSms(this, SUPPORT_NUMBER, "Buyer Code: " + buyerCode);
	}
}
