/*
 * Hosts the game: it shows an initialization view, can hand login, user switching and payment to
 * an SDK launcher activity named in the start intent, and then swaps in the GameView. Static entry
 * points called from other code post messages to sHandlerMain, and MainHandler routes them on the
 * UI thread to instance methods. Shared state includes the static IMEI, the static sServerList
 * read by the server getters, and the GlobalSettings fields filled from manifest metadata.
 * Lifecycle callbacks forward pause and resume to ModMudEngine and to GameView's handler, and hide
 * or show the SDK user center.
 */
package com.quarotec.sanguo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quarotec.operators.GameRole;
import com.quarotec.operators.IUserCenter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TreeMap;

public class MainActivity extends Activity {

	static int ID_GAMEVIEW = 0;
	static int ID_INPUTVIEW = 1;

	/**
	 * Values sent as the "intent" extra to the launcher activity to ask for login, user switching
	 * or payment.
	 */
	public static final int ACTIVITY_LOGIN = 0;
	public static final int ACTIVITY_SWITCH_USER = 1;
	public static final int ACTIVITY_PAYMENT = 2;

	private Class<?> mLauncherActivity = null;

	/**
	 * MainHandler handles SHOW_GAMEVIEW, HIDE_INITVIEW, EXIT_APP, RESTART_APP, PAYMENT and
	 * ROLEINFO, while SHOW_INPUTVIEW, HIDE_INPUTVIEW, PAUSE, RESUME and IME_CHANGED are posted to
	 * GameView.sHandlerGameView.
	 */
	public static final int MSG_SHOW_GAMEVIEW = 0xFF0000;
	public static final int MSG_SHOW_INPUTVIEW = 0xFF0001;
	public static final int MSG_HIDE_INITVIEW = 0xFF0002;
	public static final int MSG_EXIT_APP = 0xFF0003;

	public static final int MSG_RESTART_APP = 0xFF0005;

	public static final int MSG_HIDE_INPUTVIEW = 0xFF0004;

	public static final int MSG_PAUSE = 0xFF0006;
	public static final int MSG_RESUME = 0xFF0007;
	public static final int MSG_IME_CHANGED = 0xFF0008;
	public static final int MSG_PAYMENT = 0xFF0009;
	public static final int MSG_ROLEINFO = 0xFF000A;

	// user operations from SDK
	public static final int SDK_START_NULL = 7;
	/**
	 * These arrive in the "intent" extra in onCreate and are sent back by RestartApp; in
	 * LaunchSDKLogin only SDK_START_LOGIN selects ACTIVITY_LOGIN, and any other value, including 0
	 * when the key is absent, selects user switching.
	 */
	public static final int SDK_START_LOGIN = 5;
	public static final int SDK_START_SWITCH = 6;

	// SDK message
	public static final int SDKMSG_STARTGAME = 0xFF00F0;
	/**
	 * STARTGAME carries a TreeMap of SDK login fields, and REG_USERCENTER carries the IUserCenter
	 * to keep.
	 */
	public static final int SDKMSG_REG_USERCENTER = 0xFF00F1;

	// the intent that start MainActivity
	private int mSDKStartIntent = SDK_START_NULL;

	/**
	 * Set by onStop when the process has left the foreground, and cleared by onResume, which then
	 * shows the SDK pause page once.
	 */
	private boolean mbAppBackground = false;

	// game layout
	private FrameLayout mMainView = null;
	/**
	 * mInitresView becomes null once HideInitView removes it, and mGameView is created lazily by
	 * LaunchGame.
	 */
	private InitresView mInitresView = null;
	private GameView mGameView = null;

	// relative to SDK
	private String mAccessToken;
	/**
	 * SDK login data is filled by LaunchGameBySDK and forwarded in the payment bundle by BuyStone.
	 */
	private String mUserName;
	private String mUserId;
	private String mNickName;

	/**
	 * Registered through SDKMSG_REG_USERCENTER; null means no SDK overlay, so every use is
	 * null-checked.
	 */
	private IUserCenter mUserCenter = null;

	private GameRole mGameRole;

	// device characteristics
	static String IMEI = null;

	// server list info
	static ServerList sServerList = new ServerList();

	/**
	 * Holds the activity weakly so queued messages don't keep it alive; each branch is skipped
	 * once the activity is collected, and since the codes are distinct a message matches at most
	 * one branch.
	 */
	static class MainHandler extends Handler {

