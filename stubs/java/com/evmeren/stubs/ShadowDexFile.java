/*
 * Stand-in for the phone's dex runtime: under Robolectric DexFile.loadDex returns but entries() throws, so
 * DexLoader.loadDex never returns and the SDK shell never finishes its init. The SDK core's classes come from
 * its stand-in (com.jaldara.sdk.core.MzwSDKController) on the class path, so the loaded file lists no classes.
 */
package com.evmeren.stubs;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Enumeration;

@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected Enumeration<String> entries() {
		return Collections.emptyEnumeration();
	}
}
