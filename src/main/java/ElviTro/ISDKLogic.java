/*
 * Declares an SDK backend: init and teardown on a Context, account and payment flows on an
 * Activity, plus JSON user data.
 */
package ElviTro;

import android.app.Activity;
import android.content.Context;

public interface ISDKLogic {
	void DoInit( Context context );
	void DoUninit( Context context );
	
	void DoLogin( Activity context );
	void DoPay( Activity context, String payInfo, int amount  );
	void DoRelogin( Activity context );
	
	/** 设置是否显示悬浮窗
	 *  visible为false表示不显示悬浮窗, visible为true表示显示悬浮窗
	 */
	void OnSetHoverWinVisible(Activity context, boolean visible);
	
	/**
	 * The setter reports back via a named callback, while the getter returns its answer directly.
	 */
	void SetUserData( String jsonObject, String callbackFuncName );
	String GetUserData( String jsonObject );
}
