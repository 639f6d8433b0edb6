// Replacement for the com.medio audioplayer library (not served by any registry): plays a raw resource by
// name, or a downloaded file of a language, through MediaPlayer and tells its listener when a clip ends.
package com.medio.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class AudioPlayer {

	private final Context context;
	private MediaPlayer player = null;
	private AudioPlayerListener listener = null;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public void setListener(AudioPlayerListener listener) {
		this.listener = listener;
	}

	// endListener, when given, is told instead of the set listener.
	public void playByName(String name, AudioPlayerListener endListener) throws Exception {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		MediaPlayer mp = id == 0 ? null : MediaPlayer.create(context, id);
		if (mp == null)
			throw new FileNotFoundException(name);
		start(mp, endListener);
	}

	// Downloaded files lie in the files dir, one folder per language, named as the raw resources.
	public void playByName(String name, AudioPlayerListener endListener, boolean external, boolean downloaded, String lang) throws Exception {
		if (!external) {
			playByName(name, endListener);
			return;
		}
		File[] files = new File(context.getFilesDir(), lang).listFiles((dir, file) -> file.startsWith(name + "."));
		if (!downloaded || files == null || files.length == 0)
			throw new FileNotFoundException(lang + "/" + name);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(files[0].getPath());
		mp.prepare();
		start(mp, endListener);
	}

	private void start(MediaPlayer mp, AudioPlayerListener endListener) {
		stop();
		player = mp;
		player.setOnCompletionListener(completed -> {
			AudioPlayerListener l = endListener != null ? endListener : listener;
			if (completed == player)
				stop();
			if (l != null)
				l.setOnEndListener();
		});
		player.start();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void release() {
		stop();
		listener = null;
	}
}
