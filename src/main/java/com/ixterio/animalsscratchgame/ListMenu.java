/*
 * Builds the main screen's seven menu entries in display order, each pairing a drawable id with a
 * label read from the context's string resources. Callers may drop entries by drawable id before
 * handing the object to MenuListAdapter, which reads the same list.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;

import java.util.ArrayList;

/**
 * The main screen's menu entries, each an icon and a label. The icon's drawable id also names
 * the entry's action.
 */
public class ListMenu {
	public class menuItem {
		public int listItemImage;
		public String listItemText;

		public menuItem(int image, String text) {
			listItemImage = image;
			listItemText = text;
		}
	}

	/**
	 * MenuListAdapter holds this same list object, so removing an entry here changes what the
	 * adapter reports.
	 */
	public ArrayList<menuItem> menuListArray = new ArrayList<menuItem>();

	public ListMenu(Context context) {
		menuListArray.add(new menuItem(R.drawable.menu_buttons_share, context.getString(R.string.menuShare)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_pronunciation, context.getString(R.string.menuPronunciation)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_flag, context.getString(R.string.menuLanguage)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_termofuse, context.getString(R.string.menuTermsOfUse)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_hand, context.getString(R.string.menuRate)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_message, context.getString(R.string.menuSendError)));
		menuListArray.add(new menuItem(R.drawable.menu_buttons_removeads, context.getString(R.string.menuRemoveAds)));
	}

	/**
	 * Removes only the first entry with a matching drawable id and does nothing when none matches;
	 * returning right after remove avoids walking indices that have just shifted down.
	 */
	public void removeItem(int imageResId) {
		for (int i = 0; i < menuListArray.size(); i++) {
			if (menuListArray.get(i).listItemImage == imageResId) {
				menuListArray.remove(i);
				return;
			}
		}
	}
}
