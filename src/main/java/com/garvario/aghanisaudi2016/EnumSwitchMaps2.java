/*
 * Maps enum ordinals to fixed case numbers, so that a switch works on ints. Each array is sized by
 * its enum's values() and holds 1, 2, 3 for the listed constants in listed order and 0 for every
 * other slot. For example, the PlayOrder slot at SHUFFLE's ordinal holds 2 wherever SHUFFLE sits
 * in the enum. All four arrays are filled once, in the static initializer, when the class first
 * loads.
 */
package com.garvario.aghanisaudi2016;

// Ordinal lookup tables for switches over the player enums.
final class EnumSwitchMaps2 {
	/**
	 * Sized at declaration, while the other three arrays get their size inside the static block
	 * before they are filled.
	 */
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder =
			new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;

	static {
		// Each store sits in its own catch of NoSuchFieldError, so a constant missing at run time
		// leaves its slot at 0 instead of failing class initialization.
		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder
					.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder
					.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus =
				new int[PlaylistStatus.values().length];

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus
					.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus
					.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus
					.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState =
				new int[PlaybackState.values().length];

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState
					.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState
					.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState
					.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState
					.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode =
				new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode
					.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode
					.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode
					.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

	}
}
