/*
 * Stand-in for the Muzhiwan SDK core (raw/olsdk_core, which the SDK shell loads on the phone and MzwApiFactory
 * calls by reflection). The vendor's sign-in and billing service is not rebuilt:
 * - doLogin signs in the account that the system property mzw.account names ("player1" where none is given) and
 *   answers 1 with a token "<uid>:<random>" that the login verify stub (StubServer) accepts while it is signed in;
 * - doPay answers unpaid (0) unless a test's own call to setPaid said otherwise;
 * - doLogout and destroy drop the signed-in account and its tokens.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.jaldara.sdk.login.MzwApiCallback;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MzwSDKController {

	private static final Set<String> sTokens = ConcurrentHashMap.newKeySet();
	private static boolean sPaid = false;
	/** what the last doPay was asked for: "money=…, extern=…" */
	public static String sLastPay = null;

	public static void doLogin(Activity activity, Object callback) {
		String token = System.getProperty("mzw.account", "player1") + ":" + UUID.randomUUID();
		sTokens.add(token);
		((MzwApiCallback) callback).onResult(1, token);
	}

	/** the uid of a token that doLogin issued and no logout dropped, else null */
	public static String uidOf(String token) {
		return token != null && sTokens.contains(token) ? token.substring(0, token.indexOf(':')) : null;
	}

	public static void doLogout(Activity activity) {
		sTokens.clear();
	}

	public static void destroy(Context context) {
		sTokens.clear();
	}

	public static void setError(Activity activity) {
	}

	public static void doPay(Activity activity, Object callback, String productName, String productDesc,
			String productId, String extern, int money) {
		sLastPay = "money=" + money + ", extern=" + extern;
		((MzwApiCallback) callback).onResult(sPaid ? 1 : 0, extern);
	}

	/** for a test's own call only */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}
}
