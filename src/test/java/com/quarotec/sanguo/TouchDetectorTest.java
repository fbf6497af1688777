package com.quarotec.sanguo;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Job 9: the touch rules of TouchDetector and its states. */
@RunWith(RobolectricTestRunner.class)
public class TouchDetectorTest {

	private final List<String> got = new ArrayList<String>();
	/**
	 * The detector is given a 720x1280 screen.
	 */
	private final TouchDetector detector = new TouchDetector(new ITouchListener() {
		public void OnMouseDown(int x, int y) {
			got.add("down " + x + "," + y);
		}

		public void OnMouseMove(int x, int y, int cx, int cy) {
			got.add("move " + x + "," + y + "->" + cx + "," + cy);
		}

		public void OnMouseUp(int x, int y) {
			got.add("up " + x + "," + y);
		}

		public void OnMouseScaleRotate(float scale, float rotate) {
			got.add(String.format(Locale.ROOT, "scale %.2f rotate %.2f", scale, rotate));
		}
	}, 720, 1280);

	/** a touch event with one pointer for each pair of coordinates */
	static MotionEvent event(int action, float... xy) {
		// A trailing odd value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pressure and size are 1; the time, meta state and flags are 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static int pointer(int action, int index) {
		// The pointer index goes into the action's index bits, e.g. index 1 gives action | (1 <<
		// 8).
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private void feed(MotionEvent... events) {
		for (MotionEvent event : events) {
			detector.OnTouchEvent(event);
		}
	}

	@Test
	public void oneFingerMovesFromItsFirstMoveAndLifts() {
		feed(event(MotionEvent.ACTION_DOWN, 10, 20),
				event(MotionEvent.ACTION_MOVE, 15, 25), // the first move only sets the origin
				event(MotionEvent.ACTION_MOVE, 15, 25), // standing still sends nothing
				event(MotionEvent.ACTION_MOVE, 30, 40),
				event(MotionEvent.ACTION_UP, 30, 40),
				event(MotionEvent.ACTION_MOVE, 50, 50)); // no finger down
		// A move reports its origin and the current point; events after the last finger lifts are
		// ignored.
		assertEquals(Arrays.asList("down 10,20", "move 15,25->30,40", "up 30,40"), got);
	}

	@Test
	public void secondFingerPinchesAndTurnsUntilLifted() {
		feed(event(MotionEvent.ACTION_DOWN, 100, 100),
				event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 200, 100),
				event(MotionEvent.ACTION_MOVE, 100, 100, 300, 100), // twice as far apart
				event(MotionEvent.ACTION_MOVE, 100, 100, 300, 101), // below the threshold
				event(MotionEvent.ACTION_MOVE, 100, 100, 100, 300), // a quarter turn
				// a third finger comes and the first goes: the other two make the pair anew
				event(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 100, 100, 100, 300, 500, 300),
				event(pointer(MotionEvent.ACTION_POINTER_UP, 0), 100, 100, 100, 300, 500, 300),
				event(MotionEvent.ACTION_MOVE, 100, 300, 900, 300),
				event(MotionEvent.ACTION_UP, 900, 300),
				event(MotionEvent.ACTION_MOVE, 50, 50),
				event(MotionEvent.ACTION_DOWN, 5, 5));
		// Scale is new distance / old distance - 1: 100 to 200 gives 1.00. The quarter turn keeps
		// 200 apart and gives 0.00 with rotate π/2 ≈ 1.57. The new pair goes 400 to 800 and gives
		// 1.00. A fresh DOWN after the lift works again.
		assertEquals(Arrays.asList("down 100,100", "scale 1.00 rotate 0.00", "scale 0.00 rotate 1.57",
				"scale 1.00 rotate 0.00", "down 5,5"), got);
	}
}
