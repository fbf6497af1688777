package com.jaldara.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaldara.sdk.pay.domain.Order;
import com.jaldara.sdk.shell.dynamic.DynamicHandler;

import java.lang.reflect.Method;

/**
 * Entry point for the host app. Every method except init looks up
 * com.jaldara.sdk.core.MzwSDKController by name at call time and invokes its static methods, so
 * that class need not exist at compile time.
 */
public class MzwApiFactory {

	public static MzwApiFactory APIFACTORY;
	
	/**
	 * 竖屏
	 */
	public static final int ORIENTATION_VERTICAL = 0;

	/**
	 * 横屏
	 */
	public static final int ORIENTATION_HORIZONTAL = 1;

	private static int ORIENTATION = 0;

	private MzwApiFactory() {
	};


	public static MzwApiFactory getInstance() {
		if (APIFACTORY == null)
			APIFACTORY = new MzwApiFactory();
		return APIFACTORY;
	}

	public int getOrientation() {
		return ORIENTATION;
	}
	
	/**
	 * 初始化SDK
	 * @param activity 上下文
	 * @param orientation 屏幕方向
	 * @param callback 回调事件：{result:SUCCESS or FAIL}
	 */
	public void init(final Activity activity,int orientation, final MzwApiCallback callback) {
		try {
			// Set before the config load starts, so getOrientation returns the new value while the
			// load is still running.
			ORIENTATION = orientation;
			DynamicHandler.initConfig(callback, activity);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public void destroy(Context context) {
		try {
			Class<?> clazz = Class
					.forName("com.jaldara.sdk.core.MzwSDKController");
			Method method = clazz.getMethod("destroy", new Class[] { Context.class });
			method.invoke(null, new Object[] { context });
		} catch (Throwable e) {
			// Throwable is caught here, so a missing controller class or an Error thrown inside it
			// is only logged.
			e.printStackTrace();
		}
	}
	
	public void setError(Activity context) {
		try {
			Class<?> clazz = Class
					.forName("com.jaldara.sdk.core.MzwSDKController");
			Method method = clazz.getMethod("setError", new Class[] { Activity.class });
			method.invoke(null, new Object[] { context });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销登录
	 * @param activity 上下文
	 */
	public void doLogout(Activity activity) {
		try {
			Class<?> clazz = Class
					.forName("com.jaldara.sdk.core.MzwSDKController");
			Method method = clazz.getMethod("doLogout", new Class[] { Activity.class });
			method.invoke(null, new Object[] { activity });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 * @param activity 上下文
	 * @param callback 回调事件
	 */
	public void doLogin(Activity activity, MzwApiCallback callback) {
		try {
			Class<?> clazz = Class
					.forName("com.jaldara.sdk.core.MzwSDKController");
			// The callback is passed as Object because this is the signature looked up, (Activity,
			// Object).
			Method method = clazz.getMethod("doLogin", new Class[] {
					Activity.class, Object.class });
			method.invoke(null, new Object[] { activity, callback });
		} catch (Exception e) {
			e.printStackTrace();
			// On a reflection failure the caller still gets result 0 with null data.
			callback.onResult(0, null);
		}
	}

	/**
	 * 支付
	 * @param context 上下文
	 * @param order 支付信息
	 * @param callback 回调事件
	 */
	public void doPay(Activity context, Order order,
			MzwApiCallback callback) {
		try {
			// Null or empty fields become "", so the controller always receives non-null strings.
			if (TextUtils.isEmpty(order.getProductdesc())) {
				order.setProductdesc("");
			}
			if (TextUtils.isEmpty(order.getProductid())) {
				order.setProductid("");
			}
			if (TextUtils.isEmpty(order.getExtern())) {
				order.setExtern("");
			}
			if (TextUtils.isEmpty(order.getProductname())) {
				order.setProductname("");
			}
			Class<?> clazz = Class
					.forName("com.jaldara.sdk.core.MzwSDKController");
			// This parameter order must match the invoke array: name, desc, id, extern, then money
			// as int.
			Method method = clazz.getMethod("doPay", Activity.class, Object.class,
					String.class, String.class, String.class, String.class,
					int.class);
			method.invoke(null, new Object[] { context, callback,
					order.getProductname(), order.getProductdesc(), order.getProductid(),
					order.getExtern(), order.getMoney() });
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult(0, null);
		}
	}

}
