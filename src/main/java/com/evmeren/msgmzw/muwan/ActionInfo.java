/*
 * Holds a deferred SDK action as a type code, an activity and two string parameters; Do later
 * sends it to the matching implementation method on the shared MZWLogic instance.
 */
package com.evmeren.msgmzw.muwan;

import android.app.Activity;

class ActionInfo
{
	public static int ACTION_Login = 0;
	public static int ACTION_Relogin = 1;
	public static int ACTION_DoPay = 2;
	public static int ACTION_Uninit = 3;
	
	public ActionInfo(int act_type, Activity context, String param1, String param2)
	{
		this.mActType = act_type;
		this.mContext = context;
		this.mParam1 = param1;
		this.mParam2 = param2;
	}
	public void Do() {
		MZWLogic logic = MZWLogic.GetInstance();
		if (this.mActType == ActionInfo.ACTION_Login) {
			logic.DoLogin_Impl(mContext);
		} else if (this.mActType == ActionInfo.ACTION_Relogin) {
			logic.DoRelogin_Impl(mContext);
		} else if (this.mActType == ActionInfo.ACTION_DoPay) {
			// For a pay action mParam2 must hold a decimal integer, or Integer.parseInt throws
			// NumberFormatException.
			logic.DoPay_Impl(mContext, mParam1, Integer.parseInt(mParam2));
		} else if (this.mActType == ActionInfo.ACTION_Uninit) {
			logic.DoUninit_Impl(mContext);
		}
	}
	
	private int mActType = -1;
	private Activity mContext;
	private String mParam1;
	private String mParam2;
}
