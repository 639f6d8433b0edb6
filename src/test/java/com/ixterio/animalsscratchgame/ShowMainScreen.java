/*
 * Builds MainActivity through its whole start-up and lets the main looper run dry. It then walks
 * the window's view tree depth first, printing one line per visible view worth naming, and does
 * the same for the newest dialog if it is showing.
 */
package com.ixterio.animalsscratchgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of README: starts the app at its launcher activity, as Android does, and prints
 * what the screen shows. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

	@Test
	public void show() {
		// setup() runs create, start, postCreate, resume and visible, so the decor view is
		// attached before it is walked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		// Only the most recently created dialog is printed; any earlier ones are not.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog on top:");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// Returning here also skips the whole subtree of a hidden or gone view.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Each view gets at most one line: text beats image beats button, so a Button with a label
		// prints as text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + " (image)");
		else if (view.isClickable() && !id.isEmpty())
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + " (button)");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
