/*
 * Builds four lookup tables, one per enum. Each table is indexed by a constant's ordinal and holds
 * a fixed number from 1 upward. Code can then branch on these numbers however the enums order
 * their constants. Each table is sized to its enum's current number of values.
 */
package com.garvario.aghanisaudi2016;

final class EnumSwitchMaps3 {
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;
	static {
		// Each assignment has its own try block. If a named constant no longer exists, the
		// NoSuchFieldError is swallowed and the remaining assignments still run. Slots that are
		// never set stay 0.
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		// For example, if ERROR_LOADING had ordinal 4, slot 4 would hold 2, whatever order the
		// enum declares.
		$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		// Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; any other PlaybackState
		// constant maps to 0.
		$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState = new int[PlaybackState.values().length];
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		// OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
		$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode = new int[RepeatMode.values().length];
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			EnumSwitchMaps3.$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
