package com.jaldara.sdk.login;

/**
 * SDK的回调接口
 */
public interface MzwApiCallback {

	/**
	 * @param resId 结果码 1为成功
	 * @param data 返回的数据
	 */
	void onResult(int resId, Object data);
}
