/*
 * Receives the SDK init result and notifies the logic instance only when resId is 1.
 */
package com.evmeren.msgmzw.muwan;

import com.jaldara.sdk.login.MzwApiCallback;

public class InitCallback implements MzwApiCallback {
	public InitCallback(MZWLogic logic) {
		this.mLogic = logic;
	}
	@Override
	public void onResult(int resId, Object data) {
		if (resId == 1) {
			this.mLogic.NotifSDKInitDone();
		}
	}
	private MZWLogic mLogic = null;
}
