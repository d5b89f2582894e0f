package com.garvario.aghanisaudi2016;

/**
 * A track info task that can be stored in the activity's InfoTask field and cancelled from there.
 */
public interface Cancellable extends InfoTask
{
}
