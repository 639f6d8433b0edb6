package com.ixterio.animalsscratchgame;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The download's progress dialog: a horizontal bar of whole percentages.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
}
