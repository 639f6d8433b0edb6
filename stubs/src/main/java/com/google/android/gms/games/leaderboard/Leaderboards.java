// Stand-in for play-services-games' Leaderboards client (not the real SDK): the best score per leaderboard is kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	private static final Map<String, Long> SCORES = new HashMap<>();

	public static Map<String, Long> submittedScores() {
		return SCORES;
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		SCORES.merge(leaderboardId, score, Math::max);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("leaderboardId", leaderboardId);
	}
}
