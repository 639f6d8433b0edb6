/*
 * Static helpers that share one preferences file, BaseActivity.PREFERENCES_NAME, for the rated
 * flag, the run counter and the version code. getAppReviewData reads what
 * storeAppVersionCodeAndRunCounter and storeRated write, which the rating prompt uses. The dialog
 * helpers build on createThemedAlertDialog. Other helpers map a user age to an ad content rating
 * and choose a banner size from the screen width.
 */
package com.ixterio.animalsscratchgame.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.UserMessagingPlatform;
import com.ixterio.animalsscratchgame.BaseActivity;
import com.ixterio.animalsscratchgame.Languages;
import com.ixterio.animalsscratchgame.R;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.LanguagesBase;

import java.util.Locale;

/**
 * Dialogs and stored app data of the main screen: themed alert dialogs, language, terms of use,
 * run counter and rating, ad settings.
 */
public class Utilities {
	private static final String RATED_KEY = "rated";
	private static final String RUN_COUNTER_KEY = "runCnt";
	private static final String VERSION_CODE_KEY = "versionCode";

	/**
	 * A plain snapshot of the stored rated flag and run count; later changes to the preferences do
	 * not update it.
	 */
	public static class ReviewHolder {
		public boolean rated;
		public int runCnt;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static AlertDialog.Builder createThemedAlertDialog(Context context) {
		return new AlertDialog.Builder(context, R.style.AppAlertDialogTheme);
	}

	/**
	 * The chosen language is kept through LocaleManager and the activity restarts in it.
	 */
	public static void showLanguageDialog(final Context context, final Languages languages) {
		// Rows reuse the menu row layout, showing each locale's flag and the language's name in
		// that language itself, for example Deutsch for de.
		ArrayAdapter<LanguagesBase.language> adapter = new ArrayAdapter<LanguagesBase.language>(context, R.layout.menu_list_item, languages.langList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
				Locale locale = getItem(position).langListLocale;
				((ImageView) convertView.findViewById(R.id.menuItemImage)).setImageResource(languages.getLanguagePictureResId(locale.getLanguage(), locale.getCountry()));
				((TextView) convertView.findViewById(R.id.menuItemText)).setText(locale.getDisplayLanguage(locale));
				return convertView;
			}
		};

		createThemedAlertDialog(context)
				.setTitle(R.string.languageTitle)
				.setSingleChoiceItems(adapter, languages.selectedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Locale locale = languages.langList.get(item).langListLocale;
						dialog.dismiss();
						// The context must be an Activity, since it is recreated to load its
						// resources in the new locale.
						LocaleManager.setNewLocale(context, locale.getLanguage(), locale.getCountry());
						((Activity) context).recreate();
					}
				})
				.show();
	}

	/**
	 * The switch stores the non-personalized ads choice and rebuilds the ads with it.
	 */
	public static void showTermsOfUseDialog(final Activity activity, boolean privacyOptionsRequired) {
		View layout = activity.getLayoutInflater().inflate(R.layout.terms_dlg, null);
		Switch adsSwitch = (Switch) layout.findViewById(R.id.nonPersonalizedAdsSwitch);
		adsSwitch.setChecked(BaseActivity.getNonPersonalizationAdsStatus(activity));
		adsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applied on every toggle, without waiting for OK; the activity must be a
				// BaseActivity for the cast below.
				BaseActivity.storeNonPersonalizationAdsStatus(activity, isChecked);
				((BaseActivity) activity).switchAdsPersonalization();
			}
		});

		AlertDialog.Builder builder = createThemedAlertDialog(activity)
				.setTitle(R.string.termsOfUseTitle)
				.setView(layout)
				.setPositiveButton(R.string.buttonOK, null);
		// The neutral button appears only when the caller says privacy options are required; an
		// error from the form is ignored.
		if (privacyOptionsRequired) {
			builder.setNeutralButton(R.string.privacyOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {});
				}
			});
		}
		builder.show();
	}

	public static void storeRated(Context context) {
		preferences(context).edit().putBoolean(RATED_KEY, true).commit();
	}

	/**
	 * Example: age 15 gives PG, 17 gives T, 18 or more gives MA; -1, which
	 * AgeVerificationDialogListener returns before an answer, gives G.
	 */
	public static String getAppContentRating(long userAge) {
		if (userAge < 13)
			return RequestConfiguration.MAX_AD_CONTENT_RATING_G;
		if (userAge < 16)
			return RequestConfiguration.MAX_AD_CONTENT_RATING_PG;
		if (userAge < 18)
			return RequestConfiguration.MAX_AD_CONTENT_RATING_T;
		return RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
	}

	public static void storeAppVersionCodeAndRunCounter(Context context) {
		int versionCode = 0;
		try {
			// If the package lookup fails, 0 is stored as the version code while the counter still
			// grows.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = preferences(context);
		// One editor writes both values; with a default of 0 the counter reads 1 after the first
		// run, and the rating prompt's run counts hold only when this is called once per run.
		sp.edit().putInt(VERSION_CODE_KEY, versionCode).putInt(RUN_COUNTER_KEY, sp.getInt(RUN_COUNTER_KEY, 0) + 1).commit();
	}

	public static ReviewHolder getAppReviewData(Context context) {
		ReviewHolder holder = new ReviewHolder();
		holder.rated = preferences(context).getBoolean(RATED_KEY, false);
		holder.runCnt = preferences(context).getInt(RUN_COUNTER_KEY, 0);
		return holder;
	}

	/**
	 * The widest standard banner that fits the screen width.
	 */
	public static void fitBannerAds(Context context, AdView adView) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width in dp. Example: 1080 px at density 2.625 gives 411 dp, below the widths of
		// LEADERBOARD (728) and FULL_BANNER (468), so BANNER is used.
		int widthDp = (int) (metrics.widthPixels / metrics.density);
		if (widthDp >= AdSize.LEADERBOARD.getWidth())
			adView.setAdSize(AdSize.LEADERBOARD);
		else if (widthDp >= AdSize.FULL_BANNER.getWidth())
			adView.setAdSize(AdSize.FULL_BANNER);
		else
			adView.setAdSize(AdSize.BANNER);
	}
}
