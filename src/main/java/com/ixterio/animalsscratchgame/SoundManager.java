/*
 * Loads four raw sounds by file name into a SoundPool of up to four streams and plays them at full
 * volume. initScratchSounds must run before the play methods make any sound; after
 * releaseAllSounds they stay silent until it runs again.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The game's short effects, played through one SoundPool.
 */
public class SoundManager {
	private final Context context;
	private SoundPool soundPool = null;
	private int incorrectId = 0;
	private int countdownId = 0;
	private int levelFailedId = 0;
	private int unlockNextStageId = 0;

	public SoundManager(Context context) {
		this.context = context;
	}

	private int load(String name) {
		// getIdentifier returns 0 when no raw resource has that name; SoundPool returns a nonzero
		// sound id for each loaded sound.
		return soundPool.load(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()), 1);
	}

	private void play(int soundId) {
		// Id 0 is the value before loading, so playing is skipped then, as it is after release.
		if (soundPool != null && soundId != 0)
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void initScratchSounds() {
		// SoundPool loads asynchronously, so a play right after this may stay silent until loading
		// has finished.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		incorrectId = load("incorrect");
		countdownId = load("countdown");
		levelFailedId = load("level_failed");
		unlockNextStageId = load("unlock_next_stage");
	}

	public void playIncorrect() {
		play(incorrectId);
	}

	public void playCountdown() {
		play(countdownId);
	}

	public void playLevelFailed() {
		play(levelFailedId);
	}

	public void playUnlockNextStage() {
		play(unlockNextStageId);
	}

	public void pauseAllSounds() {
		if (soundPool != null)
			soundPool.autoPause();
	}

	public void releaseAllSounds() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
