package com.ixterio.animalsscratchgame;

import android.content.Context;

/**
 * Maps a running number to an index into animals_files. The animals keep their array order.
 */
public class PositionSwitcher {
	private final int count;

	public PositionSwitcher(Context context) {
		count = context.getResources().getStringArray(R.array.animals_files).length;
	}

	public int size() {
		return count;
	}

	public int getSwitchedPosition(int i) {
		return i;
	}
}
