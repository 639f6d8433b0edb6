// Replacement for the com.medio myutilities library (not served by any registry): the list of the app's
// languages and the selected one.
package com.medio.myutilities;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesBase {

	public static class language {
		public Locale langListLocale;
		public boolean langSound;
		public boolean mustDownload;
		public int pronunVer;

		public language(Locale locale, boolean sound, boolean download, int version) {
			langListLocale = locale;
			langSound = sound;
			mustDownload = download;
			pronunVer = version;
		}
	}

	public ArrayList<language> langList = new ArrayList<language>();
	public int selectedItem = 0;

	// An exact match wins; otherwise the first language with the same code; -1 if none.
	public int checkLanguagePosition(String lang, String country) {
		int position = -1;
		for (int i = langList.size() - 1; i >= 0; i--) {
			Locale locale = langList.get(i).langListLocale;
			if (locale.getLanguage().equals(lang)) {
				if (locale.getCountry().equals(country))
					return i;
				position = i;
			}
		}
		return position;
	}
}
