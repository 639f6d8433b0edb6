// Replacement for the com.medio locale library (not served by any registry): keeps the chosen language and
// country in preferences and applies them to a Configuration.
package com.medio.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Each getter falls back to the default Locale when nothing is stored; updateConfig with a String
 * pairs that language with the stored country in a new context.
 */
public class LocaleManager {

	private static final String PREFERENCES_NAME = "LocalePreferences";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getLanguage(Context context) {
		return preferences(context).getString("language", Locale.getDefault().getLanguage());
	}

	public static String getCountry(Context context) {
		return preferences(context).getString("country", Locale.getDefault().getCountry());
	}

	public static void setNewLocale(Context context, String language, String country) {
		preferences(context).edit().putString("language", language).putString("country", country).commit();
	}

	public static Context updateConfig(Context context, String language) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(new Locale(language, getCountry(context)));
		return context.createConfigurationContext(config);
	}

	public static void updateConfig(Context context, Configuration config) {
		config.setLocale(new Locale(getLanguage(context), getCountry(context)));
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static String getSystemCountry(Context context) {
		return Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
	}
}
