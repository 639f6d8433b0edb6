// Stand-in for play-services-games' Achievements client (not the real SDK): unlocked ids are kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Achievements {
	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();
	}

	private static final Set<String> UNLOCKED = new LinkedHashSet<>();

	public static Set<String> unlockedIds() {
		return UNLOCKED;
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public void unlock(GoogleApiClient client, String id) {
		UNLOCKED.add(id);
	}

	/**
	 * Only unlocked ids come back; the real client returns all the game's achievements, each with
	 * its state.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> list = new ArrayList<>();
		for (String id : UNLOCKED) {
			list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
		}
		AchievementBuffer buffer = new AchievementBuffer(list);
		return new PendingResult<>(() -> buffer);
	}
}
