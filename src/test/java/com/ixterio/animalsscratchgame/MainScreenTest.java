/*
 * Checks the main screen under Robolectric. It covers the age question and the ad settings it
 * sets, the menu entries and what each starts, language switching through the flag, the quit and
 * rating dialogs, the mute and volume keys, and signing in with achievements and leaderboards.
 * Most tests begin with startMain, which stores userAge so the age question is skipped; tests
 * about that question build the activity directly. Started activities are read from the shadow's
 * queue, and dialogs from the latest one Robolectric saw. A dialog that did not open therefore
 * shows up as the same object as before.
 */
package com.ixterio.animalsscratchgame;

import static com.ixterio.animalsscratchgame.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.ixterio.animalsscratchgame.util.Utilities;
import com.medio.locale.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherStartsMainScreenWithAgeQuestion() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixterio.animalsscratchgame");
		// The package's launch intent points at MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// No userAge is stored, so the age question opens at once.
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.ageEditText));
		for (int id : new int[] {R.id.button_play_new, R.id.button_exit, R.id.button_menu, R.id.button_flag, R.id.button_highscore, R.id.button_google})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		// no saved game yet
		assertEquals(View.GONE, activity.findViewById(R.id.button_continue).getVisibility());
	}

	@Test
	public void ageAnswerStartsConsentAdsAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = latestDialog();
		View ok = dialog.findViewById(R.id.ageDlgButtonOk);
		EditText age = (EditText) dialog.findViewById(R.id.ageEditText);

		// an empty answer is refused
		ok.performClick();
		assertTrue(dialog.isShowing());

		age.setText("30");
		ok.performClick();
		idle();
		assertFalse(dialog.isShowing());
		// An answer of 30 gives ads that are not tagged child-directed and the MA content rating.
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
		assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_MA, MobileAds.getRequestConfiguration().getMaxAdContentRating());

		android.widget.RelativeLayout banner = activity.findViewById(R.id.adViewLowerBox);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Once answered, the banner container holds an AdView.
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// the next start does not ask again
		Robolectric.buildActivity(MainActivity.class).setup();
		// The latest dialog is still the answered age dialog, so the new screen opened none.
		assertEquals(dialog, latestDialog());
	}

	@Test
	public void rotationRebuildsTheScreenWithItsBanner() {
		// userAge is stored first so no age dialog is in the way.
		preferences().edit().putInt("userAge", 30).commit();
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		RuntimeEnvironment.setQualifiers("+land");
		// controller.get() returns the activity as it stands after the change, which must again
		// hold a banner AdView.
		controller.configurationChange();
		idle();
		android.widget.RelativeLayout banner = controller.get().findViewById(R.id.adViewLowerBox);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.button_play_new).getVisibility());
	}

	@Test
	public void childAgeTagsAdsForChildren() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.ageEditText)).setText("12");
		dialog.findViewById(R.id.ageDlgButtonOk).performClick();
		idle();
		// An age of 12 gives the child-directed tag and rating G.
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
		assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, MobileAds.getRequestConfiguration().getMaxAdContentRating());
	}

	private static ListView openMenu(MainActivity activity) {
		activity.findViewById(R.id.button_menu).performClick();
		// The menu is an AlertDialog, whose ListView holds the entries.
		return ((AlertDialog) latestDialog()).getListView();
	}

	private static void chooseMenuEntry(MainActivity activity, int iconId) {
		ListView list = openMenu(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are found by their icon resource rather than by position; a missing one
			// fails with its id.
			if (((ListMenu.menuItem) list.getAdapter().getItem(i)).listItemImage == iconId) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + iconId);
	}

	private static void registerStore() {
		// The test package manager resolves no activity for a market link by default; one store
		// activity is registered for the game's page and for the remove-ads app's page.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixterio.animalsscratchgame")), store);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixterio.animalsscratchadsremover")), store);
	}

	@Test
	public void menuEntriesDoTheirJobs() {
		registerStore();
		MainActivity activity = startMain();
		// Seven entries with English and ads on; the tests with ads off or German see six.
		assertEquals(7, openMenu(activity).getAdapter().getCount());

		chooseMenuEntry(activity, R.drawable.menu_buttons_share);
		Intent share = nextStarted(activity);
		// Share opens a chooser wrapping an ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		chooseMenuEntry(activity, R.drawable.menu_buttons_pronunciation);
		// The pronunciation entry stores 0 under "talkSet"; the fallback 1 makes a missing key
		// fail.
		assertEquals(0, preferences().getInt("talkSet", 1));

		chooseMenuEntry(activity, R.drawable.menu_buttons_flag);
		// The language list has three entries.
		assertEquals(3, ((AlertDialog) latestDialog()).getListView().getAdapter().getCount());
		latestDialog().dismiss();

		// terms of use: the switch stores the choice and the banner is made again with it
		View bannerBefore = ((android.view.ViewGroup) activity.findViewById(R.id.adViewLowerBox)).getChildAt(0);
		chooseMenuEntry(activity, R.drawable.menu_buttons_termofuse);
		Switch adsSwitch = latestDialog().findViewById(R.id.nonPersonalizedAdsSwitch);
		adsSwitch.performClick();
		idle();
		assertTrue(BaseActivity.getNonPersonalizationAdsStatus(activity));
		View bannerAfter = ((android.view.ViewGroup) activity.findViewById(R.id.adViewLowerBox)).getChildAt(0);
		// The switch stores the non-personalized choice, and the container gets a new AdView
		// object.
		assertTrue(bannerAfter instanceof AdView && bannerAfter != bannerBefore);
		latestDialog().dismiss();

		chooseMenuEntry(activity, R.drawable.menu_buttons_hand);
		// The rate entry records the app as rated and opens its store page.
		assertTrue(Utilities.getAppReviewData(activity).rated);
		assertEquals("market://details?id=com.ixterio.animalsscratchgame", nextStarted(activity).getDataString());

		chooseMenuEntry(activity, R.drawable.menu_buttons_message);
		assertEquals("mailto", nextStarted(activity).getData().getScheme());

		chooseMenuEntry(activity, R.drawable.menu_buttons_removeads);
		assertEquals("market://details?id=com.ixterio.animalsscratchadsremover", nextStarted(activity).getDataString());
		// Remove-ads opens the other package's store page and finishes the main screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void removeAdsIsHiddenWhenAdsAreDisabled() {
		preferences().edit().putInt("userAge", 30).commit();
		// The "paid" extra turns ads off, which drops the remove-ads entry.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("paid", true)).setup().get();
		ListView list = openMenu(activity);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertTrue(((ListMenu.menuItem) list.getAdapter().getItem(i)).listItemImage != R.drawable.menu_buttons_removeads);
	}

	@Test
	public void flagChangesTheLanguage() {
		MainActivity activity = startMain();
		// English shows the say button.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_say).getVisibility());

		activity.findViewById(R.id.button_flag).performClick();
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 0);
		idle();
		assertEquals("de", LocaleManager.getLanguage(activity));

		// restarted in German: no spoken names, so no say button and no pronunciation entry
		MainActivity german = startMain();
		assertEquals("de", german.mLang);
		// The new screen reads "de" and shows the German flag.
		assertEquals(R.drawable.flag_de, shadowOf(((android.widget.ImageButton) german.findViewById(R.id.button_flag)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, german.findViewById(R.id.button_say).getVisibility());
		assertEquals(6, openMenu(german).getAdapter().getCount());
	}

	@Test
	public void unknownLanguageFallsBackToTheFirst() {
		// French is not an offered language, so the screen falls back to English and stores it.
		LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "fr", "FR");
		MainActivity activity = startMain();
		assertEquals("en", activity.mLang);
		assertEquals("en", LocaleManager.getLanguage(activity));
		assertEquals(R.drawable.flag_en, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.button_flag)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void quitDialogOffersRatingFromTheSecondRun() {
		MainActivity first = startMain();
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = latestDialog();
		// On the first run the quit dialog has no rate button.
		assertEquals(View.GONE, quit.findViewById(R.id.quitDlgButtonRate).getVisibility());
		quit.findViewById(R.id.quitDlgButtonYes).performClick();
		assertTrue(first.isFinishing());

		// no rating prompt on the first run after the stages screen
		first.onActivityResult(MainActivity.STAGES_ACTIVITY, MainActivity.RESULT_OK, new Intent());
		assertEquals(quit, latestDialog());

		// The second screen is a later run; its exit button opens a quit dialog that offers
		// rating.
		MainActivity second = startMain();
		second.findViewById(R.id.button_exit).performClick();
		assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.quitDlgButtonRate).getVisibility());
		latestDialog().dismiss();

		second.onActivityResult(MainActivity.STAGES_ACTIVITY, MainActivity.RESULT_OK, new Intent());
		// On that run, the stages screen's result opens a rating AlertDialog.
		Dialog rating = latestDialog();
		assertTrue(rating instanceof AlertDialog && rating.isShowing());
	}

	@Test
	public void muteAndVolumeKeysWithOwnPanel() throws InterruptedException {
		MainActivity activity = startMain();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 leaves room to move both ways.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ToggleButton mute = activity.findViewById(R.id.mute);
		assertFalse(mute.isChecked());

		mute.performClick();
		// The toggle mutes and then unmutes the music stream.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// Volume up is consumed (true), raises the music stream one step from 5 to 6, and shows
		// the screen's own volume panel.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		View panel = activity.findViewById(R.id.volumePanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The panel hides by itself within waitFor's 200 rounds.
		waitFor(() -> panel.getVisibility() == View.GONE);
	}

	@Test
	public void playGamesSignInAchievementsAndLeaderboards() {
		// A saved game with 50 coins under "coi_" and 1 under "diff_"; the leaderboard check below
		// expects the normal leaderboard for it.
		preferences().edit().putInt("coi_", 50).putInt("diff_", 1).commit();
		MainActivity activity = startMain();
		android.widget.ImageButton achievements = activity.findViewById(R.id.button_achivements);
		// Signed out, the achievements button shows its disabled icon.
		assertEquals(R.drawable.button_achiv_disabled, shadowOf(achievements.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.button_google).performClick();
		idle();
		assertTrue(activity.mGoogleApiClient.isConnected());
		// Signing in switches the achievements button to its enabled icon.
		assertEquals(R.drawable.button_achiv, shadowOf(achievements.getDrawable()).getCreatedFromResId());
		// the saved game's coins go to the leaderboard of its difficulty
		assertEquals(Long.valueOf(50), Leaderboards.submittedScores().get(activity.getString(R.string.NORMAL_LEADERBOARD_ID)));

		achievements.performClick();
		// The achievements list is started for a result with request code 9003.
		assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		activity.findViewById(R.id.button_highscore).performClick();
		GameTypeActivity type = follow(activity, GameTypeActivity.class);
		// a dialog over the main screen, which stays connected behind it
		assertTrue(type.getWindow().isFloating());
		type.findViewById(R.id.gameTypeNormal).performClick();
		returnResult(activity, type);
		Intent leaderboard = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Choosing normal starts the leaderboard screen with the normal leaderboard id.
		assertEquals(activity.getString(R.string.NORMAL_LEADERBOARD_ID), leaderboard.getStringExtra("leaderboardId"));

		// a new game takes the signed-in player's name without asking
		activity.findViewById(R.id.button_play_new).performClick();
		type = follow(activity, GameTypeActivity.class);
		type.findViewById(R.id.gameTypeEasy).performClick();
		returnResult(activity, type);
		// "Local Player" is the connected player's name, stored under "last_name".
		assertEquals("Local Player", preferences().getString("last_name", null));
		follow(activity, StagesActivity.class);

		// signing out
		activity.findViewById(R.id.button_google).performClick();
		assertFalse(activity.mGoogleApiClient.isConnected());
		assertFalse(preferences().getBoolean("gAutoSignIn", true));
	}
}
