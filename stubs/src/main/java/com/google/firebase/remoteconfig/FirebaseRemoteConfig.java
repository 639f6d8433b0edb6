// Stand-in for Firebase Remote Config (not the real SDK): answers from the defaults XML; fetchAndActivate finds nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final Map<String, String> values = new HashMap<>();
	private FirebaseRemoteConfigSettings settings;

	private FirebaseRemoteConfig() {
	}

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
		return new Task<>(true, null, null);
	}

	public Task<Void> setDefaultsAsync(int xmlResId) {
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
				String tag = null, key = null, value = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						tag = parser.getName();
					} else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
						key = parser.getText().trim();
					} else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
						value = parser.getText().trim();
					} else if (event == XmlPullParser.END_TAG) {
						if ("entry".equals(parser.getName()) && key != null) {
							values.put(key, value);
							key = null;
							value = null;
						}
						tag = null;
					}
				}
			}
			return new Task<>(true, null, null);
		} catch (Exception e) {
			return new Task<>(false, null, e);
		}
	}

	public boolean getBoolean(String key) {
		// Only "true", in any letter case, reads as true in this stub, while Firebase also accepts
		// values such as "1" or "yes".
		return Boolean.parseBoolean(values.get(key));
	}

	/**
	 * This stub never contacts a server and always reports success with nothing new activated,
	 * unlike Firebase, which fetches.
	 */
	public Task<Boolean> fetchAndActivate() {
		return new Task<>(true, false, null);
	}
}
