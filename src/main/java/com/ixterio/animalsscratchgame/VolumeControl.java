package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * The game's own volume panel (volumePanel) for the system music volume and the player volume
 * (0..100), and the mute switch. The panel hides itself a while after it was shown.
 */
public class VolumeControl {
	private static final int HIDE_PANEL_DELAY_MS = 2000;

	private final Context context;
	private final AudioManager audioManager;
	private final boolean showPlayerVolume;
	private int playerVolume = 100;
	private HideVolumeControlAfterTime hideTask = null;

	public VolumeControl(Context context, boolean showPlayerVolume) {
		this.context = context;
		this.showPlayerVolume = showPlayerVolume;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setPlayerVolume(int volume) {
		playerVolume = volume;
	}

	public int getPlayerVolume() {
		return playerVolume;
	}

	/**
	 * A positive step raises and a negative one lowers the music volume; toggleMute mutes or
	 * unmutes it instead.
	 */
	public void controlSysVolume(int step, boolean showPanel, boolean toggleMute) {
		if (toggleMute)
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, refreshMute() ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
		else if (step != 0) {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))), 0);
		}

		if (showPanel)
			showVolumePanel();
	}

	public boolean refreshMute() {
		return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
	}

	private void showVolumePanel() {
		RelativeLayout panel = (RelativeLayout) ((Activity) context).findViewById(R.id.volumePanel);
		if (panel == null)
			return;

		SeekBar sysVolume = (SeekBar) panel.findViewById(R.id.sys_volume_control);
		sysVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sysVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		sysVolume.setEnabled(true);
		sysVolume.setOnSeekBarChangeListener(seekBarListener);

		SeekBar playerVolumeBar = (SeekBar) panel.findViewById(R.id.player_volume_control);
		playerVolumeBar.setMax(100);
		playerVolumeBar.setProgress(playerVolume);
		playerVolumeBar.setEnabled(true);
		// the bar's row, with its label
		((View) playerVolumeBar.getParent()).setVisibility(showPlayerVolume ? View.VISIBLE : View.GONE);
		playerVolumeBar.setOnSeekBarChangeListener(seekBarListener);

		panel.setVisibility(View.VISIBLE);

		// A new key press keeps the panel up for the whole delay again.
		if (hideTask != null)
			hideTask.cancel(false);
		hideTask = new HideVolumeControlAfterTime();
		hideTask.execute(panel, HIDE_PANEL_DELAY_MS);
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser)
				return;
			if (seekBar.getId() == R.id.sys_volume_control)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			else
				playerVolume = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
