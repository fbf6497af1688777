package com.jaldara.sdk.shell.dynamic;

import dalvik.system.DexFile;

import java.util.Enumeration;

public class DexLoader {

	public static void loadDex(ClassLoader classLoader, String srcPath, String destPath) throws Throwable {
		DexFile dexFile = DexFile.loadDex(srcPath, destPath, 0);
		Enumeration<String> entries = dexFile.entries();
		while (true) {
			if (!entries.hasMoreElements())
				break;
			String entry = entries.nextElement();
			if (entry == null)
				break;
			try {
				// skip classes that are already available
				if (!haveClass(entry))
					dexFile.loadClass(entry, classLoader);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	private static boolean haveClass(String name) {
		boolean found = false;
		try {
			Class.forName(name);
			found = true;
		} catch (Exception e) {

		}
		return found;
	}
}
