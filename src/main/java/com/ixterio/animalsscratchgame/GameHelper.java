/*
 * Shows the end-of-stage win panel after a delay and passes score work to HighScoreDatabase.
 * showWinWindow schedules a WinWindowTask on a daemon Timer; 1.5 seconds later the task posts a
 * WinWindowRunnable to handler, which calls displayWinWindow to fill in and fade in the panel on
 * the handler's thread. saveScore reads the coin total through GameState and writes it as the
 * score of the row whose id is stored under LAST_NAME_ENTRY_ID.
 */
package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameHelper {
	
	/**
	 * Daemon timer, so a pending win task does not keep the process alive.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Bound to the looper of the thread that constructs this helper; view updates from the timer
	 * thread are posted here.
	 */
	Handler handler = new Handler();
	
	public static void saveScore(Activity act){
		ArrayList<Integer> arrayCoins = new ArrayList<Integer>();
		boolean result = GameState.loadCoinsFromSharedPreferences(act, arrayCoins);
		
		// Nothing is saved when the coin total is zero, because the loader then returns false;
		// index 0 holds the coins and index 1 the difficulty.
		if(result){
			int score = arrayCoins.get(0);
			SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
			long entryId = sp.getLong(LAST_NAME_ENTRY_ID, LAST_NAME_ENTRY_NONE);
			
			HighScoreDatabase db = HighScoreDatabase.getDatabase(act);
			// The sentinel -1 means no row id was stored, so no row is updated.
			if(entryId != LAST_NAME_ENTRY_NONE)
				db.updateEntry(entryId, score);
		}

	}
	
	public static void startGameHighscoreActivity(Activity act, int difficulty){
		
		// act must be a BaseActivity; any other Activity throws ClassCastException here.
		BaseActivity baseActivity = (BaseActivity)act;
		
		Intent intent = new Intent(act, GameHighscoreActivity.class);
		intent.putExtra("gameDifficulty", difficulty);
		intent.putExtra("paid", baseActivity.mRemoveAds);
		intent.putExtra("lang", baseActivity.mLang);
		intent.putExtra("country", baseActivity.mCountry);
		intent.putExtra("showTransInterstitial", false);
		intent.putExtra("showQuitInterstitial", false);
		intent.putExtra("showBannerAds", false);
		// Request code GAME_HIGHSCORE_ACTIVITY identifies this result in the caller's onActivityResult.
		baseActivity.startActivityForResult(intent, MainActivity.GAME_HIGHSCORE_ACTIVITY);
	}

	
	public int checkScorePosition(Activity act, int score, int gameDiff){
		HighScoreDatabase db = HighScoreDatabase.getDatabase(act);
		return db.getPositionForScore(score, gameDiff);
	}
	
	public static final String LAST_NAME_KEY = "last_name";
	public static final String LAST_NAME_ENTRY_ID = "last_ent";
	public static final long LAST_NAME_ENTRY_NONE = -1L;
	
	public void showWinWindow(Activity act, int score, boolean showNextButton){
		if(showNextButton){
			View buttonNext = act.findViewById(R.id.next_mini_stage);
			buttonNext.setVisibility(View.INVISIBLE);
		}
		
		timer.schedule(new WinWindowTask(this, act, score),1500);
			
	}
	
	public void displayWinWindow(Activity act, int iScore){
		String score = iScore+"";
		((ImageView)act.findViewById(R.id.stars_score)).setImageResource(StagesActivity.getStarsId(iScore));
		((TextView)act.findViewById(R.id.winscore)).setText(score);
		act.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);
		
		// The panel is made visible first and then faded in from fully transparent over 500 ms.
		AlphaAnimation anim=new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		act.findViewById(R.id.win_layout).startAnimation(anim);
	}
	
		
	class WinWindowTask extends TimerTask {
		final GameHelper helper;
		final Activity activity;
		final int score;
        WinWindowTask(GameHelper helper, Activity act, int score) {
                this.helper = helper;
                this.activity = act;
                this.score = score;
        }

        public void run() {
        	// Runs on the timer thread, so the view work is handed to handler instead of being
        	// done here.
        	helper.handler.post(new WinWindowRunnable(this));
        }
        
        class WinWindowRunnable implements Runnable{
        	final WinWindowTask task;
        	WinWindowRunnable(WinWindowTask task){
        		this.task = task;
        	};
        	public void run(){
        		task.helper.displayWinWindow(task.activity, task.score);
        	}
        }
	}
}
