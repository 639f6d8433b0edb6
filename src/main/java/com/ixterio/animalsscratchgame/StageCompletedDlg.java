/*
 * A non-cancelable dialog shown when a stage is completed, which counts the remaining stars, rest
 * time and resolved items down to zero one step at a time, adding coinsMultiplier coins per step.
 * show starts the countdown after initialDelayMs; tickRunnable then reposts itself through
 * advanceCountdown, draining the stars bar, then the rest time bar, then the resolved bar. Each
 * step pushes the running coin value to the owning StagesActivity. When all three reach zero,
 * finishRunnable runs finishAndDismiss after a further delay, while the dialog button and Back
 * call it at once. finishAndDismiss always writes the precomputed totalCoins, so ending early
 * gives the same final coins.
 */
package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////////////////////////////

public class StageCompletedDlg extends Dialog {

	ProgressBar starsProgressBar = null;
	ProgressBar restTimeProgressBar = null;
	ProgressBar resolvedProgressBar = null;
	
	TextView coinsText = null;
	TextView starsText = null;
	TextView restTimeText = null;
	TextView resolvedText = null;
	
	StagesActivity stagesActivity = null;
	private final int stageIndex;
	private final int stagesCount;
	
	int coinsMultiplier = 0;
	int starsRemaining = 0;
	int coinsValue = 0;
	int restTimeRemaining = 0;
	int resolvedRemaining = 0;
	
	/**
	 * Final coin value the countdown would reach, computed once in the constructor.
	 */
	private final int totalCoins;
	
