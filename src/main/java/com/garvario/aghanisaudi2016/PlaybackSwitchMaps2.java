/*
 * Holds the same four ordinal-to-case tables as PlaybackSwitchMaps, with identical numbering,
 * filled in this class's own static initializer the first time it is used. A constant not listed
 * keeps 0, and each entry's NoSuchFieldError is caught on its own.
 */
package com.garvario.aghanisaudi2016;

final class PlaybackSwitchMaps2 {
  /**
   * PlayOrder ordinal to case: SEQUENTIAL 1, SHUFFLE 2, anything else 0.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder =
      new int[PlayOrder.values().length];
  /**
   * PlaylistStatus ordinal to case: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; non-error
   * statuses read 0.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
  /**
   * PlaybackState ordinal to case: Preparing 1, Stopped 2, Playing 3, Paused 4.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
  /**
   * RepeatMode ordinal to case: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
   */
  static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

  static {
    try {
      // Each store is wrapped separately, so losing one constant still leaves the other entries of
      // every table set.
      $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}

    // Built inside the static block, after the PlayOrder entries.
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

    // Arrays are sized by values().length, so every ordinal of the current enum has a slot even
    // when it gets no case number.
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
