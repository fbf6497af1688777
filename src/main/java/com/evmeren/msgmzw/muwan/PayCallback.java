/*
 * Ignores the payment result code and data and posts an EndActivityRunnable for the stored
 * activity to the main looper, so it runs on the UI thread.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.EndActivityRunnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaldara.sdk.login.MzwApiCallback;

public class PayCallback implements MzwApiCallback {

	public PayCallback(Activity context) {
		this.mContext = context;
	}

	@Override
	public void onResult(int resId, Object data)
	{
		Handler main_handler = new Handler(Looper.getMainLooper());
		main_handler.post(new EndActivityRunnable(mContext));
	}
	private Activity mContext;
};
