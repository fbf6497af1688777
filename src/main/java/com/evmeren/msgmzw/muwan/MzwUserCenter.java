/*
 * Bridges the IUserCenter lifecycle to MZWLogic: create keeps the context, show and hide toggle
 * the hover window through it, and destroy uninitialises with it.
 */
package com.evmeren.msgmzw.muwan;

import android.app.Activity;
import android.content.Context;

import com.quarotec.operators.IUserCenter;

/**
 * 拇指玩的用户中心，由DummyActivity.OnLoginGame注册到Main中
 */
public class MzwUserCenter extends IUserCenter {

	private Activity mContext = null;

	@Override
	public void create(Context ctx) {
		// The cast throws ClassCastException unless ctx is an Activity; before create runs, the
		// other methods pass null.
		mContext = (Activity) ctx;
	}

	@Override
	public void show() {
		MZWLogic.GetInstance().OnSetHoverWinVisible(mContext, true);
	}

	@Override
	public void hide() {
		MZWLogic.GetInstance().OnSetHoverWinVisible(mContext, false);
	}

	@Override
	public void destroy() {
		MZWLogic.GetInstance().DoUninit(mContext);
	}
}
