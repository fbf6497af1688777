/*
 * Runs on the main thread and passes the activity, the stored int and the DummyActivity class name
 * to UtilFuncs.startMainActivity.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.UtilFuncs;

class LoginRunnable implements Runnable {

	public LoginRunnable(DummyActivity activity, int intent) {
		this.mIntentArg = intent;
		this.mActivity = activity;
	}
	
	@Override
	public void run() {
		UtilFuncs.startMainActivity(mActivity, mIntentArg, "com.evmeren.msgmzw.muwan.DummyActivity");
	}
	private int mIntentArg;
	private DummyActivity mActivity;
}
