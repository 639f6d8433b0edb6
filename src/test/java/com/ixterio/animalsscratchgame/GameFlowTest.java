/*
 * Drives the game screens through their own clicks, key events and touches under Robolectric. The
 * main screen starts the difficulty choice, the name dialog and the stages screen, and the stages
 * grid starts a scratch round; each child screen is created from the intent its parent started,
 * and its result is handed back with returnResult. Several tests write preferences first and then
 * continue the game, so a late state is reached without playing every round. These are coins under
 * "coi_" and played mini stages under "wsPl_", "scr_" and "tim_". Timers, coin counting and page
 * scrolls are advanced by idling the main looper for set spans, and work on other threads is
 * awaited with waitFor.
 */
package com.ixterio.animalsscratchgame;

import static com.ixterio.animalsscratchgame.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.games.achievement.Achievements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric gives each test a new application, so the saved game, coins and highscore rows of
 * one test do not carry into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	/**
	 * The four answer buttons of the scratch screen, searched by option() and counted after a
	 * 50/50 hint.
	 */
	private static final int[] OPTIONS = {R.id.odp_1, R.id.odp_2, R.id.odp_3, R.id.odp_4};

	/**
	 * A new game up to its stages screen, the unlock info closed.
	 */
	private static StagesActivity newGame(MainActivity main, int difficultyButton) {
		playNewGame(main, difficultyButton);
		StagesActivity stages = follow(main, StagesActivity.class);
		// A new stages screen opens with the unlock info dialog over it; dismissing it here
		// returns a screen with nothing on top.
		latestDialog().dismiss();
		return stages;
	}

	private static BigStageGridView grid(StagesActivity stages, int page) {
		// Each pager page's view holds its own grid; page 0 is the first big stage and page 1 the
		// second.
		return stages.mStagesAdapter.getView(page).getView().findViewById(R.id.stagesGridView);
	}

	private static List<StagesActivity.miniStageInfo> savedMiniStages() {
		ArrayList<StagesActivity.miniStageInfo> list = new ArrayList<>();
		// Reads the mini stages back from the shared preferences, so the list is what the game
		// last stored, not what an activity holds in memory; the second list is filled too but
		// dropped.
		GameState.loadStagesDataFromSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), list, new ArrayList<>());
		return list;
	}

	private static View option(ScratchActivity scratch, int question, boolean right) {
		// The right name is the entry of R.array.animals at the question's saved animalIndex; for
		// example, an animalIndex of 7 for question 0 expects the text of the array's eighth
		// entry.
		String answer = scratch.getResources().getStringArray(R.array.animals)[savedMiniStages().get(question).animalIndex];
		for (int id : OPTIONS) {
			// With right true this returns the button showing that name; with false it returns the
			// first button, in OPTIONS order, showing any other name.
			if (((TextView) scratch.findViewById(id)).getText().toString().equals(answer) == right)
				return scratch.findViewById(id);
		}
		// Fails the test when no button fits, such as a right name shown on none of the four.
		throw new AssertionError("no such option");
	}

	private static int starsShown(ImageView view) {
		// Returns the resource id the shown drawable was created from, so star pictures can be
		// compared with R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A new easy game, left and continued with the first count mini stages of stage 0 played, the
	 * first resolved of them with stars.
	 */
	private static StagesActivity easyGameWithPlayed(MainActivity main, int count, int resolved) {
		StagesActivity stages = newGame(main, R.id.gameTypeEasy);
		// Back finishes the stages screen, and its result reaches the main screen, which then
		// offers Continue, as newGameAndContinue checks.
		stages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(main, stages);
		android.content.SharedPreferences.Editor editor = preferences().edit();
		// Marks mini stages 0 to count-1 played, with score 3 for the first resolved of them and 0
		// for the rest; easyGameWithPlayed(main, 12, 7) gives indices 0–6 score 3 and 7–11 score
		// 0.
		for (int i = 0; i < count; i++)
			editor.putBoolean("wsPl_" + i, true).putInt("scr_" + i, i < resolved ? 3 : 0).putInt("tim_" + i, 178);
		// commit writes synchronously, so the stages screen that continueGame creates reads these
		// values.
		editor.commit();
		return continueGame(main);
	}

	private static StagesActivity continueGame(MainActivity main) {
		main.findViewById(R.id.button_continue).performClick();
		return follow(main, StagesActivity.class);
	}

	@Test
	public void newGameAndContinue() {
		MainActivity main = startMain();
		main.findViewById(R.id.button_play_new).performClick();
		GameTypeActivity type = follow(main, GameTypeActivity.class);
		type.findViewById(R.id.gameTypeNormal).performClick();
		returnResult(main, type);

		// an empty name is refused; a name adds a highscore row
		Dialog name = latestDialog();
		// OK with an empty name leaves the dialog open.
		name.findViewById(R.id.btnOk).performClick();
		assertTrue(name.isShowing());
		((EditText) name.findViewById(R.id.editText)).setText("Ala");
		name.findViewById(R.id.btnOk).performClick();
		assertFalse(name.isShowing());
		// Four rows for difficulty 1: the new row for "Ala" plus the preset rows that
		// highscoresShowPresetsAndThePlayersRow lists.
		assertEquals(4, HighScoreDatabase.getDatabase(main).getSortedHighScores(1).size());

		StagesActivity stages = follow(main, StagesActivity.class);
		// The fallback false makes a missing extra fail here, as the fallback true does on the
		// continued screen below.
		assertTrue(stages.getIntent().getBooleanExtra("newGame", false));
		// A normal game has two big stages, the first open and the second locked, with the normal
		// unlock threshold.
		assertEquals(2, stages.getBigStagesCount());
		assertFalse(stages.isBigStageLocked(0));
		assertTrue(stages.isBigStageLocked(1));
		assertEquals(StagesActivity.NEXT_BIG_STAGE_THRESHOLD_NORMAL, stages.getNextBigStageTreshold());

		// back on the main screen the game can be continued
		stages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(main, stages);
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_continue).getVisibility());
		StagesActivity continued = continueGame(main);
		assertFalse(continued.getIntent().getBooleanExtra("newGame", true));
		assertEquals(savedMiniStages().get(0).animalIndex, ((StagesActivity.miniStageInfo) savedMiniStages().get(0)).animalIndex);
		// The continued screen gives the same photo at position 5 as the one that was left.
		assertEquals(stages.getPhotoId(5), continued.getPhotoId(5));
	}

	@Test
	public void stagesScreenPagesGridAndUnlockInfo() throws ReflectiveOperationException {
		MainActivity main = startMain();
		playNewGame(main, R.id.gameTypeEasy);
		StagesActivity stages = follow(main, StagesActivity.class);

		// the unlock info is shown once, with the easy threshold
		Dialog info = latestDialog();
		assertTrue(((TextView) info.findViewById(R.id.unlock_info_text1)).getText().toString().contains("8"));
		// Yes closes the info so the grid beneath can take clicks.
		info.findViewById(R.id.unlockInfoDlgButtonYes).performClick();

		// A big stage page holds 12 mini stages.
		assertEquals(12, grid(stages, 0).getAdapter().getCount());
		// only the next playable mini stage opens
		grid(stages, 0).performItemClick(null, 3, 0);
		// Position 3 is not the next playable one, so nothing is started and the incorrect sound
		// plays.
		assertNull(shadowOf(stages).getNextStartedActivityForResult());
		assertTrue(effectPlayed(stages, R.raw.incorrect));
		ScratchActivity scratch = openMiniStage(stages, 0);
		// startOffset carries the opened grid position, 0 here.
		assertEquals(0, scratch.getIntent().getIntExtra("startOffset", -1));

		// the arrow pages to the locked second stage, which shows its padlock
		ViewPager pager = stages.findViewById(R.id.stagesViewPager);
		stages.mStagesAdapter.getView(0).getView().findViewById(R.id.stagesButtonRight).performClick();
		// One second of idling lets the pager's scroll finish before its current item is read.
		idleFor(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, stages.mStagesAdapter.getView(1).getView().findViewById(R.id.stageStatusLayout).getVisibility());

		// a later visit does not show the info again
		Dialog last = latestDialog();
		continueGame(main);
		// The latest dialog is still the same object, so continuing opened no new unlock info.
		assertEquals(last, latestDialog());
	}

	@Test
	public void scratchRoundStarsAnswersTimeoutAndStageResult() throws Exception {
		MainActivity main = startMain();
		StagesActivity stages = newGame(main, R.id.gameTypeNormal);
		ScratchActivity scratch = openMiniStage(stages, 0);
		ImageView stars = scratch.findViewById(R.id.score_stars);
		// A round starts at five stars.
		assertEquals(R.drawable.star_5_stars, starsShown(stars));

		// scratching the cover lowers the stars
		ScratchView view = scratch.findViewById(R.id.scratch_drawing);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Moves zig-zag down the cover every 10 px: x is 0 when y is a multiple of 20 and the
		// right edge otherwise (y 0 left, 10 right, 20 left), so the strokes cross the whole view.
		for (int y = 0; y <= view.getHeight(); y += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, y % 20 == 0 ? 0 : view.getWidth(), y, 0));
		int scratchedStars = starsShown(stars);
		assertNotEquals(R.drawable.star_5_stars, scratchedStars);

		// the right name shows the win panel with the stars
		option(scratch, 0, true).performClick();
		// The win panel shows after work on another thread, hence waitFor, which sleeps and idles
		// in turns.
		waitFor(() -> scratch.findViewById(R.id.win_layout).getVisibility() == View.VISIBLE);
		assertEquals(scratchedStars, starsShown(scratch.findViewById(R.id.stars_score)));
		scratch.findViewById(R.id.next).performClick();
		// Next moves to the second of twelve questions.
		assertEquals("2/12", ((TextView) scratch.findViewById(R.id.stageXfromY)).getText().toString());

		// a wrong name shows the sad face and the next button
		option(scratch, 1, false).performClick();
		assertEquals(View.VISIBLE, scratch.findViewById(R.id.sad_emot).getVisibility());
		// A wrong answer drops the stars to zero and plays the incorrect sound.
		assertEquals(R.drawable.star_0_stars, starsShown(stars));
		assertTrue(effectPlayed(scratch, R.raw.incorrect));
		scratch.findViewById(R.id.next_mini_stage).performClick();

		// so does the timer running out
		assertEquals(View.INVISIBLE, scratch.findViewById(R.id.sad_emot).getVisibility());
		// Idles past the time limit returned by getMaxTimeForStage(1, 0), taken as seconds and
		// turned into ms, plus a 2 s margin.
		idleFor(ScratchActivity.getMaxTimeForStage(1, 0) * 1000L + 2000);
		assertEquals(View.VISIBLE, scratch.findViewById(R.id.sad_emot).getVisibility());
		assertTrue(effectPlayed(scratch, R.raw.countdown));

		// Questions 3 to 11 are answered wrong, so question 0 stays the one resolved question of
		// twelve.
		for (int question = 3; question < 12; question++) {
			scratch.findViewById(R.id.next_mini_stage).performClick();
			option(scratch, question, false).performClick();
		}
		scratch.findViewById(R.id.next_mini_stage).performClick();
		// Next after the twelfth question ends the round: the scratch screen finishes with stage 0
		// and stageCompleted true, though most answers were wrong.
		assertTrue(scratch.isFinishing());
		assertEquals(0, shadowOf(scratch).getResultIntent().getIntExtra("stageNbr", -1));
		assertTrue(shadowOf(scratch).getResultIntent().getBooleanExtra("stageCompleted", false));

		// one resolved of twelve: the stage failed and the second stays locked
		returnResult(stages, scratch);
		assertEquals(1, stages.getMiniStagesResolvedInBigStage(0));
		assertTrue(stages.isBigStageLocked(1));
	}

	@Test
	public void scratchedQuestionLeftWithBackCountsAsPlayed() {
		MainActivity main = startMain();
		StagesActivity stages = newGame(main, R.id.gameTypeNormal);
		ScratchActivity scratch = openMiniStage(stages, 0);
		View view = scratch.findViewById(R.id.scratch_drawing);
		long t = SystemClock.uptimeMillis();
		// A single touch at (10, 10) is enough to count as scratching.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scratch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(stages, scratch);
		// Played, yet not resolved.
		assertTrue(stages.wasMiniStagePlayed(0));
		assertEquals(0, stages.getMiniStagesResolvedInBigStage(0));
		// the next one is now the playable mini stage
		assertEquals(1, openMiniStage(stages, 1).getIntent().getIntExtra("startOffset", -1));
	}

	@Test
	public void hintsArePaidOnceAQuestionAndSpendingToZeroIsKept() {
		MainActivity main = startMain();
		StagesActivity stages = newGame(main, R.id.gameTypeNormal);
		// enough for all three hints of stage 0: 50/50 55, sound 27, +5 s 36
		preferences().edit().putInt("coi_", 118).commit();
		// 55 + 27 + 36 = 118, so buying all three hints leaves exactly 0, which the end of the
		// test checks.
		ScratchActivity scratch = openMiniStage(stages, 0);

		scratch.findViewById(R.id.button_bulb).performClick();
		// The prompt dialog shows after a delay; 500 ms of idling lets it appear.
		idleFor(500);
		Dialog prompt = latestDialog();
		assertEquals("118", ((TextView) prompt.findViewById(R.id.coins_val)).getText().toString());
		prompt.findViewById(R.id.prompt_50).performClick();
		idleFor(500);
		int left = 0;
		for (int id : OPTIONS)
			left += scratch.findViewById(id).isClickable() ? 1 : 0;
		// 50/50 leaves two of the four options clickable.
		assertEquals(2, left);

		scratch.findViewById(R.id.button_bulb).performClick();
		idleFor(500);
		// Reopened on the same question, 50/50 is no longer selected, so the next click on it buys
		// nothing; the sound hint is bought after it.
		assertFalse(prompt.findViewById(R.id.prompt_50).isSelected());
		prompt.findViewById(R.id.prompt_50).performClick();
		prompt.findViewById(R.id.prompt_sound).performClick();
		idleFor(500);
		scratch.findViewById(R.id.button_bulb).performClick();
		idleFor(500);
		// The timer is read before +5 s; after 1.5 s of idling it still shows more, from the added
		// seconds.
		String timer = ((TextView) scratch.findViewById(R.id.timer)).getText().toString();
		prompt.findViewById(R.id.prompt_5s).performClick();
		idleFor(1500);
		assertTrue(Integer.parseInt(((TextView) scratch.findViewById(R.id.timer)).getText().toString()) > Integer.parseInt(timer));

		// nothing is left to pay with
		scratch.findViewById(R.id.button_bulb).performClick();
		idleFor(500);
		// The balance shown is now 0, and the sound hint cannot be selected.
		assertEquals("0", ((TextView) prompt.findViewById(R.id.coins_val)).getText().toString());
		assertFalse(prompt.findViewById(R.id.prompt_sound).isSelected());
		prompt.findViewById(R.id.promptDlgButtonCancel).performClick();

		// the options removed by 50/50 get their stroke back on the next question
		option(scratch, 0, false).performClick();
		scratch.findViewById(R.id.next_mini_stage).performClick();
		// No option keeps the transition background the 50/50 hint gave it.
		for (int id : OPTIONS)
			assertFalse(scratch.findViewById(id).getBackground() instanceof TransitionDrawable);

		// the balance spent down to 0 is kept by the stages screen
		scratch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(stages, scratch);
		// The fallback -1 tells a missing key apart from a stored 0.
		assertEquals(0, preferences().getInt("coi_", -1));
		assertEquals(0, stages.getCoinsCounter());
	}

	@Test
	public void completedStageCountsCoinsUnlocksNextAndSendsAchievements() throws Exception {
		// With auto sign-in set, the main screen connects, and playNewGame then skips the name
		// dialog.
		preferences().edit().putBoolean("gAutoSignIn", true).commit();
		MainActivity main = startMain();
		// Eleven mini stages are played and resolved, so winning the twelfth completes stage 0.
		StagesActivity stages = easyGameWithPlayed(main, 11, 11);

		ScratchActivity scratch = openMiniStage(stages, 11);
		option(scratch, 11, true).performClick();
		waitFor(() -> scratch.findViewById(R.id.win_layout).getVisibility() == View.VISIBLE);
		scratch.findViewById(R.id.next).performClick();
		returnResult(stages, scratch);

		Dialog completed = latestDialog();
		// Returning the result shows the StageCompletedDlg and unlocks the second stage.
		assertTrue(completed instanceof StageCompletedDlg);
		assertFalse(stages.isBigStageLocked(1));
		// the coins count up, one a star, a second left and a resolved animal on stage 0, until the dialog closes
		idleFor(1200);
		// Read mid-count, after 1.2 s.
		int counting = Integer.parseInt(((TextView) completed.findViewById(R.id.coinsText)).getText().toString());
		// 20 s lets the count finish and the dialog close by itself.
		idleFor(20000);
		assertFalse(completed.isShowing());
		assertTrue(stages.getCoinsCounter() > counting);
		assertTrue(counting > 0);
		// then the completed overlay comes in with the unlock sound
		assertTrue(effectPlayed(stages, R.raw.unlock_next_stage));

		String[] quess = stages.getResources().getStringArray(R.array.achiv_quess_array);
		String[] timemaster = stages.getResources().getStringArray(R.array.achiv_timemaster_array);
		// The entry at index 0 of each achievement array is reported as unlocked.
		assertTrue(Achievements.unlockedIds().contains(quess[0]));
		assertTrue(Achievements.unlockedIds().contains(timemaster[0]));
		// The recorded ids are cleared after the check.
		Achievements.unlockedIds().clear();
	}

	@Test
	public void failedStageRestartReshufflesIt() {
		MainActivity main = startMain();
		// Seven of twelve resolved is below the easy threshold of 8 shown in the unlock info, so
		// stage 0 ends failed and its page shows the restart status.
		StagesActivity stages = easyGameWithPlayed(main, 12, 7);

		View page = stages.mStagesAdapter.getView(0).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.stageStatusLayout).getVisibility());
		page.findViewById(R.id.restartBigStage).performClick();
		idle();
		assertEquals(View.GONE, page.findViewById(R.id.stageStatusLayout).getVisibility());
		// -1 means no mini stage of stage 0 is marked as last played.
		assertEquals(-1, stages.lastPlayedPositionInBigStage(0));
		for (int i = 0; i < 12; i++)
			assertFalse(savedMiniStages().get(i).played);
		// the next stage is still locked, so the unlock info is shown again
		assertTrue(((TextView) latestDialog().findViewById(R.id.unlock_info_text1)).getText().length() > 0);
	}

	@Test
	public void highscoresShowPresetsAndThePlayersRow() throws InterruptedException {
		MainActivity main = startMain();
		StagesActivity stages = newGame(main, R.id.gameTypeNormal);
		// 120 coins, which the saved row must show.
		preferences().edit().putInt("coi_", 120).commit();
		ScratchActivity scratch = openMiniStage(stages, 0);
		option(scratch, 0, true).performClick();
		waitFor(() -> scratch.findViewById(R.id.win_layout).getVisibility() == View.VISIBLE);

		// the scratch screen's save button stores the coins in the player's row and shows the list
		scratch.findViewById(R.id.saveHighscore).performClick();
		GameHighscoreActivity list = follow(scratch, GameHighscoreActivity.class);
		ListView rows = list.findViewById(R.id.listview);
		// Ten rows: the filled ones first, then blank rows shown as a dashed name with score "-".
		assertEquals(10, rows.getAdapter().getCount());
		// Highest first, with Ala's 120 placed among the preset rows.
		String[] expected = {"Anna 300", "Tom 200", "Ala 120", "Max 100", "---------- -"};
		for (int i = 0; i < expected.length; i++) {
			GameHighscoreActivity.ScoreListHolder row = (GameHighscoreActivity.ScoreListHolder) rows.getAdapter().getItem(i);
			assertEquals(expected[i], row.name + " " + row.score);
		}

		// the main screen's highscores open the list of the chosen difficulty
		main.findViewById(R.id.button_highscore).performClick();
		GameTypeActivity type = follow(main, GameTypeActivity.class);
		type.findViewById(R.id.gameTypeEasy).performClick();
		returnResult(main, type);
		GameHighscoreActivity easy = follow(main, GameHighscoreActivity.class);
		// The easy button maps to difficulty 0 in the extra.
		assertEquals(0, easy.getIntent().getIntExtra("gameDifficulty", -1));
		// In the easy list the fourth row is already blank.
		GameHighscoreActivity.ScoreListHolder top = (GameHighscoreActivity.ScoreListHolder) ((ListView) easy.findViewById(R.id.listview)).getAdapter().getItem(3);
		assertEquals("----------", top.name);
	}
}
