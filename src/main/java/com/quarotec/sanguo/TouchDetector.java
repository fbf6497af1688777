/*
 * Owns one instance of each touch state and a current-state pointer. OnTouchEvent forwards every
 * event to the current state, the states call the Change2 methods to switch, and the Send methods
 * pass results to the listener, dropping them when it is null.
 */
package com.quarotec.sanguo;

import android.view.MotionEvent;

// 监测触屏事件，按照事件发生的时间和次数，转换成相应的程序意义的事件。
public class TouchDetector {
	ITouchListener m_listener = null;
	ITouchState m_curState = null;
	StateInitial m_StateInit = null;
	StateOneDown m_StateOneDown = null;
	StateTwoDown m_StateTwoDown = null; 
	/**
	 * w and h go only to the one-finger state; the machine starts idle.
	 */
	public TouchDetector(ITouchListener listener, int w, int h) {
		m_listener = listener;
		m_StateInit = new StateInitial(this);
		m_StateOneDown = new StateOneDown(this, w, h);
		m_StateTwoDown = new StateTwoDown(this);
		m_curState = m_StateInit;
	}
		
	public void OnTouchEvent(MotionEvent event) {
		m_curState.OnMouseEvent(event);	
	}
	
	void Change2InitState() {
		m_curState = m_StateInit;
	}
	
	void Change2OneDown() {
		m_curState = m_StateOneDown;
	}
	
	void Change2TwoDown() {
		m_curState = m_StateTwoDown;
	}
	
	void SendMouseDown(int x, int y) {
		if (m_listener != null) {
			m_listener.OnMouseDown(x, y);
		}		
	}
	
	void SendMouseUp(int x, int y) {
		if (m_listener != null) {
			m_listener.OnMouseUp(x, y);
		}
	}
	
	void SendMouseMove(int ox, int oy, int x, int y) {
		if (m_listener != null) {
			m_listener.OnMouseMove(ox, oy, x, y);
		}
	}
	
	void SendMouseScaleRotate(float FdScale, float FdRotate) {
		if (m_listener != null) {
			m_listener.OnMouseScaleRotate(FdScale, FdRotate);
		}
	}
}
