/*
 * Seeds the highscore table with three preset names and scores for each of the two difficulties, 0
 * and 1, then stores a flag in the shared preferences so every later call returns at once.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Puts a few preset rows per difficulty into the highscore table, once per install.
 */
public class SetPreScores {
	private static final String PRE_SCORES_KEY = "preScoresSet";
	private static final String[] names = {"Anna", "Tom", "Max"};
	private static final int[] scores = {300, 200, 100};

	public static void checkAndSetPreScores(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp.getBoolean(PRE_SCORES_KEY, false))
			return;

		HighScoreDatabase db = HighScoreDatabase.getDatabase(context);
		for (int difficulty = 0; difficulty <= 1; difficulty++) {
			for (int i = 0; i < names.length; i++)
				db.addEntry(names[i], scores[i], difficulty);
		}
		// The flag is written only after the inserts, so six rows are added per install.
		sp.edit().putBoolean(PRE_SCORES_KEY, true).commit();
	}
}
