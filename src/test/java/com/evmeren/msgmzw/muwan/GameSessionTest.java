package com.evmeren.msgmzw.muwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import ElviTro.UtilFuncs;

import com.evmeren.stubs.Phone;
import com.evmeren.stubs.ShadowModMudEngine;
import com.jaldara.sdk.core.MzwSDKController;
import com.jaldara.sdk.login.MzwApiFactory;
import com.quarotec.sanguo.InitScreenTest;
import com.quarotec.sanguo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Jobs 6, 7, 8 and 12: SDK login, restart and switch user, payment, pause, resume and destroy. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

	@Before
	public void setUp() throws Exception {
		// sLastPay is static and outlives a test, so it is cleared before any payment is checked.
		Phone.boot();
		MzwSDKController.sLastPay = null;
	}

	@After
	public void tearDown() {
		// The restart test sets this property; clearing it keeps the account from reaching later
		// tests.
		System.clearProperty("mzw.account");
	}

	/** the init screen ends and the SDK login starts the game */
	public static MainActivity playing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the init screen stops at once
		MainActivity main = (MainActivity) InitScreenTest.launchMain();
		// With the init screen stopped, the game view is asked for by hand.
		MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_SHOW_GAMEVIEW);
		assertTrue(Phone.runUntil(Phone::gameShows, 15000));
		return main;
	}

	/** the token of the last login the engine got */
	private static String lastToken() {
		String token = null;
		for (String call : ShadowModMudEngine.sCalls) {
			if (call.startsWith("setLoginUserName(")) {
				// A call reads "setLoginUserName(amuzhiwan_player1, token, player1)", so field 1
				// is the token; the last such call wins.
				token = call.split(", ")[1];
			}
		}
		// This is null when the engine has had no login yet.
		return token;
	}

	private static int logins() {
		return (int) ShadowModMudEngine.sCalls.stream().filter(call -> call.startsWith("setLoginUserName(")).count();
	}

	private static Object centerOf(Object main) {
		try {
			// A renamed field fails the test here instead of yielding null.
			Field center = MainActivity.class.getDeclaredField("mUserCenter");
			center.setAccessible(true);
			return center.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void sdkLoginStartsGameWithMuzhiwanAccount() throws Exception {
		MainActivity main = playing();
		assertTrue(Phone.seen("start DummyActivity Bundle[{intent=0}]"));
		assertTrue(ShadowModMudEngine.sCalls.contains("setLoginUserName(amuzhiwan_player1, " + lastToken() + ", player1)"));
		assertEquals("player1", MzwSDKController.uidOf(lastToken()));
		assertFalse(Phone.screen().contains("Version"));
		assertTrue(main.GetGameView().hasFocus());
		assertTrue(centerOf(main) instanceof MzwUserCenter);
	}

	@Test
	public void refusedTokenOrSdkFailureLogsInAgain() throws Exception {
		playing();
		String first = lastToken();
		DummyActivity refused = (DummyActivity) Phone.launch(new Intent(Phone.sApp, DummyActivity.class).putExtra("intent", 7));
		// A result of 1 with a token the controller refuses counts as a failed login. It logs out,
		// logs in again and finishes the screen.
		new LoginCallback(refused).onResult(1, "player1:forged");
		assertTrue(Phone.runUntil(() -> logins() == 2 && refused.isFinishing(), 10000));
		assertNull(MzwSDKController.uidOf(first)); // logged out first

		DummyActivity failed = (DummyActivity) Phone.launch(new Intent(Phone.sApp, DummyActivity.class).putExtra("intent", 7));
		// Result 0 with no data is an SDK failure and also leads to a new login, the third in all.
		new LoginCallback(failed).onResult(0, null);
		assertTrue(Phone.runUntil(() -> logins() == 3 && failed.isFinishing(), 10000));
	}

	@Test
	public void restartSwitchesToTheNewAccount() throws Exception {
		MainActivity main = playing();
		// Storage is mounted again so the restarted app gets past the init screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("mzw.account", "player2");
		MainActivity.restartApp(true);
		assertTrue(Phone.runUntil(main::isFinishing, 5000));
		assertTrue(ShadowModMudEngine.sCalls.contains("exit()"));
		AlarmManager alarms = (AlarmManager) Phone.sApp.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		// A restart with true schedules the launcher with intent 6 to switch to the account in
		// mzw.account; false schedules intent 5 below.
		assertEquals(6, alarm.getIntExtra("intent", -1));
		assertEquals(DummyActivity.class.getName(), alarm.getComponent().getClassName());

		// The game must show in a new MainActivity, not in the finished one.
		assertTrue(Phone.runUntil(() -> Phone.gameShows() && Phone.top() != main, 30000));
		assertTrue(Phone.seen("start DummyActivity Bundle[{intent=6}]"));
		assertTrue(Phone.seen("start DummyActivity Bundle[{intent=1}]"));
		assertTrue(ShadowModMudEngine.sCalls.contains("setLoginUserName(amuzhiwan_player2, " + lastToken() + ", player2)"));

		MainActivity.restartApp(false);
		assertTrue(Phone.runUntil(() -> Phone.top().isFinishing(), 5000));
		alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(5, alarm.getIntExtra("intent", -1));
	}

	@Test
	public void buyStonePaysThroughSdkAndReturnsToGame() throws Exception {
		MainActivity main = playing();
		// 60 is the money and seq-0001 the extern order id, recorded as "money=60,
		// extern=seq-0001"; intent 2 is the payment screen.
		MainActivity.buyStone(60, "seq-0001");
		assertTrue(Phone.runUntil(() -> Phone.top() instanceof DummyActivity, 5000));
		assertEquals(2, Phone.top().getIntent().getIntExtra("intent", -1));
		assertTrue(Phone.runUntil(() -> Phone.top() == main, 5000));
		assertEquals("money=60, extern=seq-0001", MzwSDKController.sLastPay);
		assertTrue(Phone.gameShows());

		// a payment that can't reach the SDK still ends the payment screen
		DummyActivity pay = (DummyActivity) Phone.launch(new Intent(Phone.sApp, DummyActivity.class).putExtra("intent", 7));
		MzwApiFactory.getInstance().doPay(pay, null, new PayCallback(pay));
		assertTrue(Phone.runUntil(pay::isFinishing, 5000));
	}

	@Test
	public void pauseResumeAndDestroyReachEngineAndSdk() throws Exception {
		playing();
		String token = lastToken();
		// This relies on MainActivity being the last activity built by playing().
		ActivityController<?> main = Phone.sActivities.get(Phone.sActivities.size() - 1);
		// Cleared so the exact list of engine calls below can be compared.
		ShadowModMudEngine.sCalls.clear();
		main.pause().resume();
		assertEquals("[pause(), resume()]", ShadowModMudEngine.sCalls.toString());

		// the pause page shows once after a return from the background, not on each later resume
		int[] pausePages = { 0 };
		MzwUserCenter counting = new MzwUserCenter() {
			@Override
			public void showPausePage(Context ctx) {
				pausePages[0]++;
			}
		};
		UtilFuncs.RegistUserCenter(counting);
		assertTrue(Phone.runUntil(() -> centerOf(main.get()) == counting, 5000));
		// With no running processes listed, the stop and restart below count as a return from the
		// background.
		shadowOf((ActivityManager) Phone.sApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
		main.pause().stop().restart().start().resume();
		// This second resume must not show the pause page again.
		main.pause().resume();
		assertEquals(1, pausePages[0]);

		main.pause().stop().destroy();
		assertNull(MzwSDKController.uidOf(token)); // the user center uninitialized the SDK
	}
}
