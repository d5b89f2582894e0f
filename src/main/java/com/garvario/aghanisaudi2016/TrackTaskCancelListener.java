/*
 * When the dialog is cancelled while an info task exists, it cancels the task with interruption,
 * clears the owner's task and pending item, and removes dialog 3.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class TrackTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    TrackTaskCancelListener(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // If no info task is set, a cancel changes nothing.
        if(this.owner.infoTask != null)
        {
            this.owner.infoTask.cancel(true);
            Audio69637.clearInfoTask(this.owner);
            Audio69637.clearPendingItem(this.owner);
            this.owner.removeDialog(3);
        }
    }

    final Audio69637 owner;
}
