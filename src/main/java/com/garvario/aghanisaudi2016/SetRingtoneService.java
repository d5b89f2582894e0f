package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound (RINGTONE_TYPE 1, 2 or 4):
 * copies the bundled file (or the downloaded copy of a remote one) to the public folder of that
 * type, adds it to the MediaStore as that kind of sound, sets it as the default, and broadcasts
 * RINGTONE_SET, or ERROR with the reason in ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER");
		// The default 0 matches no case and ends in the "Unknown sound type 0" error broadcast.
		int type = intent.getIntExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", 0);

		try {
			String directory;
			String column;
			switch (type) {
			// The type picks both the public folder and the MediaStore flag column that marks the
			// sound's kind.
			case RingtoneManager.TYPE_RINGTONE:
				directory = Environment.DIRECTORY_RINGTONES;
				column = MediaStore.Audio.Media.IS_RINGTONE;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				column = MediaStore.Audio.Media.IS_NOTIFICATION;
				break;
			case RingtoneManager.TYPE_ALARM:
				directory = Environment.DIRECTORY_ALARMS;
				column = MediaStore.Audio.Media.IS_ALARM;
				break;
			default:
				throw new IOException("Unknown sound type " + type);
			}

			InputStream in;
			// Example: folder "Audio69575" with URI "song.mp3" opens the asset
			// "Audio69575/song.mp3".
			if (item.isAsset()) {
				in = getAssets().open(folder + "/" + item.getUri());
			} else {
				// A remote track can be used once it is downloaded to its cache file.
				File cached = new File(new AudioCacheMap().generateFilePath(item.getUri()));
				if (!cached.exists())
					throw new IOException("The track is not downloaded");
				in = new FileInputStream(cached);
			}

			File dir = Environment.getExternalStoragePublicDirectory(directory);
			// The result is not checked; a folder that cannot be made fails when the file is
			// opened below.
			dir.mkdirs();
			// Named after the URI's last segment, so a file of that name already in the folder is
			// overwritten.
			String name = Uri.parse(item.getUri()).getLastPathSegment();
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}

			String mimeType = URLConnection.guessContentTypeFromName(name);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
			values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
			values.put(column, true);
			// getContentUriForPath() picks the internal or external audio table from the file's
			// path.
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			if (uri == null)
				throw new IOException("The media store did not take the file");

			// Throws SecurityException when the app may not write system settings; the catch below
			// turns that into ERROR.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException | SecurityException e) {
			Intent i = new Intent("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			// Every category of a broadcast must be in the receiver's filter, so receivers must
			// declare CATEGORY_DEFAULT.
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE", e.getMessage());
			this.sendBroadcast(i);
			// Returns so that RINGTONE_SET is never sent after an error.
			return;
		}

		Intent i = new Intent("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		this.sendBroadcast(i);
	}
}
