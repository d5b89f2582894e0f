package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Listens for user cancellation of the track info load task.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio69575 activity;

	TaskCancelListener(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// If there's an extant task, cancel it and
		// dismiss the dialog.
		if (activity.infoTask != null)
		{
			// cancel(true) interrupts the running load, and its listener is then dropped in
			// onCancelled.
			activity.infoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
