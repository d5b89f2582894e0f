/*
 * Turns user drags of the seek bar into seeks on the owner's playback service and updates the
 * elapsed-time label as the thumb moves.
 */
package com.garvario.aghanisaudi2016;

import android.widget.SeekBar;

final class SeekBarListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener3(Audio69631 audio69631)
    {
        owner = audio69631;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Progress set by code arrives with fromUser false and is ignored, so periodic updates
        // never cause a seek.
        if(fromUser && owner.audioService != null)
        {
            // The label is still updated when isTrackPlaying is false, even though no seek
            // happens.
            if(owner.isTrackPlaying())
                owner.audioService.seekTo(i);
            Audio69631.accessSetElapsedText(owner, Audio69631.accessFormatTime(i));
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

    final Audio69631 owner;
}
