package com.garvario.aghanisaudi2016;

/**
 * Same ordinal to case tables as SwitchMapHolder; each store is wrapped so a missing enum constant
 * leaves only that entry at 0.
 */
final class SwitchMapHolderAlt {
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$StorageError;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayerState;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

    static {
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values() at class load, so every StorageError ordinal is in range.
        $SwitchMap$com$garvario$aghanisaudi2016$StorageError = new int[StorageError.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlayerState cases run 1 to 4: Preparing, Stopped, Playing, Paused.
        $SwitchMap$com$garvario$aghanisaudi2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode cases run 1 to 3: OFF, ONE_TRACK, ALL_TRACKS.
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
