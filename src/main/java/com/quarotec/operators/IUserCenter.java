package com.quarotec.operators;

import android.content.Context;

/**
 * 该抽象类代表用户系统
 * 由UtilFuncs.RegistUserCenter注册到Main中
 */

public abstract class IUserCenter 
{
	/** 
	 * 从这里显示用户系统UI
	 */
	public abstract void show();
	
	/** 
	 * 从这里隐藏用户系统UI 
	 */
	public abstract void hide();
	
	/** 
	 * 从这里释放资源
	 */
	public abstract void destroy();
	
	/** 
	 * 从这里创建用户中心
	 * @param ctx context环境
	 */
	public abstract void create( Context ctx );
	/** 
	 * 向用户中心推送角色信息
	 */
	public void pushGameRoleInfo( GameRole info ) { }
	/** 
	 * 显示暂停页面 Activity暂停时
	 */
	public void showPausePage( Context ctx ) {}
	/** 
	 * 显示退出页面 Activity退出时
	 */
	public boolean showExitPage( Context ctx ) { return true; }
}
