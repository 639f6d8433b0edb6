/*
 * Binds each ListMenu entry to one row of the given layout, showing the entry's drawable in
 * menuItemImage and its label in menuItemText.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Reads listMenu's array directly, so entries removed after the adapter was made are not shown
 * and positions stay equal to the array's indices.
 */
public class MenuListAdapter extends ArrayAdapter<ListMenu.menuItem> {
	private Context context;
	private int layoutResId;
	private ListMenu listMenu;

	public MenuListAdapter(Context context, int layoutResourceId, ListMenu listMenu) {
		// No list is passed to ArrayAdapter, so its own list stays empty; getCount and getItem are
		// overridden, and the inherited add or remove would not change the rows.
		super(context, layoutResourceId);
		this.context = context;
		layoutResId = layoutResourceId;
		this.listMenu = listMenu;
	}

	@Override
	public int getCount() {
		return listMenu.menuListArray.size();
	}

	@Override
	public ListMenu.menuItem getItem(int position) {
		return listMenu.menuListArray.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled when the list offers one; otherwise a new row is inflated
		// with attachToRoot false so the ListView can attach it itself.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

		((ImageView) convertView.findViewById(R.id.menuItemImage)).setImageResource(getItem(position).listItemImage);
		((TextView) convertView.findViewById(R.id.menuItemText)).setText(getItem(position).listItemText);
		return convertView;
	}
}
