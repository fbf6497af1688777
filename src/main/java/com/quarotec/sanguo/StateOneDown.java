/*
 * One-finger touch state: reports the press, turns moves of the first pointer into drags measured
 * from a start point, reports the release and returns to idle, or hands over to the two-finger
 * state when another finger lands.
 */
package com.quarotec.sanguo;

import android.view.MotionEvent;

public class StateOneDown implements ITouchState {
	private static final int MODE_UNKNOWN = 0;
	private static final int MODE_MOVE = 1;
	private TouchDetector m_Detector;
	private int m_OrigX;
	private int m_OrigY;
	private int m_lastX;
	private int m_lastY;
	private int m_Mode;
	private int m_ScreenWidth = 0;
	private int m_ScreenHeight = 0;

	public StateOneDown(TouchDetector detector, int w, int h) {
		m_Detector = detector;
		m_Mode = MODE_UNKNOWN;
		m_ScreenWidth = w;
		m_ScreenHeight = h;
	}

	@Override
	public void OnEnter(MotionEvent event) {
		m_OrigX = (int) event.getX(0);
		m_OrigY = (int) event.getY(0);
		m_lastX = m_OrigX;
		m_lastY = m_OrigY;
		m_Mode = MODE_UNKNOWN;
		m_Detector.SendMouseDown(m_OrigX, m_OrigY);
	}

	@Override
	public void OnMouseEvent(MotionEvent event) {
		int actionId = event.getAction();
		// For a second finger, getAction also carries the pointer index, so only the masked value
		// matches ACTION_POINTER_DOWN.
		int myactionId = event.getActionMasked();
		switch (actionId) {
		case MotionEvent.ACTION_MOVE:
			OnMouseMove(event);
			break;
		case MotionEvent.ACTION_UP:
			OnMouseUp(event);
			break;
		}
		switch (myactionId) {
		case MotionEvent.ACTION_POINTER_DOWN:
			OnMouseDown(event);
			break;
		}
	}

	public void OnMouseDown(MotionEvent event) {
		m_Detector.Change2TwoDown();
		m_Detector.m_StateTwoDown.OnEnter(event);
	}

	public void OnMouseMove(MotionEvent event) {
		int curX = (int) event.getX(0);
		int curY = (int) event.getY(0);
		// The first move resets the drag origin to the current position, not the press point. For
		// example, a press at (100,100) and a first move at (104,100) give origin (104,100) and
		// send nothing until the finger leaves that point.
		if (m_Mode == MODE_UNKNOWN) {
			m_Mode = MODE_MOVE;
			m_lastX = curX;
			m_lastY = curY;
			m_OrigX = m_lastX;
			m_OrigY = m_lastY;
		}
		if (m_Mode == MODE_MOVE && (m_lastX != curX || m_lastY != curY)) {
			m_Detector.SendMouseMove(m_OrigX, m_OrigY, curX, curY);
			m_lastX = curX;
			m_lastY = curY;
		}
	}

	public void OnMouseUp(MotionEvent event) {
		int curX = (int) event.getX(0);
		int curY = (int) event.getY(0);
		m_Detector.SendMouseUp(curX, curY);

		m_Detector.Change2InitState();
	}
}
