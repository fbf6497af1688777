/*
 * On any dialog button, calls launchGame on the parent of the InitresHandler passed in; the button
 * index is not checked.
 */
package com.quarotec.sanguo;

import android.content.DialogInterface;

/**
 * 根据用户的选择展开下一步工作
 *
 */ 
class LaunchGameListener
  implements DialogInterface.OnClickListener
{ 
	final InitresView.InitresHandler handler;

	LaunchGameListener(InitresView.InitresHandler handler)
	{
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.handler.m_Parent.launchGame();
	}
}
