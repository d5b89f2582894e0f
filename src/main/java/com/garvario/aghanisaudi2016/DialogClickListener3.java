/*
 * Clears the owner's showingTrackInfo flag on a click, whichever dialog button was pressed.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogClickListener3
implements DialogInterface.OnClickListener {
	final Audio69631 audio;
	DialogClickListener3(Audio69631 anon1) {
		super();
		this.audio = anon1;
	}
	@Override
	public final void onClick(DialogInterface dialog, int button) {
		this.audio.showingTrackInfo = false;
	}
}
