/*
 * Captures an SDK logic and an Activity, so that a later run on whichever thread executes it
 * triggers DoRelogin.
 */
package ElviTro;

import android.app.Activity;

/**
 * 该运行函数调用ISDKLogic执行重新登录
 *
 */
public class ReloginRunnable implements Runnable
{
	private ISDKLogic mLogic;
	private Activity mContext ; 
	public ReloginRunnable ( ISDKLogic logic, Activity context)
	{
		mLogic = logic;
		mContext = context;
	}

	public void run()
	{
		mLogic.DoRelogin(mContext);
	}
}
