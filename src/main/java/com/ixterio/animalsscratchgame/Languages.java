package com.ixterio.animalsscratchgame;

import com.medio.myutilities.LanguagesBase;

import java.util.Locale;

/**
 * English has built-in spoken names, Polish downloads them (pack version 1) and German has none.
 */
public class Languages extends LanguagesBase {
	private final int[] flags = {R.drawable.flag_en, R.drawable.flag_pl, R.drawable.flag_de};

	public Languages() {
		langList.add(new language(new Locale("en", "US"), true, false, 0));
		langList.add(new language(new Locale("pl", "PL"), true, true, 1));
		langList.add(new language(new Locale("de", "DE"), false, false, 0));
	}

	public int getLanguagePictureResId(String language, String country) {
		int position = checkLanguagePosition(language, country);
		return flags[position == -1 ? 0 : position];
	}
}
