package com.quarotec.sanguo;

import android.content.DialogInterface;

/**
 * 根据用户的选择展开下一步工作
 *
 */ 
class InitresViewInitresHandlerClosure4
  implements DialogInterface.OnClickListener
{
	final InitresView.InitresHandler handler;

	InitresViewInitresHandlerClosure4(InitresView.InitresHandler paramInitresHandler)
	{
		this.handler = paramInitresHandler;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
	    MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_EXIT_APP);
	}
}