		private WeakReference<MainActivity> m_wref;

		public MainHandler(MainActivity activity) {
			m_wref = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity hardref = m_wref.get();
			if (msg.what == MSG_SHOW_GAMEVIEW && hardref != null) {
				hardref.LaunchSDKLogin();
			}

			if (msg.what == MSG_HIDE_INITVIEW && hardref != null) {
				hardref.HideInitView();
			}

			if (msg.what == MSG_EXIT_APP && hardref != null) {
				hardref.ExitApp();
			}

			if (msg.what == MSG_RESTART_APP && hardref != null) {
				// arg1 is 1 when the user is to be changed, as encoded by restartApp.
				hardref.RestartApp(msg.arg1 == 1 ? true : false);
			}

			if (msg.what == MSG_PAYMENT & hardref != null) {

				int stone = msg.arg1;
				String seqnum = (String) msg.obj;
				hardref.BuyStone(stone, seqnum);
			}

			if (msg.what == SDKMSG_STARTGAME & hardref != null) {
				// The sender must put a TreeMap<String, String> in obj, or the cast fails.
				TreeMap<String, String> retUserInfo = (TreeMap<String, String>) msg.obj;
				hardref.LaunchGameBySDK(retUserInfo);

				// 保存 userCenter 对象并进行显示
				if (hardref.mUserCenter != null) {
					// The user center is created and shown only after the game view has been
					// launched.
					hardref.mUserCenter.create(hardref);
					hardref.mUserCenter.show();

				}

			}

			if (msg.what == SDKMSG_REG_USERCENTER & hardref != null) {
				// 记录SDK中的UserCenter对象
				hardref.mUserCenter = (IUserCenter) msg.obj;
			}

			if (msg.what == MSG_ROLEINFO & hardref != null) {
				hardref.GetRoleInfo((GameRole) msg.obj);
			}

		}

	}

	/**
	 * Assigned at the end of onCreate; it stays null before that, so static senders that check it
	 * drop their messages.
	 */
	public static Handler sHandlerMain = null;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.i(GameView.TAG, "MainActivity onCreate: " + Thread.currentThread().getId());
		super.onCreate(icicle);

		Bundle bundle = this.getIntent().getExtras();
		// With no extras, mLauncherActivity stays null, so the game starts without the SDK, and
		// mSDKStartIntent keeps SDK_START_NULL.
		if (bundle != null) {
			String launcherclass = bundle.getString("LauncherClass");
			Log.i("SANGUO", "MainActivity.onCreate " + launcherclass);

			try {
				// A missing or unknown class name throws, which is caught here and leaves the
				// launcher null.
				this.mLauncherActivity = Class.forName(launcherclass);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mSDKStartIntent = bundle.getInt("intent");
			Log.i(GameView.TAG, "MainActivity.onCreate: mSDKStartIntent=" + mSDKStartIntent);
		} else {
			Log.i("SANGUO", "MainActivity.onCreate: No bundle.");
		}

		// release status bar notification
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears notification id 0, the same id notifyUser posts.
		nm.cancel(0);


		// device characteristics
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// getDeviceId may return null; getDeviceID appends IMEI only when it is non-null.
			IMEI = telephonyManager.getDeviceId();
		}

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将窗口设为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// read metadata from AndroidManifest.xml file
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, such as absent metadata, is logged and skips the remaining assignments.
			// For example, dir "up", name "op" and inner version 12 give mHttpDir "/up/op/",
			// mHttpKdistDir "/up/kdist/" and mServerListFile "serverlist_12.xml".
			GlobalSettings.mInnerVersion = appInfo.metaData.getInt("operator.inner.version");

			GlobalSettings.mHttpServer = appInfo.metaData.getString("operator.updateserver.ip");
			GlobalSettings.mHttpDir = "/" + appInfo.metaData.getString("operator.updateserver.dir") + "/"
					+ appInfo.metaData.getString("operator.name") + "/";

			GlobalSettings.mHttpKdistDir = "/" + appInfo.metaData.getString("operator.updateserver.dir")
					+ "/kdist/";

