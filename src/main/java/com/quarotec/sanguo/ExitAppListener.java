/*
 * Dialog listener that posts an empty MSG_EXIT_APP message to MainActivity.sHandlerMain, whichever
 * button was clicked.
 */
package com.quarotec.sanguo;

import android.content.DialogInterface;

/**
 * 根据用户的选择展开下一步工作
 *
 */ 
class ExitAppListener
  implements DialogInterface.OnClickListener
{
	final InitresView.InitresHandler handler;

	ExitAppListener(InitresView.InitresHandler handler)
	{
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	    MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_EXIT_APP);
	}
}
