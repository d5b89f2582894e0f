package com.garvario.aghanisaudi2016;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then runs its callback on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Void> {

	private final Runnable callback;

	public FileDeleteTask(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... filePaths) {
		for (String filePath : filePaths)
			new File(filePath).delete();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the main thread.
		callback.run();
	}
}
