/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; duration 1
 * is Toast.LENGTH_LONG.
 */
package com.garvario.aghanisaudi2016;

import android.widget.Toast;

final class UnableToGetInfoRunnable2
    implements Runnable
{

    UnableToGetInfoRunnable2(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio69637 owner;
}
