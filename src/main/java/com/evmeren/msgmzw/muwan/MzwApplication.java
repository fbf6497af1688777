/*
 * Creates the SDK logic object when the application process starts.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.ISDKLogic;

import android.app.Application;

public class MzwApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		mLogic = new MZWLogic(this);
	}
	private ISDKLogic mLogic;
}
