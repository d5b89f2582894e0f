/*
 * Holds four lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a fixed case number starting at 1. Each table is sized by its enum's
 * values() and filled once in the static initializer. Any constant not listed keeps the int
 * default of 0. Each assignment has its own try, so a NoSuchFieldError for one missing constant
 * leaves only that entry at 0 and the rest still filled.
 */
package com.garvario.aghanisaudi2016;

final class PlaybackSwitchMaps {
  /**
   * Indexed by PlayOrder ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2; any other constant reads
   * 0.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder =
      new int[PlayOrder.values().length];
  /**
   * Indexed by PlaylistStatus ordinal: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; every
   * other status reads 0.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
  /**
   * Indexed by PlaybackState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
  /**
   * Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

  static {
    try {
      // Example: if SEQUENTIAL has ordinal 0, entry 0 becomes 1. The catch only absorbs a missing
      // constant, so other errors still propagate.
      $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}

    // The remaining tables are built in the static block, after the PlayOrder entries are
    // filled.
    $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}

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
