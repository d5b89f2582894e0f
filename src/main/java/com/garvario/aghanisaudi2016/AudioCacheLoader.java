package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map's items from the app file named by FILENAME and broadcasts it with LOADED, or
 * broadcasts ERROR. A file that does not exist yet gives an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		// FILENAME is echoed in both LOADED and ERROR, so a receiver can match the reply to its
		// request.
		String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");

		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		try {
			AudioCacheMap map = new AudioCacheMap();
			File file = getFileStreamPath(fileName);
			// A missing file is not an error. The reply is LOADED with an empty map.
			if (file.exists()) {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					// Only the cast to HashMap is checked at run time. The key and value types
					// inside are not checked here.
					map.items = (HashMap<String, CacheItem>) in.readObject();
				} finally {
					// The stream is closed even when readObject throws.
					in.close();
				}
			}
			i.setAction("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.LOADED");
			i.putExtra("com.garvario.aghanisaudi2016.extra.AUDIO_CACHE", map);
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			i.setAction("com.garvario.aghanisaudi2016.AudioCacheLoader.broadcast.ERROR");
		}
		this.sendBroadcast(i);
	}
}
