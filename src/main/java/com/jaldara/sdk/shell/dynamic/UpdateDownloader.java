package com.jaldara.sdk.shell.dynamic;

import android.content.Context;
import android.util.Log;

import com.jaldara.sdk.shell.utils.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateDownloader {

	private static AtomicBoolean STOPED = new AtomicBoolean(false);

	public static void stop() {
		STOPED.set(true);
	}

	public void downloadFile(String updatePath, Context context,
			UpdateListener updateListener) {
		STOPED.set(false);
		if (updateListener != null) {
			updateListener.onStart();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		String tmp = IOUtils.getTempPath(context);
		String dest = IOUtils.getDestPath(context);
		boolean error = false;
		try {
			URL url = new URL(updatePath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			long max = conn.getContentLength();
			long len = 0L;
			int size = 0;
			// Data goes to the temp path first. The destination is written only after a complete,
			// uncancelled download, so an interrupted one leaves the loaded file untouched.
			fos = new FileOutputStream(IOUtils.getTempPath(context));
			byte[] buff = new byte[1024];
			// stop when the download is cancelled or the SDK was re-initialized
			while (DynamicHandler.CONTEXT == context) {
				if (!STOPED.get() && (size = is.read(buff)) != -1) {
					fos.write(buff, 0, size);
					len += size;
					Log.i("mzw_progress", "len:" + len + ",flag:"
							+ STOPED.get());
					if (updateListener != null && !STOPED.get()) {
						updateListener.onProgress(len, max);
					}
				} else {
					break;
				}
			}

		} catch (Throwable e) {
			error = true;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			if (updateListener != null) {
				updateListener.onError();
			}
		} else {
			try {
				// On cancel or re-init the temp file is left in place, and onStop is called
				// instead of onComplete.
				if (STOPED.get() || DynamicHandler.CONTEXT != context) {
					if (updateListener != null) {
						updateListener.onStop();
					}
				} else {
					IOUtils.writeToFile(tmp, dest);
					if (updateListener != null) {
						updateListener.onComplete();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (updateListener != null) {
					updateListener.onError();
				}
			}
		}
	}
}
