/*
 * OpenGL ES 2 surface that hosts the native engine: the renderer thread initialises ModMudEngine
 * on the first surface size and steps it on each frame. Touches go to a TouchDetector, which calls
 * back into the ITouchListener methods; those, along with keys and IME characters, are wrapped in
 * Runnables and passed to queueEvent, so engine calls run on the GL thread. A static Handler lets
 * other code pause, resume, report keyboard height and toggle the soft keyboard by message.
 */
package com.quarotec.sanguo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏视图，通过OpenGL ES 2渲染，并把输入事件传给ModMudEngine
 *
 */
public class GameView extends GLSurfaceView implements ITouchListener {

	public static String TAG = "SANGUO";

	// 鼠标事件类型
	public static final int MOUSE_DOWN = 0;
	public static final int MOUSE_UP = 1;
	public static final int MOUSE_MOVE = 2;
	public static final int MOUSE_SCALE_ROTATE = 3;

	// 终端类型
	public static final int TERMINAL_ANDROID = 1;

	/**
	 * Static and replaced by each new GameView, so messages reach the newest view.
	 */
	public static Handler sHandlerGameView = null;

	private MainActivity mContext;
	private TouchDetector mTouchDetector = null;

	static class GameViewHandler extends Handler {

		/**
		 * Weak, so queued messages cannot keep a discarded view alive; messages arriving after it
		 * is collected are dropped.
		 */
		private WeakReference<GameView> m_wref;

		public GameViewHandler(GameView view) {
			m_wref = new WeakReference<GameView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			GameView hardref = m_wref.get();
			if (hardref == null) {
				return;
			}
			switch (msg.what) {
			case MainActivity.MSG_PAUSE:
				hardref.onPause();
				break;
			case MainActivity.MSG_RESUME:
				hardref.onResume();
				break;
			case MainActivity.MSG_IME_CHANGED:
				// arg1 carries the keyboard height that is forwarded to the engine.
				hardref.OnImeChanged(msg.arg1);
				break;
			case MainActivity.MSG_SHOW_INPUTVIEW:
				hardref.ShowInputView(true);
				break;
			case MainActivity.MSG_HIDE_INPUTVIEW:
				hardref.ShowInputView(false);
				break;
			}
		}
	}

	class GameRenderer implements GLSurfaceView.Renderer {

		/**
		 * onSurfaceChanged runs again on each resize or rotation; this flag limits init to the
		 * first call, so later sizes never reach the engine here.
		 */
		private boolean mInited = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (!mInited) {
				String resDir = InitresView.getResDir();
				// For example, a resDir of /x gives the package path /x/distribute.kpk.
				ModMudEngine.init(width, height, resDir, resDir + "/distribute.kpk", TERMINAL_ANDROID);
				mInited = true;
			}
		}

		public void onDrawFrame(GL10 gl) {
			ModMudEngine.step();
		}
	}

	public GameView(Context context) {
		super(context);
		mContext = (MainActivity) context;

		setEGLContextClientVersion(2);
		setRenderer(new GameRenderer());

		setFocusable(true);
		setFocusableInTouchMode(true);

		sHandlerGameView = new GameViewHandler(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilt on each size change so the detector works with the current width and height;
		// touches before the first layout are dropped by onTouchEvent's null check.
		mTouchDetector = new TouchDetector(this, w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchDetector != null) {
			mTouchDetector.OnTouchEvent(event);
		}
		// Always consumes the touch so that move and up events keep arriving.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return OnKeyEvent(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return OnKeyEvent(keyCode, event);
	}

	// 返回键和菜单键由MainActivity处理
	private boolean OnKeyEvent(final int keyCode, final KeyEvent event) {
		// These keys stay unconsumed; every other key is consumed at once, before the engine sees
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		queueEvent(new Runnable() {
			public void run() {
				// Runs later on the GL thread, so keyCode and event are captured as finals.
				ModMudEngine.keyEvent(event.getAction(), keyCode, event.getMetaState());
			}
		});
		return true;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Together with onCreateInputConnection this lets an IME attach to the view.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// No fullscreen extract editor, so the game stays visible while typing in landscape.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new MInputConnection(this, false);
	}

	/**
	 * 输入法输入的字符
	 */
	public void OnInputEvent(final int action, final int keycode, final int ch) {
		queueEvent(new Runnable() {
			public void run() {
				ModMudEngine.keyEvent(action, keycode, ch);
			}
		});
	}

	public void OnMouseDown(int x, int y) {
		SendMouseEvent(MOUSE_DOWN, x, y, 0, 0);
	}

	// (x, y)为起点，(cx, cy)为当前点
	public void OnMouseMove(int x, int y, int cx, int cy) {
		// The current point fills x and y and the start point goes into the wheel slots: start
		// (10,20), now (30,40) sends (MOUSE_MOVE, 30, 40, 10.0, 20.0).
		SendMouseEvent(MOUSE_MOVE, cx, cy, x, y);
	}

	public void OnMouseUp(int x, int y) {
		SendMouseEvent(MOUSE_UP, x, y, 0, 0);
	}

	public void OnMouseScaleRotate(float scale, float rotate) {
		// No position; scale and rotation go into the wheel slots.
		SendMouseEvent(MOUSE_SCALE_ROTATE, 0, 0, scale, rotate);
	}

	private void SendMouseEvent(final int action, final int x, final int y, final float wheelx,
			final float wheely) {
		queueEvent(new Runnable() {
			public void run() {
				ModMudEngine.mouseEvent(action, x, y, wheelx, wheely);
			}
		});
	}

	private void OnImeChanged(final int imeHeight) {
		queueEvent(new Runnable() {
			public void run() {
				// The first argument is fixed at 0; only the height varies.
				ModMudEngine.showKeyboard(0, imeHeight);
			}
		});
	}

	private void ShowInputView(boolean show) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus comes first, since showSoftInput targets this view and needs it focused.
			requestFocus();
			imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * 结束游戏
	 */
	public void exit() {
		// The engine exit runs on the calling thread, not through queueEvent, before the activity
		// finishes.
		ModMudEngine.exit();
		mContext.finish();
	}
}
