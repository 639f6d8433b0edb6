// Replacement for the com.medio myutilities library (not served by any registry): network check, device id,
// debuggable flag, screen orientation lock and the app language.
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.medio.locale.LocaleManager;

import java.util.Locale;
import java.util.UUID;

public class Utilities {

	public static class LocaleHolder {
		public String lang;
		public String country;
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// A random id made once and kept, so it is the same on every run.
	public static String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("DevicePreferences", Context.MODE_PRIVATE);
		String id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	public static boolean isDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// Keeps the screen in the orientation it has now.
	public static void setScreenOrientation(WindowManager windowManager, Activity activity) {
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		activity.setRequestedOrientation(size.x > size.y ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	// Selects the language of lang and country, or the first one, and keeps the choice.
	public static LocaleHolder checkAndPrepareLanguage(Context context, LanguagesBase languages, String lang, String country) {
		int position = languages.checkLanguagePosition(lang, country);
		languages.selectedItem = position == -1 ? 0 : position;

		Locale locale = languages.langList.get(languages.selectedItem).langListLocale;
		LocaleHolder holder = new LocaleHolder();
		holder.lang = locale.getLanguage();
		holder.country = locale.getCountry();
		LocaleManager.setNewLocale(context, holder.lang, holder.country);
		return holder;
	}
}
