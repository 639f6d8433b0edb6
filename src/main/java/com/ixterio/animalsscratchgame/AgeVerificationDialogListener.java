package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

/**
 * Asks the user's age at the first start and keeps it. Once an age is known the listener is told
 * at once.
 */
class AgeVerificationDialogListener {
	private static final String USER_AGE_KEY = "userAge";
	private static final int ADULT_AGE = 13;

	private final Activity activity;
	private final SharedPreferences preferences;
	private UserAgeListener listener = null;

	AgeVerificationDialogListener(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	void setOnUserSetListener(UserAgeListener listener) {
		this.listener = listener;
	}

	/**
	 * -1 until the user has answered.
	 */
	int getUserAge() {
		return preferences.getInt(USER_AGE_KEY, -1);
	}

	boolean isChildUser() {
		return getUserAge() < ADULT_AGE;
	}

	void show() {
		if (getUserAge() != -1) {
			listener.userAgeSet();
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.quitDialogTheme);
		dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.age_dlg, null));
		dialog.setCancelable(false);
		final EditText input = (EditText) dialog.findViewById(R.id.ageEditText);
		dialog.findViewById(R.id.ageDlgButtonOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or non-numeric entry keeps the dialog open.
				int age;
				try {
					age = Integer.parseInt(input.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				preferences.edit().putInt(USER_AGE_KEY, age).commit();
				dialog.dismiss();
				listener.userAgeSet();
			}
		});
		dialog.setOwnerActivity(activity);
		dialog.show();
	}
}
