/*
 * On any button of the dialog, asks the parent of the handler it holds to run checkRes; which
 * button was clicked is ignored.
 */
package com.quarotec.sanguo;

import android.content.DialogInterface;

/**
 * 根据用户的选择展开下一步工作
 *
 */ 
class CheckResListener
  implements DialogInterface.OnClickListener
{
	final InitresView.InitresHandler handler;

	CheckResListener(InitresView.InitresHandler handler)
	{
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.handler.m_Parent.checkRes();
	}
}
