/*
 * On SDK login success, sends the returned token to the game server over HTTP and hands the reply
 * to GameBeginner; on any other result, posts a relogin to the main thread.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.HttpConnector;
import ElviTro.ReloginRunnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaldara.sdk.login.MzwApiCallback;

public class LoginCallback implements MzwApiCallback {

	public LoginCallback(Activity context) {
		this.mContext = context;
	}

	@Override
	public void onResult(int resId, Object data)
	{
		if (resId == 1) {
			String url = "http://" + mContext.getString(R.string.server) + ":"
					+ mContext.getString(R.string.port) + mContext.getString(R.string.webpath) + "?";
			url += "token=" + (String)data;
			HttpConnector connector = new HttpConnector(url);
			// The cast requires the context to be a DummyActivity, and data is used as the token
			// string.
			connector.Connect(new GameBeginner((DummyActivity) mContext, (String)data));
		} else {
			Handler main_handler = new Handler(Looper.getMainLooper());
			main_handler.post(new ReloginRunnable(MZWLogic.GetInstance(), mContext));
		}
	}
	private Activity mContext;
};
