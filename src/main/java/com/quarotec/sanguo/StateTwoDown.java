/*
 * Two-finger touch state: measures the distance and angle between two pointers. On each move it
 * reports the change in scale and the change in angle since the last report, as separate
 * scale-rotate events.
 */
package com.quarotec.sanguo;

import android.view.MotionEvent;

public class StateTwoDown implements ITouchState {
	private float m_OrigDist;
	private float m_LastScale;
	private float m_OrigAngle;
	private float m_LastAngle;
	private TouchDetector m_Detector;
	private int m_StartIndex;
	private int m_EndIndex;

	public StateTwoDown(TouchDetector detector) {
		m_OrigDist = 0;
		m_LastScale = 0;
		m_OrigAngle = 0;
		m_LastAngle = 0;
		m_StartIndex = 0;
		m_EndIndex = 0;

		m_Detector = detector;
	}

	@Override
	public void OnEnter(MotionEvent event) {
		init(event);
	}

	private void init(MotionEvent event) {
		int p1 = 0;
		int p2 = 1;
		// With three pointers, as on a POINTER_UP while three are down, the pointer at the action
		// index is left out and the other two are measured.
		if (event.getPointerCount() == 3) {
			int actionindex = event.getActionIndex();
			switch (actionindex) {
			case 0:
				p1 = 1;
				p2 = 2;
				break;
			case 1:
				p1 = 0;
				p2 = 2;
				break;
			case 2:
				p1 = 0;
				p2 = 1;
				break;
			}
		} else if (event.getPointerCount() == 2) {
			p1 = 0;
			p2 = 1;
		}
		// The leftmost pointer becomes the start, so tx is never negative here and the starting
		// angle lies between -pi/2 and pi/2.
		if (event.getX(p2) > event.getX(p1)) {
			m_StartIndex = p1;
			m_EndIndex = p2;
		} else {
			m_StartIndex = p2;
			m_EndIndex = p1;
		}
		float tx = event.getX(m_EndIndex) - event.getX(m_StartIndex);
		float ty = event.getY(m_EndIndex) - event.getY(m_StartIndex);
		m_OrigDist = (float) Math.sqrt(tx * tx + ty * ty);
		m_LastScale = 1.0f;
		m_OrigAngle = (float) Math.atan2(ty, tx);
		m_LastAngle = m_OrigAngle;
		// OnMouseMove reads only indices 0 and 1, so the left-right order is mapped onto them. For
		// example, p1=0 and p2=2 with pointer 2 on the left give start 1 and end 0.
		if (m_StartIndex > m_EndIndex) {
			m_StartIndex = 1;
			m_EndIndex = 0;
		} else {
			m_StartIndex = 0;
			m_EndIndex = 1;
		}
	}

	@Override
	public void OnMouseEvent(MotionEvent event) {
		int actionId = event.getAction();
		int myAction = event.getActionMasked();
		switch (actionId) {
		case MotionEvent.ACTION_MOVE:
			OnMouseMove(event);
			break;
		case MotionEvent.ACTION_UP:
			m_Detector.Change2InitState();
			break;
		}
		switch (myAction) {
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 3) {
				init(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				init(event);
			}
			break;
		}
	}
	private void OnMouseMove(MotionEvent event) {
		// Moves are ignored unless exactly two pointers are down.
		if (event.getPointerCount() != 2) {
			return;
		}
		float tx = event.getX(m_EndIndex) - event.getX(m_StartIndex);
		float ty = event.getY(m_EndIndex) - event.getY(m_StartIndex);
		float newDist = (float) Math.sqrt(tx * tx + ty * ty);
		float newAngle = (float) Math.atan2(ty, tx);
		// Example: a start distance of 200 and a current one of 230 give scale 1.15. Against a
		// last scale of 1.0, the step 0.15 exceeds 0.01, so it is sent and 1.15 becomes the new
		// baseline. Angle steps work the same way in radians.
		float newScale = newDist / m_OrigDist;
		float fdScale = newScale - m_LastScale;
		if (Math.abs(fdScale) > 0.01f) {
			m_Detector.SendMouseScaleRotate(fdScale, 0.0f);
			m_LastScale = newScale;
		}
		float fdAngle = newAngle - m_LastAngle;
		if (Math.abs(fdAngle) > 0.01f) {
			m_Detector.SendMouseScaleRotate(0.0f, fdAngle);
			m_LastAngle = newAngle;
		}
	}
}
