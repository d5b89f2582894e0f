/*
 * When the dialog is cancelled while an info task exists, it cancels the task with interruption,
 * clears the owner's task and item, and removes dialog 3.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class ServiceTaskCancelListener implements DialogInterface.OnCancelListener
{
	
	ServiceTaskCancelListener(Audio69631 p69631)
	{
		owner = p69631;
	}

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no info task, cancelling does nothing and dialog 3 is not removed here.
        if(owner.infoTask != null)
        {
            owner.infoTask.cancel(true);
            Audio69631.clearInfoTask(owner);
            Audio69631.clearInfoItem(owner);
            owner.removeDialog(3);
        }
    }

	final Audio69631 owner;
}
