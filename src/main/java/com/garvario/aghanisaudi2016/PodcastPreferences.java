package com.garvario.aghanisaudi2016;

import android.content.Context;

/**
 * The player type the screens bind AudioService with.
 */
final class PodcastPreferences {

    /**
     * The app keeps no player-type setting, so every screen plays as a stream.
     */
    static PlayerType getPlayerType(Context context) {
        // A constant; the context is not read.
        return PlayerType.STREAM;
    }

}
