/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, and does nothing else.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogCancelListener3
implements DialogInterface.OnCancelListener {
	final Audio69631 audio;
	DialogCancelListener3(Audio69631 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.audio.showingTrackInfo = false;
	}
}
