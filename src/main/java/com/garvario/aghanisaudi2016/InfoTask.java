package com.garvario.aghanisaudi2016;

/**
 * A background task that loads the info of a track while the "getting track info" dialog is shown.
 * <p/>
 * Cancelling the dialog cancels the task; AsyncTask's own cancel(boolean) fulfils this.
 */
public interface InfoTask
{
	/**
	 * Cancels the task.
	 * 
	 * @param mayInterruptIfRunning true if the thread running the task should be interrupted.
	 * @return false if the task could not be cancelled, typically because it has already completed.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
