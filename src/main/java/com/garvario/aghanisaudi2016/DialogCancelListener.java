package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Handles cancellation of the track info dialog.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio69575 activity;

	DialogCancelListener(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// The track info is no longer showing.
		activity.showingTrackInfo = false;
	}
}
