/*
 * Network helpers: a Wi-Fi check on the active network, and a blocking fetch of a JSON config
 * whose URL comes from the app's manifest meta-data. loadConfig opens the connection, reads the
 * whole body into memory, parses it and maps it onto a DynamicConfig; it reports any failure as a
 * null result.
 */
package com.jaldara.sdk.shell.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldara.sdk.shell.dynamic.DynamicConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpUtils {

	/**
	 * 配置地址在AndroidManifest.xml的meta-data中
	 */
	public static final String CONFIG_URL = "mzw.config.url";

	public static boolean isWifiEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network, and also for mobile or any other type.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 读取SDK的动态配置
	 * @return 配置，失败时返回null
	 */
	public static DynamicConfig loadConfig(Context context) {
		HttpURLConnection conn = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data key gives null, so new URL throws and the catch returns null.
			URL url = new URL(appInfo.metaData.getString(CONFIG_URL));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int size;
			while ((size = is.read(buff)) != -1) {
				os.write(buff, 0, size);
			}
			is.close();

			// The body is always decoded as UTF-8, whatever charset the server declares.
			JSONObject json = new JSONObject(os.toString("UTF-8"));
			DynamicConfig config = new DynamicConfig();
			List<Integer> channels = new ArrayList<Integer>();
			JSONArray array = json.optJSONArray("channels");
			// A missing or non-array channels field leaves an empty list, not null.
			for (int i = 0; array != null && i < array.length(); i++) {
				channels.add(array.getInt(i));
			}
			config.setChannels(channels);
			config.setUpdatepath(json.optString("updatepath", null));
			// optInt gives 0 when force is absent; absent updatepath or deviceid become null.
			config.setForce(json.optInt("force"));
			config.setDeviceid(json.optString("deviceid", null));
			return config;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
