package com.garvario.aghanisaudi2016;

/**
 * Why a playlist moves to its next track: the user asked for it (MANUAL), or the current track
 * came to its end (COMPLETED). Only a completed track is repeated under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
	/**
	 * Code that branches on the reason must handle both constants, since only COMPLETED leads to a
	 * repeat.
	 */
	MANUAL, COMPLETED
}
