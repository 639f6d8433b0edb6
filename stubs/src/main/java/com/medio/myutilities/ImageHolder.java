// Replacement for the com.medio myutilities library (not served by any registry): the view tag of a grid cell
// whose bitmap is loading.
package com.medio.myutilities;

import android.widget.ProgressBar;

public class ImageHolder {
	public ProgressBar progress;
	public int position;
}
