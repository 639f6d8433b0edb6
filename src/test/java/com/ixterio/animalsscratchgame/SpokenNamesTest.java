/*
 * Robolectric tests of the talk toggle (button_say) and of the spoken-name packs behind it. In
 * English the toggle starts on and flips the talkSet preference, and in German it is hidden. In
 * Polish, turning it on or starting a game offers a pack download from PronunciationServer. The pl
 * preference is then expected to be 1 after a good download, 0xff after a decline and -1 after a
 * failure. The last test times the read-aloud of options with fake 300 ms clips recorded in
 * played.
 */
package com.ixterio.animalsscratchgame;

import static com.ixterio.animalsscratchgame.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.medio.locale.LocaleManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pronunciationserver.PronunciationServer;

@RunWith(RobolectricTestRunner.class)
public class SpokenNamesTest {
	private static final int[] OPTIONS = {R.id.odp_1, R.id.odp_2, R.id.odp_3, R.id.odp_4};
	/**
	 * Paired by index with OPTIONS: option i counts as highlighted only while its background comes
	 * from HIGHLIGHTS[i].
	 */
	private static final int[] HIGHLIGHTS = {R.drawable.stroke_white_purple, R.drawable.stroke_white_yellow, R.drawable.stroke_white_orange, R.drawable.stroke_white_blue};

	private HttpServer server = null;
	/**
	 * Filled by the provider from recordClips, one entry each time the player asks for a source's
	 * media info.
	 */
	private final List<DataSource> played = new ArrayList<>();

	private void startServer() throws Exception {
		// The folder path is relative, so it resolves against the working directory and the tests
		// must run from the project root.
		server = PronunciationServer.start(PronunciationServer.DEFAULT_PORT, new File("stubs/pronunciation"));
	}

	@After
	public void stopServer() {
		// @After runs even when the test fails, so the fixed port is freed for the next test.
		if (server != null)
			server.stop(0);
	}

	/**
	 * Every clip lasts 300 ms and is recorded.
	 */
	private void recordClips() {
		// MediaInfo(300, 0) means a 300 ms duration with no preparation delay, which the 350 ms
		// idle steps below rely on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
	}

