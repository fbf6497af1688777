/*
 * Stand-in for the phone that hosts the app, on Robolectric. It boots as a phone does (the stub servers, the
 * manifest's permissions granted, external storage mounted), starts activities when they are asked for, fires
 * alarms when they fall due, pauses, resumes and destroys activities as they come and go, and keeps the main
 * looper going in real time. Its main is the README's start: DummyActivity from the launcher with no extras,
 * printing each screen's texts, dialogs, toasts, notifications and the engine's calls as they change, until the
 * game view shows or a dialog waits for an answer. The tests drive the app through the same calls.
 */
package com.evmeren.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evmeren.msgmzw.muwan.DummyActivity;
import com.quarotec.sanguo.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static void main(String[] args) {
		System.setProperty("phone.verbose", "true");
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		boot();
		launch(new Intent(sApp, DummyActivity.class));
		if (!runUntil(() -> gameShows() || dialogWaits(), 120000)) {
			print("(still waiting after 120 s)");
		} else {
			print(gameShows() ? "game view shown" : "dialog waits for an answer");
		}
	}

	public static Application sApp;
	/** the activities alive, the top one last */
	public static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();
	/** every intent the app started that is no activity of its own (the installer, say) */
	public static final List<Intent> sOtherIntents = new ArrayList<>();

	private static final StringBuilder sLog = new StringBuilder();
	private static final List<String> sDialogsShown = new ArrayList<>();
	private static String sNotices = "";
	private static long sClock;
	private static String sShown = "";
	private static int sCallsShown, sToastsShown;

	public static void boot() throws Exception {
		StubServer.start();
		sApp = RuntimeEnvironment.getApplication();
		String[] permissions = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(sApp).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sActivities.clear();
		sOtherIntents.clear();
		sClock = System.currentTimeMillis();
		sShown = "";
		sNotices = "";
		sDialogsShown.clear();
		sLog.setLength(0);
		ShadowModMudEngine.sCalls.clear();
		sCallsShown = 0;
		sToastsShown = ShadowToast.shownToastCount();
	}

	/** starts an activity as the launcher or an alarm does; the one below it pauses */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!sActivities.isEmpty()) {
			sActivities.get(sActivities.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		sActivities.add(controller);
		print("start " + cls.getSimpleName() + " " + intent.getExtras());
		// the rest of setup() runs the main looper: the phone sees each text that the screen shows meanwhile
		watch(controller.create().get().getWindow().getDecorView());
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		return controller.get();
	}

	private static void watch(View view) {
		if (view instanceof TextView) {
			((TextView) view).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				public void afterTextChanged(Editable s) {
					show();
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				watch(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static Activity top() {
		return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1).get();
	}

	/** keeps the phone going in real time until done holds; false when timeoutMs passed first */
	public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!step(done)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	private static boolean step(BooleanSupplier done) throws Exception {
		long now = System.currentTimeMillis();
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, now - sClock)));
		sClock = now;
		// alarms that fell due
		ShadowAlarmManager alarms = shadowOf((AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm != null && alarm.getTriggerAtMs() <= now) {
			alarms.fireAlarm(alarm);
		}
		// finished activities go, the one below comes back
		for (int i = sActivities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = sActivities.get(i);
			if (controller.get().isFinishing()) {
				sActivities.remove(i);
				if (i == sActivities.size()) {
					controller.pause();
				}
				controller.stop().destroy();
				print("finish " + controller.get().getClass().getSimpleName());
				if (i == sActivities.size() && i > 0 && !top().isFinishing()) {
					sActivities.get(i - 1).resume();
				}
			}
		}
		// activities asked for
		Intent intent;
		while ((intent = shadowOf(sApp).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(sApp.getPackageName())) {
				launch(intent);
			} else {
				sOtherIntents.add(intent);
				print("intent " + intent);
			}
		}
		// one message at a time, so that each screen shows
		while (true) {
			show();
			if (done.getAsBoolean()) {
				return true;
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	public static boolean gameShows() {
		return top() instanceof MainActivity && ((MainActivity) top()).GetGameView() != null
				&& ((MainActivity) top()).GetGameView().hasFocus();
	}

	/** the dialog showing last, or null */
	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	public static boolean dialogWaits() {
		return dialog() != null && dialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
	}

	/** clicks the button of the showing dialog that reads text */
	public static void click(String text) throws Exception {
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = dialog().getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				step(() -> false);
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + describe(dialog()));
	}

	/** the texts that the top activity's window shows */
	public static String screen() {
		StringBuilder texts = new StringBuilder();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static String describe(Dialog dialog) {
		if (dialog == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return "dialog  " + text;
	}

	/** the texts of the notifications the app shows */
	public static String notifications() {
		StringBuilder texts = new StringBuilder();
		for (Notification notice : shadowOf((NotificationManager) sApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			texts.append(notice.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
					.append(notice.extras.getCharSequence(Notification.EXTRA_TEXT)).append(";");
		}
		return texts.toString();
	}

	private static void show() {
		String shown = top() == null ? "" : top().getClass().getSimpleName() + ": " + screen();
		if (!shown.equals(sShown) && !shown.isEmpty()) {
			sShown = shown;
			print("screen  " + shown);
		}
		// every dialog as it changes, dismissed or not (an activity's start runs the looper too)
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = 0; i < dialogs.size(); i++) {
			String dialog = (dialogs.get(i).isShowing() ? "" : "(gone) ") + describe(dialogs.get(i));
			if (i == sDialogsShown.size()) {
				sDialogsShown.add("");
			}
			if (!dialog.equals(sDialogsShown.get(i))) {
				sDialogsShown.set(i, dialog);
				print(dialog);
			}
		}
		if (!notifications().equals(sNotices)) {
			sNotices = notifications();
			print("notice  " + sNotices);
		}
		while (ShadowToast.shownToastCount() > sToastsShown) {
			sToastsShown++;
			print("toast   " + ShadowToast.getTextOfLatestToast());
		}
		List<String> calls = ShadowModMudEngine.sCalls;
		while (calls.size() > sCallsShown) {
			print("engine  " + calls.get(sCallsShown++));
		}
	}

	/** whether the phone showed text since boot: on a screen, in a dialog, a toast or a notification */
	public static boolean seen(String text) {
		show();
		return sLog.indexOf(text) >= 0 || ShadowToast.showedToast(text);
	}

	private static void print(String line) {
		sLog.append(line).append('\n');
		if (Boolean.getBoolean("phone.verbose")) {
			System.out.println(line);
		}
	}
}
