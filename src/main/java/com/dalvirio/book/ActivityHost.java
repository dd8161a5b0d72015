/*
 * Callbacks a screen uses to reach its hosting activity, splash screen and navigation.
 */
package com.dalvirio.book;

import android.app.Activity;

public interface ActivityHost {
	public SplashActivity getSplashActivity();

	void startScreen(Class<?> theClass);

	public Activity getActivity();

	void refresh();

	void finish();
	
}
