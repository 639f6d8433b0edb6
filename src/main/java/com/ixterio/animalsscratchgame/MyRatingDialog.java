/*
 * Decides from the stored rated flag, the run counter and the run last asked whether to show a
 * rating prompt. Accepting marks the app as rated and opens its market page.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixterio.animalsscratchgame.util.Utilities;

/**
 * Asks for a rating at most once a run, from the RATE_TRIGGER-th run on, until the app is rated.
 */
public class MyRatingDialog {
	private static final String ASKED_RUN_KEY = "rateAskedRun";

	public static void showRatingDialogIfNeeded(final BaseActivity activity, boolean force) {
		Utilities.ReviewHolder rh = Utilities.getAppReviewData(activity);
		SharedPreferences sp = activity.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// force skips all three checks. Example: with runCnt 5 and a stored asked run of 5, a
		// second call in the same run returns here.
		if (!force && (rh.rated || rh.runCnt < MainActivity.RATE_TRIGGER || sp.getInt(ASKED_RUN_KEY, 0) == rh.runCnt))
			return;

		// Stored before the dialog shows, so dismissing it with Later still keeps it from coming
		// back in this run.
		sp.edit().putInt(ASKED_RUN_KEY, rh.runCnt).commit();
		Utilities.createThemedAlertDialog(activity)
				.setTitle(R.string.rateTitle)
				.setMessage(R.string.rateMessage)
				.setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marked as rated before leaving for the market page, which stops every
						// later prompt that is not forced.
						Utilities.storeRated(activity);
						MainActivity.startMarketPage(activity, activity.getPackageName());
					}
				})
				.setNegativeButton(R.string.rateLater, null)
				.show();
	}
}
