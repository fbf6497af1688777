package com.quarotec.sanguo;

import android.content.DialogInterface;

/**
 * 根据用户的选择展开下一步工作
 *
 */ 
class InitresViewInitresHandlerClosure2
  implements DialogInterface.OnClickListener
{ 
	final InitresView.InitresHandler handler;

	InitresViewInitresHandlerClosure2(InitresView.InitresHandler paramInitresHandler)
	{
		this.handler = paramInitresHandler;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.handler.m_Parent.launchGame();
	}
}
