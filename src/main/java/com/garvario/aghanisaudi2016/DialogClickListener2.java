/*
 * Clears the owner's showingTrackInfo flag on any click in the dialog it is attached to, whatever
 * button index i is passed.
 */
package com.garvario.aghanisaudi2016;

import android.content.DialogInterface;

final class DialogClickListener2
    implements DialogInterface.OnClickListener
{

    DialogClickListener2(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }

    final Audio69637 owner;
}
