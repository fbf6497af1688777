/*
 * Stand-in for the native game engine (libgl2jni with libzip, libiconv and libopenal), which can't be had here:
 * a Robolectric shadow of ModMudEngine. It replaces the static block that loads the libraries, keeps the calls it
 * gets so that a run can print them, fetches the game data for startUpdateRes from the update server and reports
 * it through checkUpdateProgress, and answers getRoleInfo* with the role a run gave it.
 */
package com.evmeren.stubs;

import com.quarotec.operators.GameRole;
import com.quarotec.sanguo.ModMudEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ModMudEngine.class)
public class ShadowModMudEngine {

	/** the calls the engine got, in order */
	public static final List<String> sCalls = new CopyOnWriteArrayList<String>();
	/** the role the engine answers getRoleInfo* with */
	public static GameRole sRole = new GameRole();
	/** the progress values of the running update, in order; the last one stays */
	private static LinkedList<Integer> sProgress = new LinkedList<Integer>();

	private static void keep(String call) {
		sCalls.add(call);
	}

	/**
	 * Robolectric runs this empty body in place of ModMudEngine's own static initializer, so none
	 * of that class's static setup happens under a test.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setClientVersion(int majorVer, int minorVer) {
		keep("setClientVersion(" + majorVer + ", " + minorVer + ")");
	}

	@Implementation
	protected static void startUpdateRes(final String server, final int port, final String path, final String dir) {
		keep("startUpdateRes(" + server + ", " + port + ", " + path + ", " + dir + ")");
		final LinkedList<Integer> progress = new LinkedList<Integer>();
		progress.add(0);
		synchronized (ShadowModMudEngine.class) {
			sProgress = progress;
		}
		new Thread(new Runnable() {
			public void run() {
				// the directory lists its files, one a line; each is fetched into dir
				try {
					String base = "http://" + server + ":" + port + path;
					String[] names = new String(fetch(base), "UTF-8").split("\n");
					for (int i = 0; i < names.length; i++) {
						FileOutputStream fos = new FileOutputStream(new File(dir, names[i]));
						fos.write(fetch(base + names[i]));
						fos.close();
						report(progress, 900 * (i + 1) / names.length);
					}
					report(progress, 950);
					report(progress, 1000);
				} catch (IOException e) {
					report(progress, -1);
				}
			}
		}).start();
	}

	private static byte[] fetch(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
		is.close();
		return os.toByteArray();
	}

	private static void report(LinkedList<Integer> progress, int value) {
		synchronized (ShadowModMudEngine.class) {
			progress.add(value);
		}
	}

	@Implementation
	protected static synchronized int checkUpdateProgress() {
		return sProgress.size() > 1 ? sProgress.removeFirst() : sProgress.getFirst();
	}

	@Implementation
	protected static void exit() {
		keep("exit()");
	}

	@Implementation
	protected static void initNetwork() {
		keep("initNetwork()");
	}

	@Implementation
	protected static void init(int width, int height, String respath, String strZipfile, int nTerminalType) {
		keep("init(" + width + ", " + height + ", " + respath + ", " + strZipfile + ", " + nTerminalType + ")");
	}

	@Implementation
	protected static void step() {
	}

	@Implementation
	protected static void pause() {
		keep("pause()");
	}

	@Implementation
	protected static void resume() {
		keep("resume()");
	}

	@Implementation
	protected static void showKeyboard(int x, int y) {
		keep("showKeyboard(" + x + ", " + y + ")");
	}

	@Implementation
	protected static boolean mouseEvent(int action, int x, int y, float wheelx, float wheely) {
		keep("mouseEvent(" + action + ", " + x + ", " + y + ", " + wheelx + ", " + wheely + ")");
		return true;
	}

	@Implementation
	protected static boolean keyEvent(int action, int keycode, int modifier) {
		keep("keyEvent(" + action + ", " + keycode + ", " + modifier + ")");
		return true;
	}

	@Implementation
	protected static boolean setInputString(String inputString) {
		keep("setInputString(" + inputString + ")");
		return true;
	}

	@Implementation
	protected static void setLoginUserName(String gameUserId, String accessToken, String userName) {
		keep("setLoginUserName(" + gameUserId + ", " + accessToken + ", " + userName + ")");
	}

	@Implementation
	protected static String getRoleInfoServerName() {
		return sRole.serverName;
	}

	@Implementation
	protected static int getRoleInfoServerId() {
		return sRole.serverId;
	}

	@Implementation
	protected static int getRoleInfoId() {
		return sRole.id;
	}

	@Implementation
	protected static String getRoleInfoName() {
		return sRole.name;
	}

	@Implementation
	protected static int getRoleInfoLevel() {
		return sRole.level;
	}

	@Implementation
	protected static int getRoleInfoYuanbao() {
		return sRole.yuanbao;
	}

	@Implementation
	protected static int getRoleInfoVip() {
		return sRole.vip;
	}

	@Implementation
	protected static String getRoleInfoGuildName() {
		return sRole.guildName;
	}
}
