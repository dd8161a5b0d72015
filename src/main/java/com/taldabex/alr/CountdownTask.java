/*
 * A TimerTask whose each firing posts a CountdownRunnable to the activity's UI thread, carrying
 * the per-tick step in durationMillis.
 */
package com.taldabex.alr;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final long durationMillis;
	final MlReader3Activity activity;

	CountdownTask(MlReader3Activity activity, long duration) {
		this.activity = activity;
		this.durationMillis = duration;
	}

	public void run() {
		CountdownRunnable task = new CountdownRunnable(this);
		activity.runOnUiThread(task);
	}
}
