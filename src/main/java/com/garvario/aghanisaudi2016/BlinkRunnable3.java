/*
 * Makes the owner's current-time view blink: each run shows or hides the view and then flips the
 * owner's ignoreSeek flag, so the next run does the opposite.
 */
package com.garvario.aghanisaudi2016;

final class BlinkRunnable3
    implements Runnable
{

    BlinkRunnable3(Audio69637 audio69637)
    {
        this.owner = audio69637;
    }

    @Override
    public final void run()
    {
        boolean flag = false;
        if(this.owner.currentTimeView != null)
        {
            // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE; for example, ignoreSeek true
            // shows the view and then sets the flag to false.
            if(this.owner.ignoreSeek)
                this.owner.currentTimeView.setVisibility(0);
            else
                this.owner.currentTimeView.setVisibility(4);
            Audio69637 audio69637 = this.owner;
            if(!audio69637.ignoreSeek)
                flag = true;
            audio69637.ignoreSeek = flag;
        }
    }

    final Audio69637 owner;
}
