package com.quarotec.sanguo;

import android.view.MotionEvent;

/**
 * 该接口代表状态机中状态，由该接口的子类会形成状态机
 *
 */
public interface ITouchState 
{
	/**
	 * 处理一次鼠标事件
	 * @param event 鼠标事件
	 */ 
	void OnMouseEvent( MotionEvent event );
	
	/**
	 * 处理从前个状态转入该状态时的逻辑
	 */
	void OnEnter( MotionEvent event );
}
