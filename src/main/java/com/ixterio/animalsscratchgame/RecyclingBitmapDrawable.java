package com.ixterio.animalsscratchgame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Counts the views that display it and whether a cache holds it. The bitmap is recycled once it
 * has been displayed and is neither displayed nor cached any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;
	private int displayRefCount = 0;
	private boolean hasBeenDisplayed = false;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefCount++;
				hasBeenDisplayed = true;
			} else {
				displayRefCount--;
			}
		}
		checkState();
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached)
				cacheRefCount++;
			else
				cacheRefCount--;
		}
		checkState();
	}

	private synchronized void checkState() {
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
