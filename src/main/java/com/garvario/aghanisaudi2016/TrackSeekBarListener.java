/*
 * Turns user drags on the Audio69637 seek bar into service seeks and shows the dragged position as
 * elapsed time.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class TrackSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    TrackSeekBarListener(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Programmatic progress updates come with fromUser false and are skipped, so only real
        // drags seek.
        if(fromUser && this.owner.audioService != null)
        {
            // The seek only happens when isPlayingPlaylist is true, but the time text below
            // updates either way.
            if(this.owner.isPlayingPlaylist())
                this.owner.audioService.seekTo(i);
            Audio69637.showCurrentTime(this.owner, Audio69637.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio69637 owner;
}
