package com.garvario.aghanisaudi2016;

/**
 * How a playlist's expandable entries are expanded.
 */
public enum ExpandMode {
	/**
	 * The only value defined, so a non-null ExpandMode is always AUTOMATIC.
	 */
	AUTOMATIC
}
