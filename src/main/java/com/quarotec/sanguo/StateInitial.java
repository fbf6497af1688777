/*
 * Idle touch state: on the first finger down it switches the detector to the one-finger state and
 * hands the same event to its OnEnter, which records the press.
 */
package com.quarotec.sanguo;

import android.view.MotionEvent;

public class StateInitial implements ITouchState {
	private TouchDetector m_Detector;

	public StateInitial(TouchDetector detector) {
		m_Detector = detector;
	}
	@Override
	public void OnEnter(MotionEvent event) {
	}
	
	@Override
	public void OnMouseEvent(MotionEvent event) {
		int actionId = event.getAction();
		switch (actionId) {
		case MotionEvent.ACTION_DOWN:
			m_Detector.Change2OneDown();
			m_Detector.m_curState.OnEnter(event);
			break;
		}
	}
}
