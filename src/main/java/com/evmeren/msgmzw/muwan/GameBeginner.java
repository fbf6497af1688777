/*
 * Handles the server's JSON reply to a login token: a result of "0" enters the game, and anything
 * else asks for a relogin.
 */
package com.evmeren.msgmzw.muwan;

import ElviTro.IHttpConnectorCallback;

import org.json.JSONException;
import org.json.JSONObject;

class GameBeginner implements IHttpConnectorCallback {

	public GameBeginner(DummyActivity context, String token) {
		this.mContext = context;
		this.mToken = token;
	}

	public void OnResult(String res) {
		JSONObject json_obj;
		String result = "";
		String uid = "";
		try {
			json_obj = new JSONObject(res);
			result = json_obj.getString("result");
			uid = json_obj.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure or missing field leaves result empty, which also leads to relogin.
		if (!result.equals("0")) {
			mContext.mLogic.DoRelogin(mContext);
		} else {
			// The uid fills all three identity arguments.
			mContext.OnLoginGame(uid, uid, uid, mToken);
		}
	}
	private DummyActivity mContext;
	private String mToken;
}
