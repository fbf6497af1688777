/*
 * Runnable that delivers a result code and DynamicConfig, captured when it is built, to an
 * MzwApiCallback, so the call can be posted to another thread.
 */
package com.jaldara.sdk.shell.dynamic.command;

import android.app.Activity;

import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.shell.dynamic.DynamicConfig;

/**
 * 在UI线程中把结果交给回调
 */
public class CallbackCommand implements Runnable {

	private MzwApiCallback mCallback;
	private DynamicConfig mConfig;
	private int mResult;

	public CallbackCommand(MzwApiCallback mCallback, Activity mActivity,
			DynamicConfig mConfig, int mResult) {
		this.mCallback = mCallback;
		this.mConfig = mConfig;
		this.mResult = mResult;
	}

	public void run() {
		// mCallback must be non-null here, or run throws NullPointerException.
		mCallback.onResult(mResult, mConfig);
	}
}
