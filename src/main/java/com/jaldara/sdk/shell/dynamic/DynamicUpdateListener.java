package com.jaldara.sdk.shell.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.Toast;

import com.jaldara.sdk.login.MzwApiCallback;

/**
 * UI for a forced update. Download events arrive on a worker thread, so every dialog change is
 * posted to the UI thread.
 */
public class DynamicUpdateListener implements UpdateListener {

	private Activity mActivity;
	private MzwApiCallback mCallback;
	private ProgressDialog mProgressDialog;
	private Dialog mErrorDialog;

	public DynamicUpdateListener(Activity mActivity, MzwApiCallback mCallback) {
		this.mActivity = mActivity;
		this.mCallback = mCallback;
	}

	public void onStart() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog("...", 0);
			}
		});
	}

	public void onProgress(long local, long max) {
		// Scales to a 0–100 percent; for example 512 KB of 2048 KB gives 25.
		final int percent = (int) (((double) local / ((double) max)) * 100);
		final String progressText = Formatter.formatFileSize(mActivity, local);
		final String sizeText = Formatter.formatFileSize(mActivity, max);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog("(" + progressText + "/" + sizeText + ")",
						percent);
			}
		});
	}

	public void onError() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				showErrorDialog(mActivity);
			}
		});
	}

	/**
	 * Nothing to do here, because the cancel button already finishes the activity.
	 */
	public void onStop() {
	}

	public void onComplete() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				dimissProgress();
				Toast.makeText(mActivity, "更新完成!", Toast.LENGTH_LONG).show();
			}
		});
		// This runs on the download thread, outside the posted Runnable, so dex loading stays off
		// the UI thread; callEnd posts the result itself.
		DynamicHandler.callEnd(mActivity, mCallback, null);
	}

	public void showErrorDialog(final Activity activity) {
		dimissProgress();
		// Built once and reused. The isShowing check keeps repeated onError calls from stacking
		// dialogs.
		if (mErrorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("下载更新出错，请检查网络后重试！");
			builder.setTitle("提示");
			builder.setPositiveButton("我知道了",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Acknowledging the error closes the activity without calling the
							// callback.
							activity.finish();
						}
					});
			mErrorDialog = builder.create();
		}
		if (!mErrorDialog.isShowing()) {
			mErrorDialog.show();
		}
	}

	private void dimissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showProgressDialog(String sizeText, int progress) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setButton("取消更新",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Setting the flag makes the download loop exit and report onStop
							// instead of writing the temp file to the destination.
							UpdateDownloader.stop();
							dimissProgress();
							Toast.makeText(mActivity, "已取消更新，请进入游戏后继续更新",
									Toast.LENGTH_LONG).show();
							mActivity.finish();
						}
					});
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setProgress(progress);
		// The maximum is 100 because progress is given in percent, not bytes.
		mProgressDialog.setMax(100);
		mProgressDialog.setMessage("正在下载更新" + sizeText);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

}
