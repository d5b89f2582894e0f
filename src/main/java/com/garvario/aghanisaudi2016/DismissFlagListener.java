/*
 * Clears the owner's showingTrackInfo flag when the dialog it is registered on is cancelled, which
 * matches what the click listener does for button presses.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DismissFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    DismissFlagListener(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        this.owner.showingTrackInfo = false;
    }

    final Audio69637 owner;
}
