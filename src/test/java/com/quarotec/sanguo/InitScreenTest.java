package com.quarotec.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.evmeren.stubs.Phone;
import com.evmeren.stubs.ShadowModMudEngine;
import com.evmeren.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 3, 4, 5 and 13: the init screen, the version check, the game data update and UpdateAppService. */
@RunWith(RobolectricTestRunner.class)
public class InitScreenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		MainActivity.sServerList = new ServerList();
		GlobalSettings.mGameServer = null;
	}

	@After
	public void tearDown() {
		// Some tests point the stub server at a temp folder; the default root is restored
		// afterwards.
		StubServer.sRoot = new File("stubs/server");
	}

	public static Activity launchMain() throws Exception {
		// These are the same extras the launcher passes to MainActivity: intent 5 and its own
		// class name.
		return Phone.launch(new Intent(Phone.sApp, MainActivity.class).putExtra("intent", 5)
				.putExtra("LauncherClass", "com.evmeren.msgmzw.muwan.DummyActivity"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	/** the update server holds only this server list */
	private void serveList(String xml) throws Exception {
		// The stub root is switched to the temp folder, so only this list is served.
		File list = new File(tmp.getRoot(), "sanguo/muzhiwan/serverlist_100.xml");
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), xml.getBytes("UTF-8"));
		StubServer.sRoot = tmp.getRoot();
	}

	private static int calls(String prefix) {
		return (int) ShadowModMudEngine.sCalls.stream().filter(call -> call.startsWith(prefix)).count();
	}

	@Test
	public void firstRunCopiesResourcePackOnce() throws Exception {
		StubServer.sRoot = tmp.getRoot(); // no server list: the start stops at the version check's dialog
		launchMain();
		assertTrue(Phone.runUntil(Phone::dialogWaits, 15000));
		assertTrue(Phone.seen("Version 1.0_1(100) Model: " + Build.MODEL + " OS: " + Build.VERSION.RELEASE));
		assertTrue(Phone.seen("正在为第一次运行准备资源...100%"));
		String res = InitresView.getResDir();
		// res_version records 100; on the next start it tells the init screen the pack is already
		// copied.
		assertEquals("100", read(res + "/res_version"));
		assertEquals(read("src/main/assets/distribute.kpk"), read(res + "/distribute.kpk"));

		Phone.dialog().dismiss();
		Phone.top().finish();
		// Files stay on disk across the reboot, so the second start goes straight to the update
		// check.
		Phone.boot();
		launchMain();
		assertTrue(Phone.runUntil(Phone::dialogWaits, 15000));
		assertTrue(Phone.seen("正在检查是否有更新"));
		assertFalse(Phone.seen("正在为第一次运行准备资源"));
	}

	@Test
	public void noExternalStorageStopsWithError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launchMain();
		assertTrue(Phone.seen("错误：外置存储卡不存在. 请关闭应用，检查存储卡是否正常连接。"));
	}

	@Test
	public void sameVersionUpdatesGameDataAndLaunchesSdkLogin() throws Exception {
		// A leftover apk in the download dir must be deleted once the versions match.
		File stale = new File(InitresView.getResDir(), "download/Sanguo_99.apk");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		launchMain();
		assertTrue(Phone.runUntil(Phone::gameShows, 30000));
		assertFalse(stale.exists());
		assertEquals(2, MainActivity.getServerListCount());
		assertEquals("127.0.0.1", GlobalSettings.mGameServer);
		assertEquals(1106, GlobalSettings.mGameServerPort);

		String res = InitresView.getResDir();
		// The engine gets the update host, port 18080, the path for version 100 and the res dir.
		assertTrue(ShadowModMudEngine.sCalls.contains("startUpdateRes(127.0.0.1, 18080, /sanguo/kdist/100/, " + res + ")"));
		assertEquals(read("stubs/server/sanguo/kdist/100/gamedata.kpk"), read(res + "/gamedata.kpk"));
		for (String text : new String[] { "正在更新游戏数据...90.0%", "游戏数据下载完毕，正在做最后的本地数据优化，请稍后。",
				"游戏数据更新完毕。", "正在启动游戏...." }) {
			assertTrue(text, Phone.seen(text));
		}
		assertTrue(ShadowModMudEngine.sCalls.contains("setClientVersion(100, 100)"));
		assertTrue(Phone.seen("start DummyActivity Bundle[{intent=0}]"));
	}

	@Test
	public void newerVersionDownloadsAndInstallsApp() throws Exception {
		// Inner 101 is above the installed 100, so the app update starts; with no apk served, the
		// first attempt fails.
		serveList(read("stubs/server/sanguo/muzhiwan/serverlist_100.xml").replace("inner=\"100\"", "inner=\"101\""));
		launchMain();
		assertTrue(Phone.runUntil(() -> Phone.seen("错误：下载更新失败。请关闭程序，稍后再试。"), 15000));

		File apk = new File(tmp.getRoot(), "sanguo/muzhiwan/101/Sanguo_101.apk");
		apk.getParentFile().mkdirs();
		// 40000 bytes are written so the length check below proves the whole file was copied.
		Files.write(apk.toPath(), new byte[40000]);
		Phone.top().finish();
		Phone.boot();
		Activity main = launchMain();
		assertTrue(Phone.runUntil(() -> !Phone.sOtherIntents.isEmpty(), 15000));
		assertTrue(main.isFinishing());
		assertTrue(Phone.seen("正在下载更新..."));
		assertTrue(Phone.seen("下载完毕，正在准备安装新应用。"));
		Intent install = Phone.sOtherIntents.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(40000, new File(install.getData().getPath()).length());
		assertEquals(InitresView.getResDir() + "/download/Sanguo_101.apk", install.getData().getPath());
	}

	@Test
	public void listWithoutServerOffersRetryOrSkipAndDataErrorGivesUp() throws Exception {
		serveList("<serverlist><version major=\"1.0\" minor=\"0\" inner=\"100\" /></serverlist>");
		Activity main = launchMain();
		assertTrue(Phone.runUntil(Phone::dialogWaits, 15000));
		assertTrue(Phone.seen("网络连接不畅 | 未能获取最新版本信息。请重试。或者跳过更新，但可能会导致程序工作异常。"));
		AlertDialog first = Phone.dialog();
		// "更新" fetches the list again and shows a new dialog; "跳过" goes on without it.
		Phone.click("更新");
		assertTrue(Phone.runUntil(() -> Phone.dialogWaits() && Phone.dialog() != first, 15000));
		Phone.click("跳过");
		// no game data: -1 is tried again 3 times
		assertTrue(Phone.runUntil(() -> Phone.seen("更新失败 | 网络连接错误.(-1)"), 30000));
		// 4 = the first try plus 3 retries.
		assertEquals(4, calls("startUpdateRes"));
		Phone.click("退出");
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateServiceNotifiesAndReportsToInitScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the init screen waits at once
		launchMain();
		Intent start = new Intent(Phone.sApp, UpdateAppService.class).putExtra("title", "媚三国")
				.putExtra("dstFile", "/sdcard/Sanguo_101.apk").putExtra("srcURL", "http://127.0.0.1:18080/Sanguo_101.apk");
		// Start id 1; the service must stop itself once the download is done.
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 1).get();
		assertTrue(Phone.seen("媚三国 / 正在下载更新...0"));
		// arg1 carries the percent, shown both in the notification and on the init screen.
		UpdateAppService.sHandler.obtainMessage(UpdateAppService.MSG_PROGRESS, 50, 0).sendToTarget();
		assertTrue(Phone.runUntil(() -> Phone.seen("媚三国 / 正在下载更新...50") && Phone.seen("MainActivity: 正在下载更新...50%"), 5000));
		UpdateAppService.sHandler.obtainMessage(UpdateAppService.MSG_PROGRESS, 100, 0).sendToTarget();
		assertTrue(Phone.runUntil(() -> Phone.seen("媚三国 / 下载完毕，点击安装.") && Phone.seen("下载完毕，正在准备安装新应用。"), 5000));
		Notification done = shadowOf((NotificationManager) Phone.sApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("application/vnd.android.package-archive", shadowOf(done.contentIntent).getSavedIntent().getType());
		assertTrue(shadowOf(service).isStoppedBySelf());

		// A second start with id 2 checks that a failure also stops the service.
		service = Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 2).get();
		UpdateAppService.sHandler.sendEmptyMessage(UpdateAppService.MSG_FAILED);
		assertTrue(Phone.runUntil(() -> Phone.seen("媚三国 / 更新失败。") && Phone.seen("错误：下载更新失败。请关闭程序，稍后再试。"), 5000));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
