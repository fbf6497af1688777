/*
 * Bridges ISDKLogic calls to MzwApiFactory and holds back work until the SDK is marked ready.
 * Before NotifSDKInitDone sets mSDKInited, uninit, login, relogin and pay requests are stored as
 * ActionInfo entries in mActList. After that, each request goes straight to its _Impl method. The
 * constructor publishes the object as the static instance that GetInstance returns, so the most
 * recently constructed one wins.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.ISDKLogic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaldara.sdk.login.MzwApiFactory;
import com.jaldara.sdk.pay.domain.Order;

import java.util.ArrayList;

public class MZWLogic implements ISDKLogic {

	public MZWLogic(Application app) {
		MZWLogic.sInstance = this;
		mSDKInited = false;
		mActList = new ArrayList<ActionInfo>();
		mApp = app;
	}

	/**
	 * The flag is set before the flush, so calls made from this point bypass the queue, and queued
	 * ones run in the order they were added.
	 */
	public void NotifSDKInitDone() {
		mSDKInited = true;
		FlushActList();
	}

	public static MZWLogic GetInstance() {
		return MZWLogic.sInstance;
	}

	@Override
	public void SetUserData(String dataType, String dataValue) {

	}

	@Override
	public String GetUserData(String dataType) {
		return null;
	}
	@Override
	public void DoInit(Context context) {
		if (mSDKInited) {
			return;
		}
		// Calls made after readiness are ignored. The context must be an Activity, or the cast
		// throws ClassCastException.
		MzwApiFactory.getInstance().init((Activity) context, 0, new InitCallback(this));
	}
	@Override
	public void DoUninit(Context context) {
		if (mSDKInited) {
			DoUninit_Impl(context);
		} else {
			// Uninit carries no payload, so both string slots are left empty.
			ActionInfo new_act = new ActionInfo(ActionInfo.ACTION_Uninit, (Activity)context, "", "");
			mActList.add(new_act);
		}
	}
	public void DoUninit_Impl(Context context) {
		MzwApiFactory factory = MzwApiFactory.getInstance();
		factory.destroy(context);
	}
	@Override
	public void DoLogin(Activity context) {
		if (mSDKInited) {
			DoLogin_Impl(context);
		} else {
			ActionInfo new_act = new ActionInfo(ActionInfo.ACTION_Login, context, "", "");
			mActList.add(new_act);
		}
	}
	public void DoLogin_Impl(Activity context) {
		MzwApiFactory factory = MzwApiFactory.getInstance();
		factory.doLogin(context, new LoginCallback(context));
	}

	@Override
	public void DoRelogin(Activity context) {
		if (mSDKInited) {
			DoRelogin_Impl(context);
		} else {
			ActionInfo new_act = new ActionInfo(ActionInfo.ACTION_Relogin, context, "", "");
			mActList.add(new_act);
		}
	}
	
	public void DoRelogin_Impl(Activity context) {
		MzwApiFactory factory = MzwApiFactory.getInstance();
		// Logging out first ends the current session, and then a normal login starts with a new
		// LoginCallback.
		factory.doLogout(context);
		DoLogin_Impl(context);
	}

	@Override
	public void DoPay(Activity context, String orderId, int payMoney)
	{
		if (mSDKInited) {
			DoPay_Impl(context, orderId, payMoney);
		} else {
			// The amount is stored as a decimal string to fit the string slot, so 600 becomes
			// "600".
			ActionInfo new_act = new ActionInfo(ActionInfo.ACTION_DoPay, context, orderId, "" + payMoney);
			mActList.add(new_act);
		}
	}
	public void DoPay_Impl(Activity context, String orderId, int payMoney) {
		Order order = new Order();
		order.setMoney(payMoney);
		// The game's order id travels in the Order's extern field, alongside the amount.
		order.setExtern(orderId);
		MzwApiFactory.getInstance().doPay(context, order, new PayCallback(context));
	}

	private Application mApp;
	private boolean mSDKInited = false;
	private ArrayList<ActionInfo> mActList;
	private static MZWLogic sInstance = null;

	@Override
	public void OnSetHoverWinVisible(Activity context, boolean bVisible) {
		
	}
	private void FlushActList() {
		for (int k = 0; k < mActList.size(); ++k) {
			ActionInfo act_info = mActList.get(k);
			act_info.Do();
		}
		// The list is cleared after the loop so a later flush cannot repeat actions that have
		// already run.
		mActList.clear();
	}
}
