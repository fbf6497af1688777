package com.jaldara.sdk.shell.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.shell.dynamic.command.CallbackCommand;
import com.jaldara.sdk.shell.dynamic.command.DownloadCommand;
import com.jaldara.sdk.shell.utils.HttpUtils;
import com.jaldara.sdk.shell.utils.IOUtils;
import com.jaldara.sdk.shell.utils.UniqueUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Startup flow: fetch the remote config, optionally download an update, then load the dex and
 * report through the callback.
 */
public class DynamicHandler {

	public static Context CONTEXT;
	public static DynamicConfig CONFIG;
	private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void initConfig(MzwApiCallback callback, Activity mActivity) {
		// CONFIG is cleared and CONTEXT replaced before the background job starts. A running
		// download compares CONTEXT with its own context and stops once a new init has replaced
		// it.
		CONFIG = null;
		CONTEXT = mActivity;
		EXECUTOR.execute(new InitConfigCommand(mActivity, callback));
	}

	private static void replaceDeviceid(Context context, DynamicConfig config) {
		if (!TextUtils.isEmpty(config.getDeviceid())) {
			UniqueUtils.saveUniqueID(context, config.getDeviceid());
		}
	}

	private static void update(DynamicConfig config, final Activity activity,
			final MzwApiCallback callback) {
		final String updatepath = config.getUpdatepath();
		boolean force = config.isForce();
		// Not forced: continue with the current code now. callEnd fetches the update in the
		// background, and only on Wi-Fi.
		if (!force) {
			callEnd(activity, callback, updatepath);
			return;
		}
		// A forced update on Wi-Fi downloads right away on this worker thread. Otherwise the user
		// is asked first.
		if (HttpUtils.isWifiEnable(activity)) {
			download(updatepath, activity,
					new DynamicUpdateListener(activity, callback));
			return;
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					DynamicHandler
							.showConfirmDialog(activity, updatepath,
									new DynamicUpdateListener(activity, callback));
				}
			});
		}
	}

	private static void download(String updatepath, Activity activity,
			final UpdateListener listener) {
		UpdateDownloader downloader = new UpdateDownloader();
		downloader.downloadFile(updatepath, activity, listener);
	}

	public static void showConfirmDialog(final Activity activity,
			final String updatepath, final UpdateListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("有部分内容需要更新，您当前为非WIFI网络，是否确定更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("下载",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EXECUTOR.execute(new DownloadCommand(updatepath,
								activity, listener));
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining closes the activity, and the callback is never called.
						activity.finish();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	public static void cancelDownload() {
		UpdateDownloader.stop();
	}

	public static void callEnd(final Activity mActivity,
			final MzwApiCallback callback, String updatePath) {
		try {
			String dest = IOUtils.getDestPath(mActivity);
			File file = new File(dest);
			// The bundled raw copy is used only when no destination file exists, so a previously
			// downloaded update wins.
			if (!file.exists()) {
				IOUtils.copyRaws(mActivity);
			}
			DexLoader.loadDex(DynamicHandler.class.getClassLoader(),
					IOUtils.getDestPath(mActivity),
					IOUtils.getLoadPath(mActivity));
			// Success is reported before the background download is queued. That download writes
			// the destination file for a later callEnd to load.
			mActivity.runOnUiThread(new CallbackCommand(callback, mActivity,
					CONFIG, 1));
			if (!TextUtils.isEmpty(updatePath)
					&& HttpUtils.isWifiEnable(mActivity)) {
				EXECUTOR.execute(new DownloadCommand(updatePath, mActivity,
						null));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including the dex load, reports 0 with whatever CONFIG currently holds.
			mActivity.runOnUiThread(new CallbackCommand(callback, mActivity,
					CONFIG, 0));
		}
	}

	private static class InitConfigCommand implements Runnable {

		private Activity mActivity;
		private MzwApiCallback mCallback;

		public InitConfigCommand(Activity mActivity, MzwApiCallback mCallback) {
			this.mActivity = mActivity;
			this.mCallback = mCallback;
		}

		public void run() {
			try {
				CONFIG = HttpUtils.loadConfig(mActivity);
				if (CONFIG != null) {
					replaceDeviceid(mActivity, CONFIG);
					String updatePath = CONFIG.getUpdatepath();
					// The literal string "null" counts as no update, the same as empty.
					if (TextUtils.isEmpty(updatePath)
							|| updatePath.equals("null")) {
						callEnd(mActivity, mCallback, null);
					} else {
						DynamicHandler.update(CONFIG, mActivity, mCallback);
					}
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Reached when the config is null or loading it throws. Unlike callEnd, this calls
			// back directly on the worker thread.
			mCallback.onResult(0, null);
		}

	}

}
