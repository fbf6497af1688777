/*
 * A timer task that fires on the timer thread and posts a LoginRunnable to the main looper, so the
 * activity start runs on the UI thread.
 */
package com.evmeren.msgmzw.muwan;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class EnterMainTask extends TimerTask {

	public EnterMainTask(DummyActivity activity, int intent) {
		this.mActivity = activity;
		this.mIntentArg = intent;
	}
	
	@Override
	public void run() {
		Handler main_handler = new Handler(Looper.getMainLooper());
		main_handler.post(new LoginRunnable(mActivity, mIntentArg));
	}
	private DummyActivity mActivity;
	private int mIntentArg;
}
