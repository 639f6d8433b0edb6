// Replacement for the com.medio myutilities library (not served by any registry): decodes a bitmap resource
// subsampled to about the requested size.
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoaderFromResource {

	// Returns null when the resource can't be decoded.
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
				sampleSize *= 2;

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = config;
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (Exception e) {
			return null;
		}
	}
}
