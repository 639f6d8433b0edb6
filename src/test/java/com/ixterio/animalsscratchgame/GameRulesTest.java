/*
 * Checks stored rules away from the screens. These are the queued achievement ids kept in the
 * preferences, the per-difficulty highscore table and its ranks, and the scale the animal image
 * view sets at its first layout.
 */
package com.ixterio.animalsscratchgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void queuedAchievementsAreStoredEncryptedAndReadOnce() {
		GameState.storeAchievementsList(context, Set.of("achv_quess_stage_1", "achv_timemaster_stage_2"));
		Set<String> stored = GameTestSupport.preferences().getStringSet("achieTab", null);
		// Stored as two entries, not as the plain ids.
		assertEquals(2, stored.size());
		assertFalse(stored.contains("achv_quess_stage_1"));

		assertEquals(Set.of("achv_quess_stage_1", "achv_timemaster_stage_2"), GameState.getAchievementsList(context));
		// Reading empties the queue, so a second read returns nothing.
		assertTrue(GameState.getAchievementsList(context).isEmpty());
	}

	@Test
	public void highscoreListKeepsTheTenBestOfADifficulty() {
		HighScoreDatabase db = HighScoreDatabase.getDatabase(context);
		// Scores 10 to 120 at difficulty 1, plus one row at difficulty 0 that must stay out of
		// that list.
		for (int i = 1; i <= 12; i++)
			db.addEntry("p" + i, i * 10, 1);
		db.addEntry("easy", 1000, 0);

		List<HighScoreDatabase.HighScoreEntry> best = db.getSortedHighScores(1);
		assertEquals(10, best.size());
		assertEquals(120, best.get(0).score);
		assertEquals(30, best.get(9).score);
		// the rows past the tenth were deleted
		db.addEntry("p0", 25, 1);
		assertEquals(30, db.getSortedHighScores(1).get(9).score);
		assertEquals(1, db.getSortedHighScores(0).size());

		// a rank counts the better scores of the list, which runs from the highest down
		assertEquals(1, db.getPositionForScore(500, 1));
		// 105 is beaten by 120 and 110, giving rank 3; a score equal to the tenth, 30, ranks 11th,
		// after it.
		assertEquals(3, db.getPositionForScore(105, 1));
		assertEquals(11, db.getPositionForScore(30, 1));
		long id = db.addEntry("p13", 0, 1);
		// Ranked without its own row: 115 is beaten by 120 alone.
		assertEquals(2, db.getPositionForUpdateScore(115, 1, id));
	}

	@Test
	public void animalImageIsScaledToTheViewWidthAtItsFirstLayout() {
		CustomImageViewAnimals view = new CustomImageViewAnimals(context);
		view.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
		view.setImageBitmap(android.graphics.Bitmap.createBitmap(100, 50, android.graphics.Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 300, 150);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// A 100 px wide bitmap in a 300 px wide view gets an x scale of 3.
		assertEquals(3f, values[android.graphics.Matrix.MSCALE_X], 0.001f);
	}
}