	private static MainActivity startPolish() {
		LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "pl", "PL");
		return startMain();
	}

	private static void answer(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		idle();
	}

	/**
	 * Returns the index of the first option drawn with its own highlight, or -1; e.g. odp_2 built
	 * from stroke_white_yellow gives 1.
	 */
	private static int highlighted(ScratchActivity scratch) {
		for (int i = 0; i < OPTIONS.length; i++) {
			if (shadowOf(scratch.findViewById(OPTIONS[i]).getBackground()).getCreatedFromResId() == HIGHLIGHTS[i])
				return i;
		}
		return -1;
	}

	@Test
	public void talkToggleFollowsTheLanguage() {
		MainActivity english = startMain();
		View say = english.findViewById(R.id.button_say);
		assertTrue(say.isSelected());
		say.performClick();
		assertFalse(say.isSelected());
		assertEquals(0, preferences().getInt("talkSet", -1));
		say.performClick();
		assertTrue(say.isSelected());

		LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "de", "DE");
		assertEquals(View.GONE, startMain().findViewById(R.id.button_say).getVisibility());
	}

	@Test
	public void downloadTurnsTalkOnWithThePacksNames() throws Exception {
		startServer();
		recordClips();
		MainActivity main = startPolish();
		View say = main.findViewById(R.id.button_say);
		assertFalse(say.isSelected());

		say.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(latestDialog() instanceof MyProgressDialog);
		// The pack comes over HTTP from the local server, so the test polls for the result instead
		// of idling once.
		waitFor(() -> preferences().getInt("pl", -1) == 1);
		assertTrue(say.isSelected());
		assertEquals(1, preferences().getInt("talkSet", -1));
		File names = new File(main.getFilesDir(), "pl");
		assertEquals(24, names.list().length);
		assertFalse(new File(main.getFilesDir() + "/pronunciation_pl_1.zip").exists());

		// the scratch screen reads the options with the downloaded names
		playNewGame(main, R.id.gameTypeEasy);
		StagesActivity stages = follow(main, StagesActivity.class);
		latestDialog().dismiss();
		ScratchActivity scratch = openMiniStage(stages, 0);
		// No time passes after this click, so the newest recorded clip is the first option's.
		scratch.findViewById(R.id.button_say).performClick();
		String first = ((android.widget.TextView) scratch.findViewById(R.id.odp_1)).getText().toString();
		int animal = java.util.Arrays.asList(scratch.getResources().getStringArray(R.array.animals)).indexOf(first);
		String file = scratch.getResources().getStringArray(R.array.animals_files)[animal];
		// Maps the first option's text to its index in animals, takes the file name at that index
		// in animals_files, and expects files/pl/l_<name>.wav.
		assertEquals(DataSource.toDataSource(new File(names, "l_" + file + ".wav").getPath()), played.get(played.size() - 1));
	}

	@Test
	public void packThatCannotBeUnpackedOffersTryAgain() throws Exception {
		File folder = java.nio.file.Files.createTempDirectory("packs").toFile();
		// The server sends this text as an ordinary file, so the download works and only the
		// unpacking fails.
		java.nio.file.Files.writeString(new File(folder, "pronunciation_pl_1.zip").toPath(), "not a zip");
		server = PronunciationServer.start(PronunciationServer.DEFAULT_PORT, folder);
		MainActivity main = startPolish();
		main.findViewById(R.id.button_say).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> latestDialog() instanceof AlertDialog && ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& main.getString(R.string.buttonTryAgain).equals(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		assertEquals(-1, preferences().getInt("pl", -1));
		assertFalse(main.findViewById(R.id.button_say).isSelected());
	}

	@Test
	public void declinedDownloadKeepsTalkOffAndStartsTheWaitingGame() {
		MainActivity main = startPolish();
		playNewGame(main, R.id.gameTypeEasy);
		// Starting a Polish game without a pack first asks about the download; declining stores
		// 0xff under pl and the game then starts with talkSet 0.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0xff, preferences().getInt("pl", -1));
		StagesActivity stages = follow(main, StagesActivity.class);
		assertEquals(0, stages.getIntent().getIntExtra("talkSet", -1));
		assertFalse(main.findViewById(R.id.button_say).isSelected());
	}

	@Test
	public void serverDownOffersTryAgainAndCancelStartsTheWaitingGame() throws InterruptedException {
		MainActivity main = startPolish();
		playNewGame(main, R.id.gameTypeEasy);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> latestDialog() instanceof AlertDialog && ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& main.getString(R.string.buttonTryAgain).equals(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		assertEquals(-1, preferences().getInt("pl", -1));
		answer(DialogInterface.BUTTON_NEGATIVE);
		follow(main, StagesActivity.class);
	}

	@Test
	public void optionsAreReadAloudInTurnSkippingRemovedOnes() {
		recordClips();
		MainActivity main = startMain();
		playNewGame(main, R.id.gameTypeEasy);
		StagesActivity stages = follow(main, StagesActivity.class);
		latestDialog().dismiss();
		preferences().edit().putInt("coi_", 100).commit();
		ScratchActivity scratch = openMiniStage(stages, 0);
		View say = scratch.findViewById(R.id.button_say);
		assertEquals(View.VISIBLE, say.getVisibility());

		say.performClick();
		List<Integer> order = new ArrayList<>();
		for (int clip = 0; clip < 4; clip++) {
			order.add(highlighted(scratch));
			// With 300 ms clips played back to back, readings at 0, 350, 700 and 1050 ms fall in
			// clips 0 to 3, and the check at 1400 ms comes after the last clip ends at 1200.
			idleFor(350);
		}
		assertEquals(List.of(0, 1, 2, 3), order);
		assertEquals(-1, highlighted(scratch));
		assertEquals(4, played.size());

		// after 50/50 only the two options left are read
		scratch.findViewById(R.id.button_bulb).performClick();
		idleFor(500);
		Dialog prompt = latestDialog();
		prompt.findViewById(R.id.prompt_50).performClick();
		idleFor(500);
		// Cleared so that only the clips of the second reading are counted.
		played.clear();
		say.performClick();
		idleFor(350);
		idleFor(350);
		idleFor(350);
		// Three steps give 1050 ms, enough for three 300 ms clips, yet only two may play, so the
		// removed options must be skipped.
		assertEquals(2, played.size());
	}
}
