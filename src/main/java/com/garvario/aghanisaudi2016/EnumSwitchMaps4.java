/*
 * Holds four lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a fixed case number counted from 1, so a switch can branch on a number
 * that does not depend on declaration order. Each table is sized to its enum's values() and filled
 * once while the class initializes. Any entry not set stays 0 and matches no numbered case.
 */
package com.garvario.aghanisaudi2016;

final class EnumSwitchMaps4 {
    /**
     * PlayOrder's table is created here; the other three are created in the static block just
     * before they are filled. All are final, so each is assigned exactly once.
     */
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
    static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

    static {
        // Each store has its own try. If a constant is missing from the enum at run time, the
        // NoSuchFieldError skips only that entry, which stays 0, and the remaining entries are
        // still filled.
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
        $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }
        $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
        try {
            // Example: Paused gets 4, so the PlaybackState table holds 4 at Paused.ordinal()
            // whatever position Paused has in the enum.
            $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }
        $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError11) {
        }
        try {
            $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError12) {
        }
    }
}
