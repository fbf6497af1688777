/*
 * Serves as the launch and SDK-action activity. On creation it initializes the shared SDK logic
 * and reads an integer "intent" extra, which picks one of: log in, switch user, pay, or start the
 * main activity at once or after a delay. The back key only sends the task to the background.
 * OnLoginGame registers a fresh MzwUserCenter and then forwards the login results.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.ISDKLogic;
import ElviTro.UtilFuncs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.quarotec.sanguo.GameView;
import com.quarotec.sanguo.MainActivity;

import java.util.Timer;

public class DummyActivity extends Activity {

	public ISDKLogic mLogic = null;

	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MZWLogic must already have been constructed, because GetInstance only returns the
		// instance the constructor stored.
		mLogic = MZWLogic.GetInstance();
		mLogic.DoInit(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras, fall back to the delayed start of the main activity
		int intent = bundle == null ? MainActivity.SDK_START_LOGIN : bundle.getInt("intent");
		Log.i(GameView.TAG, "DummyActivity intent is " + intent);
		if (intent == MainActivity.ACTIVITY_LOGIN) {
			setTheme(R.style.AppThemeBlack);
		}
		switch (intent) {
		case MainActivity.ACTIVITY_LOGIN:
			mLogic.DoLogin(this);
			break;
		case MainActivity.ACTIVITY_SWITCH_USER:
			mLogic.DoRelogin(this);
			break;
		case MainActivity.ACTIVITY_PAYMENT:
			int money = bundle.getInt("money");
			String orderId = bundle.getString("orderId");
			mLogic.DoPay(this, orderId, money);
			break;
		case MainActivity.SDK_START_LOGIN:
		case MainActivity.SDK_START_SWITCH:
			// A user switch starts the main activity immediately, while a login start goes through
			// the 3-second delay.
			if (intent == MainActivity.SDK_START_SWITCH) {
				UtilFuncs.startMainActivity(this, intent, "com.evmeren.msgmzw.muwan.DummyActivity");
			} else {
				DelayStartMain(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Moving the task back keeps this activity alive instead of finishing it, and
			// returning true consumes the key so the default back handling never runs.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void DelayStartMain(int intent) {
		setTheme(R.style.AppThemeLogo);
		mTimer = new Timer();
		EnterMainTask login_task = new EnterMainTask(this, intent);
		// The task runs on the Timer's own background thread 3000 ms later, not on the UI thread.
		mTimer.schedule(login_task, 3000);
	}

	public void OnLoginGame(String username, String nickname, String uid, String token) {
		MzwUserCenter user_center = new MzwUserCenter();
		UtilFuncs.RegistUserCenter(user_center);
		UtilFuncs.OnLogin(this, username, "amuzhiwan_", uid, nickname, token);
	}
}
