package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

/**
 * Handles dismissal of the track info dialog.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Audio69575 activity;

	DialogClickListener(Audio69575 context)
	{
		super();
		this.activity = context;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// The track info is no longer showing.
		activity.showingTrackInfo = false;
	}
}
