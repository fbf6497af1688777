/*
 * Runnable that captures an update path, Activity and listener, and on run hands them to
 * UpdateDownloader.downloadFile, so the download can be posted to another thread.
 */
package com.jaldara.sdk.shell.dynamic.command;

import android.app.Activity;

import com.jaldara.sdk.shell.dynamic.UpdateDownloader;
import com.jaldara.sdk.shell.dynamic.UpdateListener;

/**
 * 下载SDK核心的更新
 */
public class DownloadCommand implements Runnable {

	private String mUpdatePath;
	private Activity mActivity;
	private UpdateListener mListener;

	public DownloadCommand(String mUpdatePath, Activity mActivity,
			UpdateListener mListener) {
		this.mUpdatePath = mUpdatePath;
		this.mActivity = mActivity;
		this.mListener = mListener;
	}

	public void run() {
		// Each run builds a new downloader, so no instance state carries over between runs.
		new UpdateDownloader().downloadFile(mUpdatePath, mActivity, mListener);
	}
}
