/*
 * Maps the ordinals of four enums to fixed case numbers starting at 1, so switches on these enums
 * don't depend on declaration order. Every array is sized from values(), and every entry is filled
 * in a separate try block. If a constant is missing at run time, NoSuchFieldError is caught and
 * that slot keeps 0, which no case uses.
 */
package com.garvario.aghanisaudi2016;

final class SwitchMapHolderAlt {
    /**
     * Example: SEQUENTIAL always maps to 1 and SHUFFLE to 2, whatever their ordinals.
     */
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
    /**
     * The other three arrays are assigned in the static block, which runs after PlayOrder's
     * initializer.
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
        // Sized from values() at class load, so every PlaylistStatus ordinal is in range.
        $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            // Statuses other than the three errors keep 0 and fall through every case.
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlaybackState cases run 1 to 4: Preparing, Stopped, Playing, Paused.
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
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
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
