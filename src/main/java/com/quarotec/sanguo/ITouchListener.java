package com.quarotec.sanguo;

/**
 * 该接口用来处理手指触屏的事件 
 *
 */
public interface ITouchListener
{
    /**
     * 处理手指摸屏的事件
     * @param x 手指x位置
     * @param y 手指y位置
     */
	void OnMouseDown( int x, int y );
	void OnMouseMove( int x, int y, int cx, int cy );
	void OnMouseUp( int x, int y );
	
	void OnMouseScaleRotate( float scale, float rotate );
 }
