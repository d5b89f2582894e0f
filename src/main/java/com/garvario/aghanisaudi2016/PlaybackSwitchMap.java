/*
 * Holds four lookup tables that turn the constants of PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode into small case numbers, so a switch over one of those enums can index by ordinal and
 * branch on an int. Each table is sized to its enum's values() length and filled once in the
 * static initializer, when the class is first used. Any constant that is not assigned keeps 0,
 * which matches no case.
 */
package com.garvario.aghanisaudi2016;

final class PlaybackSwitchMap
{

    /**
     * Indexed by PlayOrder ordinal: SEQUENTIAL maps to 1, SHUFFLE to 2, and every other slot stays
     * 0.
     */
    static final int $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[] = new int[PlayOrder.values().length];
    /**
     * This is filled in the static block: ERROR_SAVING maps to 1, ERROR_LOADING to 2,
     * ERROR_EXPANDING to 3, and every other status to 0.
     */
    static final int $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[];
    static final int $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[];
    static final int $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[];

    static
    {
        // Each assignment has its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) skips only that entry and the rest are still filled.
        try
        {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }

        $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }

        // Case numbers follow the order of assignment, not the ordinals: Preparing 1, Stopped 2,
        // Playing 3, Paused 4. Reordering the enum therefore does not change which case a constant
        // reaches.
        $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError nosuchfielderror) { }

        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError nosuchfielderror) { }

        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError nosuchfielderror) { }
    }
}
