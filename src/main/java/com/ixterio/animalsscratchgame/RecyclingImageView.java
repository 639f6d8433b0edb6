package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ImageView that tells its recycling drawables when they are shown and when they are dropped:
 * CustomImageViewAnimals, whose width scaling applies only with the MATRIX scale type.
 */
public class RecyclingImageView extends CustomImageViewAnimals {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
