/*
 * Holds four lookup tables, one per enum, that turn a constant's ordinal into a small case number
 * starting at 1, so the constant can be handled by an int switch.
 */
package com.garvario.aghanisaudi2016;

final class EnumSwitchMaps
{
	/**
	 * Each table is sized by values().length, so every ordinal is a valid index. Constants not
	 * listed keep the default 0.
	 */
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$PlaybackState;
	static final int[] $SwitchMap$com$garvario$aghanisaudi2016$RepeatMode;
	static
	{
		// A NoSuchFieldError from a constant missing at run time is ignored. That entry stays 0
		// and the rest of the table still fills.
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}

		// Only the three error states get numbers here. Example: the ERROR_LOADING ordinal slot
		// holds 2.
		$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}

		// Example: PlaybackState.Paused maps to 4 whatever its ordinal, so reordering the enum
		// leaves the case numbers unchanged.
		$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignore)
		{
		}

		$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		try
		{
			$SwitchMap$com$garvario$aghanisaudi2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
	}
}
