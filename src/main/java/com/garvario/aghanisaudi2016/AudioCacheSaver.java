package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of the cache map it is given to the app file named by FILENAME and broadcasts SAVED, or
 * broadcasts ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.garvario.aghanisaudi2016.extra.AUDIO_CACHE");

		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.garvario.aghanisaudi2016.extra.FILENAME", fileName);
		try {
			// MODE_PRIVATE replaces any earlier file of this name, so the file holds only the last
			// map written.
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				out.writeObject(map.items);
			} finally {
				out.close();
			}
			// This is reached only when both the write and the close succeed. An exception from
			// either one ends in the ERROR broadcast.
			i.setAction("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.SAVED");
		} catch (IOException e) {
			i.setAction("com.garvario.aghanisaudi2016.AudioCacheSaver.broadcast.ERROR");
		}
		this.sendBroadcast(i);
	}
}
