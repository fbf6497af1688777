/*
 * Static JNI bridge into the native engine, covering resource updates, the render loop, input,
 * pause and resume, login details and role queries; every method is native. The static block loads
 * four native libraries in a fixed order the first time the class is used, before any of these
 * methods can be called.
 */
package com.quarotec.sanguo;

public class ModMudEngine {
	static {
		// A library that can't be found throws UnsatisfiedLinkError here, so the class fails to
		// initialize.
		System.loadLibrary("zip");
		System.loadLibrary("iconv");
		System.loadLibrary("openal");
		System.loadLibrary("gl2jni");
	}

	// 设置终端版本信息
	public static native void setClientVersion(int majorVer, int minorVer);

	// 查询更新进度
	public static native int checkUpdateProgress();

	// 开始更新资源
	public static native void startUpdateRes(String server, int port, String path, String file);

	// 退出游戏
	public static native void exit();

	// 初始化游戏需要的网络环境
	public static native void initNetwork();

	// IDE 游戏初始化，主要是设置渲染窗口
	public static native void init(int width, int height, String respath, String strZipfile, int nTerminalType);

	// Native层主循环
	public static native void step();

	// 暂停游戏，停止传递输入事件
	public static native void pause();

	// 恢复游戏，恢复事件传递
	public static native void resume();

	// 外部显示输入法
	public static native void showKeyboard(int x, int y);

	// 接收鼠标事件
	public static native boolean mouseEvent(int action, int x, int y, float wheelx, float wheely);

	// 接收按键事件
	public static native boolean keyEvent(int action, int keycode, int modifier);

	// 接收游戏内文本输入框中的字符串
	public static native boolean setInputString(String inputString);

	// 主程序传递的键值对信息
	public static native void setLoginUserName(String gameUserId, String accessToken, String userName);

	// 获得服务器名称
	public static native String getRoleInfoServerName();

	// 获得服务器ID
	public static native int getRoleInfoServerId();

	// 获取用户ID
	public static native int getRoleInfoId();

	// 取得用户名
	public static native String getRoleInfoName();

	// 获取角色等级
	public static native int getRoleInfoLevel();

	// 获取元宝数
	public static native int getRoleInfoYuanbao();

	// 取得VIP level;
	public static native int getRoleInfoVip();

	// 取得用户所属的公会名称
	public static native String getRoleInfoGuildName();

}
