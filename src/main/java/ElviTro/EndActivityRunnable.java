/*
 * Holds an Activity so that running this Runnable, on whichever thread runs it, calls finish on
 * that Activity.
 */
package ElviTro;

import android.app.Activity;

/**
 * 该运行函数可以关闭activity
 *
 */
public class EndActivityRunnable implements Runnable
{
	private Activity mContext ; 
	public EndActivityRunnable ( Activity context )
	{
		mContext = context;
	}

	public void run()
	{
		mContext.finish();
	}
}
