/*
 * Runs each download request on one background thread, so requests wait in arrival order while one
 * file is fetched. onStartCommand records the latest start id, counts the request in running and
 * hands the intent to the executor. A CANCEL intent only adds its URI to the shared cancelled set,
 * which download checks before connecting and after each read. When a task ends, running drops and
 * stopWhenIdle stops the service once nothing is left. Every outcome is a broadcast whose action
 * ends in the outcome's name and which carries CATEGORY_DEFAULT and FROM_URI.
 */
package com.garvario.aghanisaudi2016;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one file at a time, and reports DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR. An answer whose type is in UNACCEPTABLE_MIME_TYPES is refused. The CANCEL
 * action with FROM_URI stops that download, running or waiting.
 */
public class FileDownloader extends Service {

	/**
	 * There is one worker thread, so downloads run one after another; shutdownNow in onDestroy
	 * drops the waiting ones and interrupts the running one.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * This set is written on the main thread and read on the worker, hence synchronized; an entry
	 * is consumed by remove when the worker acts on it.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Counts downloads queued or running, guarded by this: it is raised on the main thread before
	 * execute and lowered on the worker after download returns.
	 */
	private int running;
	/**
	 * stopSelf(lastStartId) stops the service only if no later start has arrived, so a request
	 * that came in after the last check keeps it alive.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		synchronized (this) {
			lastStartId = startId;
		}
		// A cancel starts no task; if nothing is queued or running, it stops the service at once.
		if ("com.garvario.aghanisaudi2016.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI"));
			stopWhenIdle();
			return START_NOT_STICKY;
		}

		synchronized (this) {
			running++;
		}
		// A new request for a file cancels an earlier cancel of it.
		cancelled.remove(intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI"));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(intent);
				synchronized (FileDownloader.this) {
					running--;
				}
				stopWhenIdle();
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * Called from both the main thread and the worker, so it is synchronized with the counter
	 * updates.
	 */
	private synchronized void stopWhenIdle() {
		if (running == 0)
			stopSelf(lastStartId);
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();
	}

	private void download(Intent intent) {
		String fromUri = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.TO_PATH");
		String accept = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ACCEPT_HEADER");
		boolean autoplay = intent.getBooleanExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra("com.garvario.aghanisaudi2016.extra.OVERWRITE", false);
		ArrayList<String> refused = intent.getStringArrayListExtra("com.garvario.aghanisaudi2016.extra.UNACCEPTABLE_MIME_TYPES");

		// A cancel that arrived while this request waited in the queue ends it before any
		// connection is made.
		if (cancelled.remove(fromUri)) {
			broadcast("CANCELLED", fromUri);
			return;
		}

		File file = new File(toPath);
		// Without overwrite, a file already at the path is kept as the download.
		if (file.exists() && !overwrite) {
			Intent i = broadcastIntent("DOWNLOADED", fromUri);
			i.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
			i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", autoplay);
			this.sendBroadcast(i);
			return;
		}

		// The file is written under a temporary name and renamed when complete, so a file at
		// TO_PATH is always a whole download.
		File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			// Any status other than 200, such as 206 or 404, leads to the ERROR broadcast with a
			// message like "HTTP 404 Not Found".
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());

			String contentType = connection.getContentType();
			// Parameters are cut off, so "audio/mpeg; charset=x" gives "audio/mpeg"; a missing
			// header gives an empty type.
			String mimeType = contentType == null ? "" : contentType.split(";")[0].trim();
			if (refused != null) {
				for (String type : refused) {
					if (type.equalsIgnoreCase(mimeType))
						throw new IOException("Unacceptable content type " + mimeType);
				}
			}

			// DOWNLOADING is sent once, after the checks pass and before the body is read; it
			// carries no progress.
			Intent downloading = broadcastIntent("DOWNLOADING", fromUri);
			downloading.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
			this.sendBroadcast(downloading);

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked after each read of up to 8192 bytes, so a cancel takes effect within
					// one buffer; the partial file is deleted and no DOWNLOADED follows.
					if (cancelled.remove(fromUri)) {
						out.close();
						part.delete();
						broadcast("CANCELLED", fromUri);
						return;
					}
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}

			// A failed rename is reported as an error, and the catch then deletes the partial
			// file.
			if (!part.renameTo(file))
				throw new IOException("Unable to write " + toPath);

			Intent downloaded = broadcastIntent("DOWNLOADED", fromUri);
			downloaded.putExtra("com.garvario.aghanisaudi2016.extra.TO_PATH", toPath);
			downloaded.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", autoplay);
			this.sendBroadcast(downloaded);
		} catch (IOException e) {
			part.delete();
			Intent error = broadcastIntent("ERROR", fromUri);
			error.putExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE", e.getMessage());
			this.sendBroadcast(error);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Every broadcast of this service is built here, so each one carries CATEGORY_DEFAULT and the
	 * FROM_URI it reports on.
	 */
	private Intent broadcastIntent(String name, String fromUri) {
		Intent i = new Intent("com.garvario.aghanisaudi2016.FileDownloader.broadcast." + name);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
		return i;
	}

	private void broadcast(String name, String fromUri) {
		this.sendBroadcast(broadcastIntent(name, fromUri));
	}
}
