package com.garvario.aghanisaudi2016;

/**
 * State of a background task (building or storing a playlist). CANCELLED may be set from another
 * thread.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
