/*
 * Updates the owner's seek bar and elapsed-time text from the playback service's position. While
 * playback continues, it posts the owner's positionRunnable again one second later. It does
 * nothing when there is no service.
 */
package com.garvario.aghanisaudi2016;

final class ProgressUpdater2
    implements Runnable
{

    ProgressUpdater2(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void run()
    {
        if(this.owner.audioService != null)
            if(this.owner.seekBar != null)
            {
                int i = this.owner.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of a formatted -1.
                if(i != -1)
                {
                    this.owner.seekBar.setProgress(i);
                    Audio69637.showCurrentTime(this.owner, Audio69637.formatTime(i));
                } else
                {
                    this.owner.seekBar.setProgress(i);
                    Audio69637.showCurrentTime(this.owner, "0:00");
                }
                // Rescheduling happens only while playing, so the loop stops by itself once
                // playback pauses or stops; it must be posted again from elsewhere to restart.
                if(this.owner.audioService.isPlaying())
                    this.owner.seekBar.postDelayed(this.owner.positionRunnable, 1000L);
                return;
            } else
            {
                Audio69637 audio69637 = this.owner;
                Audio69637.positionLoggingEnabled();
                return;
            }
    }

    final Audio69637 owner;
}