			GlobalSettings.mHttpPort = appInfo.metaData.getInt("operator.updateserver.port");
			GlobalSettings.mServerListFile = "serverlist_" + GlobalSettings.mInnerVersion + ".xml";
		} catch (Exception e) {
			Log.e(GameView.TAG, e.toString());
		}

		mMainView = new MainLayout(this);

		// show initialization screen
		mInitresView = new InitresView(this);
		// Index 0 places the view at the bottom; LaunchGame later inserts GameView at index 0
		// beneath it, so the init view covers the game until it is removed.
		mMainView.addView(mInitresView.getView(), 0);

		// The requestWindowFeature call above has to come before this setContentView.
		setContentView(mMainView);

		sHandlerMain = new MainHandler(this);


		ModMudEngine.initNetwork();
	}

	/**
	 * Returns true only if a running process named after this package has IMPORTANCE_FOREGROUND; a
	 * null process list counts as background.
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onStop() {
		Log.i(GameView.TAG, "Activity OnStop");
		super.onStop();

		// A stop caused by another activity of the same process, such as the SDK launcher, leaves
		// the process foreground and so doesn't set the flag.
		if (!isAppOnForeground()) {
			mbAppBackground = true;
		}
	}

	@Override
	protected void onPause() {
		Log.i(GameView.TAG, "Activity OnPause");
		super.onPause();
		ModMudEngine.pause();
		if (GameView.sHandlerGameView != null) {
			GameView.sHandlerGameView.sendEmptyMessage(MSG_PAUSE);
		}

		// 在暂停状态不允许userCenter在屏幕上有任何显示
		if (mUserCenter != null) {
			// The user center is hidden while paused, and onResume shows it again.
			mUserCenter.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(GameView.TAG, "Activity OnResume");
		ModMudEngine.resume();// 通知本地代码恢复运行
		if (GameView.sHandlerGameView != null) {
			GameView.sHandlerGameView.sendEmptyMessage(MSG_RESUME);
		}

		if (mUserCenter != null) {
			mUserCenter.show();
		}

		// 如果onResume时间是由后台切入前台产生的，就显示暂停界面
		if (mbAppBackground) {
			mbAppBackground = false;
			if (mUserCenter != null)
				mUserCenter.showPausePage(MainActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(GameView.TAG, "Activity OnDestroy");

		if (mUserCenter != null) {
			mUserCenter.hide();
			mUserCenter.destroy();
		}
	}

	/**
	 * Posts with id 0, so each call replaces the previous notification; tapping it opens the
	 * launcher activity when one is known, otherwise this activity.
	 */
	protected void notifyUser(String title, String content) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent(MainActivity.this,
				mLauncherActivity == null ? MainActivity.class : mLauncherActivity);
		PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, 0);

		Notification notice = new Notification();
		notice.icon = R.drawable.ic_launcher;
		notice.tickerText = "";
		notice.contentIntent = contentIntent;

		notice.defaults = Notification.DEFAULT_ALL;
		notice.setLatestEventInfo(MainActivity.this, title, content, contentIntent);
		nm.notify(0, notice);
	}

	/**
	 * Does nothing until GameView exists. The keyboard height is the game view height minus the
	 * visible window frame height, e.g. view 1280 and frame 800 give 480; this is posted to
	 * GameView's handler.
	 */
	protected void onLayoutChanged() {
		if (mGameView == null)
			return;

		// detect IME height

		Rect r = new Rect();
		// r will be populated with the coordinates of your view that area
		// still visible.
		mMainView.getWindowVisibleDisplayFrame(r);

		// 屏幕高度(可用窗口高)
		int visibleAreaHeight = r.bottom - r.top;
		// 视图高度（不响应软键盘）
		int viewHeight = mGameView.getHeight();

		int imeHeight = viewHeight - visibleAreaHeight;

		Log.i(GameView.TAG, "IME Height " + imeHeight);

		if (GameView.sHandlerGameView != null) {
			Message msg = new Message();
			msg.what = MSG_IME_CHANGED;
			msg.arg1 = imeHeight;

			GameView.sHandlerGameView.sendMessage(msg);
		}

	}

	/**
	 * The three trigger methods post empty messages and are dropped while the target handler is
	 * null.
	 */
	public static void triggerShowInputView() {
		Log.i(GameView.TAG, "MainActivity: triggerShowInputView");
		if (GameView.sHandlerGameView != null) {
			GameView.sHandlerGameView.sendEmptyMessage(MSG_SHOW_INPUTVIEW);
		}
	}

	public static void triggerHideInputView() {
		Log.i(GameView.TAG, "MainActivity: triggerHideInputView");
		if (GameView.sHandlerGameView != null) {
			GameView.sHandlerGameView.sendEmptyMessage(MSG_HIDE_INPUTVIEW);
		}
	}

	public static void triggerHideInitView() {
		Log.i(GameView.TAG, "MainActivity: triggerHideInitView");
		if (sHandlerMain != null) {
			sHandlerMain.sendEmptyMessage(MSG_HIDE_INITVIEW);
		}
	}

	/**
	 * Encodes bChangeUser as arg1, 1 or 0, for MainHandler.
	 */
	public static void restartApp(boolean bChangeUser) {
		Log.i(GameView.TAG, "MainActivity: restart app");
		if (sHandlerMain != null) {
			Message msg = new Message();
			msg.what = MSG_RESTART_APP;
			msg.arg1 = bChangeUser ? 1 : 0;
			sHandlerMain.sendMessage(msg);
		}
	}

	/**
	 * Joins manufacturer, model, release, display, serial and build id with underscores, plus IMEI
	 * when known; the other Build fields are only logged.
	 */
	public static String getDeviceID() {
		StringBuilder deviceID = new StringBuilder();
		deviceID.append(android.os.Build.MANUFACTURER);
		deviceID.append("_");
		deviceID.append(android.os.Build.MODEL);
		deviceID.append("_");
		deviceID.append(android.os.Build.VERSION.RELEASE);
		deviceID.append("_");
		deviceID.append(android.os.Build.DISPLAY);
		deviceID.append("_");
		deviceID.append(android.os.Build.SERIAL);
		deviceID.append("_");
		deviceID.append(android.os.Build.ID);
		if (IMEI != null)
			deviceID.append("_").append(IMEI);

		Log.i(GameView.TAG, "       BOARD: " + android.os.Build.BOARD);
		Log.i(GameView.TAG, "  BOOTLOADER: " + android.os.Build.BOOTLOADER);
		Log.i(GameView.TAG, "       BRAND: " + android.os.Build.BRAND);
		Log.i(GameView.TAG, "      DEVICE: " + android.os.Build.DEVICE);
		Log.i(GameView.TAG, "         CPU: " + android.os.Build.CPU_ABI);
		Log.i(GameView.TAG, "        CPU2: " + android.os.Build.CPU_ABI2);
		Log.i(GameView.TAG, "     DISPLAY: " + android.os.Build.DISPLAY);
		Log.i(GameView.TAG, " FINGERPRINT: " + android.os.Build.FINGERPRINT);
		Log.i(GameView.TAG, "    HARDWARE: " + android.os.Build.HARDWARE);
		Log.i(GameView.TAG, "        HOST: " + android.os.Build.HOST);
		Log.i(GameView.TAG, "          ID: " + android.os.Build.ID);

		Log.i(GameView.TAG, "MANUFACTURER: " + android.os.Build.MANUFACTURER);
		Log.i(GameView.TAG, "       MODEL: " + android.os.Build.MODEL);
		Log.i(GameView.TAG, "     PRODUCT: " + android.os.Build.PRODUCT);
		Log.i(GameView.TAG, "      SERIAL: " + android.os.Build.SERIAL);
		Log.i(GameView.TAG, "        TAGS: " + android.os.Build.TAGS);
		Log.i(GameView.TAG, "        USER: " + android.os.Build.USER);

		Log.i(GameView.TAG, "    CODENAME: " + android.os.Build.VERSION.CODENAME);
		Log.i(GameView.TAG, "     RELEASE: " + android.os.Build.VERSION.RELEASE);

		Log.i(GameView.TAG, "       TOTAL: " + deviceID.toString());

		return deviceID.toString();
	}

	/**
	 * The server accessors read the static sServerList; an index past the end yields "" or 0, and
	 * the index must not be negative.
	 */
	public static int getServerListCount() {
		Log.i(GameView.TAG, "GetServerListCount " + sServerList.serverList.size());
		return sServerList.serverList.size();
	}

	public static String getServerName(int index) {
		String m_name = "";
		if (index < sServerList.serverList.size()) {
			m_name = sServerList.serverList.get(index).m_name;
		}

		Log.i(GameView.TAG, "GetServerName " + m_name);
		return m_name;
	}

	public static String getServerAddr(int index) {
		String m_ip = "";
		if (index < sServerList.serverList.size()) {
			m_ip = sServerList.serverList.get(index).m_ip;
		}

		Log.i(GameView.TAG, "GetServerAddr " + m_ip);
		return m_ip;
	}

	public static int getServerPort(int index) {
		int port = 0;
		if (index < sServerList.serverList.size()) {
			// m_port is parsed as decimal text, and non-numeric text throws NumberFormatException.
			port = Integer.valueOf(sServerList.serverList.get(index).m_port);
		}

		Log.i(GameView.TAG, "GetServerPort " + port);
		return port;
	}

	public static int getServerId(int index) {
		int m_id = 0;
		if (index < sServerList.serverList.size()) {
			m_id = sServerList.serverList.get(index).m_id;
		}

		Log.i(GameView.TAG, "GetServerId " + m_id);
		return m_id;
	}

	public static int getServerState(int index) {
		int m_state = 0;
		if (index < sServerList.serverList.size()) {
			m_state = sServerList.serverList.get(index).m_state;
		}

		Log.i(GameView.TAG, "GetServerState " + m_state);
		return m_state;
	}

	/**
	 * Requires onCreate to have run, because sHandlerMain is dereferenced without a check;
	 * BuyStone then runs on the UI thread.
	 */
	public static void buyStone(int stone, String seqnum) {
		Log.i(GameView.TAG, "MainActivity.buyStone: stone=" + stone + ", seq=" + seqnum);
		Message msg = new Message();
		msg.what = MSG_PAYMENT;
		msg.arg1 = stone;
		msg.obj = seqnum;
		MainActivity.sHandlerMain.sendMessage(msg);
	}

	/**
	 * Reads the role fields from native code on the calling thread, then posts them so GetRoleInfo
	 * touches the user center on the UI thread; like buyStone, it needs sHandlerMain set.
	 */
	public static void getRoleInfo() {
		// 构造角色信息的实体类
		GameRole gameRole = new GameRole();

		// 通过站点的C++API 获取当前角色的信息
		gameRole.id = ModMudEngine.getRoleInfoId();
		gameRole.level = ModMudEngine.getRoleInfoLevel();
		gameRole.name = ModMudEngine.getRoleInfoName();
		gameRole.serverId = ModMudEngine.getRoleInfoServerId();
		gameRole.serverName = ModMudEngine.getRoleInfoServerName();
		gameRole.vip = ModMudEngine.getRoleInfoVip();
		gameRole.yuanbao = ModMudEngine.getRoleInfoYuanbao();
		gameRole.guildName = ModMudEngine.getRoleInfoGuildName();

		Log.i(GameView.TAG, "MainActivity.getRoleInfo: id=" + gameRole.id + ", name=" + gameRole.name + ", level="
				+ gameRole.level + ", serverId=" + gameRole.serverId + ", serverName=" + gameRole.serverName
				+ ", yuanbao=" + gameRole.yuanbao + ", vip=" + gameRole.vip + ", guildName=" + gameRole.guildName);

		// 这里发出MSG_ROLEINFO消息，
		// 对应消息的处理在该类的static class MainHandler中
		Message msg = new Message();
		msg.what = MSG_ROLEINFO;
		msg.obj = gameRole;
		MainActivity.sHandlerMain.sendMessage(msg);
	}

	public void GetRoleInfo(GameRole gameRole) {
		// 记录角色信息
		mGameRole = gameRole;

		// 将角色信息交给SDK的UserCenter
		if (mUserCenter != null) {
			mUserCenter.pushGameRoleInfo(gameRole);
		}
	}

	public void BuyStone(int stone, String seqnum) {
		Log.i(GameView.TAG, "MainActivity.BuyStone: stone=" + stone + ",seqnum=" + seqnum
				+ ", userName=" + mUserName + ", userId=" + mUserId + ", nickName=" + mNickName);

		// Without a launcher activity, payment is only logged.
		if (mLauncherActivity != null) {
			Intent intent = new Intent(MainActivity.this, mLauncherActivity);
			Bundle bundle = new Bundle();

			bundle.putInt("intent", ACTIVITY_PAYMENT);
			bundle.putInt("money", stone);
			bundle.putString("accessToken", mAccessToken);
			bundle.putString("userName", mUserName);
			bundle.putString("userId", mUserId);
			bundle.putString("nickName", mNickName);
			// 添加订单流水
			bundle.putString("orderId", seqnum);

			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	/**
	 * The native login is set only when gameUserId, accessToken and userName are all present, but
	 * the game launches either way.
	 */
	public void LaunchGameBySDK(TreeMap<String, String> retUserInfo) {
		// 读取SDK返回的登录信息
		mAccessToken = retUserInfo.get("accessToken");
		mUserName = retUserInfo.get("userName");
		mUserId = retUserInfo.get("userId");
		mNickName = retUserInfo.get("nickName");
		String gname = retUserInfo.get("gameUserId");

		Log.i("SANGUO", "MainActivity. LaunchGameBySDK: userName=" + mUserName
				+ ", userId=" + mUserId + ", nickName=" + mNickName + ", gameUserId=" + gname);
		if ((gname != null) && (mAccessToken != null) && (mUserName != null)) {
			ModMudEngine.setLoginUserName(gname, mAccessToken, mUserName);
		}
		LaunchGame();
	}

	/**
	 * With no launcher, the game starts directly; otherwise the launcher is asked for login or
	 * user switching according to mSDKStartIntent.
	 */
	public void LaunchSDKLogin() {
		if (mLauncherActivity == null) {
			LaunchGame();
		} else {
			Log.i(GameView.TAG, "Launch SDK to login.");
			Intent intent = new Intent(MainActivity.this, mLauncherActivity);
			Bundle bundle = new Bundle();
			if (mSDKStartIntent == SDK_START_LOGIN) {
				bundle.putInt("intent", ACTIVITY_LOGIN);
			} else {
				bundle.putInt("intent", ACTIVITY_SWITCH_USER);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Schedules a one-shot RTC alarm one second ahead to relaunch either the launcher, told to
	 * switch user or log in, or this activity, then terminates the game so that the alarm restarts
	 * it; FLAG_CANCEL_CURRENT replaces any pending restart.
	 */
	public void RestartApp(boolean bChangeUser) {
		// restart launcher activity
		if (mLauncherActivity != null) {
			Intent intent = new Intent(MainActivity.this, mLauncherActivity);
			Bundle bundle = new Bundle();
			if (bChangeUser) {
				bundle.putInt("intent", SDK_START_SWITCH);
			} else {
				bundle.putInt("intent", SDK_START_LOGIN);
			}
			intent.putExtras(bundle);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
			// kill the application
			terminateGame();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
			// kill the application
			terminateGame();
		}
	}

	/**
	 * With an SDK user center, the game terminates only if showExitPage returns true.
	 */
	public void ExitApp() {
		// 当SDK为渠道SDK时候，
		// 使用渠道提供的退出弹窗进行游戏关闭的确认
		// 同时将结果由返回值进行回调
		if (mUserCenter == null) {
			terminateGame();
		} else {
			// 因为接入渠道SDK，所以使用渠道的弹窗
			boolean bTerminate = mUserCenter.showExitPage(MainActivity.this);
			if (bTerminate) {
				terminateGame();
			}
		}
	}

	/**
	 * Safe to call repeatedly: after the first removal the null field makes later calls no-ops.
	 */
	public void HideInitView() {
		if (mInitresView != null) {
			mMainView.removeView(mInitresView.getView());
			mInitresView = null;
		}
	}

	public GameView GetGameView() {
		return mGameView;
	}

	/**
	 * GameView is created once; later calls only hide the init view and request focus.
	 */
	public void LaunchGame() {
		HideInitView();

		if (mGameView == null) {
			mGameView = new GameView(this);
			// add game view to main view and put it under init view
			mMainView.addView(mGameView, 0);
		}
		mGameView.requestFocus();

	}

	/**
	 * GameView.exit handles shutdown when a game view exists; otherwise the process exits
	 * directly.
	 */
	public void terminateGame() {
		HideInitView();

		if (mGameView != null) {
			mGameView.exit();
		} else {
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		Log.i(GameView.TAG, "keycode " + keycode + " is pressed");
		boolean bhandled = false;
		// Back opens a confirmation dialog whose positive button calls ExitApp, and the key is
		// reported as consumed; the negative button does nothing.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("退出")
					.setMessage("确定要退出游戏吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ExitApp();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alert.create().show();
			bhandled = true;
		}

		else if (keycode == KeyEvent.KEYCODE_MENU) {
			// Menu posts a notification but returns false, so default key handling still runs.
			notifyUser("媚三国", "主公，赶快来参加整点活动了，有大礼相送哦。");
		}

		return bhandled;
	}
}
