/*
 * Helpers that build and show themed alert dialogs and handle Google Play services failures for an
 * activity. Every dialog here comes from Utilities.createThemedAlertDialog with a single OK button
 * and no listener, so it only dismisses. resolveConnectionFailure either starts the service's own
 * resolution flow or shows an error dialog. showActivityResultError turns an activity response
 * code into a message dialog, falling back to the Play services availability dialog.
 * verifySampleSetup gathers every setup problem it finds into one alert.
 */
package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixterio.animalsscratchgame.util.Utilities;

public class BaseGameUtils {

	/**
	 * Only builds the dialog; the caller must call show() on it.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
        return Utilities.createThemedAlertDialog(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    public static Dialog makeSimpleDialog(Activity activity, String title, String text) {
        return Utilities.createThemedAlertDialog(activity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Returns true only when a resolution activity was launched, whose outcome comes back to the
     * activity's onActivityResult under requestCode; false means nothing is pending and an error
     * was shown or a reconnect was started.
     */
    public static boolean resolveConnectionFailure(Activity activity,
                                                   GoogleApiClient client, ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
                return false;
            }
        } else {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            // getErrorDialog can return null when it has no dialog for this code, which is why the
            // fallback message exists.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                // no built-in dialog: show the fallback error message
                showAlert(activity, fallbackErrorMessage);
            }
            return false;
        }
    }

    /**
     * actResp is the response code from the finished activity; errorDescription is a string
     * resource id used only when Play services supplies no dialog of its own.
     */
    public static void showActivityResultError(Activity activity, int requestCode,
                                               int actResp, int errorDescription) {
        if (activity == null) {
            Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog = null;

        switch (actResp) {
            case 10004: // app misconfigured
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.app_misconfigured));
                break;
            case 10002: // sign-in failed
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
                break;
            case 10003: // license check failed
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.license_failed));
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(activity, activity.getString(errorDescription));
                }
        }

        // Each branch assigns errorDialog before this point.
        errorDialog.show();
    }

    public static void showAlert(Activity activity, String message) {
        Utilities.createThemedAlertDialog(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * Returns true when no problem is found and shows nothing; otherwise shows one alert listing
     * every problem and returns false.
     */
    public static boolean verifySampleSetup(Activity activity, int ...resourceIds) {
        StringBuilder problems = new StringBuilder();
        boolean problemFound = false;

        problems.append("The following set up problems were found:\n\n");

        String packageName = activity.getPackageName();
        if (packageName.startsWith("com.google.example.games")) {
            problemFound = true;
            problems.append("- Package name cannot be com.google.*. You need to " +
                    "change the sample's package name to your own package.\n");
        }

        // Stops at the first placeholder found, so that message appears at most once however many
        // ids still hold placeholders.
        for (int i : resourceIds) {
            String value = activity.getString(i);
            // Lowercasing first makes the match case-insensitive, so "REPLACEME" is caught too.
            if (value.toLowerCase().contains("replaceme")) {
                problems.append("- You must replace all placeholder IDs in the ids.xml file by your" +
                        " project's IDs.\n");
                problemFound = true;
                break;
            }
        }

        // The header appended above is simply discarded when nothing was found.
        if (!problemFound) {
            return true;
        }

        problems.append("\n\nThese problems may prevent the app from working properly.");

        showAlert(activity, problems.toString());
        return false;
    }
}
