package com.ixterio.animalsscratchgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps the tests share: idling the main looper, waiting for background work, and following the
 * activities that the app starts for a result.
 */
class GameTestSupport {

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * For work on real threads (tasks, timers) that posts back to the main looper.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idleFor(50);
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	static Dialog latestDialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The main screen as a later start sees it: the age question was answered (adult).
	 */
	static MainActivity startMain() {
		preferences().edit().putInt("userAge", 30).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Creates the activity that from started for a result, with the app's own intent.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		idle();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertTrue("no activity started", started != null && started.intent.getComponent().getClassName().equals(activityClass.getName()));
		T activity = Robolectric.buildActivity(activityClass, started.intent).setup().get();
		idle();
		lastRequest = started;
		return activity;
	}

	private static ShadowActivity.IntentForResult lastRequest;

	/**
	 * Hands the finished child's result back to the activity that started it.
	 */
	static void returnResult(Activity from, Activity child) {
		assertTrue("child not finishing", child.isFinishing());
		shadowOf(from).receiveResult(lastRequest.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}


	/**
	 * Play and the difficulty, and the name "Ala" for a player who is not signed in.
	 */
	static void playNewGame(MainActivity main, int difficultyButton) {
		main.findViewById(R.id.button_play_new).performClick();
		GameTypeActivity type = follow(main, GameTypeActivity.class);
		type.findViewById(difficultyButton).performClick();
		returnResult(main, type);
		if (!main.mGoogleApiClient.isConnected()) {
			((EditText) latestDialog().findViewById(R.id.editText)).setText("Ala");
			latestDialog().findViewById(R.id.btnOk).performClick();
		}
		idle();
	}

	/**
	 * Touches a cell of the first stage's laid-out grid at its centre, as a finger does, and creates
	 * the scratch screen that it starts.
	 */
	static ScratchActivity openMiniStage(StagesActivity stages, int position) {
		BigStageGridView grid = stages.mStagesAdapter.getView(0).getView().findViewById(R.id.stagesGridView);
		// the grid sizes its cells 50 ms after its layout
		idleFor(100);
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// the click follows the cell's pressed state
		idleFor(500);
		return follow(stages, ScratchActivity.class);
	}

	/**
	 * Whether the activity's SoundManager played the effect.
	 */
	static boolean effectPlayed(Activity activity, int rawId) throws ReflectiveOperationException {
		Field manager = activity.getClass().getDeclaredField("soundManager");
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		manager.setAccessible(true);
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(manager.get(activity))).wasResourcePlayed(rawId);
	}
}