	private Handler handler = new Handler();
	/**
	 * Passes itself to advanceCountdown, which reposts it for the next step, so this one Runnable
	 * drives the whole chain.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			advanceCountdown(this); // Continuously tick down
		}
	};
	/**
	 * Created only when the countdown ends, so it stays null if the dialog is closed earlier.
	 */
	private Handler delayHandler = null;
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs after the final delay and dismisses the dialog
			finishAndDismiss();
		}
	};
	
	/**
	 * Time to drain one bar fully: each step waits tickDurationMs divided by that bar's maximum.
	 */
	private static int tickDurationMs = 1500;
	private static int initialDelayMs = 1000;
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	private void advanceCountdown(Runnable canRunAgain) {
		if(starsRemaining > 0 && starsProgressBar != null && coinsText != null) {
			starsRemaining--;
			coinsValue += coinsMultiplier;
			starsProgressBar.setProgress(starsRemaining);
			starsText.setText(String.format("%d", starsRemaining));
			coinsText.setText(String.format("%d", coinsValue));
			// The step delay splits tickDurationMs across the bar's starting count; with 5 stars
			// the max is 5, giving 1500/5 = 300 ms per step and about 1.5 s for the bar. Integer
			// division gives 0 ms once the max exceeds 1500.
			handler.postDelayed(canRunAgain, tickDurationMs / starsProgressBar.getMax());
		} else if(restTimeRemaining > 0 && restTimeProgressBar != null && coinsText != null) {
			restTimeRemaining--;
			coinsValue += coinsMultiplier;
			restTimeProgressBar.setProgress(restTimeRemaining);
			restTimeText.setText(String.format("%d", restTimeRemaining));
			coinsText.setText(String.format("%d", coinsValue));
			handler.postDelayed(canRunAgain, tickDurationMs / restTimeProgressBar.getMax());
		} else if(resolvedRemaining > 0 && resolvedProgressBar != null && coinsText != null) {
			resolvedRemaining--;
			coinsValue += coinsMultiplier;
			resolvedProgressBar.setProgress(resolvedRemaining);
			resolvedText.setText(String.format("%d", resolvedRemaining));
			coinsText.setText(String.format("%d", coinsValue));
			handler.postDelayed(canRunAgain, tickDurationMs / resolvedProgressBar.getMax());
		} else {
			// All counters are zero: stop ticking, then schedule the dismiss after initialDelayMs.
			handler.removeCallbacks(canRunAgain);
			stagesActivity.hideStatusStage(stageIndex, false);
			stagesActivity.hideStatusAnimation(stageIndex, false);
			delayHandler = new Handler(); // Wait with a delay before the dialog is dismissed
			delayHandler.postDelayed(finishRunnable, initialDelayMs);
		}
		// Runs on every step, including the final one, so the activity always shows the latest
		// running value.
		stagesActivity.setNewCoinsValue(coinsValue);
		stagesActivity.updateCoinsOnBigStageView(stageIndex);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	
	private void startCountdown() {
		// Removing any pending tick first keeps a second show from starting a parallel chain.
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, initialDelayMs); // Wait with a delay before the coins values start to count
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	private void finishAndDismiss() {
		// Cancels both pending callbacks so that, when called from the button or Back, neither the
		// countdown nor the delayed dismiss runs afterwards.
		if(delayHandler != null)
			delayHandler.removeCallbacks(finishRunnable);
		handler.removeCallbacks(tickRunnable);

		stagesActivity.hideStatusStage(stageIndex, false);
		stagesActivity.hideStatusAnimation(stageIndex, false);
		stagesActivity.setNewCoinsValue(totalCoins);
		// Zeroing the counters sends any later advanceCountdown call straight to its final branch.
		starsRemaining = 0;
		restTimeRemaining = 0;
		resolvedRemaining = 0;
		stagesActivity.updateCoinsOnAllBigStageViews();
		stagesActivity.updateButtonsAndStatus(stageIndex);
		
		try {
			// isShowing avoids dismissing again when finishAndDismiss runs more than once.
			if(isShowing())
				dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * context must be a StagesActivity; cValue is the coins already earned, and the three
	 * remaining counts set both the text and each bar's maximum.
	 */
	public StageCompletedDlg(Context context, int cValue, int stsRemaining, int stgIndex, int stagesCount, int resTimeRemaining, int resoRemaining) {
		super(context, R.style.quitDialogTheme);
		
		stagesActivity = (StagesActivity)context;
		this.stagesCount = stagesCount;
		stageIndex = stgIndex;
		
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		setContentView(inflater.inflate(R.layout.big_stage_completed_dlg, null));
		
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setOwnerActivity(stagesActivity);
		
		coinsValue = cValue;
		starsRemaining = stsRemaining;
		restTimeRemaining = resTimeRemaining;
		resolvedRemaining = resoRemaining;
		
		starsProgressBar = (ProgressBar) findViewById(R.id.starsProgressBar);
		restTimeProgressBar = (ProgressBar) findViewById(R.id.restTimeProgressBar);
		resolvedProgressBar = (ProgressBar) findViewById(R.id.resolvedProgressBar);
		
		coinsMultiplier = ScratchActivity.getCoinsMultiplier(stgIndex);
				
		coinsText = (TextView) findViewById(R.id.coinsText);
		starsText = (TextView) findViewById(R.id.starsText);
		restTimeText = (TextView) findViewById(R.id.restTimeText);
		resolvedText = (TextView) findViewById(R.id.resolvedText);
		
		coinsText.setText(String.format("%d", coinsValue));
		starsText.setText(String.format("%d", starsRemaining));
		restTimeText.setText(String.format("%d", restTimeRemaining));
		resolvedText.setText(String.format("%d", resolvedRemaining));

		// Each maximum equals its starting count, so a full bar drains in about tickDurationMs.
		starsProgressBar.setMax(starsRemaining);
		starsProgressBar.setProgress(starsRemaining);
		restTimeProgressBar.setMax(restTimeRemaining);
		restTimeProgressBar.setProgress(restTimeRemaining);
		resolvedProgressBar.setMax(resolvedRemaining);
		resolvedProgressBar.setProgress(resolvedRemaining);
		
		// Start value plus one multiplier per remaining unit: with cValue 100, multiplier 2 and
		// counts 3, 10 and 5, totalCoins = 100 + 2*18 = 136, the value coinsValue reaches when the
		// countdown ends.
		totalCoins = coinsValue + (coinsMultiplier * (starsRemaining + restTimeRemaining + resolvedRemaining));
		
		findViewById(R.id.unlockInfoDlgButtonYes).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finishAndDismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {		
		// The dialog is not cancelable, so the super call does not close it; finishAndDismiss
		// applies the final coins and dismisses.
		super.onBackPressed();
		finishAndDismiss();
	}
	
	@Override
	public void show() {
		super.show();
		// The countdown starts only once the dialog is on screen.
		startCountdown();
	}
}
