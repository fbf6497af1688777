package com.quarotec.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.evmeren.msgmzw.muwan.DummyActivity;
import com.evmeren.msgmzw.muwan.GameSessionTest;
import com.evmeren.stubs.Phone;
import com.evmeren.stubs.ShadowModMudEngine;
import com.quarotec.operators.GameRole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Jobs 9, 10 and 11: input, the engine's calls into the app, exit and reminder. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		// The server list is static; a fresh one keeps earlier tests' servers out.
		MainActivity.sServerList = new ServerList();
	}

	private static boolean engineGot(String... calls) throws Exception {
		// containsAll checks presence, not order, and waits up to 5000 ms.
		return Phone.runUntil(() -> ShadowModMudEngine.sCalls.containsAll(Arrays.asList(calls)), 5000);
	}

	@Test
	public void touchesKeysAndTextReachEngine() throws Exception {
		MainActivity main = GameSessionTest.playing();
		GameView view = main.GetGameView();
		// Touches are sent only after layout, so they fall inside a sized view.
		assertTrue(Phone.runUntil(() -> view.getWidth() > 0, 5000));
		for (MotionEvent event : new MotionEvent[] { TouchDetectorTest.event(MotionEvent.ACTION_DOWN, 10, 20),
				TouchDetectorTest.event(MotionEvent.ACTION_MOVE, 15, 25), TouchDetectorTest.event(MotionEvent.ACTION_MOVE, 30, 40),
				TouchDetectorTest.event(MotionEvent.ACTION_UP, 30, 40), TouchDetectorTest.event(MotionEvent.ACTION_DOWN, 100, 100),
				TouchDetectorTest.event(TouchDetectorTest.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 200, 100),
				TouchDetectorTest.event(MotionEvent.ACTION_MOVE, 100, 100, 300, 100) }) {
			view.dispatchTouchEvent(event);
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		view.onCreateInputConnection(new EditorInfo()).commitText("三国", 1);
		// Types are 0 down, 2 move, 1 up and 3 scale/rotate. The move carries its origin 15,25.
		// Pinching from 100 to 200 apart gives scale 200/100 - 1 = 1.0. Key code 29 is A, and type
		// 6 carries each character's code point.
		assertTrue(engineGot("mouseEvent(0, 10, 20, 0.0, 0.0)", "mouseEvent(2, 30, 40, 15.0, 25.0)",
				"mouseEvent(1, 30, 40, 0.0, 0.0)", "mouseEvent(3, 0, 0, 1.0, 0.0)", "keyEvent(0, 29, 0)", "keyEvent(1, 29, 0)",
				"keyEvent(6, 0, " + "三".codePointAt(0) + ")", "keyEvent(6, 0, " + "国".codePointAt(0) + ")"));

		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		MainActivity.triggerShowInputView();
		assertTrue(Phone.runUntil(() -> shadowOf(imm).isSoftInputVisible(), 5000));
		MainActivity.triggerHideInputView();
		assertTrue(Phone.runUntil(() -> !shadowOf(imm).isSoftInputVisible(), 5000));

		View layout = (View) view.getParent();
		// Shrinking the layout by 200 px stands for the soft keyboard taking space; the engine
		// must hear showKeyboard(0, ...).
		layout.layout(0, 0, layout.getWidth(), layout.getHeight() - 200);
		assertTrue(Phone.runUntil(() -> ShadowModMudEngine.sCalls.stream().anyMatch(call -> call.startsWith("showKeyboard(0, ")), 5000));
	}

	@Test
	public void engineReadsServerListDeviceAndRole() throws Exception {
		MainActivity main = (MainActivity) InitScreenTest.launchMain();
		assertTrue(Phone.runUntil(() -> MainActivity.getServerListCount() == 2, 15000));
		MainActivity.triggerHideInitView();
		assertTrue(Phone.runUntil(() -> !Phone.screen().contains("Version"), 5000));
		// Entries come from the stub server's list, in file order.
		assertEquals(Arrays.asList("桃园", "127.0.0.1", 1106, 1, 1), Arrays.asList(MainActivity.getServerName(0),
				MainActivity.getServerAddr(0), MainActivity.getServerPort(0), MainActivity.getServerId(0), MainActivity.getServerState(0)));
		assertEquals(Arrays.asList("赤壁", 1107, 2, 0), Arrays.asList(MainActivity.getServerName(1),
				MainActivity.getServerPort(1), MainActivity.getServerId(1), MainActivity.getServerState(1)));
		// An index past the end gives empty strings and zeros, not an exception.
		assertEquals(Arrays.asList("", "", 0, 0, 0), Arrays.asList(MainActivity.getServerName(2),
				MainActivity.getServerAddr(2), MainActivity.getServerPort(2), MainActivity.getServerId(2), MainActivity.getServerState(2)));
		// The device ID is six build fields joined with "_".
		assertEquals(Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.DISPLAY + "_"
				+ Build.SERIAL + "_" + Build.ID, MainActivity.getDeviceID());

		assertTrue(Phone.runUntil(Phone::gameShows, 30000));
		ShadowModMudEngine.sRole = new GameRole();
		ShadowModMudEngine.sRole.name = "关羽";
		ShadowModMudEngine.sRole.level = 30;
		// The role is taken over asynchronously, so the private field is polled.
		MainActivity.getRoleInfo();
		Field role = MainActivity.class.getDeclaredField("mGameRole");
		role.setAccessible(true);
		assertTrue(Phone.runUntil(() -> {
			try {
				GameRole kept = (GameRole) role.get(main);
				return kept != null && "关羽".equals(kept.name) && kept.level == 30;
			} catch (IllegalAccessException e) {
				return false;
			}
		}, 5000));
	}

	@Test
	public void backAsksBeforeExitAndMenuReminds() throws Exception {
		MainActivity main = GameSessionTest.playing();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key posts the reminder with id 0, opening the launcher when tapped.
		Notification notice = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("媚三国", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("主公，赶快来参加整点活动了，有大礼相送哦。", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(DummyActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Phone.seen("dialog  退出 | 确定要退出游戏吗？ | 退出 | 取消"));
		Phone.click("取消");
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.click("退出");
		assertTrue(main.isFinishing());
		assertTrue(ShadowModMudEngine.sCalls.contains("exit()"));

		DummyActivity launcher = (DummyActivity) Phone.launch(new Intent(Phone.sApp, DummyActivity.class).putExtra("intent", 7));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the launcher, back moves the task to the background instead of finishing it.
		assertTrue(shadowOf(launcher).isTaskMovedToBack());
	}
}
