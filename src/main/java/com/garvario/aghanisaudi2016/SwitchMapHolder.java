/*
 * Lookup tables that map the ordinals of four enums to fixed case numbers starting at 1, so a
 * switch doesn't depend on declaration order. Each array is sized from values(), and each entry is
 * set in its own try block. A constant missing at run time throws NoSuchFieldError, which is
 * caught, leaving that slot at 0, which matches no case.
 */
package com.garvario.aghanisaudi2016;

final class SwitchMapHolder
{
    /**
     * Example: SHUFFLE maps to 2 whatever its ordinal, so reordering PlayOrder keeps its case
     * number.
     */
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
    /**
     * These three arrays are assigned inside the static block, after PlayOrder's field initializer
     * has run.
     */
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

    static {
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values() at class load, so every ordinal of PlaylistStatus is a valid index.
        $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            // Only the three error statuses get cases; every other PlaylistStatus reads 0.
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlaybackState cases run 1 to 4 in the order Preparing, Stopped, Playing, Paused.
        $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any further constant stays
        // 0.
        $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
