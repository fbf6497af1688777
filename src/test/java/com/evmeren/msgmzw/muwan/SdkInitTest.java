package com.evmeren.msgmzw.muwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.evmeren.stubs.Phone;
import com.jaldara.sdk.core.MzwSDKController;
import com.jaldara.sdk.shell.dynamic.DynamicHandler;
import com.jaldara.sdk.shell.utils.IOUtils;
import com.quarotec.sanguo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2: the launcher, the SDK's init and its core update. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is what the stub server hands out as core version 2; the copied core file is compared
	 * against it.
	 */
	private static final String CORE_2 = "olsdk_core version 2 (placeholder)\n";

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		MzwSDKController.sLastPay = null;
	}

	@After
	public void tearDown() {
		// useConfig sets this property; clearing it keeps later tests on the default config.
		System.clearProperty("mzw.config");
	}

	/** a payment from the launcher: DoPay waits for the SDK's init */
	private Activity launchPay() throws Exception {
		// Intent 2 with money 6 and order-1 is a payment, held until the SDK's init ends.
		return Phone.launch(new Intent(Phone.sApp, DummyActivity.class).putExtra("intent", 2)
				.putExtra("money", 6).putExtra("orderId", "order-1"));
	}

	private static void useConfig(String name, boolean wifi) {
		System.setProperty("mzw.config", "stubs/server/mzw/" + name);
		// When false, no network info is set, so the forced update sees a non-wifi network and
		// asks first.
		if (wifi) {
			shadowOf((ConnectivityManager) Phone.sApp.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
	}

	private static String read(String path) throws Exception {
		// The whole file is read as UTF-8 so it can be compared as text.
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	@Test
	public void launcherInitsSdkAndStartsMainAfterSplash() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the init screen stops at once
		long start = System.currentTimeMillis();
		DummyActivity splash = (DummyActivity) Phone.launch(new Intent(Phone.sApp, DummyActivity.class));
		assertEquals(R.style.AppThemeLogo, splash.getThemeResId());
		assertTrue(Phone.runUntil(() -> Phone.top() instanceof MainActivity, 10000));
		// The splash must stay at least 3000 ms before MainActivity takes over.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertTrue(splash.isFinishing());
		assertEquals(5, Phone.top().getIntent().getIntExtra("intent", -1));
		assertEquals("com.evmeren.msgmzw.muwan.DummyActivity", Phone.top().getIntent().getStringExtra("LauncherClass"));
		// init is done: actions run at once
		MZWLogic.GetInstance().DoPay(splash, "order-1", 6);
		assertEquals("money=6, extern=order-1", MzwSDKController.sLastPay);
		// The first init copies the core bundled in res/raw unchanged.
		assertEquals(read("src/main/res/raw/olsdk_core"), read(IOUtils.getDestPath(splash)));
		assertEquals("mzw-device-0001", splash.getSharedPreferences("mzw_unique", 0).getString("unique_id", null));
	}

	@Test
	public void unreachableConfigLeavesInitUndoneAndActionsQueued() throws Exception {
		useConfig("absent.json", true);
		Activity pay = launchPay();
		// false here means 3000 ms passed with the payment still queued.
		assertFalse(Phone.runUntil(() -> MzwSDKController.sLastPay != null, 3000));
		assertFalse(pay.isFinishing());

		// a core that can't be copied answers the init with a failure
		File files = pay.getFilesDir();
		// The files dir becomes a plain file so the core can't be copied into it.
		assertTrue(files.delete() && files.createNewFile());
		List<Integer> results = new ArrayList<>();
		// Result 0 is the failure code; 1 would be success.
		DynamicHandler.callEnd(pay, (resId, data) -> results.add(resId), null);
		assertTrue(Phone.runUntil(() -> !results.isEmpty(), 3000));
		assertEquals("[0]", results.toString());
	}

	@Test
	public void forcedUpdateOnWifiDownloadsThenInits() throws Exception {
		useConfig("update-force1.json", true);
		Activity pay = launchPay();
		assertTrue(Phone.runUntil(() -> Phone.seen("正在下载更新("), 10000));
		assertTrue(Phone.runUntil(() -> pay.isFinishing(), 10000));
		assertTrue(Phone.seen("更新完成!"));
		assertEquals("money=6, extern=order-1", MzwSDKController.sLastPay);
		assertEquals(CORE_2, read(IOUtils.getDestPath(pay)));
	}

	@Test
	public void forcedUpdateOffWifiAsksFirst() throws Exception {
		useConfig("update-force1.json", false);
		Activity first = launchPay();
		assertTrue(Phone.runUntil(Phone::dialogWaits, 10000));
		assertTrue(Phone.seen("提示 | 有部分内容需要更新，您当前为非WIFI网络，是否确定更新？"));
		Phone.click("取消");
		assertTrue(first.isFinishing());

		Activity second = launchPay();
		assertTrue(Phone.runUntil(Phone::dialogWaits, 10000));
		Phone.click("下载");
		assertTrue(Phone.runUntil(() -> second.isFinishing(), 10000));
		assertTrue(Phone.seen("更新完成!"));
		assertEquals(CORE_2, read(IOUtils.getDestPath(second)));
	}

	@Test
	public void failedOrCancelledUpdateFinishes() throws Exception {
		useConfig("update-missing.json", true);
		Activity failed = launchPay();
		assertTrue(Phone.runUntil(() -> Phone.seen("下载更新出错，请检查网络后重试！"), 10000));
		Phone.click("我知道了");
		assertTrue(failed.isFinishing());
		assertEquals(null, MzwSDKController.sLastPay);

		// a download that the server holds half way
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			File config = tmp.newFile();
			Files.write(config.toPath(), ("{\"updatepath\":\"http://127.0.0.1:" + slow.getLocalPort() + "/core\",\"force\":1}").getBytes());
			System.setProperty("mzw.config", config.getPath());
			Activity cancelled = launchPay();
			Socket held = slow.accept();
			// Content-Length says 100 but only 4 bytes arrive, so the download hangs mid-way and
			// the cancel dialog stays up.
			held.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nhalf".getBytes());
			assertTrue(Phone.runUntil(() -> Phone.dialogWaits() && Phone.describe(Phone.dialog()).contains("取消更新"), 10000));
			Phone.click("取消更新");
			assertTrue(cancelled.isFinishing());
			assertTrue(Phone.seen("已取消更新，请进入游戏后继续更新"));
			held.close();
			// The half download must not be left at the core's path after the cancel.
			assertFalse(Phone.runUntil(() -> new File(IOUtils.getDestPath(cancelled)).exists(), 1000));
		}
	}

	@Test
	public void optionalUpdateInitsAtOnceAndLandsInBackground() throws Exception {
		useConfig("update-force0.json", true);
		Activity pay = launchPay();
		// An optional update does not hold the init: the payment goes through first and core 2
		// lands afterwards.
		assertTrue(Phone.runUntil(() -> MzwSDKController.sLastPay != null, 10000));
		assertTrue(Phone.runUntil(() -> {
			try {
				return CORE_2.equals(read(IOUtils.getDestPath(pay)));
			} catch (Exception e) {
				return false;
			}
		}, 10000));
		// No download progress is shown for an optional update.
		assertFalse(Phone.seen("正在下载更新"));
	}
}
