/*
 * Input connection for GameView that passes committed IME text to the view one Unicode code point
 * at a time.
 */
package com.quarotec.sanguo;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * 该类封装了输入法
 *
 */
public class MInputConnection extends BaseInputConnection
{
	private GameView mView;

	public MInputConnection(View targetView, Boolean fullEditor)
	{
		super(targetView, fullEditor);
		// The target view must be a GameView, or this cast throws ClassCastException.
		this.mView = (GameView)targetView;
	}

	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		String str = text.toString();
		// Counting code points rather than chars keeps surrogate pairs whole: an emoji stored as
		// two chars is sent as one value.
		int len = str.codePointCount(0, str.length());

		for (int i = 0; i < len; i++)
		{
			int ch = str.codePointAt(str.offsetByCodePoints(0, i));
			this.mView.OnInputEvent(6, 0, ch);
		}

		return true;
	}
}
