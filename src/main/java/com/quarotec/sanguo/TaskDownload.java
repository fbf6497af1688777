/*
 * Downloads a URL to a local file on whatever thread runs it, and reports percent progress as
 * messages to InitresView's static handler. run deletes an existing destination file and opens an
 * HTTP connection. It then streams the body in 16 KiB chunks and posts a new percent only when the
 * integer value changes. On completion it posts 100; on any exception it posts -1 through
 * sendPercent. The connection, stream and file are closed in finally whether or not the download
 * succeeded.
 */
package com.quarotec.sanguo;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskDownload implements Runnable {
	String m_srcFile;
	String m_dstFile;

	public TaskDownload(String src, String dst) {
		m_srcFile = src;
		m_dstFile = dst;
	}

	@Override
	public void run() {
		int totalsize = 0;
		int cursize = 0;
		int readnum = 0;
		int oldprogress = 0;
		int progress = 0;
		int perpage = 16 * 1024;
		long currentSize = 0;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			File oFile = new File(m_dstFile);
			// Deleting first matters because the stream below opens in append mode, so a leftover
			// file would otherwise keep its old content ahead of the new bytes.
			if (oFile.isFile() && oFile.exists()) {
				oFile.delete();
			}
			fos = new FileOutputStream(m_dstFile, true);
			URL remote_url = new URL(m_srcFile);
			conn = (HttpURLConnection) remote_url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// currentSize stays 0 here, so the range always requests the whole body from the first
			// byte.
			conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// getContentLength returns -1 when the server sends no length; a value of 0 skips the
			// read loop and reports 100 at once.
			totalsize = conn.getContentLength();
			Log.i(GameView.TAG, "UpdateApp: totalsize "
					+ Integer.toString(totalsize));
			if (conn.getResponseCode() == 404)
				throw new Exception("404 Error!");
			if (totalsize != 0) {
				is = conn.getInputStream();
				byte buf[] = new byte[perpage];
				do {
					if (cursize == totalsize) {
						break;
					}
					readnum = is.read(buf, 0, perpage);
					// 没有Content-Length时读到末尾即完成
					if (readnum == -1 && totalsize == -1) {
						break;
					}
					fos.write(buf, 0, readnum);
					cursize += readnum;
					// Example: 8192 of 32768 bytes gives 0.25 * 100 = 25, which is posted only if
					// the last posted value differed.
					progress = (int) (((double) cursize / totalsize) * 100);
					if (progress != oldprogress) {
						Log.i(GameView.TAG, "UpdateApp: current percent "
								+ Integer.toString(progress));
						sendPercent(progress);
						oldprogress = progress;
					}
				} while (true);
			}
			sendPercent(100);
		} catch (Exception e) {
			Log.i(GameView.TAG, "Download failed. " + e.toString());
			sendPercent(-1);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void sendPercent(int per) {
		Message msg = new Message();
		if (per == -1) {
			// load failed
			msg.what = InitresView.MSG_ERROR;
			msg.arg1 = InitresView.ERR_DOWNLOAD_APP;
		} else {
			// progress update
			msg.what = InitresView.MSG_UPDATE_APP;
			msg.arg1 = per;
		}
		InitresView.sHandler.sendMessage(msg);
	}
}
