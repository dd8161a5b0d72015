/*
 * Runs one countdown tick on the UI thread, taking the task's step off the shared
 * LicenseManager.durationMillis and either showing the time left or ending the countdown.
 */
package com.taldabex.alr;

import app.license.LicenseManager;

class CountdownRunnable  implements Runnable {
		  final CountdownTask task;
		   
		  CountdownRunnable(CountdownTask countdownTask) {
		    this.task = countdownTask;
		  }

		  public void run() {
		    // Example: 2500 left with a step of 1000 leaves 1500 for the title; at 0 or below, the
		    // timer stops.
		    long remaining = LicenseManager.durationMillis - this.task.durationMillis;
		    LicenseManager.durationMillis = remaining;
		    if (remaining <= 0L) {
		      if (!this.task.activity.isFinishing()) {
		        this.task.activity.showExpiredDialog();
		      }
		      MlReader3Activity.getCountdownTimer(this.task.activity).cancel();
		    } else {
		      this.task.activity.setTitle(LicenseManager.formatDuration(remaining));
		    }
		  }
		}
