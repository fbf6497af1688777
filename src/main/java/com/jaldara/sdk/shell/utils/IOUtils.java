/*
 * Places the SDK core file in app-private storage, either by copying a bundled raw resource or by
 * moving in a finished download's temp file. Both routes stream through copy, which overwrites the
 * destination.
 */
package com.jaldara.sdk.shell.utils;

import android.content.Context;

import com.evmeren.msgmzw.muwan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	private static final String CORE_NAME = "olsdk_core";

	/**
	 * SDK核心文件所在的位置
	 */
	public static String getDestPath(Context context) {
		return new File(context.getFilesDir(), CORE_NAME).getAbsolutePath();
	}

	/**
	 * 下载更新时先写入的临时文件
	 */
	public static String getTempPath(Context context) {
		// Sits beside the core, for example files/olsdk_core.tmp.
		return getDestPath(context) + ".tmp";
	}

	/**
	 * DexLoader输出的目录
	 */
	public static String getLoadPath(Context context) {
		return context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * 把raw中的SDK核心复制到目标位置
	 */
	public static void copyRaws(Context context) throws IOException {
		copy(context.getResources().openRawResource(R.raw.olsdk_core),
				getDestPath(context));
	}

	/**
	 * 把下载完成的临时文件放到目标位置
	 */
	public static void writeToFile(String tmp, String dest) throws IOException {
		copy(new FileInputStream(tmp), dest);
		// Deleted only after the copy succeeded; if copy throws, the temp file stays.
		new File(tmp).delete();
	}

	private static void copy(InputStream is, String dest) throws IOException {
		FileOutputStream fos = new FileOutputStream(dest);
		try {
			byte[] buff = new byte[1024];
			int size;
			while ((size = is.read(buff)) != -1) {
				fos.write(buff, 0, size);
			}
		} finally {
			// Both streams close even when a read or write fails, leaving a partly written
			// destination in place.
			fos.close();
			is.close();
		}
	}
}
